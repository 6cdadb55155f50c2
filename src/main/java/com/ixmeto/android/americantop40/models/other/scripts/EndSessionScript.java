/*
 * Records the end of a session through the TrackingMgr singleton. It reads no attributes and
 * always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.managers.TrackingMgr;

public class EndSessionScript extends Script
{
    @Override
    public String getType()
    {
        return "end_session";
    }
    
    @Override	
	public boolean exec(Context context, View view)
	{
        TrackingMgr.getInstance().logSessionEnd();
        
        return true;
    }
    
}
