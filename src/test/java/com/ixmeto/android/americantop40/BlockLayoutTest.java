package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixmeto.android.americantop40.managers.DictMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public class BlockLayoutTest extends AppTestBase {
	@Before
	@After
	public void forgetB2Keys() {
		// The dictionary outlives a test: the b2* keys go, so each test (also a later class's) starts without them.
		forgetDictKeys("b2");
	}

	/** Shows a view of the definition from the home activity. */
	static AppViewControllerActivity show(String viewId) throws Exception {
		Activity home = launchHome();
		Activity a = runScript(home, "action", "view_change", "view", viewId, "history", "push");
		assertTrue(a instanceof AppViewControllerActivity);
		idleFor(500);
		return (AppViewControllerActivity) a;
	}

	@Test
	public void containersAndLayoutsShowTheirChildrenAndAnswerTaps() throws Exception {
		AppViewControllerActivity a = show("2401");
		String text = screenText(a);
		for (String shown : new String[] {"Contained A", "Row one", "Row two", "Canvas child", "Canvas tap child",
				"Master side", "Detail side", "Selected default", "Beside sizer", "Last row"}) {
			assertTrue(text, text.contains(shown));
		}
		tap(a, "Contained A");
		text = screenText(a);
		assertTrue(text, text.contains("Contained B"));
		assertFalse(text, text.contains("Contained A"));

		tap(a, "Canvas tap child");
		assertEquals("tapped", dict("b2Child"));
		assertEquals("canvas", dict("b2Canvas"));

		DictMgr.getInstance().setDictValue("b2Sel", "x");
		runScript(a, "action", "block_refresh", "block", "5406");
		text = screenText(a);
		assertTrue(text, text.contains("Selected x"));
		assertFalse(text, text.contains("Selected default"));

		runScript(a, "action", "toggle_master_block_visibility", "block", "5405");
		idleFor(300);
		assertEquals("done", dict("b2Reveal"));

		// The sizer sits beside its parent block: a touch without a move is a tap, a drag resizes the neighbours.
		View sizer = ((android.view.ViewGroup) a.findViewById(5408)).getChildAt(1);
		long t = SystemClock.uptimeMillis();
		sizer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sizer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(100);
		assertEquals("tapped", dict("b2Sizer"));
		int above = a.findViewById(5406).getLayoutParams().height;
		int below = a.findViewById(5409).getLayoutParams().height;
		sizer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sizer.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 5, 25, 0));
		sizer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, 25, 0));
		idleFor(100);
		assertEquals(above + 20, a.findViewById(5406).getLayoutParams().height);
		assertEquals(below - 20, a.findViewById(5409).getLayoutParams().height);
	}

	@Test
	public void barsAndTabsRunTheirEvents() throws Exception {
		AppViewControllerActivity a = show("2402");
		String text = screenText(a);
		for (String shown : new String[] {"Menu", "Bars", "Edit", "Morning Light", "<", ">", "One", "Two", "Back bar", "Home"}) {
			assertTrue(text, text.contains(shown));
		}
		tap(a, "Menu");
		assertEquals("left", dict("b2Left"));
		tap(a, "Edit");
		assertEquals("right", dict("b2Right"));

		// Nav arrows move the feed cursor; the bar's tapRight refreshes it.
		assertFalse(find(a.getWindow().getDecorView(), "<").isEnabled());
		tap(a, ">");
		text = screenText(a);
		assertTrue(text, text.contains("Paper Streets"));
		assertTrue(find(a.getWindow().getDecorView(), "<").isEnabled());
		tap(a, "<");
		assertTrue(screenText(a).contains("Morning Light"));

		tap(a, "Two");
		assertEquals("two", dict("b2Tab"));

		// Tab One's badge shows, once the news feed has new items, its badgeValue in place of the count.
		View badge = find(a.findViewById(5432), com.ixmeto.android.americantop40.views.BadgeView.class);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("New", ((android.widget.TextView) find(badge, android.widget.TextView.class)).getText().toString());
		// So does the text-only tab Two's, beside its label.
		badge = find((View) find(a.findViewById(5432), "Two").getParent().getParent(), com.ixmeto.android.americantop40.views.BadgeView.class);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", ((android.widget.TextView) find(badge, android.widget.TextView.class)).getText().toString());

		// A Back style bar takes the back key.
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		idleFor(100);
		assertEquals("back", dict("b2Back"));
		assertFalse(a.isFinishing());

		// A tabs tab runs its tap and closes the view.
		tap(a, "Home");
		assertTrue(a.isFinishing());
		assertEquals("2001", Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("view"));
	}

	@Test
	public void buttonsShowTheirImagesAndRunTheirTaps() throws Exception {
		forgetDictKeys("f_");
		AppViewControllerActivity a = show("2901");
		android.widget.ImageView button = (android.widget.ImageView) a.findViewById(5901);
		android.widget.ImageView linked = (android.widget.ImageView) a.findViewById(5902);
		int up = com.ixmeto.android.americantop40.util.AppImage.getImageWithPath("icon.png").getWidth();
		int down = com.ixmeto.android.americantop40.util.AppImage.getImageWithPath("loadingimage.png").getWidth();
		// (The first button has the focus here, without touch mode: focused shows down as well.)
		assertEquals(up, shownWidth(linked));
		linked.setPressed(true);
		assertEquals(down, shownWidth(linked));
		linked.setPressed(false);
		assertTrue(button.getBackground() instanceof android.graphics.drawable.GradientDrawable);

		// The toggling button stays down after its tap; the button401 sharing its global state follows.
		button.performClick();
		idleFor(300);
		assertEquals("tapped", dict("f_button"));
		assertTrue(button.isSelected());
		assertEquals(down, shownWidth(linked));
		button.performClick();
		idleFor(300);
		assertFalse(button.isSelected());
		assertEquals(up, shownWidth(linked));

		// buttonRow: gap, button, gap, button, gap ("Even" spacing); a tap vibrates and runs the setting's tap.
		android.view.ViewGroup row = (android.view.ViewGroup) a.findViewById(5904);
		assertEquals(5, row.getChildCount());
		row.getChildAt(3).performClick();
		idleFor(300);
		assertEquals("two", dict("f_row"));
		assertEquals(50, Shadows.shadowOf((android.os.Vibrator) a.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
		forgetDictKeys("f_");
	}

	private static int shownWidth(android.widget.ImageView v) {
		return ((android.graphics.drawable.BitmapDrawable) v.getDrawable().getCurrent()).getBitmap().getWidth();
	}

	@Test
	public void staticLinearAndStackLayoutsPlaceTheirChildren() throws Exception {
		AppViewControllerActivity a = show("2901");
		View root = a.getWindow().getDecorView();
		// staticLayout: the child at its left and top offsets, its unset right and bottom offsets not pinned.
		android.widget.RelativeLayout.LayoutParams placed = (android.widget.RelativeLayout.LayoutParams) find(root, "Static child").getLayoutParams();
		assertEquals(AppResource.getInstance().getScaledDimension(10), placed.leftMargin);
		assertEquals(AppResource.getInstance().getScaledDimension(5), placed.topMargin);
		assertEquals(0, placed.getRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT));
		// linearLayout: a fixed child above a flexible one.
		View one = find(root, "Linear one");
		View two = find(root, "Linear two");
		assertEquals(AppResource.getInstance().getScaledDimension(30), one.getHeight());
		assertEquals(one.getBottom(), two.getTop());
		// stackV4.1: side by side, in a horizontal scroll view.
		assertTrue(a.findViewById(5909) instanceof android.widget.HorizontalScrollView);
		assertEquals(find(root, "Stack left").getRight(), find(root, "Stack right").getLeft());
	}

	/** Clicks the visible view that shows this text. */
	static void tap(Activity a, String text) throws Exception {
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue("no " + text, v != null);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idleFor(300);
	}

	static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
