/*
 * Stops beacon monitoring through the static BeaconManager; it reads no attributes and always
 * reports success, whether or not monitoring was running.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.thirdparty.radiusnetwork.BeaconManager;

public class BeaconStopMonitoringScript extends Script
{
    @Override
    public String getType()
    {
        return "beacons_stop_monitoring";
    }
    
    @Override	
    public boolean exec(Context context, View view)
    {
        BeaconManager.stopMonitor();
        
        return true;
    }
    
}
