/*
 * Cancels the view timer held by the AppResource singleton. The Activity overload casts to Context
 * and delegates, so both entry points do the same and always report success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;

public class CancelTimerScript extends Script
{
    @Override
    public String getType()
    {
        return "view_timer_cancel";
    }

    @Override
	public boolean exec(Activity activity, View view)
	{
        return exec((Context) activity, view);
    }

    @Override
	public boolean exec(Context context, View view)
	{
        AppResource.getInstance().cancelViewTimer();

        return true;
    }
    
}
