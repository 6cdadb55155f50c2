/*
 * Clears the count of new results for the feed's table on the query manager that serves that feed.
 * The expanded feed attribute is parsed as a DataSourcePath. When no query manager matches it,
 * nothing is cleared, and the script reports success either way.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class DBResetNewScript extends Script
{
    @Override
    public String getType()
    {
        return "db_reset_new";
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
            String database = feed.getDatabase();
            // A database part made only of digits is treated as a data source ID and replaced by
            // that data source's name before clearing. For example, "12" becomes the name of data
            // source 12.
            if (TextUtils.isDigitsOnly(database))
            {
                DataSource ds = AppResource.getDataSourceByID(database);
                database = ds.getName();
            }
            queryMgr.clearNumNewResults(database, feed.getTable());
        }

        return true;
    }
    
    private DataSourcePath getFeed()
    {
        return new DataSourcePath(expandKey("feed"));
    }
}
