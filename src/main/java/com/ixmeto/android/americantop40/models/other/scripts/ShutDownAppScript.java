/*
 * Exits the whole application through AppResource.exitApp and then reports success; the activity
 * and sender are not used.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;

public class ShutDownAppScript extends Script {
    @Override
    public String getType() {
        return "shutdown_app";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        AppResource.exitApp();

        return true;
    }
}
