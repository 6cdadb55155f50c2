/*
 * Publishes a property change to the hosting screen. The object type and property name are joined
 * with a slash into a key, and that key and the value go to the activity's notifyKeyChanged. On
 * any other kind of activity the script does nothing but still returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.util.Util;

public class SetPropertyScript extends Script {
    @Override
    public String getType() {
        return "prop_set";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        // For example, object type "label" and name "text" give the key "label/text". Missing
        // parts become empty strings, so a missing name yields "label/".
        if(activity instanceof AppViewControllerActivity) {
            ((AppViewControllerActivity)activity).notifyKeyChanged(String.format("%s/%s", getObjectType(), getPropName()), getPropValue());
        }
        return true;
    }

    private String getObjectType() {
        return Util.blankIfNull(expandKey("object_type"));
    }

    private String getPropName() {
        return Util.blankIfNull(expandKey("prop_name"));
    }

    private String getPropValue() {
        return Util.blankIfNull(expandKey("value"));
    }
}
