/*
 * Asks the query manager registered for the expanded feed path to fetch its next batch of results;
 * if no manager matches the feed, nothing happens. Both exec overloads share the Context path, and
 * the script reports success whether or not a fetch was started.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class AppendDataSourceScript extends Script
{
    private DataSourcePath getFeed()
    {
        return new DataSourcePath(expandKey("feed"));
    }

    @Override
    public String getType()
    {
        return "db_append";
    }
    
    @Override
	public boolean exec(Activity activity, View view)
	{
        return exec((Context) activity, view);
    }

    @Override	
	public boolean exec(Context context, View view)
	{
        DataSourcePath feed = getFeed();
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(feed);
        if (queryMgr != null)
        {
            queryMgr.fetchMoreResults();
        }

        return true;
    }
    
}
