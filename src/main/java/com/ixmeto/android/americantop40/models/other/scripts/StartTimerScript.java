/*
 * Starts the view timer held by AppResource. Both exec overloads end in the Context version. It
 * reads the expanded seconds attribute, converts it to a long through Util.zeroLongIfNotValid and
 * passes it on, and the script always returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.util.Util;

public class StartTimerScript extends Script {

    @Override
    public String getType() {
        return "view_timer_start";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        return exec((Context)activity, sender);
    }

    @Override
    public boolean exec(Context context, View sender) {
        AppResource.getInstance().startViewTimer(getSeconds());
        return true;
    }

    private long getSeconds() {
        return Util.zeroLongIfNotValid(expandKey("seconds"));
    }
}
