/*
 * Handles the view_log script by passing the current view of an AppViewControllerActivity to
 * TrackingMgr.logView. A null or other activity logs nothing, and exec returns true either way.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.TrackingMgr;

/**
 * <view_log/>
 *
 * Reports the current view to TrackingMgr.
 */
public class LogCurrentViewEventScript extends Script {

    @Override
    public String getType() {
        return "view_log";
    }

    @Override
    public boolean exec(Activity currentActivity, View currentTap) {
        if (currentActivity != null && currentActivity instanceof AppViewControllerActivity) {
            TrackingMgr.getInstance().logView(((AppViewControllerActivity) currentActivity).getCurrentESView());
        }
        return true;
    }
}
