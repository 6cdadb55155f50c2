/*
 * Checks that the reporting back ends set up at launch receive tracked events, read back from the
 * lines each writes to the log under its own tag through logs(), and that
 * ReportingMgr.getReportingMgr picks a back end by its type and version attributes. The second
 * test registers a new back end of an existing type and puts the original back in a finally block,
 * since TrackingMgr is shared by the tests that follow.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.reporting.GoogleAnalyticsReportingMgr;
import com.ixmeto.android.americantop40.reporting.ReportingMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The definition's reporting entries, registered by AppParser with TrackingMgr, and the tracked events reaching each. */
public class ReportingTest extends AppTestBase {

	@Test
	public void trackedEventsReachEachBackEnd() throws Exception {
		AppViewControllerActivity home = launchHome();
		assertTrue(TrackingMgr.getInstance().getReportingMgrByType("google") instanceof GoogleAnalyticsReportingMgr);

		// launch and the shown view
		String flurry = logs("FlurryAgent");
		assertTrue(flurry, flurry.contains("session start key=e-flurry-key version=1.0"));
		assertTrue(flurry, flurry.contains("event view {") && flurry.contains("name=home") && flurry.contains("id=2001}") );
		String omniture = logs("AppMeasurement");
		assertTrue(omniture, omniture.contains("page view {pageName=e-page }"));
		String adms = logs("ADMS_Measurement");
		assertTrue(adms, adms.contains("lifecycle start AppViewControllerActivity"));
		assertTrue(adms, adms.contains("prop1=e-prop"));
		String eachscape = logs("EachscapeReportingMgr");
		assertTrue(eachscape, eachscape.contains("launch appVersion="));
		assertTrue(eachscape, eachscape.contains("view appVersion=null id=2001 name=home"));

		// events that scripts track
		runScript(home, "action", "event_flurry", "name", "eTap", "key1", "song", "value1", "[[ds:1/songs/title]]");
		assertTrue(logs("FlurryAgent"), logs("FlurryAgent").contains("event eTap {song=Morning Light}"));
		runScript(home, "action", "share", "title", "t", "subject", "s", "body", "b");
		assertTrue(logs("EachscapeReportingMgr"), logs("EachscapeReportingMgr").contains("share appVersion=null type=share value= result=requested"));
		runScript(home, "action", "start_new_session", "dimension1", "fan", "dimension2", "e7");
		assertTrue(logs("EachscapeReportingMgr"), logs("EachscapeReportingMgr").contains("sessionStart appVersion=null type=fan id=e7"));
	}

	private static ReportingMgr backEnd(String... attributes) {
		// Builds a back end straight from an attribute map, without registering it with
		// TrackingMgr.
		return ReportingMgr.getReportingMgr(attributes(attributes));
	}

	@Test
	public void backEndsByTypeAndOnePerType() throws Exception {
		launchHome();
		TrackingMgr tracking = TrackingMgr.getInstance();
		ReportingMgr shipped = tracking.getReportingMgrByType("eachscape");
		// An unknown type gives no back end, and adding null to TrackingMgr must not throw.
		assertTrue(backEnd("type", "unknown") == null);
		tracking.addReportingMgr(null);
		// The omniture type splits by version: 3 gives omniture3x and 2 gives plain omniture.
		assertTrue(backEnd("type", "omniture", "version", "3").getType().equals("omniture3x"));
		assertTrue(backEnd("type", "omniture", "version", "2", "trackingServerOverride", "").getType().equals("omniture"));

		// a second back end of a type replaces the first
		try {
			tracking.addReportingMgr(backEnd("type", "eachscape", "appVersion", "2"));
			// Clearing the log first leaves only the launch line, so the exact string shows the
			// appVersion 2 back end took the place of the shipped one rather than both logging.
			ShadowLog.clear();
			tracking.logLaunch();
			assertEquals("launch appVersion=2\n", logs("EachscapeReportingMgr"));
		} finally {
			tracking.addReportingMgr(shipped);
		}
	}
}
