/*
 * Handles the view_refresh script by calling refresh on the given activity. The cast is unchecked,
 * so the caller must pass an AppViewControllerActivity; exec then returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;

/**
 * <view_refresh/>
 * <p/>
 * Refreshes the current view.
 */
public class RefreshViewScript extends Script {
    @Override
    public String getType() {
        return "view_refresh";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        ((AppViewControllerActivity) context).refresh();
        return true;
    }

}
