/*
 * Splash activity that shows the launch image while the app's content is prepared, then hands off
 * to the app's launch events. onCreate reads launch extras (push payload, expansion-restart flag,
 * widget block id), clears notifications and records the user agent and version name. onResume
 * starts this class's run() on a worker thread, which asks the AppResource singleton to load the
 * app and passes it the handler. Loaders and download managers post progress, error and download
 * codes to that handler on the main thread. There they become dialogs, loading text or the
 * FINISHED → LAUNCH → launchApp sequence. The mDialog, mDelayLaunch and AppResource launch-status
 * fields are shared between these paths.
 */
package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.DownloadMgr;
import com.ixmeto.android.americantop40.managers.DownloadMgrWrapper;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.other.c2dm.PushNotificationManager;
import com.ixmeto.android.americantop40.services.AppAudioService;
import com.ixmeto.android.americantop40.thirdparty.ai.AIManager;
import com.ixmeto.android.americantop40.util.ConnectionChangeReceiver;
import com.ixmeto.android.americantop40.util.LauncherUtils;
import com.ixmeto.android.americantop40.util.TemplateExpander;
import com.ixmeto.android.americantop40.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TimerTask;

import org.apache.http.impl.cookie.DateUtils;

/**
 * run() is the worker-thread entry point, started from onResume and from the ad hoc warning
 * dialog; all UI work it triggers goes through the handler.
 */
public class SplashScreenNew extends Activity implements Runnable {
	public static final String TITLE = "title";
	public static final String MESSAGE = "msg";
	public static final String MSG = "msg";
	/**
	 * Message "what" codes handled by the handler below; AppResource, the download managers and
	 * onActivityResult post them.
	 */
	public static final int SQL_UPDATE_FAIL = 7;
	public static final int REQUIRED_UPDATE_FAIL = 8;
	public static final int FINISHED = 9;
	/**
	 * Out-of-space SQL failures are shown with their own text but are passed to the alert delegate
	 * as SQL_UPDATE_FAIL.
	 */
	public static final int SQL_UPDATE_OUT_OF_SPACE = 71;
	public static final int REQUIRED_UPDATE_OUT_OF_SPACE = 82;
	public static final int REQUIRED_DOWNLOAD_FAIL = 81;
	public static final int NO_INTERNET = 83;
	public static final int DISPLAY_AD = 50;
	public static final int DISPLAY_LOADING = 51;
	public static final int SET_VERSION = 52;

	/**
	 * Result codes returned by the expansion downloader activity; onActivityResult turns them into
	 * EXTERNAL_OBB_DOWNLOAD_COMPLETE or EXTERNAL_OBB_DOWNLOAD_ERROR messages.
	 */
	public static final int EXPANSION_SUCCESS = 2601;
	public static final int EXPANSION_FAILED = 2600;

	public static final int EXTERNAL_OBB_DOWNLOAD = 54;
	public static final int EXTERNAL_OBB_DOWNLOAD_ERROR = 53;
	public static final int EXTERNAL_OBB_DOWNLOAD_COMPLETE = 55;
	/**
	 * Used as the boolean intent-extra key that marks a restart after an expansion download;
	 * onCreate reads it into mExpansionDownloadRestart.
	 */
	public static final String EXTERNAL_OBB_DOWNLOAD_COMPLETED = "yes";
	public static final int START_APP = 56;
	
	/**
	 * Dialog ids handled directly by onCreateDialog; any other id is delegated to AppViewWrapper.
	 */
	public static final int PUSH_DIALOG = 12309;
	public static final int PUSH_MISSING_CTDM_DIALOG = 12319;
	
	public static final int PUSH_URBAN_AIRSHIP = 12310;

	/**
	 * When positive, FINISHED shortens the launch delay so LAUNCH fires 5000 ms after this time;
	 * -1 skips that adjustment.
	 */
	private long mStartTime = -1;
	/**
	 * Delay in ms between handling FINISHED and posting LAUNCH.
	 */
	private long mDelayLaunchTime = 1000;

	/**
	 * While true, every FINISHED is re-queued 1000 ms later instead of launching.
	 */
	private boolean mDelayLaunch = false;
	/**
	 * The currently shown modal alert; onPause dismisses it but keeps the reference so onResume
	 * can show it again.
	 */
	private AlertDialog mDialog;
	private String pushNotificationJson;
	private String pushNotificationMsg;
	/**
	 * Counts REQUIRED_DOWNLOAD_FAIL messages; the fourth one shows an exit alert instead of a
	 * retry alert.
	 */
	private int mRequiredDownloadFailCounter;
	private String mRhythmAppId;
	private int requestCode;
	/**
	 * When set, the next onResume clears it and starts neither the loader thread nor the
	 * animation.
	 */
	private boolean mAdTookOver;
	/**
	 * Private code for the step that calls launchApp; hasMessages(LAUNCH) keeps at most one
	 * pending.
	 */
	private static final int LAUNCH = 66;
	/**
	 * Stays empty if the package lookup in onCreate fails.
	 */
	private String mVersionNumber = "";
	

	private final static String TAG = "SplashScreenNew";
	private static final String CLASS_TAG = SplashScreenNew.class.getSimpleName();
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Created lazily in onCreateDialog, onResume and onKeyDown; onPause and the switch-view
	 * accessors assume it already exists.
	 */
	private AppViewWrapper appViewWrapper;
	/**
	 * Set from the launch extra; makes run() call startApp again even when the launch status is no
	 * longer NOT_STARTED.
	 */
	private boolean mExpansionDownloadRestart;
	
	/**
	 * Consumed once by handleEvent("launch"), which sends a tap to this block before the app's own
	 * launch event.
	 */
	private String mWidgetBlockIdLaunch; // for widget launch

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutid = R.layout.splash_screen_layout;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pushNotificationMsg = extras
					.getString("pushNotificationEvent");
			pushNotificationJson = extras
					.getString("_pushNotificationJson");
			mExpansionDownloadRestart = extras.getBoolean(SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_COMPLETED);

			// Clears notifications posted under fixed ids, so tapping any of them leaves no stale
			// entry.
			NotificationManager nm = 
					(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(0);
			nm.cancel(123324);

			// This id is the string's hashCode, so it only matches a notification posted with the
			// same string-derived id.
			nm.cancel("DownloadNotification".hashCode());

			if (extras.containsKey("notificationFromKey")) {
				// For a notification from the audio service, the playback notification is
				// cancelled only when Util.zeroIfNotValid gives 0 for the playbackSpeed property.
				if (extras.getString("notificationFromKey").equals(AppAudioService.TAG)) { //our app bot running notification
					String value = TemplateExpander.prop("app/audio/playbackSpeed");
					if (Util.zeroIfNotValid(value) == 0) {
						nm.cancel(123890209);
					}
					
				}
			}
			
			mWidgetBlockIdLaunch = extras.getString("widgetBlockId");
		}

		setContentView(layoutid);

		// Support Landscape
		if (Util.isTablet() == true) {
			// getIdentifier returns 0 when no tablet_splash drawable exists, and then the
			// orientation and image are left unchanged.
			int resId = getResources().getIdentifier("tablet_splash", "drawable",
					"com.ixmeto.android.americantop40");
			if (resId != 0) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				ImageView img = (ImageView) findViewById(R.id.splash_img);
				img.setImageResource(resId);
			}
		}

		// The WebView is created only to read the platform's default user-agent string, which is
		// stored in DictMgr.
		WebView webView = new WebView(this);
		WebSettings webSettings =  webView.getSettings();
		DictMgr.getInstance().setDictValue("User-agent", webSettings.getUserAgentString());

		try {
			// Version name of the installed package; a lookup failure is only printed.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersionNumber = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is nulled so onResume's initOrientationListener builds a fresh one.
		if (this.mOrientationEventListener != null) {
			mOrientationEventListener.disable();
			mOrientationEventListener = null;
		}
		
		if (this.mDialog != null) {
			this.mDialog.dismiss();
		}
		// Requires appViewWrapper to be created already, which onResume does before any pause.
		appViewWrapper.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch (id) {
		case PUSH_DIALOG: {
			// Reached through showDialog calls in launchApp.
			return PushNotificationManager.displayPushConfirmationDialog(this);
		}
		case PUSH_MISSING_CTDM_DIALOG: {
			return PushNotificationManager.displayPushMissingEmailDialog(this);
		}
		default: {
			if (appViewWrapper == null) {
				appViewWrapper = new AppViewWrapper();
			}
			return appViewWrapper.onCreateDialog(id);
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// initOrientationListener only creates a listener when none exists; it is enabled only if
		// the device can detect orientation.
		initOrientationListener();
		if (this.mOrientationEventListener.canDetectOrientation()) {
			this.mOrientationEventListener.enable();
		}
		
		if (appViewWrapper == null) {
			appViewWrapper = new AppViewWrapper();
		}
		appViewWrapper.onResume(this);
		
		// Re-shows an alert that onPause dismissed, so a pending choice survives the activity
		// leaving the screen.
		if (mDialog != null) {
			mDialog.show();
		}

		if (mAdTookOver) {
			// launch immediately
			mAdTookOver = false;
			mDelayLaunch = false;
		} else {
			// Ad hoc builds count days since the date in adhocApp.txt. For example, 12 days shows
			// "18 days until expiration", and 25 days shows a warning that it expires in 5 days,
			// with the loader starting on Okay. 31 days shows an exit alert, and -1 (date
			// unreadable) starts the loader with no countdown.
			if (AppResource.getInstance().isAdHocBuild()) {
				findViewById(R.id.splash_text_banner).setVisibility(View.VISIBLE);
				long adhocDiffInDays = getAdhocDiffInDays();
				// The countdown text is set only when the date could be read.
				if (adhocDiffInDays > -1) {
					((TextView) findViewById(R.id.splash_daysleft)).
						setText(String.format("%d days until expiration", 
							30 - (adhocDiffInDays == -1 ? 0 : adhocDiffInDays)));
				}
				if (adhocDiffInDays > 30) {
					showAlertExitMsg(R.string.adhoc_license_expired);
				} else if (adhocDiffInDays > 20) {
					mDialog = new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert).
							setMessage("This is a test app build and will expire in " + (30 - adhocDiffInDays) + " days")
							.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
									mDialog = null;
									Thread thread = new Thread(SplashScreenNew.this);
									thread.start();
								}
							}).create();
					mDialog.setCancelable(false);
					mDialog.show();
				} else {
					// Each resume starts a new thread; run() relies on AppResource's launch status
					// to avoid calling startApp twice.
					Thread thread = new Thread(this);
					thread.start();
				}
			} else {
				Thread thread = new Thread(this);
				thread.start();
				
			}

			
			// start flomp animation
			// AnimationRoutine runs on the main thread through handler after 500 ms.
			handler.postDelayed(new AnimationRoutine(), 500);
		}		
	}

	// Needed to launch the app
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes other than the two expansion codes are only passed to the superclass.
		if (resultCode == EXPANSION_SUCCESS) {
			Message msg = new Message();
			msg.what = EXTERNAL_OBB_DOWNLOAD_COMPLETE;
			handler.sendMessage(msg);	
		} else if (resultCode == EXPANSION_FAILED) {
			Message msg = new Message();
			msg.what = EXTERNAL_OBB_DOWNLOAD_ERROR;
			handler.sendMessage(msg);
			LogMgr.error(TAG, String.format("Download of Expansion File failed"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs on a worker thread and has three outcomes. If a launch is in progress, it calls
	 * startApp only on a restart or NOT_STARTED status. If the app is already loaded, it either
	 * posts FINISHED (no history and came from back) or stores any push payload in DictMgr and
	 * closes the splash. Otherwise it clears history and calls startApp.
	 */
	public void run() {
		try {
			if (AppResource.getInstance().isLaunch() == true) {
				if (mExpansionDownloadRestart || AppResource.getInstance().mLaunchStatus == AppResource.LaunchStatus.NOT_STARTED) {
					// Status is set to RUNNING before startApp, so later run() calls from further
					// resumes skip loading.
					AppResource.getInstance().mLaunchStatus = AppResource.LaunchStatus.RUNNING;
					AppResource.getInstance().startApp(this, handler);
				}
			} else {
				if (mExpansionDownloadRestart == false && 
					AppResource.getInstance().getApp() != null) {
					if (AppResource.getInstance().hasHistory() == false &&
						AppResource.getInstance().isFromBackButton()) {
						handler.sendEmptyMessage(FINISHED);
					}
					else {
						if (pushNotificationMsg != null) {
							AppResource.getInstance().setHasPushEvent(true);
							DictMgr.getInstance().setDictValue(
									"_pushNotificationMsg",
									pushNotificationMsg);
							DictMgr.getInstance().setDictValue(
									"_pushNotificationJson",
									pushNotificationJson);
							// Cleared so the same push payload isn't stored again on a later run.
							pushNotificationMsg = null;
						}
						this.finish();
					}
				}
				else {
					if (mExpansionDownloadRestart || AppResource.getInstance().mLaunchStatus == AppResource.LaunchStatus.NOT_STARTED) {
						mExpansionDownloadRestart  = false;
						AppResource.getInstance().mLaunchStatus = AppResource.LaunchStatus.RUNNING;
						AppResource.getInstance().clearHistory();
						AppResource.getInstance().startApp(this, handler);
					}
				}
			}
		} catch (IOException e) {
			// An IOException from startApp is reported as running out of space on the required
			// update.
			handler.sendEmptyMessage(REQUIRED_UPDATE_OUT_OF_SPACE);
		}
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there; worker threads
	 * and download managers post to it instead of touching views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DISPLAY_LOADING) {
				Bundle b = msg.getData();
				// getInt returns 0 when the key is missing, which selects the centered loading
				// layout.
				int updateNoticePosition = b.getInt("updateNoticePosition");

				displayLoadingNotification(updateNoticePosition);
			} else if (msg.what == FINISHED) {
				if (mDelayLaunch == true) {
					handler.removeMessages(FINISHED);
					handler.sendEmptyMessageDelayed(FINISHED, 1000);
				} else {
					if (mStartTime > 0) {
						// Example: if 2000 ms have passed since mStartTime, timeDiff is 3000 and
						// LAUNCH follows in 3000 ms. Past 5000 ms, the previous delay is kept.
						long timeDiff = mStartTime + 5000 - System.currentTimeMillis();
						if (timeDiff > 0) {
							mDelayLaunchTime = timeDiff;
						}
					}

					this.postDelayed(new Runnable() {
						public void run() {
							// Several FINISHED messages within the delay still queue only one
							// LAUNCH.
							if (handler.hasMessages(LAUNCH) == false) {
								handler.sendEmptyMessage(LAUNCH);
							}

						}
					}, mDelayLaunchTime);
					// Cleared so onResume doesn't re-show a dialog after launch has been
					// scheduled.
					mDialog = null;
				}
			} else if (msg.what == LAUNCH) {
				launchApp();
			} else if (msg.what == REQUIRED_UPDATE_OUT_OF_SPACE) {
				showAlertExitMsg(R.string.required_download_out_of_space);
			} else if (msg.what == REQUIRED_UPDATE_FAIL) {
				showAlertMsg(R.string.required_update_failed_message,
						REQUIRED_UPDATE_FAIL);
			} else if (msg.what == SQL_UPDATE_FAIL) {
				showAlertMsg(R.string.sql_update_failed_message,
						SQL_UPDATE_FAIL);
			} else if (msg.what == SQL_UPDATE_OUT_OF_SPACE) {
				showAlertMsg(R.string.sql_update_out_of_space, SQL_UPDATE_FAIL);
			} else if (msg.what == NO_INTERNET) {
				showAlertExitMsg(R.string.no_network_failed_message);
			} else if (msg.what == EXTERNAL_OBB_DOWNLOAD_ERROR) {
				// The error text comes from the MSG bundle string, which the message from
				// onActivityResult does not set. The app exits after posting a notification that
				// reopens the splash.
				String errorMsg = msg.getData().getString(MSG);
				Intent intent = DownloadMgr.getSplashIntentPostDownload(SplashScreenNew.this);
				String title = getString(R.string.notificationDownloadFailedTitle);
					
				LauncherUtils.generateNotification(intent, SplashScreenNew.this, 
				title, errorMsg, 0, 
				null, false, true);
				
				AppResource.exitApp();
			} else if (msg.what == EXTERNAL_OBB_DOWNLOAD_COMPLETE) {
				//bundle intent with completed!
				if (AppResource.getInstance().isAdHocBuild()) {
					// provide notification that you completed download. when you click on the notification
					// it should start the app
					Intent intent = DownloadMgr.getSplashIntentPostDownload(SplashScreenNew.this);
					// The extra makes the splash opened from this notification restart loading
					// through mExpansionDownloadRestart.
					intent.putExtra(SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_COMPLETED, true);
					String notificationMsg = getString(R.string.notificationDownloadCompleteMsg);
					String title = getString(R.string.notificationDownloadCompleteTitle);
					
					LauncherUtils.generateNotification(intent, SplashScreenNew.this, 
					title, notificationMsg, 0, 
					null, false, true);
				}
				
				// With an app already loaded, the user restarts the splash with the completion
				// flag, and this instance finishes.
				if (AppResource.getInstance().getApp() != null) {
					Dialog dialog = new AlertDialog.Builder(SplashScreenNew.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(getString(R.string.downloadCompletedAlertMsg))
						.setPositiveButton(getString(R.string.downloadCompletedAlertButton), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								Intent intent = DownloadMgr.getSplashIntentPostDownload(SplashScreenNew.this);
								intent.putExtra(SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_COMPLETED, true);
								startActivity(intent);
								finish();
							}
						}).create();
					dialog.setCancelable(false);
					dialog.show();
				}
			} else if (msg.what == START_APP) {
				// On AIManager devices without mounted storage, START_APP is retried every 500 ms;
				// on other devices nothing happens. With storage, startApp runs on a new thread,
				// and any exception is shown as out of space.
				if (AppResource.getInstance().isSDCardMounted() == false) {
					if (AIManager.isAiDevice() == true) {
						Message postMsg = new Message();
						postMsg.what = START_APP;
						handler.sendMessageDelayed(postMsg, 500);
					}
				} else {
					new Thread(new Runnable() {
						public void run() {
							try {
								AppResource.getInstance().startApp(
										SplashScreenNew.this, handler);
							} catch (Exception e) {
								handler.sendEmptyMessage(REQUIRED_UPDATE_OUT_OF_SPACE);
							}
						}
					}).start();
				}
			} else if (msg.what == EXTERNAL_OBB_DOWNLOAD) {
				if (AppResource.getInstance().isSDCardMounted() == false) {
					if (AIManager.isAiDevice() == true) {
						Message postMsg = new Message();
						postMsg.what = START_APP;
						handler.sendMessageDelayed(postMsg, 500);
					} else {
						// Without mounted storage, devices other than AIManager devices get an
						// exit alert.
						showAlertExitMsg(R.string.expansionExternalStorageRequired);
					}
				}
				else {					
					//get download zip size.
					int level;
					// Converts the byte size to KB, then divides by 1024 while above 1024, with
					// level 1 = KB, 2 = MB, 3 = GB. Example: 52428800 bytes is 51200 KB, which
					// becomes 50 at level 2, shown as 50MB.
					float size = AppResource.getInstance().getApp().getExpansionBaseSize() / 1024f;

					for (level = 1; size > 1024; level++)
						size /= 1024;

					String sizeB;
					switch (level) {
					case 2:
						sizeB = "MB";
						break;
					case 3:
						sizeB = "GB";
						break;
					default:
						sizeB = "KB";
						break;
					}

					// Formats the size with at most two decimal places.
					DecimalFormat df = new DecimalFormat("#.##");
						
					StatFs statFs = new StatFs(Environment
						.getExternalStorageDirectory().getPath());
					// Free space is available blocks times block size in bytes, compared with the
					// expansion base size in bytes. The no-space alert shows only the number,
					// without its unit.
					double sdAvailSize = (double) statFs.getAvailableBlocks()
							* (double) statFs.getBlockSize();

					if (sdAvailSize < AppResource.getInstance().getApp().getExpansionBaseSize()) {
						showAlertExitMsg(String.format(
							getString(R.string.expansionExternalNoSpace),
							df.format(size)));
					} else {
						// Non-cancelable choice: "Exit App" ends the app. Download starts the
						// DownloadMgr variant directly on ad hoc builds, or ESDownloaderActivity
						// for a result otherwise.
						Dialog dialog = new AlertDialog.Builder(
								SplashScreenNew.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								String.format(
									"%s %s%s",
									getString(
										R.string.downloadAlertMsg),
									df.format(size), sizeB))
										.setNegativeButton("Exit App", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, 
													int whichButton) {
												dialog.cancel();
												AppResource.exitApp();
											}
										})
										.setPositiveButton(
												getString(R.string.downloadText),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
														int whichButton) {
														dialog.cancel();
										
														TextView loadingMsg = (TextView) findViewById(R.id.splash_loading_msg);
														loadingMsg.setText(getString(R.string.notificationDownloadingMsg));
										
														if (AppResource.getInstance().isAdHocBuild()) {
															// Checked again at tap time, since storage can be
															// unmounted while the dialog is open.
															boolean sdMounted = Environment.getExternalStorageState()
																.equals(Environment.MEDIA_MOUNTED);
											
															if (sdMounted == false) {
																// Warn user that ext storage is required
																showAlertExitMsg(getString(R.string.expansionExternalStorageRequired));
																return;
															}

															DownloadMgr downloadMgr;
															// Below Gingerbread, the plain DownloadMgr is used;
															// otherwise the wrapper is used, and it registers
															// its receiver on this activity first.
															if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
																downloadMgr = new DownloadMgr(SplashScreenNew.this, handler);
															} else {
																downloadMgr = new DownloadMgrWrapper(SplashScreenNew.this, handler);
																((DownloadMgrWrapper)downloadMgr).registerReceiver(SplashScreenNew.this);
															}
															downloadMgr.download(SplashScreenNew.this,
																AppResource.getInstance().getApp().getExpansionBaseUrl());
														} else {
															Intent getZip = new Intent(SplashScreenNew.this, ESDownloaderActivity.class);
															// The result is handled in onActivityResult through
															// the EXPANSION_SUCCESS and EXPANSION_FAILED codes.
															startActivityForResult(getZip, requestCode);
														}
													}
												}).create();
						
						dialog.setCancelable(false);
						dialog.show();
					}
				}
			} else if (msg.what == SET_VERSION) {
				// The version banner is hidden only when the app asks to hide it and the build
				// isn't ad hoc.
				if (AppResource.getInstance().getApp().doesHideVersion() && !AppResource.getInstance().isAdHocBuild()) {
					findViewById(R.id.splash_text_banner).setVisibility(View.GONE);
				} else {
					findViewById(R.id.splash_text_banner).setVisibility(View.VISIBLE);
					TextView txt = (TextView) findViewById(R.id.splash_version);
					txt.setText(TemplateExpander.sys("version"));
					
				}
			} else if (msg.what == REQUIRED_DOWNLOAD_FAIL) {
				// Failures 1 to 3 show an alert whose OK passes REQUIRED_DOWNLOAD_FAIL to the
				// delegate; the fourth exits.
				mRequiredDownloadFailCounter++;
				if (mRequiredDownloadFailCounter < 4) {
					showAlertMsg(R.string.required_download_failed_message,
							REQUIRED_DOWNLOAD_FAIL);
				} else {
					showAlertExitMsg(R.string.required_download_limit_failed_message);
				}
			} else {
				// Any other code is treated as a status update: TITLE (if present) and MESSAGE
				// from the bundle become the loading text.
				Bundle b = msg.getData();

				if (b != null) {
					TextView loadingMsg = (TextView) findViewById(R.id.splash_loading_msg);
					loadingMsg.setText((b.getString(TITLE) != null ? b
							.getString(TITLE) + "\n" : "")
							+ b.getString(MESSAGE));
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, so it never closes the splash directly. Only the
		// first key-down (repeat count 0) opens the exit dialog, and held-key repeats are
		// swallowed.
		boolean eventHandled = true;

		// Disable exit when clicked on back
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (event.getRepeatCount() <= 0) {
				if (appViewWrapper == null) {
					appViewWrapper = new AppViewWrapper();
				}
				appViewWrapper.showExitDialog(this);
			}
		} else {
			eventHandled = super.onKeyDown(keyCode, event);
		}
		return eventHandled;
	}

	/**
	 * The position is a percentage of screen height, and values outside -100..100 do nothing.
	 * Example with height 800: 25 gives a top margin of 200 on the top layout, and -10 gives a
	 * bottom margin of 80 on the bottom layout. 0 uses the center layout with its margins
	 * unchanged.
	 */
	private void displayLoadingNotification(int updateNoticePosition) {
		// Allow -100 to 100
		if (updateNoticePosition <= 100 && updateNoticePosition >= -100) {
			int layoutId = R.id.loading_center;
			int top = 0;
			int bottom = 0;
			if (updateNoticePosition > 0) {
				layoutId = R.id.loading_top;
				top = Double.valueOf(updateNoticePosition / 100d * AppResource.getInstance().getHeight()).intValue();
				// The other two layouts are hidden only for nonzero positions; at 0 their
				// visibility is left as it was.
				findViewById(R.id.loading_bottom).setVisibility(View.GONE);
				findViewById(R.id.loading_center).setVisibility(View.GONE);
			} else if (updateNoticePosition < 0) {
				layoutId = R.id.loading_bottom;
				bottom = Double.valueOf(updateNoticePosition / 100d * AppResource.getInstance().getHeight()).intValue();
				bottom *= -1;
				findViewById(R.id.loading_top).setVisibility(View.GONE);
				findViewById(R.id.loading_center).setVisibility(View.GONE);
			}

			View loadingLayout = findViewById(layoutId);
			
			if (updateNoticePosition != 0) {
				// Requires the layout's params to be LinearLayout params and the image's drawable
				// to be an AnimationDrawable.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingLayout.getLayoutParams();
				params.setMargins(0, top, 0, bottom);
			}
			
			loadingLayout.setVisibility(View.VISIBLE);

			ImageView img = (ImageView) loadingLayout.findViewById(R.id.splash_loading_img);

			AnimationDrawable frameAnimation = (AnimationDrawable) img
					.getDrawable();
			frameAnimation.setCallback(img);
			frameAnimation.setVisible(true, true);
		}
	}

	/**
	 * Used only as a Runnable via handler.postDelayed, so run() happens on the main thread. It
	 * starts the splash_loading_img that findViewById finds from the activity root.
	 */
	private class AnimationRoutine extends TimerTask {
		public void run() {
			ImageView img = (ImageView) findViewById(R.id.splash_loading_img);

			AnimationDrawable frameAnimation = (AnimationDrawable) img
					.getDrawable();
			frameAnimation.start();

		}
	}

	private void alertViewDelegate(int alertCode) {
		// AppResource decides what an alert code means once the user dismisses the alert.
		AppResource.getInstance().alertViewDelegate(alertCode);
	}

	/**
	 * Non-cancelable alert kept in mDialog so pause and resume handle it. After OK, the delegate
	 * is posted 100 ms later on a view, so the dialog is gone before loading continues.
	 */
	private void showAlertMsg(int msg, final int alertCode) {
		mDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						mDialog = null;
						
						// Make the dialog disappear and the load immediate
						findViewById(R.id.splash_img).postDelayed(new Runnable() {
							public void run() {
								alertViewDelegate(alertCode);
							}
						}, 100);
					}
				}).create();
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Same non-cancelable pattern as showAlertMsg, but Close exits the app; this overload takes
	 * literal text.
	 */
	private void showAlertExitMsg(String msg) {
		mDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						mDialog = null;
						AppResource.exitApp();
					}
				}).create();
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Resource-id overload of the exit alert.
	 */
	private void showAlertExitMsg(int msg) {
		mDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						mDialog = null;
						AppResource.exitApp();
					}
				}).create();
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	/**
	 * Marks a launch in progress and fires firstUse or afterUpdate. It then checks push setup
	 * before the final "launch" event. If the registration URL is missing, the launch flag is
	 * cleared and "launch" isn't fired. The first-time prompt and the URBANAIRSHIP type also
	 * return early, but they leave the flag set.
	 */
	private void launchApp() {
		AppResource appResource = AppResource.getInstance();
		appResource.setLaunch(true);
		ConnectionChangeReceiver.setConnectivityType(this);
		AppResource.AppLaunchType appLaunchType = appResource.getLaunchType();
		if (appLaunchType == AppResource.AppLaunchType.AppLaunchTypeNew) {
			//firstUse
			handleEvent("firstUse");
		} else if (appLaunchType == AppResource.AppLaunchType.AppLaunchTypeUpdated) {
			//afterUpdate
			handleEvent("afterUpdate");
		}

		App app = AppResource.getInstance().getApp();
		if (app.usesPushNotifications()) {
			// Java matches case URBANAIRSHIP directly even though default is written first; every
			// other push type runs the default branch.
			switch (app.getPushType()) {
			default:
				if (TextUtils.isEmpty(AppResource.getInstance().getApp()
						.getPushRegistrationUrl())) {
					showDialog(PUSH_MISSING_CTDM_DIALOG);
					appResource.setLaunch(false);
					return;
				}

				SharedPreferences sharedPreference = PreferenceManager
						.getDefaultSharedPreferences(this);
				// ** check for prompt the first time **
				if (!sharedPreference
						.contains("push_notification")) {
					// The project id is saved only when no "push_notification" preference exists
					// yet, just before the confirmation dialog.
					sharedPreference.edit().putString("projectID",
							AppResource.getInstance().getApp()
									.getPushProjectID()).commit();
					showDialog(PUSH_DIALOG);
					return;
				}
				// ** Also check if it has registration; on upgrades the server
				// registration is refreshed here. **
				if (!TextUtils.isEmpty(C2DMessaging.getRegistrationId(this))) {
					// ** check on upgrade and update */
					if (appLaunchType == AppResource.AppLaunchType.AppLaunchTypeUpdated) {
						// After an update, the flag is reset so the next check re-registers with
						// the server.
						sharedPreference.edit().putBoolean("push_server_updated", false).commit();
					}
					// ** check if we updated */
					if (sharedPreference.getBoolean("push_server_updated", false) == false) {
						PushNotificationManager.registerOnServer();
					}
				}
				break;
			case URBANAIRSHIP:
				return;
			}
		}

		// Launch App and show app
		handleEvent("launch");
		appResource.setLaunch(false);
	}

	/**
	 * Only for "launch" with a widget block id: the block, if found, gets a "tap" first, and the
	 * id is cleared so this happens once. The return value is always the app's own handling of the
	 * event.
	 */
	public boolean handleEvent(String eventKey) {
		if (mWidgetBlockIdLaunch != null && eventKey.equals("launch")) {
			// do things here for launch
			if (mWidgetBlockIdLaunch != null) {
				Block block = AppResource.getInstance().getBlockWithID(mWidgetBlockIdLaunch);
				
				if (block != null) {
					block.handleEvent(this, "tap", null);
				}
			}
			mWidgetBlockIdLaunch = null;
		}
		
		return AppResource.getInstance().getApp().handleEvent(this, eventKey, null);
	}

	/**
	 * Both accessors delegate to appViewWrapper and require onResume to have created it.
	 */
	public void setSwitchViewOccurredViewId(String switchViewOccurredViewId) {
		appViewWrapper.setSwitchViewOccurredViewId(switchViewOccurredViewId);
	}

	public String getSwitchViewOccurredViewId() {
		return appViewWrapper.getSwitchViewOccurredViewId();
	}

	/**
	 * Reads the first 10 bytes of adhocApp.txt, the length of an MM-dd-yyyy date, and returns
	 * whole days elapsed since that date. Integer division truncates, so 2.9 days gives 2. A
	 * missing asset or unparsable date is logged and yields -1.
	 */
	private long getAdhocDiffInDays() {
		long adHocDiffInDays = -1;
		try {
			InputStream is = getResources().getAssets().open("adhocApp.txt");
			byte[] b = new byte[10];
			is.read(b);
			String adhocDate = new String(b);

			if (adhocDate != null && adhocDate.length() != 0) {
				String[] dateFormat = new String[] { "MM-dd-yyyy" };
				Date date = DateUtils.parseDate(adhocDate, dateFormat);
				adHocDiffInDays = (System.currentTimeMillis() - date.getTime()) / 86400000L;
			}
		} catch (Exception e) {
			LogMgr.error(SplashScreen.class.getSimpleName(), e);
		}

		return adHocDiffInDays;
	}

	private OrientationEventListener mOrientationEventListener;

	/**
	 * Creates the listener only when none exists. Each callback stores the reported angle, or the
	 * library's unknown-orientation value, in DictMgr under "_orientation".
	 */
	private void initOrientationListener() {
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(this , 
					SensorManager.SENSOR_DELAY_NORMAL ) {
				@Override
				public void onOrientationChanged(int orientation) {
					DictMgr.getInstance().setDictValue("_orientation", orientation, false);
				}
			};
		}
	}
}
