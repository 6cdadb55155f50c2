/*
 * Sends analytics events to the Flurry SDK. The constructor copies the version name, API key,
 * HTTPS flag and location flag from the attribute map. The activity start and stop hooks open and
 * close a Flurry session with that configuration. Each log method builds a string map of
 * attributes and passes it to FlurryAgent.onEvent under a fixed event name. A session starts only
 * when an API key was configured, so an instance must be constructed before logActivityStart is
 * called.
 */
package com.ixmeto.android.americantop40.reporting;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.ESView;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Map;

public class FlurryReportingMgr extends ReportingMgr {

    /**
     * Attribute keys and event names sent to Flurry; VIEW is an event name in logView and
     * logActivity and an attribute key in logTab.
     */
    private static final String ID = "id";
    private static final String INDEX = "index";
    private static final String LAYER = "layer";
    private static final String NAME = "name";
    private static final String NAVIGATION = "navigation";
    private static final String RESULT = "result";
    private static final String TAB = "tab";
    private static final String TYPE = "type";
    private static final String URL = "url";
    private static final String VALUE = "value";
    private static final String VIEW = "view";
    private static final String VIDEO = "video";

    /**
     * These fields are static, so every instance shares them and the most recent constructor call
     * decides the configuration.
     */
    private static String mApiKey;
    private static boolean mUseHttps;
    private static boolean mUsesLocation;

    public FlurryReportingMgr (HashMap<String, String> attributesMap) {
        FlurryAgent.setVersionName(attributesMap.get("appVersion"));
        mApiKey = attributesMap.get("apiKey");
        mUseHttps = Util.getBool(attributesMap.get("useHTTPS"));
        mUsesLocation = Util.getBool(attributesMap.get("usesLocation"));
    }

    public void logActivityStart(Activity activity) {
        // With no API key, no session is started and the matching stop call is skipped as well, so
        // start and stop stay paired.
        if (mApiKey != null) {
            FlurryAgent.setUseHttps(mUseHttps);
            FlurryAgent.setReportLocation(mUsesLocation);
            FlurryAgent.onStartSession(activity, mApiKey);
        }
    }

    public void logActivityStop(Activity activity) {
        if (mApiKey != null) {
            FlurryAgent.onEndSession(activity);
        }
    }

    @Override
    public String getType() {
        return FLURRY;
    }

    @Override
	public void logActivity(String id, String name) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put(ID, id);
        dict.put(NAME, name);
        FlurryAgent.onEvent(VIEW, dict);
    }

    @Override
    public void logView(ESView view) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put(ID, view.getViewID());
        dict.put(NAME, view.getReportingName());
        FlurryAgent.onEvent(VIEW, dict);
        // Besides the named view event, this also records a page view through the SDK's own
        // page-view call.
        FlurryAgent.onPageView();
    }

    @Override
    public void logLayer(ESView view) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put(ID, view.getViewID());
        dict.put(NAME, view.getReportingName());
        FlurryAgent.onEvent(LAYER, dict);
    }

    @Override
    public void logShare(String type, String value, ReportingLogResult result) {
        // Cancelled shares are not reported at all.
        if (result == ReportingLogResult.Cancel) {
            return;
        }

        // A share that was only requested has no known outcome yet, so it is sent with the unknown
        // result string.
        if (result == ReportingLogResult.Requested) {
            result = ReportingLogResult.Unknown;
        }

        Map<String, String> dict = new HashMap<String, String>();
        dict.put(TYPE, type);
        dict.put(VALUE, value);
        dict.put(RESULT, result.getReportingString());

        FlurryAgent.onEvent(SHARE, dict);
    }

	@Override
	public void logTab(Block block, String viewName, int tabIndex) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put(ID, block.getBlockID());
        // The zero-based tab index becomes one-based, so tab 0 is reported as "1".
        dict.put(INDEX, Integer.toString(tabIndex + 1));
        dict.put(NAME, block.getName());
        dict.put(VIEW, viewName);

        FlurryAgent.onEvent(TAB, dict);
	}

    @Override
    public void logNavigation(String label, int tabIndex) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put(NAME, label);
        // The same one-based conversion as logTab: a position of 2 is sent as "3".
        dict.put(INDEX, Integer.toString(tabIndex + 1));

        FlurryAgent.onEvent(NAVIGATION, dict);
    }

    /**
     * The three video-finish handlers all go through logVideo and differ only in the result
     * constant they pass.
     */
    public void logVideoEnd(String desc, String url, int seconds) {
        logVideo(desc, url, VIDEO_SUCCESS);
    }

    public void logVideoCancelled(String desc, String url, int seconds) {
        logVideo(desc, url, VIDEO_CANCEL);
    }

    public void logVideoError(String desc, String url, int seconds) {
        logVideo(desc, url, VIDEO_FAILURE);
    }

    /**
     * Sends the same video event name as logVideoStart; only the result attribute tells a start,
     * success, cancel or failure apart.
     */
    private void logVideo(String desc, String url, String result) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put(URL, desc);
        dict.put(VALUE, url);
        dict.put(RESULT, result);
        FlurryAgent.onEvent(VIDEO, dict);
    }

    @Override
    public void logVideoStart(String desc, String url) {
        Map<String, String> dict = new HashMap<String, String>();
        dict.put(URL, desc);
        dict.put(VALUE, url);
        // This literal has the same text as ReportingMgr.VIDEO_START.
        dict.put(RESULT, "videoStart");
        FlurryAgent.onEvent(VIDEO, dict);
    }

    /**
     * Passes the caller's event name and parameters straight to Flurry, with no API-key check.
     */
    public void logCustomEvent(String eventName, HashMap<String, String> params) {
        FlurryAgent.onEvent(eventName, params);
    }
}
