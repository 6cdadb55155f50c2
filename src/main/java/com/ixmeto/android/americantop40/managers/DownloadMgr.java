/*
 * Fetches the expansion file for the splash screen. The public download clears the folder holding
 * AppResource.OBB_PATH and frees that path. The protected download then streams the HTTP response
 * into the path on a new thread, raising a progress notification as whole percents grow. Its
 * result goes to the handler passed to the constructor. getSplashIntentPostDownload builds the
 * intent that relaunches the splash screen afterward.
 */
package com.ixmeto.android.americantop40.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.SplashScreen;
import com.ixmeto.android.americantop40.SplashScreenNew;
import com.ixmeto.android.americantop40.util.LauncherUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * Downloads the expansion file to AppResource.OBB_PATH on a worker thread and shows a progress
 * notification. It reports to the splash handler with EXTERNAL_OBB_DOWNLOAD_COMPLETE on success,
 * or EXTERNAL_OBB_DOWNLOAD_ERROR with the exception text under MSG on failure.
 */
public class DownloadMgr {

	/**
	 * Creation, progress updates and cancel all use this id, so they address one notification.
	 */
	public static final int NOTIFICATION_PROGRESS_DOWNLOAD_ID = 123324;

	protected static final String TAG = DownloadMgrWrapper.class.getSimpleName();

	/**
	 * Receives the result Message that the worker thread sends at its end.
	 */
	protected Handler splashScreenHandler;

	public DownloadMgr(Context context, Handler splashScreenHandler) {
		this.splashScreenHandler = splashScreenHandler;
	}

	public void download(Context context, String url) {
		File expansionFile = new File(AppResource.OBB_PATH);
		
		// mkdirs on the full path makes sure the parent folder exists, but it also leaves a
		// directory at the file path itself, which the next steps remove.
		expansionFile.mkdirs();
		
		File parent = new File(AppResource.OBB_PATH.substring(0,
				AppResource.OBB_PATH.lastIndexOf(File.separator)));

		// removing previous obb files if they exist
		for (File f : parent.listFiles()) {
			// Removes each entry directly in the parent; File.delete removes only files and empty
			// directories.
			f.delete();
		}

		// Either branch leaves the path absent, so FileOutputStream can create it as a file.
		if (expansionFile.exists()) {
			expansionFile.delete();
		} else {
			expansionFile.mkdirs();
			expansionFile = new File(AppResource.OBB_PATH);
			expansionFile.delete();
		}

		download(context, url, expansionFile);
	}
	
	/**
	 * NEW_TASK lets a non-activity context start the splash screen, CLEAR_TASK removes the
	 * activities already in that task, and NO_ANIMATION suppresses the transition.
	 */
	public static Intent getSplashIntentPostDownload(Context context) {
		Intent i = getSplashIntent(context);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		return i;
	}

	/**
	 * SplashScreen is used while no app configuration is loaded, SplashScreenNew once it is.
	 */
	private static Intent getSplashIntent(Context context) {
		Intent i;
		if (AppResource.getInstance().getApp() == null) {
			i = new Intent(context, SplashScreen.class);
		} else {
			i = new Intent(context, SplashScreenNew.class);
		}
		return i;
	}
	
	protected void download(final Context context, final String url, final File f) {
		Intent splashIntent = getSplashIntent(context);
		final Notification notification = LauncherUtils.generateProgressNotification(
				splashIntent, context, NOTIFICATION_PROGRESS_DOWNLOAD_ID,
				context.getResources().getString(R.string.notificationDownloadingMsg));

		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				try {

					HttpResponse response;
					
					response = HttpManager.executeGet(url, 60000);
					InputStream is = response.getEntity().getContent();
					// A null stream skips writing but still ends in the success path.
					if (is != null) {
						byte[] buf = new byte[4096];
						BufferedInputStream bis = new BufferedInputStream(is);
						BufferedOutputStream bos = null;
						try {
						bos = new BufferedOutputStream(
								new FileOutputStream(f));
						float contentRead = 0;
						int progress = 0;
						float totalContent = AppResource.getInstance()
								.getApp().getExpansionBaseSize();
						for (int bytesRead = 0; (bytesRead = bis.read(buf)) >= 0;) {
							bos.write(buf, 0, bytesRead);
							contentRead += bytesRead;
							// The percent is measured against the configured expansion base size,
							// not the response length. With a base size of 1,000,000, it is 0
							// after one 4096-byte read and 1 after three reads (12,288 bytes),
							// which is when the notification first updates.
							int progressCurrent = (int) ((contentRead / totalContent) * 100);
							if (progressCurrent > progress) {
								progress = progressCurrent;
								LauncherUtils
										.updateProgressNotification(
												notification, context,
												NOTIFICATION_PROGRESS_DOWNLOAD_ID,
												progress);
							}
						}
						bos.flush();
						} finally {
							// The nested finally closes the input stream even if closing the
							// output throws.
							try {
								if (bos != null) {
									bos.close();
								}
							} finally {
								is.close();
							}
						}
					}
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(NOTIFICATION_PROGRESS_DOWNLOAD_ID);
					// All good. The expansion file is stored locally now.

					msg.what = SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_COMPLETE;
				} catch (Exception e) {
					LogMgr.error(TAG, e);
					// The message may be null; it is sent as-is under MSG.
					String errorMsg = e.getMessage();

					Bundle data = new Bundle();
					data.putString(SplashScreenNew.MSG, errorMsg);
					msg.setData(data);

					msg.what = SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_ERROR;
				}

				DownloadMgr.this.splashScreenHandler.sendMessage(msg);
			}
		});

		thread.start();
	}
}
