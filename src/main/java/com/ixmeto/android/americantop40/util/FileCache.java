package com.ixmeto.android.americantop40.util;

import android.content.Context;

import com.ixmeto.android.americantop40.managers.LogMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Offline copies of remote responses, one file per URL under the app's cache directory.
 */
public class FileCache {
	private static final String CLASS_TAG = FileCache.class.getSimpleName();

	private final File mCacheDir;

	public FileCache(Context context) {
		mCacheDir = new File(context.getCacheDir(), "responses");
	}

	/**
	 * The file that holds (or would hold) the response for this key; callers test exists().
	 */
	public File getFile(String key) {
		return new File(mCacheDir, fileName(key));
	}

	/**
	 * Stores content as the response for key, replacing an older copy.
	 */
	public void saveFile(String content, String key) {
		if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
			LogMgr.warn(CLASS_TAG, "Could not create " + mCacheDir);
			return;
		}
		try {
			OutputStream out = new FileOutputStream(getFile(key));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, "Saving cache for " + key, e);
		}
	}

	/** MD5 of the key in hex: URLs hold characters and lengths no file name can. */
	private static String fileName(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return Integer.toHexString(key.hashCode());
		}
	}
}
