/*
 * Steps the cursor of the feed's current query results back one row, wrapping from the first row
 * to the last; nothing changes when the query manager, results or rows are missing, and exec
 * always returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class SetCursorPreviousScript extends Script {
    @Override
    public String getType() {
        return "db_goto_previous";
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
            if(queryResults != null)
            {
            	// The count is read once; with no rows there is no last row to wrap to, so nothing
            	// is set.
            	int count = queryResults.getCount();
            	if (count != 0)
            	{
		            if(queryResults != null)
		            {
		            	// Wraps around to the last row before the first one
		            	int cIndex = queryResults.getCursorIndex();
		                // With 5 rows, index 0 becomes 4 and index 3 becomes 2.
		                if (cIndex == 0) {
		                    queryResults.setCursorIndex(count - 1);
		                } else {
		                    queryResults.setCursorIndex(queryResults.getCursorIndex() - 1);
		                }
		            }
            	}
            }
        }
        return true;
    }
    
    private DataSourcePath getFeed() {
        // "feed" is read raw from attributesMap, not through expandKey.
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
