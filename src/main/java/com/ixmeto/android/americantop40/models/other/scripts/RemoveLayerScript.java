package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <layer_remove/>
 * <p/>
 * Removes the given layer from the current view.
 * <p/>
 * Attributes: view (string) - Name of the layer to remove. layer_transition (string) - Transition
 * used while removing the layer.
 */
public class RemoveLayerScript extends Script {
    @Override
    public String getType() {
        return "layer_remove";
    }

    /**
     * The layer tag goes to removeLayer without a null check, and the cast requires an
     * AppViewControllerActivity.
     */
    @Override
    public boolean exec(Activity context, View currentTap) {
        String tag = getViewId();
        String layerTransition = getTransition();
        ((AppViewControllerActivity) context).removeLayer(tag, layerTransition);
        return true;
    }

    private String getViewId() {
        return expandKey("view");
    }

    private String getTransition() {
        return Util.blankIfNull(expandKey("layer_transition"));
    }
}
