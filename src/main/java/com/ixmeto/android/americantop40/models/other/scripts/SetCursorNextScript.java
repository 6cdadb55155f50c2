/*
 * Advances the cursor of the feed's current query results by one row, wrapping from the last row
 * to the first; nothing happens without results or rows, and exec always returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class SetCursorNextScript extends Script {
    @Override
    public String getType() {
        return "db_goto_next";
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
        	// Wraps around to the first row after the last one
        	if (queryResults.getCount() != 0) {
        		// With 5 rows, index 2 becomes 3 and index 4 becomes 0; the zero-count check above
        		// stops the modulo from dividing by zero.
        		queryResults.setCursorIndex((queryResults.getCursorIndex()+1) % queryResults.getCount());
        	}
        }
        return true;
    }
    
    private DataSourcePath getFeed() {
        // "feed" is read raw from attributesMap, not through expandKey.
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
