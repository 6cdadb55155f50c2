/*
 * Stand-in for the Google Play APK-expansion zip library (com.android.vending.expansion.zipfile),
 * which Maven Central does not serve: a read-only ContentProvider serving the entries of the
 * expansion zip by path (content://<authority>/<entry path>). An entry is extracted once into the
 * cache folder and served from there.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

public abstract class APEZProvider extends ContentProvider {

	private ZipResourceFile mZip;

	public abstract String getAuthority();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The expansion zip of this app version (main and patch), opened on first use. */
	private synchronized ZipResourceFile getZip() throws IOException {
		if (mZip == null) {
			int version;
			try {
				version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
			} catch (Exception e) {
				throw new IOException("No version for " + getContext().getPackageName(), e);
			}
			mZip = APKExpansionSupport.getAPKExpansionZipFile(getContext(), version, version);
		}
		return mZip;
	}

	private ZipResourceFile.ZipEntryRO getEntry(Uri uri) {
		String path = uri.getPath();
		if (path == null) {
			return null;
		}
		try {
			return getZip().getEntry(path.startsWith("/") ? path.substring(1) : path);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ZipResourceFile.ZipEntryRO entry = getEntry(uri);
		if (entry == null) {
			throw new FileNotFoundException("No expansion entry for " + uri);
		}
		// This stub copies the entry out to the cache folder. The Google library instead hands out
		// a descriptor at the entry's offset inside the zip itself, which only works for entries
		// stored uncompressed; the copy here also serves compressed entries.
		File file = new File(getContext().getCacheDir(), "apez/" + entry.mFileName);
		synchronized (this) {
			if (!file.isFile() || file.length() != entry.mUncompressedLength) {
				extract(entry.mFileName, file);
			}
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private void extract(String entryName, File file) throws FileNotFoundException {
		File temp = new File(file.getPath() + ".part");
		temp.getParentFile().mkdirs();
		try {
			InputStream in = getZip().getInputStream(entryName);
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[16384];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			temp.delete();
			throw new FileNotFoundException("Cannot extract " + entryName + ": " + e);
		}
		if (!temp.renameTo(file)) {
			throw new FileNotFoundException("Cannot store " + file);
		}
	}

	/** One row with the entry's display name and size (OpenableColumns); empty when absent. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection
				: new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		MatrixCursor cursor = new MatrixCursor(columns);
		ZipResourceFile.ZipEntryRO entry = getEntry(uri);
		if (entry != null) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
					row[i] = new File(entry.mFileName).getName();
				} else if (OpenableColumns.SIZE.equals(columns[i])) {
					row[i] = entry.mUncompressedLength;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
