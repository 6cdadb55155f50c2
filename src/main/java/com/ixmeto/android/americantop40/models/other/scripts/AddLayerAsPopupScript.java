/*
 * Shows the layer named by the view key as a popup anchored to the given view. The layer layout
 * comes from the AppViewControllerActivity passed as context; it is given getWidth as its width
 * and wraps its content vertically. Without a view ID only a debug message is logged, and exec
 * returns true either way.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Util;

public class AddLayerAsPopupScript extends Script {

    private static final String TAG = AddLayerAsPopupScript.class.getSimpleName();

    public AddLayerAsPopupScript() {
    }

    @Override
    public String getType() {
        return "layer_add_modal";
    }


    @Override
    public boolean exec(Activity context, View anchor) {

        String viewId = getViewId();
        if (viewId == null)
            LogMgr.warn(TAG, String.format("Popup Layer Id is not set: %s", viewId));

        if (viewId != null) {
            View view = ((AppViewControllerActivity) context).getLayerLayout(null, viewId, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            ((AppViewControllerActivity) context).showPopup(anchor, view, false);
        } else {
            if (LogMgr.isLoggable(Log.DEBUG)) {
                LogMgr.debug(TAG, "No View to Anchor Popup to");
            }
        }

        return true;
    }

    private String getViewId() {
        return expandKey("view");
    }

    public int getWidth() {
        int width = Util.getWidth(expandKey("width"));
        // When Util.getWidth gives 0, the width defaults to 160 passed through getScaledDimension.
        return width == 0 ? AppResource.getInstance().getScaledDimension(160) : width;
    }


}
