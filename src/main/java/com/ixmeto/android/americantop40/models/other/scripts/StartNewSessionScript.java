/*
 * Starts a new tracking session, passing the expanded dimension1 and dimension2 attributes to the
 * tracking manager. Only the Context overload is overridden here. The dimensions are passed on as
 * expandKey returns them, so either may be null.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.managers.TrackingMgr;

public class StartNewSessionScript extends Script {
    @Override
    public String getType() {
        return "start_new_session";
    }

    @Override
    public boolean exec(Context activity, View sender) {
        TrackingMgr.getInstance().logSessionStart(getDimension1(), getDimension2());
        return true;
    }

    private String getDimension1() {
        return expandKey("dimension1");
    }

    private String getDimension2() {
        return expandKey("dimension2");
    }
}
