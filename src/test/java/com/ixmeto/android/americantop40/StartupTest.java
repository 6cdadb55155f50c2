package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.parsers.AppParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

public class StartupTest extends AppTestBase {

	@Before
	public void freshProcess() {
		// A real launch starts a new process; here the dictionary outlives the previous test.
		DictMgr.getInstance().removeDictValueForKey("_splashScreenStarted");
	}

	@Test
	public void coldStartShowsSplashThenHomeAndRunsWidgetBlock() throws Exception {
		Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra("widgetBlockId", "5101");
		Activity orientation = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		DisplayMetrics dm = orientation.getResources().getDisplayMetrics();
		DictMgr dict = DictMgr.getInstance();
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
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Exit App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		Activity current = splash;
		for (int i = 0; i < 300 && !(current instanceof AppViewControllerActivity); i++) {
			idleFor(50);
			current = follow(current);
		}
		String text = screenText(splash);
		View notice = splash.findViewById(R.id.loading_center);
		assertEquals(View.VISIBLE, notice.getVisibility());
		System.out.println("A1 anim " + ((AnimationDrawable) ((ImageView) notice.findViewById(R.id.splash_loading_img)).getDrawable()).isRunning());
		assertTrue(text, text.contains("1.0.1"));
		assertTrue(text, text.contains("Downloading updates..."));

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
		assertEquals("firstUse", DictMgr.getInstance().getDictValueForKey("a1Launch"));
		assertTrue(new File(versionDir, versionName).exists());

		DictMgr.getInstance().removeDictValueForKey("a1Launch");
		relaunch();
		assertNull(DictMgr.getInstance().getDictValueForKey("a1Launch"));

		assertTrue(new File(versionDir, versionName).renameTo(new File(versionDir, "0.9")));
		relaunch();
		assertEquals("afterUpdate", DictMgr.getInstance().getDictValueForKey("a1Launch"));
		assertEquals(versionName, AppResource.getOldVersionFileName());

		// loadApp only logs what is wrong with the definition read
		assertFalse(appLog().contains("The application"));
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

	/** Launches again as a new process would, on the data the last launch left. */
	static AppViewControllerActivity relaunch() throws Exception {
		AppResource.getInstance().mLaunchStatus = AppResource.LaunchStatus.NOT_STARTED;
		AppResource.getInstance().setLaunch(true);
		DictMgr.getInstance().removeDictValueForKey("_splashScreenStarted");
		return launchHome();
	}

	static String appLog() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	private static void writeDefinition(String xml) throws Exception {
		FileWriter w = new FileWriter(AppResource.getDocumentsAppPathForFile("app.xml"));
		w.write(xml);
		w.close();
	}
}
