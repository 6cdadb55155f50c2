/*
 * Moves the cursor of the feed's current query results to the first row; nothing happens when the
 * feed has no query manager or no current results, and exec always returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class SetCursorFirstScript extends Script {
    @Override
    public String getType() {
        return "db_goto_first";
    }

    @Override
    public boolean exec(Activity context, View view) {
    	// The cast selects the Context overload, which holds the logic.
    	return this.exec((Context)context, view);
    }

    @Override
    public boolean exec(Context context, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        if (null != queryMgr) 
        {
            QueryResults queryResults = queryMgr.getCurrentQueryResults();
            if(null != queryResults)
            {
                // Index 0 is set even when there are no rows.
                queryResults.setCursorIndex(0);
            }
        }
        return true;
    }
    
    private DataSourcePath getFeed() {
        // "feed" is read raw from attributesMap, not through expandKey.
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
