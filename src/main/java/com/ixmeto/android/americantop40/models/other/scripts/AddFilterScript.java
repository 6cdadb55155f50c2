/*
 * Adds a filter criterion on a field path to the query manager of a feed. Feed and field are read
 * as raw attributes, while criteria and replacement go through expandKey. The Activity overload
 * delegates to the Context overload, which always returns true.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

public class AddFilterScript extends Script {

    private static final String TAG = AddFilterScript.class.getSimpleName();

    @Override
    public String getType() {
        return "db_filter";
    }

    private DataSourcePath getFeed() {
        return new DataSourcePath(getAttribute("feed"));
    }

    private DataSourcePath getField() {
        return new DataSourcePath(getAttribute("field"));
    }

    private String getCriteria() {
        return expandKey("criteria");
    }

    private boolean isReplacement() {
        return Util.getBool(expandKey("replacement"));
    }

    @Override
    public boolean exec(Activity context, View anchor) {
        return exec((Context)context, anchor);
    }

    @Override
    public boolean exec(Context context, View anchor) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        if(queryMgr != null) {

            // A remote manager always has any existing filter on the field cleared first. Other
            // managers are cleared only when replacement is true, and otherwise their filters
            // accumulate.
            if(isReplacement() || queryMgr instanceof RemoteQueryMgr) {
                queryMgr.clearQueryFiltersForPath(getField());
            }

            queryMgr.addQueryFilterWithPath(getField(), getCriteria());

        } else {
            // A missing manager is only logged.
            LogMgr.warn(TAG, String.format("Query Mgr[%s] Should not be empty!", getFeed()));
        }

        return true;

    }

}
