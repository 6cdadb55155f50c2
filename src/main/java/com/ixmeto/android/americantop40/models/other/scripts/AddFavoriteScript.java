/*
 * Saves the current row of a feed's query results as a favorite. The feed key selects a QueryMgr,
 * whose current results and current row supply the data and whose primary-key column supplies the
 * favorite's key. A favorite already stored for that feed and key is left unchanged. A new
 * favorite gets the row's data, plus the query URL and feed path for remote feeds, before
 * saveAndIncrement is called.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.Favorite;

public class AddFavoriteScript extends Script {

    private static final String CLASS = AddFavoriteScript.class.getSimpleName();

    @Override
    public String getType() {
        return "fave_add";
    }

    @Override
    public boolean exec(Activity context, View anchor) {

        // exec returns false when the manager, the results or the current row is missing. It
        // returns true otherwise, including when the row has no key value or is already a
        // favorite.
        boolean success = false;

        DataSourcePath dataSourcePath = getFeed();
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(dataSourcePath);
        if (queryMgr == null) {
            LogMgr.warn(CLASS,
                    "Query Mgr is null for " + dataSourcePath.getDescription());
        } else {
            QueryResults queryResults = queryMgr.getCurrentQueryResults();

            if (queryResults == null) {
                LogMgr.error(CLASS,
                        "Datasource Results for Adding to Favorites is empty");
            } else {
                DataObject data = queryResults.getCurrentRow();
                if (data == null) {
                    LogMgr.error(
                            CLASS,
                            "Datasource Results for Adding to Favorites is empty");
                } else {

                    // The key column's name comes from getPuk on the manager.
                    String puk = data.getObjectForKey(queryMgr.getPuk());
                    if (TextUtils.isEmpty(puk))
                        return true;

                    Favorite favorite = new Favorite(dataSourcePath, puk, null);

                    // A null from getByExample means no stored favorite matches this feed and key.
                    if (favorite.getByExample() == null) {

                        favorite.setDataObjectDict(data.getDataObjectMap());

                        if (queryMgr instanceof RemoteQueryMgr) {
                            RemoteQueryMgr remoteQueryMgr = (RemoteQueryMgr) queryMgr;

                            String queryUrl = remoteQueryMgr.getURL();
                            favorite.setDataSourceURL(queryUrl);
                            // Stores the expanded feed string itself, not the DataSourcePath built
                            // from it.
                            favorite.setDataSourcePath(expandKey("feed"));
                        }

                        favorite.saveAndIncrement();
                    }
                    success = true;
                }
            }

        }
        return success;
    }

    private DataSourcePath getFeed() {
        return new DataSourcePath(expandKey("feed"));
    }

}
