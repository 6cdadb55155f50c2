/*
 * Handles the fave_remove script for the data source path built from the feed attribute. When the
 * remove attribute is exactly "all", every favorite for that path is removed through Favorite.
 * Otherwise the code walks from the matching QueryMgr to its current results and current row. It
 * reads the row's value under the manager's puk key and deletes the favorite stored for that
 * value. A null at any step of the walk skips the removal, and exec returns true in every case.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.Favorite;
import com.ixmeto.android.americantop40.util.Util;

/**
 * <fave_remove/>
 * <p/>
 * Removes favorites for the data source path.
 * <p/>
 * Attributes: feed (string) - /table?sql=SQL or /dict[/keyName] remove (string, required) - "all"
 * (removes all Favorites for data source path) or any other value (removes only the current row of
 * the data source path)
 */
public class RemoveFavoriteScript extends Script {

    private static final String CLASS = RemoveFavoriteScript.class.getSimpleName();

    @Override
    public String getType() {
        return "fave_remove";
    }

    @Override
    public boolean exec(Activity context, View currentTap) {
        DataSourcePath dataSourcePath = getFeed();

        // The match is case-sensitive and a missing attribute becomes blank, so "All" or an absent
        // attribute takes the single-row path.
        boolean removeAll = getRemoveType().equals("all");
        if (removeAll) {
            Favorite.removeAllFavoritesForDataSourcePath(dataSourcePath);
        } else {
            QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(dataSourcePath);
            if (queryMgr != null) {
                QueryResults queryResults = queryMgr.getCurrentQueryResults();
                if (queryResults != null) {
                    DataObject currentRow = queryResults.getCurrentRow();
                    if (currentRow != null) {
                        String puk = currentRow.getObjectForKey(queryMgr.getPuk());
                        if (puk != null) {
                            // The Favorite is built only to call deleteForPuk, with the same puk
                            // it was constructed from.
                            Favorite favorite = new Favorite(dataSourcePath, puk, null);
                            favorite.deleteForPuk(puk);
                        }
                    }
                }
            }
        }

        return true;
    }

    private DataSourcePath getFeed() {
        // Unlike getRemoveType, the expanded feed is passed to DataSourcePath unchanged, null
        // included.
        return new DataSourcePath(expandKey("feed"));
    }

    private String getRemoveType() {
        return Util.blankIfNull(expandKey("remove"));
    }

}
