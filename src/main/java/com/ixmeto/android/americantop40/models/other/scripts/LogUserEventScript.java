package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <event_log/>
 * <p/>
 * Reports a user object event to TrackingMgr.
 * <p/>
 * Attributes: type (string) - Element type to report. value (string) - Element value.
 */
public class LogUserEventScript extends Script {

    public LogUserEventScript() {
    }

    @Override
    public String getType() {
        return "event_log";
    }

    /**
     * Always logs and returns true, with no check on whether type or value is set.
     */
    @Override
    public boolean exec(Activity currentActivity, View currentTap) {
        TrackingMgr.getInstance().logUserObjectType(getObjectType(), getObjectValue());
        return true;
    }

    private String getObjectType() {
        return Util.blankIfNull(expandKey("type"));
    }

    private String getObjectValue() {
        return Util.blankIfNull(expandKey("value"));
    }

}
