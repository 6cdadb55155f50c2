package com.ixmeto.android.americantop40;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixmeto.android.americantop40.managers.LogMgr;

/**
 * The service the Play downloader starts when it finds the expansion file must be fetched.
 * The downloader stand-in of this build fetches nothing, so a start only logs and stops again.
 */
public class ESDownloaderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogMgr.warn(ESDownloaderService.class.getSimpleName(), "expansion download requested; none is available");
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
