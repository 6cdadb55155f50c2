/*
 * Handles the db_refresh script. It turns the feed attribute into a DataSourcePath, asks
 * AppResource for the matching QueryMgr and refreshes it. The Activity overload forwards to the
 * Context overload, so both entry points share one path. Remote and secondary remote managers get
 * the immediate flag, local managers get load_synchronously, and any other manager gets the plain
 * refresh. When no manager matches, nothing happens; exec returns true regardless.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.local.LocalQueryMgr;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryMgr;
import com.ixmeto.android.americantop40.datasource.remote.RemoteSecondaryQueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <db_refresh/>
 * <p/>
 * Refreshes the query manager that matches the given data source.
 * <p/>
 * Attributes: feed (string) - /table?sql=SQLParams or /dict/keyName. immediate (boolean) - Passed
 * to the refresh of remote query managers. load_synchronously (boolean) - Passed to the refresh of
 * local query managers.
 */
public class RefreshDataSourceScript extends Script {
    @Override
    public String getType() {
        return "db_refresh";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        // The cast selects the Context overload; without it, the call would resolve back to this
        // same method and recurse.
        return exec((Context) context, currentTap);
    }

    @Override
    public boolean exec(Context context, View currentTap) {
        DataSourcePath dataSourcePath = getFeed();

        QueryMgr queryManager = AppResource.getQueryMgrWithDataSourcePath(dataSourcePath);
        if (queryManager != null) {
            if (queryManager instanceof RemoteQueryMgr) {
                ((RemoteQueryMgr) queryManager).refresh(refreshImmediately());
            } else if (queryManager instanceof RemoteSecondaryQueryMgr) {
                ((RemoteSecondaryQueryMgr) queryManager).refresh(refreshImmediately());
            } else if (queryManager instanceof LocalQueryMgr) {
                ((LocalQueryMgr) queryManager).refresh(loadSynchronously());
            } else {
                // Reached for any QueryMgr that is none of the three checked types; no flag
                // attribute is read on this path.
                queryManager.refresh();
            }
        }
        return true;
    }

    private DataSourcePath getFeed() {
        // blankIfNull keeps null out of DataSourcePath, so an absent feed becomes an empty path
        // string.
        return new DataSourcePath(Util.blankIfNull(expandKey("feed")));
    }

    private boolean refreshImmediately() {
        return Util.getBool(expandKey("immediate"));
    }

    private boolean loadSynchronously() {
        return Util.getBool(expandKey("load_synchronously"));
    }

}
