/*
 * Stand-in for the Google Play APK-expansion zip library (com.android.vending.expansion.zipfile),
 * which Maven Central does not serve: the entries of an expansion zip file and any patch files over
 * it, read through java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.FilterInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	public static final class ZipEntryRO {
		public final String mZipFileName;
		public final String mFileName;
		public final long mUncompressedLength;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mUncompressedLength = entry.getSize();
		}
	}

	/** Entries by name; an entry of a later (patch) file replaces one of the same name. */
	private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	public void addPatchFile(String zipFileName) throws IOException {
		ZipFile zip = new ZipFile(zipFileName);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					mEntries.put(entry.getName(), new ZipEntryRO(zipFileName, entry));
				}
			}
		} finally {
			zip.close();
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries.values().toArray(new ZipEntryRO[mEntries.size()]);
	}

	/** The entry named assetPath, or null. */
	public ZipEntryRO getEntry(String assetPath) {
		return mEntries.get(assetPath);
	}

	/** The uncompressed content of the entry; closing the stream closes the zip. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntryRO entry = mEntries.get(assetPath);
		if (entry == null) {
			throw new FileNotFoundException(assetPath);
		}
		final ZipFile zip = new ZipFile(entry.mZipFileName);
		return new FilterInputStream(zip.getInputStream(zip.getEntry(assetPath))) {
			@Override
			public void close() throws IOException {
				super.close();
				zip.close();
			}
		};
	}
}
