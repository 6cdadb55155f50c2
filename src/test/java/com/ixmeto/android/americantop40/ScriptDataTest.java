package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.scripts.Script;

import org.junit.Test;

import java.util.HashMap;

/** Data scripts (JOBS.md section 4 groups 1-5) run from tap events of view 2500. */
public class ScriptDataTest extends AppTestBase {

	/** Launches, switches to the scripts view 2500. */
	static Activity openScriptsView() throws Exception {
		return runScript(launchHome(), "action", "view_change", "view", "2500");
	}

	/** Taps the first shown text view whose text starts with the prefix, and gives the screen text after. */
	static String tap(Activity activity, String prefix) throws Exception {
		TextView v = find(activity.getWindow().getDecorView(), prefix);
		assertTrue("no view " + prefix, v != null && v.performClick());
		idleFor(300);
		return screenText(activity);
	}

	private static TextView find(View v, String prefix) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), prefix);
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

	@Test
	public void cursorMovesFollowTheRows() throws Exception {
		Activity view = openScriptsView();
		String text = tap(view, "cur ");
		// last, previous, next, next (wraps), matching "Paper Streets"
		assertEquals("32312", dict("c1Trail"));
		assertEquals("true", dict("c1Found"));
		assertTrue(dict("c1Random"), "123".contains(dict("c1Random")));
		assertTrue(text, text.contains("cur Paper Streets"));
	}
}
