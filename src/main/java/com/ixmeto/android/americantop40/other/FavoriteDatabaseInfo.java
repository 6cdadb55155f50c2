/*
 * Wraps a DataSourcePath as a two-entry string map: the constructor resolves the database name
 * through AppResource and takes the table name from the path, and getObjectForKey reads them back
 * under "database_name" and "table_name".
 */
package com.ixmeto.android.americantop40.other;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.HashMap;

/**
 * Holds the database and table name of a data source path.
 */
public class FavoriteDatabaseInfo {
    private HashMap<String, String> mMap;

    public FavoriteDatabaseInfo(DataSourcePath dbPath) {
        mMap = new HashMap<String, String>();

        mMap.put("database_name", AppResource.getDatabaseNameForDataSourcePath(dbPath));
        mMap.put("table_name", dbPath.getTable());
    }

    /**
     * Any key other than those two returns null.
     */
    public String getObjectForKey(String key) {
        return mMap.get(key);
    }
}
