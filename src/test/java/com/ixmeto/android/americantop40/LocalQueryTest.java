/*
 * Each check reruns the query through ids and compares the joined id column, so the effects of the
 * filter, sort, save, restore and push/pop scripts show as row order. The tests share the one
 * LocalQueryMgr held in qm.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.datasource.local.LocalQueryMgr;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import org.junit.Test;

import java.util.Arrays;
import java.util.TreeSet;

/** LocalQueryMgr's query rules on data source 71 (stations k1-k4), driven by the db_* scripts. */
public class LocalQueryTest extends AppTestBase {

	private LocalQueryMgr qm;

	/**
	 * Refreshes first so the latest script takes effect; no rows give an empty string.
	 */
	private String ids() {
		qm.refresh();
		QueryResults r = qm.getCurrentQueryResults();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < r.getCount(); i++) {
			sb.append(i > 0 ? "," : "").append(r.getRowAtIndex(i).getObjectForKey("id"));
		}
		return sb.toString();
	}

	@Test
	public void filtersSortsCursorAndSavedStates() throws Exception {
		Activity home = launchHome();
		qm = (LocalQueryMgr) AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("71/stations"));
		assertEquals("k1,k2,k3,k4", ids());

		// criteria on one column are ORed, columns ANDed; replacement drops the column's earlier criteria
		runScript(home, "action", "db_filter", "feed", "71/stations", "field", "71/stations/genre", "criteria", "pop");
		runScript(home, "action", "db_filter", "feed", "71/stations", "field", "71/stations/genre", "criteria", "rock");
		// The genre criteria pop and rock are ORed, so all four stations stay.
		assertEquals("k1,k2,k3,k4", ids());
		runScript(home, "action", "db_filter", "feed", "71/stations", "field", "71/stations/city", "criteria", "Boston's");
		// City is ANDed with genre; no station matches "Boston's", and the apostrophe does not
		// stop the query.
		assertEquals("", ids());
		// Replacement drops "Boston's", leaving the Denver station k2.
		runScript(home, "action", "db_filter", "feed", "71/stations", "field", "71/stations/city", "criteria", "Denver", "replacement", "true");
		assertEquals("k2", ids());
		runScript(home, "action", "db_filter_clear", "feed", "71/stations");
		assertEquals("k1,k2,k3,k4", ids());

		// sort by column, by distance from the dict position, at random
		runScript(home, "action", "db_sort", "feed", "71/stations", "field", "71/stations/name", "desc_sort", "true");
		assertEquals("k4,k2,k1,k3", ids());
		// db_save keeps this descending name sort for db_restore.
		runScript(home, "action", "db_save", "feed", "71/stations");
		DictMgr.getInstance().setDictValue("latitude", "47.6");
		DictMgr.getInstance().setDictValue("longitude", "-122.3");
		runScript(home, "action", "db_sort", "feed", "71/stations", "field", "71/stations/_distance");
		assertEquals("k3,k2,k1,k4", ids());
		// No new sort is needed when the position moves: each refresh reads the dictionary again,
		// nearest first.
		DictMgr.getInstance().setDictValue("latitude", "25.8");
		DictMgr.getInstance().setDictValue("longitude", "-80.2");
		assertEquals("k4,k1,k2,k3", ids());
		runScript(home, "action", "db_sort", "feed", "71/stations", "field", "71/stations/_random");
		// Random order is compared as a set.
		assertEquals(new TreeSet<>(Arrays.asList("k1", "k2", "k3", "k4")), new TreeSet<>(Arrays.asList(ids().split(","))));

		// the cursor ignores moves past either end
		QueryResults r = qm.getCurrentQueryResults();
		// Index 3 is the last of four rows; 4 and -1 are ignored.
		r.setCursorIndex(3);
		r.setCursorIndex(4);
		r.setCursorIndex(-1);
		assertEquals(3, r.getCursorIndex());

		// db_restore brings back the saved sort; push/pop keeps the outer state
		runScript(home, "action", "db_restore", "feed", "71/stations");
		assertEquals("k4,k2,k1,k3", ids());
		qm.pushQueryState();
		runScript(home, "action", "db_filter", "feed", "71/stations", "field", "71/stations/genre", "criteria", "rock");
		assertEquals("k4,k2", ids());
		// Pop brings back the outer state, without the rock filter.
		qm.popQueryState();
		assertEquals("k4,k2,k1,k3", ids());
	}
}
