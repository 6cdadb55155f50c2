package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeto.android.americantop40.managers.DictMgr;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * Script actions of JOBS.md section 4 groups 9-16, run from tap events of view 2601 (region C2).
 */
public class ScriptMiscTest extends AppTestBase {

	private AppViewControllerActivity openView() throws Exception {
		DictMgr.getInstance().setDictValue("c2Status", "");
		return (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "2601");
	}

	/** Taps the text block whose label reads text, as a user would. */
	private static void tap(Activity activity, String text) throws InterruptedException {
		View label = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no block " + text, label);
		label.performClick();
		idleFor(300);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String dict(String key) {
		return DictMgr.getInstance().getDictValueForKey(key);
	}

	/** The messages logged under tag, one a line. */
	private static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void viewTimerFiresTimerExpirationUnlessCancelled() throws Exception {
		AppViewControllerActivity view = openView();
		tap(view, "Timer start and cancel");
		idleFor(1500);
		assertTrue(screenText(view), screenText(view).contains("Status \n"));
		tap(view, "Timer start");
		idleFor(1500);
		assertTrue(screenText(view), screenText(view).contains("Status timer fired"));
	}
}
