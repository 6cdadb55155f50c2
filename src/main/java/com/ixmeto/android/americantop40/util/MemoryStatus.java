package com.ixmeto.android.americantop40.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free storage.
 */
public final class MemoryStatus {

	/**
	 * Bytes free for the app on external storage; -1 when none is mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (!Util.hasStorage(false)) {
			return -1;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
