/*
 * Drives data source queries through the app's scripts against the local test server, whose
 * recorded request lines and headers show what each query sent, then checks the screen text. show
 * changes the view and idles a second for answers, next moves a feed's cursor and redraws its
 * block, and filterPop narrows 72/songs to pop songs of week 52. The tests cover downloading a
 * local database, paging and filters in remote URLs, header credentials, refresh intervals and
 * pushed query state. They also cover set-based paging, form-encoded posts, an auth failure, the
 * offline file cache, favourites and per-row extra fields.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixmeto.android.americantop40.datasource.FavoriteQueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.Favorite;
import com.ixmeto.android.americantop40.util.FileCache;

import org.junit.Test;

import java.io.File;
import java.util.stream.Collectors;

/** Data sources 71-76 (local database, remote XML and JSON queries) as the app shows them. */
public class DataSourceTest extends AppTestBase {

	/**
	 * The second of idling gives remote queries time to answer before the screen is read.
	 */
	private Activity show(Activity from, String view) throws Exception {
		Activity a = runScript(from, "action", "view_change", "view", view);
		idleFor(1000);
		return a;
	}

	/**
	 * The cursor moves first and the block refresh then redraws with the new record; the refresh's
	 * activity is returned.
	 */
	private static Activity next(Activity a, String feed, String block) throws Exception {
		runScript(a, "action", "db_goto_next", "feed", feed);
		return runScript(a, "action", "block_refresh", "block", block);
	}

	private void filterPop(Activity home) throws Exception {
		// Genre goes into the URL path and week into its query string, as the request
		// d-pop-1.xml?end=2&week=52 shows.
		runScript(home, "action", "db_filter", "feed", "72/songs", "field", "72/songs/genre", "criteria", "pop");
		runScript(home, "action", "db_filter", "feed", "72/songs", "field", "72/songs/week", "criteria", "52");
	}

	@Test
	public void localDatabaseIsDownloadedOpenedAndBrowsed() throws Exception {
		AppViewControllerActivity home = launchHome();
		// The database is fetched at launch, before any view uses it, and kept under
		// databases/app.
		assertTrue(server.requests.toString(), server.requests.contains("GET /d-71.db"));
		assertTrue(new File(APP_DATA, "databases/app/71.db").isFile());
		Activity a = show(home, "2701");
		// k4 comes from the __meta_data launchSql
		assertTrue(screenText(a), screenText(a).contains("KTOP Boston 1/4"));
		// "1/4" is the cursor position over the row count; next makes it 2/4.
		next(a, "71/stations", "5701");
		assertTrue(screenText(a), screenText(a).contains("WHIT Denver 2/4"));
	}

	@Test
	public void remoteXmlQueryFiltersPagesAndSecondaryTable() throws Exception {
		AppViewControllerActivity home = launchHome();
		filterPop(home);
		Activity a = show(home, "2702");
		String text = screenText(a);
		assertTrue(text, text.contains("First Light weeks=5 Pop Chart 1/2"));
		assertTrue(text, text.contains("tracks=2 1:Intro"));
		// Pages hold two rows: the first asks for start 1 and end 2, and the later append asks for
		// start 3 and end 4.
		assertTrue(server.requests.toString(), server.requests.contains("GET /d-pop-1.xml?end=2&week=52"));
		com.sun.net.httpserver.Headers h = server.requestHeaders.get(server.requests.indexOf("GET /d-pop-1.xml?end=2&week=52"));
		// The headers are compared exactly as configured for this source.
		assertEquals("Basic ZGo6c2VjcmV0", h.getFirst("Authorization"));
		assertEquals("KTOP", h.getFirst("X-Station"));
		// no OAuth key in ESPrivateData for 72: nothing signed
		assertFalse(h.toString(), h.toString().contains("oauth_"));

		next(a, "72/songs", "5702");
		// A row without a weeks value shows it empty.
		assertTrue(screenText(a), screenText(a).contains("Second Wind weeks= Pop Chart 2/2"));
		runScript(a, "action", "db_append", "feed", "72/songs");
		idleFor(1000);
		assertTrue(server.requests.toString(), server.requests.contains("GET /d-pop-3.xml?end=4&week=52"));
		next(a, "72/songs", "5702");
		assertTrue(screenText(a), screenText(a).contains("Third Rail weeks=12 Pop Chart 3/3"));
		// total 3 reached: no further page
		runScript(a, "action", "db_append", "feed", "72/songs");
		// Still only two page requests: once row 3 of a total of 3 is loaded, the append sends
		// none.
		assertEquals(2, server.requests.stream().filter(r -> r.startsWith("GET /d-pop")).count());

		// a filter without criteria is left empty in the URL
		runScript(a, "action", "db_filter", "feed", "72/songs", "field", "72/songs/genre");
		runScript(a, "action", "db_filter", "feed", "72/songs", "field", "72/songs/week");
		// The query is rerun from its first page; with both filters cleared, the genre slot in the
		// path and the week value are empty.
		AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("72/songs")).refresh();
		idleFor(500);
		assertTrue(server.requests.toString(), server.requests.contains("GET /d--1.xml?end=2&week="));
	}

	@Test
	public void resultsOlderThanTheRefreshIntervalAreFetchedAgain() throws Exception {
		launchHome();
		QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("76/items"));
		qm.refresh();
		idleFor(500);
		// the delegate notes each call, and the thread of any call off the main thread
		java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
		// A dynamic proxy implements QueryDelegate; getDelegateId answers "d76" without being
		// logged, and each other method is logged and returns null.
		QueryDelegate delegate = (QueryDelegate) java.lang.reflect.Proxy.newProxyInstance(QueryDelegate.class.getClassLoader(),
				new Class<?>[] { QueryDelegate.class }, (proxy, method, args) -> {
					if (method.getName().equals("getDelegateId")) return "d76";
					calls.add(method.getName() + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? "" : " on " + Thread.currentThread().getName()));
					return null;
				});
		// Just after the refresh the results are fresh and addDelegate is expected to return them;
		// once they are stale it returns null and fetches again.
		assertNotNull(qm.addDelegate(delegate));
		// The real clock is used, so the sleep ages the results past the refresh interval.
		Thread.sleep(1100);
		assertNull(qm.addDelegate(delegate));
		idleFor(500);
		assertEquals(2, server.requests.stream().filter(r -> r.equals("GET /feed.xml?d76")).count());
		// No " on" suffix: the delegate heard both calls on the main thread.
		assertEquals("[queryMgrDidBeginUpdate, didFinishUpdateWithResults]", calls.toString());

		// A query cut off by a push leaves alone the state pushed over it, which its own query fills.
		calls.clear();
		qm.refresh();
		// The push comes while the refresh is still under way.
		qm.pushQueryState();
		assertNull(qm.addDelegate(delegate));
		idleFor(500);
		// Both queries begin, but only the one for the pushed state finishes.
		assertEquals("[queryMgrDidBeginUpdate, queryMgrDidBeginUpdate, didFinishUpdateWithResults]", calls.toString());
		// Two more requests, one for each query.
		assertEquals(4, server.requests.stream().filter(r -> r.equals("GET /feed.xml?d76")).count());
	}

	@Test
	public void pagingBySetsUntilAnEmptyPage() throws Exception {
		AppViewControllerActivity home = launchHome();
		QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("75/rows"));
		qm.refresh();
		idleFor(500);
		// no count path: more pages until one comes back empty; "set" offsets count pages
		for (int i = 0; i < 3; i++) {
			runScript(home, "action", "db_append", "feed", "75/rows");
			idleFor(300);
		}
		assertEquals("[GET /d-set-0.xml, GET /d-set-1.xml, GET /d-set-2.xml]",
				server.requests.stream().filter(r -> r.startsWith("GET /d-set")).collect(Collectors.toList()).toString());
		assertEquals(3, qm.getCurrentQueryResults().getCount());
		// The rows come from the non-empty sets in order, so index 2 holds "c".
		assertEquals("c", qm.getCurrentQueryResults().getRowAtIndex(2).getObjectForKey("id"));
	}

	@Test
	public void remoteJsonPostQueryAndAuthFailure() throws Exception {
		AppViewControllerActivity home = launchHome();
		// dCity feeds the query that view 2703 sends.
		runScript(home, "action", "dict_add", "key", "dCity", "value", "Boston");
		Activity a = show(home, "2703");
		assertTrue(screenText(a), screenText(a).contains("Park Concert Sat Boston 2"));
		// the query string goes into the form body
		int post = server.requests.indexOf("POST /d-events.json");
		// The query string is sent as a form body, not in the URL.
		assertTrue(server.requestHeaders.get(post).getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
		assertTrue(server.requests.contains("GET /401/d-private.xml"));
		// The 401 answer for the private source leaves "refused" under dAuth.
		assertEquals("refused", DictMgr.getInstance().getDictValueForKey("dAuth"));
	}

	@Test
	public void offlineFileCacheAnswersWhenServerIsDown() throws Exception {
		AppViewControllerActivity home = launchHome();
		// The cache entry is keyed by the feed's URL, so it matches the request that view 2703
		// sends.
		new FileCache(home).saveFile("{\"city\":\"Cached\",\"events\":[{\"id\":\"c1\",\"name\":\"Old Show\",\"when\":{\"day\":\"Mon\"}}]}",
				server.getBase() + "/d-events.json");
		// With the server stopped, only the cache can answer; "Cached 1" shows its city and its
		// one event.
		server.stop();
		Activity a = show(home, "2703");
		assertTrue(screenText(a), screenText(a).contains("Old Show Mon Cached 1"));
	}

	@Test
	public void favouritesLocalAndRemoteRefetchedByUrl() throws Exception {
		AppViewControllerActivity home = launchHome();
		Activity a = show(home, "2701");
		assertTrue(screenText(a), screenText(a).contains("fave=false"));
		// fave_add marks the current row; the block must be refreshed to show it.
		runScript(a, "action", "fave_add", "feed", "71/stations");
		runScript(a, "action", "block_refresh", "block", "5701");
		assertTrue(screenText(a), screenText(a).contains("fave=true"));

		filterPop(home);
		a = show(home, "2702");
		runScript(a, "action", "fave_add", "feed", "72/songs");
		runScript(a, "action", "block_refresh", "block", "5702");
		assertTrue(screenText(a), screenText(a).contains("fave=true"));
		// getByExample looks up the stored favourite by its path and row id p1.
		Favorite fave = (Favorite) new Favorite(new DataSourcePath("72/songs"), "p1", null).getByExample();
		assertEquals("72/songs", fave.getDataSourcePath());
		// Counting first makes the next request the one refreshFavorite sends, which repeats the
		// filtered page URL.
		int before = server.requests.size();
		new FavoriteQueryMgr().refreshFavorite(fave);
		assertEquals("GET /d-pop-1.xml?end=2&week=52", server.requests.get(before));
		assertEquals("First Light", fave.getDataObjectDict().get("title"));
	}

	@Test
	public void extraFieldsStoredPerRow() throws Exception {
		AppViewControllerActivity home = launchHome();
		Activity a = show(home, "2701");
		assertTrue(screenText(a), screenText(a).contains("note= "));
		// The placeholder in the value is filled from the row's city when shown, giving "it's
		// Boston".
		runScript(a, "action", "db_extra", "feed", "71/stations", "field", "note", "value", "it's [[ds:71/stations/city]]");
		runScript(a, "action", "block_refresh", "block", "5701");
		assertTrue(screenText(a), screenText(a).contains("note=it's Boston"));
		// Extra fields are kept in their own database beside the source's.
		assertTrue(new File(APP_DATA, "databases/app/71-extra-fields.db").isFile());
		next(a, "71/stations", "5701");
		// The note belongs to the first row only; the next row shows it empty.
		assertTrue(screenText(a), screenText(a).contains("WHIT Denver 2/4 note= "));
	}
}
