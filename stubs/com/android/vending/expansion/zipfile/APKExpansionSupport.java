/*
 * Stand-in for the Google Play APK-expansion zip library (com.android.vending.expansion.zipfile),
 * which Maven Central does not serve: finds main.<ver>.<pkg>.obb and patch.<ver>.<pkg>.obb under
 * <external storage>/Android/obb/<pkg>/ and opens them as one ZipResourceFile.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import android.content.Context;
import android.os.Environment;

public class APKExpansionSupport {

	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new FileNotFoundException("External storage is not mounted");
		}
		String packageName = context.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ZipResourceFile zip = null;
		if (mainVersion > 0) {
			File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
			if (main.isFile()) {
				zip = new ZipResourceFile(main.getPath());
			}
		}
		if (patchVersion > 0) {
			File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
			if (patch.isFile()) {
				if (zip == null) {
					zip = new ZipResourceFile(patch.getPath());
				} else {
					zip.addPatchFile(patch.getPath());
				}
			}
		}
		// With no expansion file found, this stub throws FileNotFoundException, whereas the Google
		// library's lookup returns a null ZipResourceFile.
		if (zip == null) {
			throw new FileNotFoundException("No expansion file in " + obbDir);
		}
		return zip;
	}
}
