/*
 * Follows the launch path from the launcher splash through the update splash to the home view. It
 * checks the launch type from the version marker, definition validation, the expansion-file check
 * and download results, push opt-in and the settings screen. A java.util.logging handler on the
 * root logger copies each record into a static buffer, because once storage is mounted LogMgr's
 * file logger writes lines that never reach Robolectric's log; appLog joins that buffer with
 * ShadowLog. Launch work finishes on later looper turns, so several steps poll with idleFor in
 * bounded loops. Private members are reached by reflection, so renaming them breaks these tests at
 * run time, not at compile time.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.parsers.AppParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class StartupTest extends AppTestBase {

	/** App log lines that LogMgr sends to its file logger once external storage is mounted. */
	private static final StringBuilder fileLog = new StringBuilder();
	/**
	 * Only the raw message is kept, without formatting or level; flush and close have nothing to
	 * do for an in-memory buffer.
	 */
	private final java.util.logging.Handler fileLogCopy = new java.util.logging.Handler() {
		public void publish(LogRecord r) { fileLog.append(r.getMessage()).append('\n'); }
		public void flush() {}
		public void close() {}
	};

	@Before
	public void freshProcess() {
		fileLog.setLength(0);
		// On the root logger the handler also gets records from child loggers that pass records up
		// to their parents.
		Logger.getLogger("").addHandler(fileLogCopy);
	}

	@After
	public void endProcess() {
		// Removing the handler keeps copies from piling up across tests and writing into a buffer
		// another test has just cleared.
		Logger.getLogger("").removeHandler(fileLogCopy);
	}

	@Test
	public void coldStartShowsSplashThenHomeAndRunsWidgetBlock() throws Exception {
		Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("widgetBlockId", "5101");
		Activity orientation = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		DisplayMetrics dm = orientation.getResources().getDisplayMetrics();
		DictMgr dict = DictMgr.getInstance();
		// Portrait sizes are stored in density-independent units, truncated, for example 480 px at
		// density 1.5 gives 320.
		assertEquals((int) (dm.widthPixels / dm.density), dict.getDictValueForKeyAsInt("_devicePortraitWidth"));
		assertEquals((int) (dm.heightPixels / dm.density), dict.getDictValueForKeyAsInt("_devicePortraitHeight"));
		Intent next = shadowOf(orientation).getNextStartedActivity();
		assertEquals(SplashScreenNew.class.getName(), next.getComponent().getClassName());
		assertEquals("5101", next.getStringExtra("widgetBlockId"));
		assertTrue(orientation.isFinishing());
		// a second pass while the splash runs starts nothing
		assertNull(shadowOf(Robolectric.buildActivity(SplashScreen.class).setup().get()).getNextStartedActivity());

		SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class, next).setup().get();
		assertTrue(dict.getDictValueForKey("User-agent").length() > 0);
		// Back on the update splash asks whether to exit; dismissing the alert lets launch go on.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Exit App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		Activity current = splash;
		// Up to 300 × 50 ms of looper time; each turn follow moves to the next started activity,
		// stopping at the first AppViewControllerActivity.
		for (int i = 0; i < 300 && !(current instanceof AppViewControllerActivity); i++) {
			idleFor(50);
			current = follow(current);
		}
		// The loading notice is read from the splash, which stays built after home opens, not from
		// current.
		String text = screenText(splash);
		View notice = splash.findViewById(R.id.loading_center);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertTrue(((AnimationDrawable) ((ImageView) notice.findViewById(R.id.splash_loading_img)).getDrawable()).isRunning());
		assertTrue(text, text.contains("1.0.1"));
		assertTrue(text, text.contains("Downloading updates..."));

		// a notice position of 25 % puts the notice at the top, a quarter of the height down
		Bundle data = new Bundle();
		data.putInt("updateNoticePosition", 25);
		// The handler is private, so it is fetched by reflection; a DISPLAY_LOADING message with
		// data is how launch code moves the notice.
		Message m = Message.obtain((Handler) field(SplashScreenNew.class, "handler").get(splash), SplashScreenNew.DISPLAY_LOADING);
		m.setData(data);
		m.sendToTarget();
		idleFor(50);
		View top = splash.findViewById(R.id.loading_top);
		assertEquals(View.GONE, notice.getVisibility());
		assertEquals(View.VISIBLE, top.getVisibility());
		// A position of 25 gives topMargin = height / 4 by integer division, for example 800 px
		// gives 200.
		assertEquals(AppResource.getInstance().getHeight() / 4, ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin);

		// The widget block id passed at launch ran its script on the home view, setting a1Widget.
		assertEquals("2001", current.getIntent().getStringExtra("view"));
		assertEquals("2001", AppResource.getInstance().getHomePageViewId());
		assertEquals("tapped", dict.getDictValueForKey("a1Widget"));
		assertEquals("1000", dict.getDictValueForKey("_appIdentifier"));
	}

	@Test
	public void launchTypeComesFromVersionMarker() throws Exception {
		launchHome();
		String versionName = AppResource.getNewVersionFileName();
		File versionDir = new File(APP_DATA, "Version");
		// The first launch writes a marker file named after the current version and sets a1Launch
		// to firstUse.
		assertEquals("firstUse", DictMgr.getInstance().getDictValueForKey("a1Launch"));
		assertTrue(new File(versionDir, versionName).exists());

		DictMgr.getInstance().removeDictValueForKey("a1Launch");
		// With the marker for the current version present, a relaunch sets no launch type.
		relaunch();
		assertNull(DictMgr.getInstance().getDictValueForKey("a1Launch"));

		// Renaming the marker to an older version makes the next launch an update, and the old
		// marker's name is reported as the old version.
		assertTrue(new File(versionDir, versionName).renameTo(new File(versionDir, "0.9")));
		relaunch();
		assertEquals("afterUpdate", DictMgr.getInstance().getDictValueForKey("a1Launch"));
		assertEquals(versionName, AppResource.getOldVersionFileName());

		// loadApp only logs what is wrong with the definition read
		assertFalse(appLog().contains("The application"));
		// The two definitions together give the three messages checked below, each parsed and
		// loaded in turn.
		writeDefinition("<app id=\"1000\" xv=\"0\"><view id=\"2001\"/></app>");
		AppParser.parseXML(AppResource.getInstance());
		AppResource.getInstance().loadApp();
		writeDefinition("<app id=\"1000\" xv=\"1\"><view id=\"2001\"></app>");
		AppParser.parseXML(AppResource.getInstance());
		AppResource.getInstance().loadApp();
		String log = appLog();
		assertTrue(log, log.contains("The application version is invalid. 0"));
		assertTrue(log, log.contains("The application has no initial view."));
		assertTrue(log, log.contains("The application format is invalid."));
	}

	@Test
	public void expansionFileIsCheckedAndDownloadResultsHandled() throws Exception {
		// follow turns the launcher splash into the update splash; untilHome waits until home is
		// shown, so the definition below exists.
		SplashScreenNew splash = (SplashScreenNew) follow(Robolectric.buildActivity(SplashScreen.class).setup().get());
		untilHome(splash);
		// the definition as read at launch, now declaring a 150 MB expansion file that is not on the device
		String xml = new String(Files.readAllBytes(new File(AppResource.getDocumentsAppPathForFile("app.xml")).toPath()), "UTF-8");
		// 157 286 400 bytes is 150 × 1024 × 1024, the 150 that appears in both messages.
		writeDefinition(xml.replaceFirst("<app ", "<app expansionBaseUrl=\"[[dict:serverBase]]/a1-main.obb\" expansionBaseSize=\"157286400\" "));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Handler handler = (Handler) field(SplashScreenNew.class, "handler").get(splash);
		// startApp is private; calling it with the splash's handler reruns the check without a new
		// launch.
		Method startApp = AppResource.class.getDeclaredMethod("startApp", Handler.class);
		startApp.setAccessible(true);
		startApp.invoke(AppResource.getInstance(), handler);
		assertEquals("Not enough free space on the storage card. 150 are needed.", nextDialogMessage());

		// 100 000 free blocks of Robolectric's 4096-byte block size is about 390 MB, more than the
		// 150 MB needed, so the download offer appears instead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		startApp.invoke(AppResource.getInstance(), handler);
		assertEquals("The app needs to download additional files. Download size: 150MB", nextDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		Intent download = shadowOf(splash).getNextStartedActivity();
		assertEquals(ESDownloaderActivity.class.getName(), download.getComponent().getClassName());

		// The download result arrives as the activity result code.
		shadowOf(splash).receiveResult(download, SplashScreenNew.EXPANSION_SUCCESS, null);
		assertEquals("The download is complete.", nextDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		Intent restart = shadowOf(splash).getNextStartedActivity();
		assertEquals(SplashScreenNew.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra(SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_COMPLETED, false));

		// A failed download posts a notification and kills the process, which the shadow only
		// records.
		shadowOf(splash).receiveResult(download, SplashScreenNew.EXPANSION_FAILED, null);
		idleFor(200);
		NotificationManager nm = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Download failed", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// storage goes away with this test: LogMgr back to the Android log for the tests that follow
		LogMgr.handleSDCardUnmount();
		field(LogMgr.class, "LOGGER").set(null, null);
	}

	@Test
	public void pushOptInAtFirstLaunch() throws Exception {
		// <app pushNotificationProvider="eachscape" ...> stand-in: the App read at launch gets the push settings
		SplashScreenNew splash = startSplashWithPush(null);
		assertEquals("Missing CTDM Email listed under Android Tab in EachScape Builder", nextDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("2001", untilHome(splash).getIntent().getStringExtra("view"));

		// With a URL, accepting the opt-in stores the push preference and the sender id in the
		// registration preferences.
		splash = startSplashWithPush(server.getBase() + "/a1-register");
		assertEquals(splash.getString(R.string.push_msg), nextDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("2001", untilHome(splash).getIntent().getStringExtra("view"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("push_notification", false));
		assertEquals("a1-sender", splash.getSharedPreferences("com.google.android.c2dm", 0).getString("sender", null));

		// once registered, an updated app sends the registration to the server again
		splash.getSharedPreferences("com.google.android.c2dm", 0).edit().putString("dm_registration", "a1-id").commit();
		File versionDir = new File(APP_DATA, "Version");
		// Renaming the marker makes this launch an update, which resends the stored registration.
		new File(versionDir, AppResource.getNewVersionFileName()).renameTo(new File(versionDir, "0.9"));
		untilHome(startSplashWithPush(server.getBase() + "/a1-register"));
		idleFor(500);
		// server.requests holds the request lines the local server received.
		assertTrue(server.requests.toString(), server.requests.contains("GET /a1-register"));
	}

	@Test
	public void settingsTogglePushAndOpenAbout() throws Exception {
		launchHome();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ListView list = settings.getListView();
		shadowOf(list).populateItems();
		// The first item toggles push: on, it stores the sender; a second click turns it off and
		// removes the sender.
		shadowOf(list).performItemClick(0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("push_notification", false));
		assertTrue(settings.getSharedPreferences("com.google.android.c2dm", 0).contains("sender"));
		shadowOf(list).performItemClick(0);
		assertFalse(settings.getSharedPreferences("com.google.android.c2dm", 0).contains("sender"));

		// The second item opens the About view, 2101, in a new activity.
		shadowOf(list).performItemClick(1);
		Activity about = follow(settings);
		idleFor(300);
		assertEquals("2101", about.getIntent().getStringExtra("view"));
		assertTrue(screenText(about).contains("About American Top 40"));
	}

	private SplashScreenNew startSplashWithPush(String registrationUrl) throws Exception {
		// allowRelaunch from AppTestBase permits a new launch. Launch status is then polled for up
		// to 400 × 20 ms before the push fields are set, so they land on the App the launch read.
		allowRelaunch();
		SplashScreenNew splash = (SplashScreenNew) follow(Robolectric.buildActivity(SplashScreen.class).setup().get());
		for (int i = 0; i < 400 && AppResource.getInstance().mLaunchStatus != AppResource.LaunchStatus.FINISHED; i++) {
			idleFor(20);
		}
		App app = AppResource.getInstance().getApp();
		field(App.class, "mPushType").set(app, App.PUSH_TYPE.EACHSCAPE);
		field(App.class, "mPushProjectID").set(app, "a1-sender");
		field(App.class, "mPushRegistrationUrl").set(app, registrationUrl);
		// as the class's first use in a new process reads it from the App
		com.ixmeto.android.americantop40.other.c2dm.PushNotificationManager.PUSH_PROJECT_ID = "a1-sender";
		return splash;
	}

	private static String nextDialogMessage() throws Exception {
		// The alert showing before the wait is remembered, so only a different, showing alert
		// counts. The wait is up to 400 × 20 ms, after which the AssertionError fails the test.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 400; i++) {
			idleFor(20);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != before && d.isShowing()) {
				return shadowOf(d).getMessage().toString();
			}
		}
		throw new AssertionError("no alert");
	}

	static String appLog() {
		// File log lines come first, then every ShadowLog message, one per line.
		StringBuilder sb = new StringBuilder(fileLog);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	private static void writeDefinition(String xml) throws Exception {
		// Overwrites the definition in the documents path read at launch and by
		// AppParser.parseXML.
		FileWriter w = new FileWriter(AppResource.getDocumentsAppPathForFile("app.xml"));
		w.write(xml);
		w.close();
	}
}
