/*
 * Moves the cursor of the feed's current query results to the last row; without a query manager or
 * results nothing changes, and exec still returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class SetCursorLastScript extends Script {
    @Override
    public String getType() {
        return "db_goto_last";
    }

    @Override
    public boolean exec(Activity context, View view) {
    	return this.exec((Context)context, view);
    }

    @Override
    public boolean exec(Context context, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        // A null manager yields null results, so a single check covers both.
        QueryResults queryResults = queryMgr != null ? queryMgr.getCurrentQueryResults() : null;
        if(queryResults != null)
        {
            // With 5 rows this sets index 4; with no rows it sets -1.
            queryResults.setCursorIndex(queryResults.getCount() - 1);
        }
        return true;
    }
    
    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
