/*
 * Changes the sort order of a feed's local query. The feed attribute selects a local query
 * manager, and when one exists it receives the field path and the direction. With no manager,
 * nothing happens.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.local.LocalQueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

public class SetSortFieldScript extends Script {
    @Override
    public String getType() {
        return "db_sort";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        return exec((Context) activity, sender);
    }

    @Override
    public boolean exec(Context activity, View sender) {
        LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getFeed());
        if (queryMgr != null) {
            queryMgr.setSortField(getField(), isDescending());
        }
        return true;
    }

    /**
     * Feed and field are read raw from the attribute map rather than through expandKey, unlike
     * desc_sort.
     */
    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }

    private DataSourcePath getField() {
        // The field is wrapped as a DataSourcePath, the same type as the feed.
        return new DataSourcePath(attributesMap.get("field"));
    }

    private boolean isDescending() {
        // The direction comes from the expanded desc_sort attribute, turned into a boolean by
        // Util.getBool.
        return Util.getBool(expandKey("desc_sort"));
    }
}
