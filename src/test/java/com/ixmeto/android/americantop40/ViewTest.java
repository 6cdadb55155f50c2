/*
 * Checks how views of the loaded app show and behave. View 2201 is checked for its fill colour,
 * fullscreen flag, before-draw script, segment order, post-switch script, and its single
 * background image after a restore. View 2202 is checked in landscape, the Iris home is checked to
 * fall back to the splash, and the last test checks the timers set when the app goes to the
 * background. Tests read their effects from screen text and from dictionary keys starting with a2,
 * which the @Before method clears first so values don't carry over between tests. The timer test
 * swaps the AppResource executor by reflection so it can record delays instead of waiting for
 * them.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import com.ixmeto.android.americantop40.managers.DictMgr;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ViewTest extends AppTestBase {

	@Before
	public void forgetA2Keys() {
		forgetDictKeys("a2");
	}

	@Test
	public void viewShowsFillFullScreenBeforeDrawSegmentsAndPostSwitchScripts() throws Exception {
		AppViewControllerActivity home = launchHome();
		AppViewControllerActivity view = NavigationTest.show(home, "2201");
		// The main view's background must be a ColorDrawable of 0xFF336699.
		assertEquals(0xFF336699, ((ColorDrawable) view.findViewById(AppViewControllerActivity.MAIN_VIEW_ID).getBackground()).getColor());
		assertTrue((view.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Fullscreen is set on this view's window only; the home window stays without the flag.
		assertFalse((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The before-draw script has already run by the time show returns.
		assertEquals("drawn", dict("a2BeforeDraw"));
		String text = screenText(view);
		int top = text.indexOf("A2 top"), middle = text.indexOf("A2 middle"), bottom = text.indexOf("A2 bottom");
		// The segments must appear in top, middle, bottom order; a missing one gives -1 and fails
		// the check.
		assertTrue(text, top >= 0 && top < middle && middle < bottom);
		// a script after a switch waits for the next view to show
		NavigationTest.tap(view.getWindow().getDecorView(), 5202);
		assertNull(dict("a2Post"));
		AppViewControllerActivity next = (AppViewControllerActivity) follow(view);
		assertEquals("2204", next.getIntent().getStringExtra("view"));
		assertEquals("after switch", dict("a2Post"));
		// Restored from saved state and then back from the background, the view keeps one background image, under its blocks.
		ActivityController<AppViewControllerActivity> restored =
				Robolectric.buildActivity(AppViewControllerActivity.class, view.getIntent()).setup().recreate().pause().resume();
		android.view.ViewGroup main = (android.view.ViewGroup) restored.get().findViewById(AppViewControllerActivity.MAIN_VIEW_ID);
		assertTrue(main.getChildAt(0) instanceof android.widget.ImageView);
		// Exactly two children, with the image first, shows that no second image was added.
		assertEquals(2, main.getChildCount());
	}

	@Test
	public void landscapeViewAndIrisHome() throws Exception {
		AppViewControllerActivity view = NavigationTest.show(launchHome(), "2202");
		assertTrue(view instanceof AppViewControllerActivityLandscape);
		assertTrue(view.isViewInLandscapeMode());
		// View 2202 opens in the landscape subclass and records orientation "0" in
		// _currentViewOrientation.
		assertEquals("0", DictMgr.getInstance().getDictValueForKey("_currentViewOrientation"));
		assertTrue(screenText(view).contains("A2 landscape"));
		// no Iris home view (stand-in AIManager): back to the splash screen
		IrisHomeActivity iris = Robolectric.buildActivity(IrisHomeActivity.class).create().start().resume().get();
		// Without an Iris home view the activity starts SplashScreen and finishes itself.
		assertEquals(SplashScreen.class.getName(), Shadows.shadowOf(iris).getNextStartedActivity().getComponent().getClassName());
		assertTrue(iris.isFinishing());
	}

	@Test
	public void backgroundTimersIdleRefreshOnReturnAndExit() throws Exception {
		// Rebuilt from the home intent through a controller, so the test can pause and resume it
		// by hand.
		ActivityController<AppViewControllerActivity> home =
				Robolectric.buildActivity(AppViewControllerActivity.class, launchHome().getIntent()).setup();
		final List<Long> delays = new ArrayList<Long>();
		final List<Runnable> tasks = new ArrayList<Runnable>();
		// records the app's timers instead of waiting hours for them
		ScheduledThreadPoolExecutor recorder = new ScheduledThreadPoolExecutor(1) {
			@Override
			public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
				delays.add(unit.toMillis(delay));
				tasks.add(task);
				return super.schedule(task, 1, TimeUnit.DAYS);
			}
		};
		// Reflection replaces the executor field of the AppResource instance, so the timers set on
		// pause go to the recorder.
		field(AppResource.class, "scheduleTaskExecutor").set(AppResource.getInstance(), recorder);
		home.pause();
		// close after 2 h, session end after 10 min, idle refresh after idleRefreshInterval (1 min)
		assertTrue(delays.toString(), delays.contains(7200000L) && delays.contains(600000L) && delays.contains(60000L));
		// Running the 60000 ms task by hand and then resuming must run the view's idle refresh,
		// which sets a2Idle.
		tasks.get(delays.indexOf(60000L)).run();
		home.resume();
		idleFor(200);
		assertEquals("refreshed", dict("a2Idle"));
		home.pause();
		// The second pause records new timers; lastIndexOf picks this pause's 2 h close task, and
		// running it kills the process.
		tasks.get(delays.lastIndexOf(7200000L)).run();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// shutdownNow drops the day-long tasks still queued.
		recorder.shutdownNow();
	}
}
