/*
 * Handles the layer_remove_all script by calling removeAllLayers on the activity. The activity
 * must be an AppViewControllerActivity for the cast to succeed; exec returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;

/**
 * <layer_remove_all/>
 * <p/>
 * Removes all layers in the current view.
 */
public class RemoveAllLayerScript extends Script {
    @Override
    public String getType() {
        return "layer_remove_all";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        ((AppViewControllerActivity) context).removeAllLayers();
        return true;
    }
}
