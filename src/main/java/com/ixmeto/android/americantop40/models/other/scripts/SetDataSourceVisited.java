/*
 * Marks the current row of a feed's query results with a visited color. The feed attribute becomes
 * a data source path, which is used to look up the matching query manager, and the cursor index of
 * that manager's current results picks the row. When the manager or its results are null, nothing
 * is changed and exec still reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class SetDataSourceVisited extends Script {
    @Override
    public String getType() {
        return "db_visited";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        // The Activity overload forwards to the Context overload, so both entry points share one
        // implementation.
        return exec((Context) activity, sender);
    }

    @Override
    public boolean exec(Context activity, View sender) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        int cursorIndex;
        int visitedColor = -2;

        // Both the manager and its current results must be present, or there is no cursor row to
        // mark.
        if (null != queryMgr && null != queryMgr.getCurrentQueryResults()) {
            cursorIndex = queryMgr.getCurrentQueryResults().getCursorIndex();
            queryMgr.setVisitedColor(cursorIndex, visitedColor);
        }

        return true;
    }

    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
