/*
 * Handles the event_flurry script. It fetches the reporting manager registered under the "flurry"
 * type from TrackingMgr and logs a custom event with the expanded name attribute and up to four
 * key/value pairs.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.reporting.FlurryReportingMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

/**
 * <event_flurry/>
 *
 * Report an event to Flurry.
 *
 * Attributes: name (string) - Event name.
 *
 * Children: &ltkeyN&gt (string) - Data key to report. &ltvalueN&gt (string) - Data value to
 * report. N runs from 1 to 4.
 */
public class LogFlurryEventScript extends Script {

    public LogFlurryEventScript() {
    }

    @Override
    public String getType() {
        return "event_flurry";
    }

    @Override
    public boolean exec(Activity currentActivity, View currentTap) {
        FlurryReportingMgr mgr = (FlurryReportingMgr) TrackingMgr.getInstance().getReportingMgrByType(
                "flurry");
        mgr.logCustomEvent(getName(), getParameters());
        return true;
    }

    private String getName() {
        // A missing name is sent as an empty string rather than null.
        return Util.blankIfNull(expandKey("name"));
    }

    private HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = new HashMap<String, String>();

        // Pairs are read as key1/value1 through key4/value4. A pair whose key expands to null or
        // empty is skipped, and its value is not read. If a key repeats, the later pair wins:
        // key1=a and key3=a keep value3.
        for (int i = 1; i <= 4; i++) {
            String key = expandKey(String.format("key%d", i));
            if (!TextUtils.isEmpty(key)) {
                String value = expandKey(String.format("value%d", i));
                parameters.put(key, value);
            }
        }

        return parameters;
    }

}
