/*
 * Stores the configured API key in a static field, reports its type as GOOGLE, and overrides the
 * activity and custom-event hooks with empty bodies.
 */
package com.ixmeto.android.americantop40.reporting;

import android.app.Activity;

import java.util.HashMap;

public class GoogleAnalyticsReportingMgr extends ReportingMgr {

    private static String GOOGLE_ANALYTICS_ACCOUNT;

    @Override
    public String getType() {
        return GOOGLE;
    }

    public GoogleAnalyticsReportingMgr (HashMap<String, String> attributesMap) {
        GOOGLE_ANALYTICS_ACCOUNT = attributesMap.get("apiKey");
    }

    public void logActivityStart(Activity activity) {
    }

    public void logActivityStop(Activity activity) {
    }

    public void logCustomEvent(String category, String label, String action, int value) {
    }
}
