/*
 * Runs the data scripts of view 2500, each row a text view whose text starts with a short prefix
 * such as cur or fil, and checks the dictionary values and screen text they leave. openScriptsView
 * and tap are shared with ScriptCommTest: tap finds the first text view in a depth-first walk of
 * the decor view whose text starts with the prefix, clicks it, idles 300 ms and returns the screen
 * text. Later tests also read the song feed's cursor and visited state through QueryMgr and the
 * saved preferences through DictMgr.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.scripts.Script;

import org.junit.Test;

import java.util.HashMap;

/** Data scripts run from tap events of view 2500. */
public class ScriptDataTest extends AppTestBase {

	/** Launches, switches to the scripts view 2500. */
	static Activity openScriptsView() throws Exception {
		return runScript(launchHome(), "action", "view_change", "view", "2500");
	}

	/** Taps the first shown text view whose text starts with the prefix, and gives the screen text after. */
	static String tap(Activity activity, String prefix) throws Exception {
		TextView v = find(activity.getWindow().getDecorView(), prefix);
		// performClick returns true only when a click listener ran, so a row without a tap event
		// fails here just as a missing row does.
		assertTrue("no view " + prefix, v != null && v.performClick());
		idleFor(300);
		return screenText(activity);
	}

	private static TextView find(View v, String prefix) {
		// Checked parent first; the trailing space in prefixes such as "cur " keeps them from
		// matching a longer word.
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

	@Test
	public void cursorMovesFollowTheRows() throws Exception {
		Activity view = openScriptsView();
		String text = tap(view, "cur ");
		// last, previous, next, next (wraps), matching "Paper Streets"
		assertEquals("32312", dict("c1Trail"));
		assertEquals("true", dict("c1Found"));
		assertTrue(dict("c1Random"), "123".contains(dict("c1Random")));
		assertTrue(text, text.contains("cur Paper Streets"));
		// A feed that names no data source: the scripts do nothing and the real feed keeps its cursor.
		QueryMgr songs = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("1/songs"));
		int at = songs.getCurrentQueryResults().getCursorIndex();
		for (String action : new String[] {"db_goto_last", "db_goto_next", "db_goto_random", "db_filter_clear", "dict_add"}) {
			// exec returns true for each of these even though the feed gives nothing to act on.
			assertTrue(action, Script.getScriptWithDict(attributes("action", action, "feed", "99/none", "key", "c1Stray", "value", "x")).exec(view, null));
		}
		assertEquals(at, songs.getCurrentQueryResults().getCursorIndex());
		assertEquals(null, dict("c1Stray"));
	}

	@Test
	public void filterAndSortReorderTheRows() throws Exception {
		Activity view = openScriptsView();
		String text = tap(view, "fil ");
		// Three rows after the sort, two once the filter applies.
		assertEquals("3", dict("c1Sorted"));
		assertEquals("2", dict("c1Filtered"));
		// filters cleared, sort still descending
		assertTrue(text, text.contains("fil Slow River"));
	}

	@Test
	public void refreshSaveRestoreExtraAndSql() throws Exception {
		Activity view = openScriptsView();
		// Request count before the tap, so the refresh can be shown to fetch again.
		int fetches = server.requests.size();
		String text = tap(view, "ref ");
		idleFor(500);
		assertEquals("3", dict("c1Saved"));
		assertEquals("success", dict("c1Sql"));
		// restored query without the filter, SQL change and extra field shown after the refresh
		assertTrue(text, text.contains("ref Morning Glow hot"));
		assertTrue(server.requests.toString(), server.requests.size() > fetches);
		QueryMgr songs = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("1/songs"));
		// Row 0 is marked visited by the ref scripts, and unvisit changes what getVisitedColor
		// gives for it.
		assertEquals(-2, songs.getVisitedColor(0));
		tap(view, "unvisit");
		assertEquals(-1, songs.getVisitedColor(0));
	}

	@Test
	public void dictionaryPreferencesAndProperties() throws Exception {
		Activity view = openScriptsView();
		String text = tap(view, "dic ");
		assertTrue(text, text.contains("dic Ann on"));
		assertEquals(null, dict("c1Gone"));
		// Removing c1Name only from memory and loading preferences again brings Ann back, so the
		// dic scripts saved it; c1Gone stays absent, so its removal reached the preferences too.
		DictMgr.getInstance().removeDictValueForKey("c1Name");
		DictMgr.getInstance().loadPreferences();
		assertEquals("Ann", dict("c1Name"));
		assertEquals(null, dict("c1Gone"));
	}

	@Test
	public void favouritesAddAndRemove() throws Exception {
		Activity view = openScriptsView();
		String text = tap(view, "fav ");
		// The screen shows a count of 2 after fav, c1FaveCur says the current row is not among
		// them, and unfav brings the count to 0.
		assertTrue(text, text.contains("fav 2"));
		assertEquals("false", dict("c1FaveCur"));
		text = tap(view, "unfav");
		assertTrue(text, text.contains("fav 0"));
	}

	@Test
	public void conditionsGateScripts() throws Exception {
		Activity view = openScriptsView();
		// first row: artist matches (eq ignores case), position 1 is not > 1
		assertTrue(tap(view, "cond").contains("cond A\n"));
		// Each row is condition, when_value_1, when_value_2 and the expected isEnabled; the m
		// conditions compare as numbers, so 2 and 2.0 match under gem and eqm, while eq ignores
		// case and an unknown condition disables the script.
		String[][] cases = {
				{"eq", "Abc", "aBC", "true"}, {"eq", "a", "b", "false"},
				{"ne", "a", "b", "true"}, {"ne", "a", "A", "false"},
				{"empty", "", "x", "true"}, {"empty", "x", "", "false"},
				{"not empty", "x", "", "true"}, {"not empty", "", "x", "false"},
				{"gtm", "3", "", "true"}, {"gtm", "2", "2", "false"},
				{"gem", "2", "2.0", "true"}, {"gem", "1", "2", "false"},
				{"ltm", "1", "2", "true"}, {"ltm", "2", "1", "false"},
				{"lem", "2", "2", "true"}, {"lem", "3", "2", "false"},
				{"eqm", "1.0", "1", "true"}, {"eqm", "1", "2", "false"},
				{"nem", "1", "2", "true"}, {"nem", "x", "2", "false"},
				{"bogus", "1", "1", "false"}};
		for (String[] c : cases) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "dict_add");
			map.put("condition", c[0]);
			map.put("when_value_1", c[1]);
			map.put("when_value_2", c[2]);
			// Only isEnabled is checked; the dict_add script is never run.
			assertEquals(c[0] + " " + c[1] + " " + c[2], Boolean.parseBoolean(c[3]), Script.getScriptWithDict(map).isEnabled());
		}
	}

	@Test
	public void resetNewClearsTheFeedsNewResultsBadge() throws Exception {
		// Block 5912 of view 2901 holds a badge with the news feed's count of new results, 2 at
		// first.
		AppViewControllerActivity a = BlockLayoutTest.show("2901");
		TextView badge = (TextView) BlockLayoutTest.find(a.findViewById(5912), com.ixmeto.android.americantop40.views.TextComponent.class);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// The buttonV4.02's tap runs db_reset_new on the news feed.
		a.findViewById(5903).performClick();
		idleFor(300);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("0", dict("_NumResultsRetrievedFor_news/items"));
		// The dictionary outlives the test: later launches count the feed's items as new again.
		forgetDictKeys("_NumResultsRetrievedFor_news");
		forgetDictKeys("_LatestIdRetrievedFor_news");
	}
}
