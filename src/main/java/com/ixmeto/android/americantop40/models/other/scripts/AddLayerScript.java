/*
 * Asks the AppViewControllerActivity passed as context to add the layer named by the view key,
 * using the layer_transition value (blank when unset), and always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.util.Util;

public class AddLayerScript extends Script {

    @Override
    public String getType() {
        return "layer_add";
    }

    @Override
    public boolean exec(Activity context, View anchor) {

        ((AppViewControllerActivity)context).addLayer(getViewId(), getTransition());

        return true;

    }

    private String getViewId() {
        return expandKey("view");
    }

    private String getTransition() {
        return Util.blankIfNull(expandKey("layer_transition"));
    }


}
