/*
 * Toggles the layer named by the expanded view attribute on the hosting screen. The activity is
 * cast to AppViewControllerActivity, so the script expects to run on one.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;

public class ToggleLayerScript extends Script {
    @Override
    public String getType() {
        return "layer_toggle";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        ((AppViewControllerActivity) activity).toggleLayer(getViewId());
        return true;
    }

    private String getViewId() {
        return expandKey("view");
    }
}
