package com.ixmeto.android.americantop40.reporting;

import android.util.Log;

import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.ESView;

import java.util.HashMap;

/**
 * The platform's own analytics. The reporting entry names no collection server, so each record
 * is written to the log (at INFO) as "event key=value ...", tagged with the entry's appVersion.
 */
public class EachscapeReportingMgr extends ReportingMgr {

    private static final String TAG = EachscapeReportingMgr.class.getSimpleName();

    private final String mAppVersion;

    public EachscapeReportingMgr(HashMap<String, String> attributesMap) {
        mAppVersion = attributesMap.get("appVersion");
    }

    @Override
    public String getType() {
        return EACHSCAPE;
    }

    /**
     * keyValues alternate key and value.
     */
    private void send(String event, String... keyValues) {
        // Written whatever the LogMgr level, which passes INFO only in ad hoc builds.
        StringBuilder record = new StringBuilder(event).append(" appVersion=").append(mAppVersion);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            record.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        Log.i(TAG, record.toString());
    }

    @Override
    public void logLaunch() {
        send("launch");
    }

    @Override
    public void logTerminate() {
        send("terminate");
    }

    @Override
    public void logEvent(String name, String trackingType, String trackingId) {
        send("event", "name", name, "type", trackingType, "id", trackingId);
    }

    @Override
    public void logView(ESView view) {
        send("view", "id", view.getViewID(), "name", view.getReportingName());
    }

    @Override
    public void logLayer(ESView view) {
        send("layer", "id", view.getViewID(), "name", view.getReportingName());
    }

    @Override
    public void logShare(String type, String value, ReportingLogResult result) {
        send(SHARE, "type", type, "value", value, "result", result.getReportingString());
    }

    @Override
    public void logNavigation(String name, int position) {
        send("navigation", "name", name, "index", Integer.toString(position + 1));
    }

    @Override
    public void logTab(Block block, String viewName, int position) {
        send("tab", "id", block.getBlockID(), "view", viewName, "index", Integer.toString(position + 1));
    }

    @Override
    public void logVideoStart(String desc, String url) {
        send(VIDEO_START, "url", desc, "value", url);
    }

    @Override
    public void logVideoEnd(String desc, String url, int seconds) {
        send(VIDEO_END, "url", desc, "value", url, "result", VIDEO_SUCCESS, "seconds", Integer.toString(seconds));
    }

    @Override
    public void logVideoError(String desc, String url, int seconds) {
        send(VIDEO_END, "url", desc, "value", url, "result", VIDEO_FAILURE, "seconds", Integer.toString(seconds));
    }

    @Override
    public void logVideoCancelled(String desc, String url, int seconds) {
        send(VIDEO_END, "url", desc, "value", url, "result", VIDEO_CANCEL, "seconds", Integer.toString(seconds));
    }

    @Override
    public void logSessionStart(String userObjectType, String userObjectID) {
        send("sessionStart", "type", userObjectType, "id", userObjectID);
    }

    @Override
    public void logSessionEnd() {
        send("sessionEnd");
    }
}
