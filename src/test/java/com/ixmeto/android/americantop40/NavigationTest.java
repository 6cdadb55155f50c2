/*
 * Robolectric tests that drive navigation the way scripts and the user do, then check the
 * activities, history, menus, tabs, layers, popups, sensor events and hidden title-bar menu that
 * result. Static helpers show a view through a view_change script, tap a block, press back and
 * gather text across every window; each waits with idleFor after acting so posted work lands
 * before the asserts. AppResource history and the dictionary carry over from one call to the next
 * within a test, which is why the a2 and _tabs keys are cleared before and after each test.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixmeto.android.americantop40.managers.DictMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

public class NavigationTest extends AppTestBase {

	@Before
	@After
	public void forgetA2Keys() {
		// the dictionary outlives one test: each test (also a later class's) starts without the a2* keys and the selected tab
		forgetDictKeys("a2");
		// _tabs is cleared along with the a2 keys because tab_select and tab taps change the
		// selected tab, which would otherwise decide the tab a later test starts on.
		forgetDictKeys("_tabs");
	}

	/** Shows a view of the definition from the given activity, as a view_change script does. */
	static AppViewControllerActivity show(Activity from, String viewId, String... more) throws Exception {
		// The first four slots hold the fixed action and view pairs and the extra key/value pairs
		// follow: show(home, "2206", "history", "push") gives the six entries action, view_change,
		// view, 2206, history, push.
		String[] attrs = new String[4 + more.length];
		attrs[0] = "action"; attrs[1] = "view_change"; attrs[2] = "view"; attrs[3] = viewId;
		System.arraycopy(more, 0, attrs, 4, more.length);
		// The cast assumes the script leads to a view activity; the 300 ms idle lets that activity
		// come up before the caller asserts on it.
		AppViewControllerActivity next = (AppViewControllerActivity) runScript(from, attrs);
		idleFor(300);
		return next;
	}

	/** Taps the block's clickable view, as the user does. */
	static void tap(View root, int blockId) throws Exception {
		View v = root.findViewById(blockId);
		assertTrue("block " + blockId + " is on screen", v != null);
		// The id may sit on a wrapper around the block, so clickable searches inside it for the
		// view that carries the listener.
		clickable(v).performClick();
		idleFor(300);
	}

	/**
	 * Depth-first, parent before children: returns the first view in the subtree with an
	 * OnClickListener, or null when none has one.
	 */
	private static View clickable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = clickable(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	static void back(Activity a) throws Exception {
		// Both halves are sent so the press looks real to key handlers that track the down before
		// acting on the up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleFor(300);
	}

	/** Texts in every window of the app (activities, popups, dialogs). */
	@SuppressWarnings("unchecked")
	static String allWindowsText() throws Exception {
		// WindowManagerGlobal is a hidden framework class, so it is reached by reflection; its
		// mViews list holds the root view of each added window, popups and dialogs included.
		Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
		Object global = wmg.getMethod("getInstance").invoke(null);
		StringBuilder sb = new StringBuilder();
		// Iterates over a copy of mViews so a window added or removed while the text is read does
		// not disturb the loop.
		for (View root : new java.util.ArrayList<View>((List<View>) field(wmg, "mViews").get(global))) {
			sb.append(screenText(root));
		}
		return sb.toString();
	}

	@Test
	public void viewChangeKeepsOrClearsHistoryAndBackReturns() throws Exception {
		AppViewControllerActivity home = launchHome();
		AppResource res = AppResource.getInstance();
		// history=push keeps home open and records it, so the later Back has a view to return to.
		AppViewControllerActivity pushed = show(home, "2206", "history", "push");
		assertEquals("2206", pushed.getIntent().getStringExtra("view"));
		assertFalse(home.isFinishing());
		assertTrue(res.hasHistory());
		// view="Back" is the back key: with history the view closes, back to the one under it
		runScript(pushed, "action", "view_change", "view", "Back");
		assertTrue(pushed.isFinishing());
		AppViewControllerActivity again = show(home, "2206", "history", "push");
		// history=clear finishes every activity in the history, home and again alike, and empties
		// it.
		AppViewControllerActivity cleared = show(again, "2204", "history", "clear");
		assertFalse(res.hasHistory());
		assertTrue(home.isFinishing());
		assertTrue(again.isFinishing());
		assertTrue(screenText(cleared).contains("A2 back view"));
	}

	@Test
	public void backKeyClosesLayerRunsViewBackGoesHomeAndAsksToExit() throws Exception {
		AppViewControllerActivity home = launchHome();
		AppViewControllerActivity view = show(home, "2206");
		runScript(view, "action", "layer_add", "view", "2203");
		assertTrue(screenText(view).contains("A2 layer"));
		// The first back only closes the layer added above; the view itself stays.
		back(view);
		assertFalse(screenText(view).contains("A2 layer"));
		assertFalse(view.isFinishing());
		// no history, not the home view: nav setting 0 "switch" shows the home view
		back(view);
		idleFor(300);
		// follow gives the activity that the finished view started, expected to be the home view
		// 2001.
		AppViewControllerActivity again = (AppViewControllerActivity) follow(view);
		assertEquals("2001", again.getIntent().getStringExtra("view"));
		assertTrue(view.isFinishing());
		// at home with no history: the exit dialog (showExitDialog); OK exits
		back(again);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		((android.app.AlertDialog) exit).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertTrue(again.isFinishing());
		// a view's own back event runs once, and the view stays
		AppViewControllerActivity withBack = show(home, "2204");
		back(withBack);
		assertEquals("pressed", dict("a2Back"));
		assertFalse(withBack.isFinishing());
	}

	@Test
	public void menuShowsNavAndSettings() throws Exception {
		AppViewControllerActivity home = launchHome();
		// RoboMenu collects the items onCreateOptionsMenu adds, so they can be read by index and
		// by id.
		RoboMenu menu = new RoboMenu(home);
		assertTrue(home.onCreateOptionsMenu(menu));
		assertEquals("Chart", menu.getItem(0).getTitle().toString());
		// The item for the view already on screen is disabled: item 0 here on home, item 1 later
		// on view 2206.
		assertFalse(menu.getItem(0).isEnabled());
		assertEquals("A2 Nav", menu.getItem(1).getTitle().toString());
		assertEquals("Settings", menu.findItem(9999).getTitle().toString());
		// Picking a nav item replaces the current view: home finishes and no history is kept.
		assertTrue(home.onOptionsItemSelected(menu.findItem(1)));
		idleFor(300);
		AppViewControllerActivity nav = (AppViewControllerActivity) follow(home);
		assertEquals("2206", nav.getIntent().getStringExtra("view"));
		assertTrue(home.isFinishing());
		assertFalse(AppResource.getInstance().hasHistory());
		menu = new RoboMenu(nav);
		nav.onCreateOptionsMenu(menu);
		assertFalse(menu.getItem(1).isEnabled());
		// Settings, unlike a nav item, is pushed onto the history.
		assertTrue(nav.onOptionsItemSelected(menu.findItem(9999)));
		assertTrue(follow(nav) instanceof Settings);
		assertTrue(AppResource.getInstance().hasHistory());
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabSpec.class})
	public void tabSelectAndTabTapChooseTheTabKeptAppWide() throws Exception {
		AppViewControllerActivity home = launchHome();
		// tab_select runs before the tab view exists; tab 2 is kept and view 2205 opens on index
		// 1, since the TabHost counts from 0.
		runScript(home, "action", "tab_select", "tab", "2");
		AppViewControllerActivity tabs = show(home, "2205");
		assertEquals(1, ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
		ViewGroup widget = (ViewGroup) tabs.findViewById(android.R.id.tabs);
		// Tapping tab 0 stores 0 as the selected nav and switches to that tab's view, 2206,
		// finishing the tab view.
		widget.getChildAt(0).performClick();
		idleFor(300);
		assertEquals(0, AppResource.getInstance().getCurrentSelectedNav());
		assertTrue(tabs.isFinishing());
		AppViewControllerActivity next = (AppViewControllerActivity) follow(tabs);
		assertEquals("2206", next.getIntent().getStringExtra("view"));
		// tab_select after a tab was clicked
		runScript(next, "action", "tab_select", "tab", "2");
		tabs = show(next, "2205");
		assertEquals(1, ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void layersAddRemoveToggle() throws Exception {
		AppViewControllerActivity view = show(launchHome(), "2206");
		runScript(view, "action", "layer_add", "view", "2203");
		assertTrue(screenText(view).contains("A2 layer"));
		runScript(view, "action", "layer_remove", "view", "2203");
		assertFalse(screenText(view).contains("A2 layer"));
		runScript(view, "action", "layer_toggle", "view", "2203");
		assertTrue(screenText(view).contains("A2 layer"));
		runScript(view, "action", "layer_toggle", "view", "2203");
		assertFalse(screenText(view).contains("A2 layer"));
		// Two layers are stacked so layer_remove_all must take both off while the base content
		// stays.
		runScript(view, "action", "layer_add", "view", "2207");
		runScript(view, "action", "layer_add", "view", "2203");
		assertTrue(screenText(view).contains("A2 popup layer"));
		runScript(view, "action", "layer_remove_all");
		String text = screenText(view);
		assertFalse(text, text.contains("A2 layer") || text.contains("A2 popup layer"));
		assertTrue(text.contains("A2 base"));
	}

	@Test
	public void popupsOpenAtTappedBlockAndClose() throws Exception {
		AppViewControllerActivity view = show(launchHome(), "2206");
		// Block 5220 opens its popup in a window of its own, so only allWindowsText, not
		// screenText of the activity, sees it.
		tap(view.getWindow().getDecorView(), 5220);
		assertTrue(allWindowsText().contains("A2 popup block"));
		// Tapping 5228 replaces the first popup with the popup layer, so the first popup's text is
		// gone.
		tap(view.getWindow().getDecorView(), 5228);
		String text = allWindowsText();
		assertTrue(text.contains("A2 popup layer"));
		assertFalse(text.contains("A2 popup block"));
		runScript(view, "action", "block_remove_modal");
		assertFalse(allWindowsText().contains("A2 popup layer"));
	}

	@Test
	public void containerBlockAndMaster() throws Exception {
		AppViewControllerActivity view = show(launchHome(), "2206");
		assertTrue(screenText(view).contains("A2 first"));
		// container_set_block puts block 5223 into container 5221 in place of what it showed.
		runScript(view, "action", "container_set_block", "container", "5221", "block", "5223");
		String text = screenText(view);
		assertTrue(text, text.contains("A2 second") && !text.contains("A2 first"));
		runScript(view, "action", "toggle_master_block_visibility", "block", "5224");
		// The toggle is seen only through a2Reveal, which the definition sets to started.
		assertEquals("started", dict("a2Reveal"));
	}

	@Test
	public void shakeTiltAndSearchRaiseEvents() throws Exception {
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added to the shadow SensorManager before the view opens, so it is
		// there when the view registers its listener.
		Shadows.shadowOf(sm).addSensor(accel);
		AppViewControllerActivity view = show(launchHome(), "2201");
		// tilted to the side (270 degrees) while a portrait view shows
		Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {9.8f, 0f, 0f}).build());
		idleFor(100);
		assertEquals("tilted", dict("a2Tilt"));
		// Two readings of 30 on the x axis, far above gravity, are sent back to back before idling
		// and together raise the shake event.
		for (int i = 0; i < 2; i++) {
			Shadows.shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {30f, 0f, 0f}).build());
		}
		idleFor(100);
		assertEquals("shaken", dict("a2Shake"));
		// Only the up event of the search key is sent, and it alone raises a2Search.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		idleFor(100);
		assertEquals("searched", dict("a2Search"));
	}

	@Test
	public void titleBarFifteenTapsShowAboutAndUploadLog() throws Exception {
		// Points log uploads at the test server so the POST shows up in server.requests.
		DictMgr.getInstance().setDictValue("logUploadBase", server.getBase());
		AppViewControllerActivity view = show(launchHome(), "2201");
		// The first child of block 5201 is the title bar whose touches are counted.
		View bar = ((ViewGroup) view.findViewById(5201)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Fifteen downs with the same timestamps open the choices dialog; each event is at
		// position 1,1 with no meta state.
		for (int i = 0; i < 15; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		idleFor(100);
		Dialog choices = ShadowDialog.getLatestDialog();
		String text = screenText(choices.getWindow().getDecorView());
		assertTrue(text, text.contains("About") && text.contains("Upload Log"));
		clickText(choices.getWindow().getDecorView(), "About");
		Dialog about = ShadowDialog.getLatestDialog();
		text = screenText(about.getWindow().getDecorView());
		assertTrue(text, text.contains("Version Name: 1.0") && text.contains("Device Id: "));
		assertFalse(choices.isShowing());
		// Upload Log posts the log to the host set by "logUploadBase"
		idleFor(1100);
		now = SystemClock.uptimeMillis();
		for (int i = 0; i < 15; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		idleFor(100);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Upload Log");
		// await waits for the request before the assert, which lists every request in its message
		// if it never came.
		await(() -> server.requests.contains("POST /app/uploads/android?file=console.txt"));
		assertTrue(server.requests.toString(), server.requests.contains("POST /app/uploads/android?file=console.txt"));
	}

	/**
	 * Clicks every TextView in the tree whose text equals the given text, not only the first;
	 * contentEquals compares the CharSequence without turning it into a String.
	 */
	static void clickText(View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
