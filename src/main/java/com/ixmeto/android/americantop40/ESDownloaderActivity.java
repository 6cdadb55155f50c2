package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.ixmeto.android.americantop40.managers.DownloadMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.App;

import java.io.File;

/**
 * Store builds: has the Play downloader fetch the expansion file, then finishes with
 * SplashScreenNew.EXPANSION_SUCCESS when the file AppResource expects (OBB_PATH, of the app's
 * expansionBaseSize) is in place, EXPANSION_FAILED otherwise.
 */
public class ESDownloaderActivity extends Activity {

	private static final String TAG = ESDownloaderActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
					DownloadMgr.getSplashIntentPostDownload(this), ESDownloaderService.class);
			LogMgr.info(TAG, "downloader answered " + result);
		} catch (Exception e) {
			LogMgr.error(TAG, e);
		}

		App app = AppResource.getInstance().getApp();
		File obb = AppResource.OBB_PATH == null ? null : new File(AppResource.OBB_PATH);
		boolean inPlace = obb != null && app != null && obb.exists() && obb.length() == app.getExpansionBaseSize();
		setResult(inPlace ? SplashScreenNew.EXPANSION_SUCCESS : SplashScreenNew.EXPANSION_FAILED);
		finish();
	}
}
