/*
 * Stand-in for the Google Play APK-expansion downloader library
 * (com.google.android.vending.expansion.downloader), which Maven Central does not serve: the
 * download service is not rebuilt, so it always answers that no download is required.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class DownloaderClientMarshaller {

	public static final int NO_DOWNLOAD_REQUIRED = 0;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		Log.i("DownloaderClientMarshaller", "No expansion download started for " + serviceClass.getName());
		return NO_DOWNLOAD_REQUIRED;
	}
}
