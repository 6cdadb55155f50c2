/*
 * Builds an ESLocation from the script's name, latitude and longitude attributes and saves it.
 * Each attribute is read through expandKey, turned blank if null and trimmed, so the location
 * never receives null. The Activity overload casts to Context and delegates, so both entry points
 * save the same location and report success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.models.other.ESLocation;
import com.ixmeto.android.americantop40.util.Util;

public class AddLocationScript extends Script
{
    private String getName()
    {
        String name = expandKey("name");
        return Util.blankIfNull(name).trim();
    }

    private String getLatitude()
    {
        String latitude = expandKey("latitude");
        return Util.blankIfNull(latitude).trim();
    }

    private String getLongitude()
    {
        String longitude = expandKey("longitude");
        return Util.blankIfNull(longitude).trim();
    }

    @Override
    public String getType()
    {
        return "";
    }
    
    @Override
	public boolean exec(Activity activity, View view)
	{
        return exec((Context) activity, view);
    }

    @Override	
    public boolean exec(Context context, View view)
    {
        ESLocation loc = new ESLocation(getName(), getLatitude(), getLongitude());
        loc.save();
        
        return true;
    }
    
}
