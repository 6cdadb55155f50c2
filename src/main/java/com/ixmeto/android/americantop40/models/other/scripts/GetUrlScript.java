/*
 * Sends a request to the URL in the expanded url attribute by starting a URLRequest with
 * start(null), so nothing here reads the response. A null URL sends nothing, and either way the
 * script reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.util.URLRequest;

public class GetUrlScript extends Script
{
    @Override
    public String getType()
    {
        return "url_get";
    }
    
    @Override
	public boolean exec(Activity activity, View view)
	{
        return exec((Context) activity, view);
    }

    @Override	
	public boolean exec(Context context, View view)
	{
        String urlString = getUrl();
        if(urlString != null)
        {
            URLRequest request = new URLRequest(urlString);
            request.start(null);
        }
        
        //NOTE! Since were not processing the URL response anywhere returning true always 
        return true;
    }
    
    private String getUrl()
    {
        return expandKey("url");
    }
}
