/*
 * Moves the cursor of the feed's current query results to a randomly chosen row, which may be the
 * current one; nothing changes without results or rows, and exec always returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.Random;

public class SetCursorRandomScript extends Script {
    @Override
    public String getType() {
        return "db_goto_random";
    }
    
    @Override
    public boolean exec(Activity context, View view) {
    	return this.exec((Context)context, view);
    }

    @Override
    public boolean exec(Context context, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        QueryResults queryResults = queryMgr != null ? queryMgr.getCurrentQueryResults() : null;
        if(queryResults != null)
        {
        	// Random.nextInt throws IllegalArgumentException for a bound of zero, so empty results
        	// are skipped.
        	if (queryResults.getCount() != 0) {
        		// Picks an index from 0 to count - 1, for example 0 to 4 with 5 rows, using a new
        		// Random on each call.
        		queryResults.setCursorIndex((new Random()).nextInt(queryResults.getCount()));
        	}        	
        }
        return true;
    }
    
    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
