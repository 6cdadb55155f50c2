/*
 * Clears query filters on the query manager that matches the feed attribute, either all of them or
 * only those for one field path. A feed with no query manager is ignored, and the script reports
 * success in every case.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class ClearFiltersScript extends Script
{

    /**
     * Unlike the other scripts' getters, feed and field are read directly from attributesMap
     * rather than through expandKey.
     */
    private DataSourcePath getFeed()
    {
        return new DataSourcePath(attributesMap.get("feed"));
    }

    private DataSourcePath getField()
    {
        return new DataSourcePath(attributesMap.get("field"));
    }

    @Override
    public String getType()
    {
        return "db_filter_clear";
    }
    
    @Override
    public boolean exec(Activity activity, View view)
    {
        return exec((Context)activity, view);
    }

    @Override	
    public boolean exec(Context context, View view)
    {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        DataSourcePath path = getField();

        if (queryMgr == null)
        {
            return true;
        }

        // A field attribute with no column part clears the whole filter set; otherwise only the
        // filters for that path are removed.
        if (TextUtils.isEmpty(path.getColumn()))
        {
            queryMgr.clearQueryFilters();
            
        } else
        {
            queryMgr.clearQueryFiltersForPath(path);
        }
        
        return true;
    }
    
}
