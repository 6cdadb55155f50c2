/*
 * Starts beacon monitoring through the static BeaconManager for the UUID in the expanded
 * beaconUUID attribute. A missing attribute is passed as a blank string rather than null, and the
 * script always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.thirdparty.radiusnetwork.BeaconManager;
import com.ixmeto.android.americantop40.util.Util;

public class BeaconStartMonitoringScript extends Script
{
    private String getBeaconUUID()
    {
        String beaconUUID = expandKey("beaconUUID");
        return Util.blankIfNull(beaconUUID);
    }
    
    @Override
    public String getType()
    {
        return "beacons_start_monitoring";
    }
    
    @Override	
    public boolean exec(Context context, View view)
    {
        BeaconManager.startMonitoring(getBeaconUUID());
        
        return true;
    }
    
}
