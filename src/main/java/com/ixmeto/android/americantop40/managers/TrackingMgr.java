package com.ixmeto.android.americantop40.managers;

import android.app.Activity;

import com.ixmeto.android.americantop40.models.blocks.TabBarBlock;
import com.ixmeto.android.americantop40.models.other.ESView;
import com.ixmeto.android.americantop40.reporting.ReportingMgr;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Hands every logging call to each reporting back end of the app definition (its "reporting"
 * entries, made by ReportingMgr.getReportingMgr and registered with addReportingMgr). With no back
 * end the calls do nothing.
 */
public class TrackingMgr {

	private static TrackingMgr instance;

	/**
	 * Calls come from the UI thread and from timer threads, so the list is copied on write.
	 */
	private final CopyOnWriteArrayList<ReportingMgr> mReportingMgrs = new CopyOnWriteArrayList<ReportingMgr>();

	public static synchronized TrackingMgr getInstance() {
		if (instance == null) {
			instance = new TrackingMgr();
		}
		return instance;
	}

	/**
	 * One back end per type: a second one of the same type (the definition parsed again)
	 * replaces the first. null (an unknown reporting type) is ignored.
	 */
	public synchronized void addReportingMgr(ReportingMgr reportingMgr) {
		if (reportingMgr != null) {
			mReportingMgrs.remove(getReportingMgrByType(reportingMgr.getType()));
			mReportingMgrs.add(reportingMgr);
		}
	}

	/**
	 * ReportingMgr marks a Flurry back end here; getReportingMgrByType finds it among the
	 * registered ones, so nothing is kept.
	 */
	public void setHasFlurry(boolean hasFlurry) {
	}

	/**
	 * null when no back end of that type was registered.
	 */
	public ReportingMgr getReportingMgrByType(String type) {
		for (ReportingMgr reportingMgr : mReportingMgrs) {
			if (reportingMgr.getType().equals(type)) {
				return reportingMgr;
			}
		}
		return null;
	}

	public void logLaunch() {
		for (ReportingMgr r : mReportingMgrs) r.logLaunch();
	}

	public void logTerminate() {
		for (ReportingMgr r : mReportingMgrs) r.logTerminate();
	}

	public void logMemoryWarning() {
		for (ReportingMgr r : mReportingMgrs) r.logMemoryWarning();
	}

	public void logSessionStart(String userObjectType, String userObjectID) {
		for (ReportingMgr r : mReportingMgrs) r.logSessionStart(userObjectType, userObjectID);
	}

	public void logSessionEnd() {
		for (ReportingMgr r : mReportingMgrs) r.logSessionEnd();
	}

	public void logActivityStart(Activity activity) {
		for (ReportingMgr r : mReportingMgrs) r.logActivityStart(activity);
	}

	public void logActivityStop(Activity activity) {
		for (ReportingMgr r : mReportingMgrs) r.logActivityStop(activity);
	}

	public void logActivity(String viewId, String type) {
		for (ReportingMgr r : mReportingMgrs) r.logActivity(viewId, type);
	}

	public void logEvent(String name, String trackingType, String trackingId) {
		for (ReportingMgr r : mReportingMgrs) r.logEvent(name, trackingType, trackingId);
	}

	public void logView(ESView view) {
		for (ReportingMgr r : mReportingMgrs) r.logView(view);
	}

	public void logBack(ESView view) {
		for (ReportingMgr r : mReportingMgrs) r.logBack(view);
	}

	public void logLayer(ESView view) {
		for (ReportingMgr r : mReportingMgrs) r.logLayer(view);
	}

	public void logShare(String type, String value, ReportingMgr.ReportingLogResult result) {
		for (ReportingMgr r : mReportingMgrs) r.logShare(type, value, result);
	}

	public void logNavigation(String name, int position) {
		for (ReportingMgr r : mReportingMgrs) r.logNavigation(name, position);
	}

	public void logTab(TabBarBlock block, String viewName, int position) {
		for (ReportingMgr r : mReportingMgrs) r.logTab(block, viewName, position);
	}

	public void logUserObjectType(String userObjectType, String userObjectID) {
		for (ReportingMgr r : mReportingMgrs) r.logUserObjectType(userObjectType, userObjectID);
	}

	public void logVideoStart(String desc, String url) {
		for (ReportingMgr r : mReportingMgrs) r.logVideoStart(desc, url);
	}

	public void logVideoEnd(String desc, String url, int seconds) {
		for (ReportingMgr r : mReportingMgrs) r.logVideoEnd(desc, url, seconds);
	}

	public void logVideoError(String desc, String url, int seconds) {
		for (ReportingMgr r : mReportingMgrs) r.logVideoError(desc, url, seconds);
	}

	public void logVideoCancelled(String desc, String url, int seconds) {
		for (ReportingMgr r : mReportingMgrs) r.logVideoCancelled(desc, url, seconds);
	}

	public void logAdTapped(String network, String type, JSONObject targeting) {
		for (ReportingMgr r : mReportingMgrs) r.logAdTapped(network, type, targeting);
	}

	public void logAdRequestServed(String network, String type, JSONObject targeting) {
		for (ReportingMgr r : mReportingMgrs) r.logAdRequestServed(network, type, targeting);
	}

	public void logAdRequestNoAd(String network, String type, JSONObject targeting) {
		for (ReportingMgr r : mReportingMgrs) r.logAdRequestNoAd(network, type, targeting);
	}

	public void logAdRequestError(String network, String type, JSONObject targeting) {
		for (ReportingMgr r : mReportingMgrs) r.logAdRequestError(network, type, targeting);
	}
}
