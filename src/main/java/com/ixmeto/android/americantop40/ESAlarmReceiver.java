/*
 * On every received broadcast, asks the expansion file downloader library to start
 * ESDownloaderService when a download is still required; a name-not-found error is printed and the
 * broadcast is otherwise ignored.
 */
package com.ixmeto.android.americantop40;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ESAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ESDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

	}

}
