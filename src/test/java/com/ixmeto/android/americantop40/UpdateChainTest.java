/*
 * Drives the splash screen's download and update chain against a local HTTP server and checks the
 * alerts it shows. One test stops the server so the required first download fails, then walks
 * through the retry, retry-limit, out-of-space and no-network alerts, and finally restarts the
 * server so a retry reaches the home view. The other writes metadata rows into the downloaded 1.db
 * so that each relaunch meets a missing, partial or good update script plus launch SQL. nextDialog
 * and relaunchThroughDialog share lastDialog, so each call waits for an alert not yet seen.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixmeto.android.americantop40.managers.DictMgr;

import org.apache.http.impl.cookie.DateUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

import localserver.LocalServer;

public class UpdateChainTest extends AppTestBase {
	/**
	 * The alert nextDialog returned last; a later call skips it, so an alert still showing is not
	 * read twice.
	 */
	private AlertDialog lastDialog;
	private String lastScreen;

	@Test
	public void failedRequiredDownloadIsReportedAndRetried() throws Exception {
		// Stopping the server before the splash starts makes the required download of the first
		// database fail.
		server.stop();
		Activity splash = follow(Robolectric.buildActivity(SplashScreen.class).setup().get());
		AppResource app = AppResource.getInstance();
		// three retries offered, then it gives up
		for (int i = 0; i < 3; i++) {
			assertEquals(splash.getString(R.string.required_download_failed_message), nextDialog());
			// Each click starts another attempt, which fails again while the server is down; after
			// the third, the limit message shows instead.
			lastDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		assertEquals(splash.getString(R.string.required_download_limit_failed_message), nextDialog());

		app.setIsOutOfSpace(true);
		// With the out-of-space flag now set, the same call must bring up the out-of-space alert
		// rather than a download failure.
		app.alertViewDelegate(81);
		assertEquals(splash.getString(R.string.required_download_out_of_space), nextDialog());

		app.setIsOutOfSpace(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored once the no-network case is checked.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.alertViewDelegate(81);
		assertEquals(splash.getString(R.string.no_network_failed_message), nextDialog());

		shadowOf(cm).setActiveNetworkInfo(network);
		// A fresh server on the same files replaces the stopped one, and serverBase is pointed at
		// its address so the retry reaches it.
		server = new LocalServer(new File("stubs/localserver/files"));
		DictMgr.getInstance().setDictValue("serverBase", server.getBase());
		app.alertViewDelegate(81);
		Activity home = untilHome(splash);
		assertTrue(screenText(home).contains("#1 Morning Light"));
		// The first request the new server saw is the database download, which shows the retry
		// fetched 1.db from it.
		assertEquals("GET /1.db", server.requests.get(0));
	}

	@Test
	public void updatesAndLaunchSqlRunOnNextLaunch() throws Exception {
		launchHome();
		String base = server.getBase();
		// Opens the database the first launch stored in the app's documents folder, to plant
		// metadata that the next launches read.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppResource.getDocumentsAppPathForFile("1.db"), null, SQLiteDatabase.OPEN_READWRITE);
		// The times lie two hours back so that, with checkAfter and refuseAfter of 1, the update
		// is due and, while refuseAfter stays, required.
		String twoHoursAgo = DateUtils.formatDate(new Date(System.currentTimeMillis() - 7200000), "yyyy-MM-dd HH:mm:ss Z");
		String[][] meta = { { "createdAt", twoHoursAgo }, { "updatedAt", twoHoursAgo }, { "checkAfter", "1" },
				{ "refuseAfter", "1" }, { "updateUrl", base + "/a1-missing.sql" },
				{ "launchSql", "UPDATE songs SET artist = 'Launch Crew' WHERE position = 1" } };
		for (String[] row : meta) {
			db.execSQL("INSERT INTO __meta_data (key, value) VALUES (?, ?)", row);
		}

		// a due required update that fails is reported before the failed SQL update; OK launches
		assertEquals("The content update failed.", relaunchThroughDialog());
		// Without refuseAfter the failed update is no longer a required one, so only the data
		// update alert remains.
		db.execSQL("DELETE FROM __meta_data WHERE key = ?", new Object[] { "refuseAfter" });
		assertEquals("The data update failed.", relaunchThroughDialog());
		// an update whose second statement fails keeps none of its statements
		db.execSQL("UPDATE __meta_data SET value = ? WHERE key = ?", new Object[] { base + "/a1-partial.sql", "updateUrl" });
		assertEquals("The data update failed.", relaunchThroughDialog());
		// Position 1 still reads Morning Light, so the statement of the partial script that came
		// before the failing one was not kept.
		assertTrue(lastScreen, lastScreen.contains("#1 Morning Light"));

		db.execSQL("UPDATE __meta_data SET value = ? WHERE key = ?", new Object[] { base + "/a1-update.sql", "updateUrl" });
		db.close();
		String text = screenText(relaunch());
		assertTrue(text, text.contains("#1 Evening Light"));
		assertTrue(text, text.contains("Evening Light - Launch Crew"));
		String requests = server.requests.toString();
		// The good script was fetched with a sqlSince query parameter appended to updateUrl.
		assertTrue(requests, requests.contains("GET /a1-update.sql?sqlSince="));
	}

	/** Launches again on the data left, answers the alert the splash shows with OK, and gives the alert's text. */
	private String relaunchThroughDialog() throws Exception {
		allowRelaunch();
		Activity splash = follow(Robolectric.buildActivity(SplashScreen.class).setup().get());
		String message = nextDialog();
		// OK is the alert's negative button here; after it the launch goes on to the home view.
		lastDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		lastScreen = screenText(untilHome(splash));
		// Each launch through here must have run launchSql, even when the update failed.
		assertTrue(lastScreen.contains("Launch Crew"));
		return message;
	}

	private String nextDialog() throws Exception {
		// Polls up to 400 rounds of idleFor(50), 20000 ms in all, before failing.
		for (int i = 0; i < 400; i++) {
			idleFor(50);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// getLatestAlertDialog keeps returning the previous alert until a new one appears, so
			// only a showing alert other than lastDialog counts.
			if (d != null && d != lastDialog && d.isShowing()) {
				lastDialog = d;
				return shadowOf(d).getMessage().toString();
			}
		}
		throw new AssertionError("no alert");
	}
}
