/*
 * Local data source backed by a Database file named after its ID in the app documents directory.
 * Opening it loads the key/value rows of __meta_data into memory and then runs any launchSql
 * stored there. The date getters derive check, refuse and update deadlines from that metadata.
 * Primary tables are registered by name, and each table's query manager is created on first
 * request and cached, so getAllQueryMgrs lists only managers already requested.
 */
package com.ixmeto.android.americantop40.datasource.local;

import android.database.Cursor;
import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.PrimaryTable;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Constants;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.impl.cookie.DateUtils;

public class LocalDataSource extends DataSource {
    private static final String CLASSTAG = LocalDataSource.class.getSimpleName();
    public static Formatter DATE_FORMATTER;
    /**
     * Null until openDatabase and again after closeDatabase; getDatabase returns it as is.
     */
    private Database mDatabase;
    private String mMetaUrl;
    /**
     * In-memory copy of __meta_data, refilled on each openDatabase.
     */
    private HashMap<String, String> mMetadata;
    private HashMap<String, LocalPrimaryTable> mPrimaryTablesByName = new HashMap<>();
    private HashMap<String, LocalQueryMgr> mQueryMgrsByPrimaryTableName;
    private DataSourceUpdateStatus mSqlUpdateStatus;
    private DataSourceUpdateStatus mUpdateStatus;

    public enum DataSourceUpdateStatus {
        NONE,
        FAILED,
        UNCHAGED,
        SUCEEDED,
        OUTOFSPACE
    }

    public LocalDataSource(HashMap<String, String> attributesMap) {
        super(attributesMap);
        this.mMetaUrl = attributesMap.get("metaUrl");
        this.mMetadata = new HashMap();
        this.mQueryMgrsByPrimaryTableName = new HashMap();
        this.mUpdateStatus = DataSourceUpdateStatus.NONE;
        this.mSqlUpdateStatus = DataSourceUpdateStatus.NONE;
    }

    /**
     * An existing Database is closed before being opened again. Metadata must load before
     * executeLaunchSql because the launch statements are read from it.
     */
    public void openDatabase() {
        if (this.mDatabase == null) {
            this.mDatabase = new Database(getDatabasePath());
            if (LogMgr.isLoggable(Log.DEBUG)) {
                LogMgr.debug(CLASSTAG, "Database created: " + getName());
            }
        } else {
            this.mDatabase.close();
        }
        this.mDatabase.open();
        loadMetadata();
        executeLaunchSql();
    }

    public void closeDatabase() {
        if (this.mDatabase != null) {
            this.mDatabase.close();
        }
        this.mDatabase = null;
    }

    public String getDatabasePath() {
        // ID "charts" gives the file "charts.db" in the documents directory.
        return AppResource.getDocumentsAppPathForFile(this.mDataSourceID + ".db");
    }

    public Set<String> getPrimaryTableNames() {
        return this.mPrimaryTablesByName.keySet();
    }

    public void addPrimaryTable(PrimaryTable primaryTable) {
        // Keyed by the table's own name, so a second table with the same name replaces the first;
        // a table that is not a LocalPrimaryTable throws ClassCastException.
        this.mPrimaryTablesByName.put(primaryTable.getName(), (LocalPrimaryTable) primaryTable);
    }

    /**
     * For an unknown table this logs an error and returns a new manager over an empty data source
     * and table on every call, without caching it.
     */
    public QueryMgr getQueryMgrWithTableName(String tableName) {
        LocalQueryMgr queryMgr = this.mQueryMgrsByPrimaryTableName.get(tableName);
        if (queryMgr == null) {
            LocalPrimaryTable primaryTable = this.mPrimaryTablesByName.get(tableName);
            if (primaryTable == null) {
                LogMgr.error(CLASSTAG, "Primary Table not valid: Table: " + tableName + " Datasource ID: " + this.mDataSourceID);
                queryMgr = new LocalQueryMgr(new LocalDataSource(new HashMap()), new LocalPrimaryTable(new HashMap()));
            } else {
                queryMgr = new LocalQueryMgr(this, primaryTable);
                this.mQueryMgrsByPrimaryTableName.put(primaryTable.getName(), queryMgr);
            }
        }
        return queryMgr;
    }

    /**
     * Copies the cached managers into a new list, so changing the list does not change the cache.
     */
    public List<QueryMgr> getAllQueryMgrs() {
        return new ArrayList(this.mQueryMgrsByPrimaryTableName.values());
    }

    public String getUpdateUrl() {
        return Util.blankIfNull(this.mMetadata.get("updateUrl"));
    }

    public Date getCreatedAtDate() {
        String createdAtStr = this.mMetadata.get("createdAt");
        return createdAtStr == null ? null : Util.parseDate(createdAtStr);
    }

    public Date getUpdatedAtDate() {
        String updatedAtStr = this.mMetadata.get("updatedAt");
        return updatedAtStr == null ? null : Util.parseDate(updatedAtStr);
    }

    /**
     * Field 10 is Calendar.HOUR, so a createdAt date plus a checkAfter of "24" gives the same time
     * a day later. A missing value gives null, and a non-numeric one throws NumberFormatException.
     */
    public Date getCheckAfterDate() {
        Date createdAtDate = getCreatedAtDate();
        String checkAfterHoursStr = this.mMetadata.get("checkAfter");
        if (createdAtDate == null || checkAfterHoursStr == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(createdAtDate);
        calendar.add(10, Integer.parseInt(checkAfterHoursStr));
        return calendar.getTime();
    }

    /**
     * Same rule as getCheckAfterDate, adding refuseAfter hours to createdAt.
     */
    public Date getRefuseAfterDate() {
        Date createdAtDate = getCreatedAtDate();
        String refuseAfterHoursStr = this.mMetadata.get("refuseAfter");
        if (createdAtDate == null || refuseAfterHoursStr == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(createdAtDate);
        calendar.add(10, Integer.parseInt(refuseAfterHoursStr));
        return calendar.getTime();
    }

    /**
     * Counts from updatedAt rather than createdAt, so updateUpdatedAtDate moves this deadline
     * forward.
     */
    public Date getUpdateAfterDate() {
        Date updatedAtDate = getUpdatedAtDate();
        String updateAfterHoursStr = this.mMetadata.get("updateAfter");
        if (updatedAtDate == null || updateAfterHoursStr == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(updatedAtDate);
        calendar.add(10, Integer.parseInt(updateAfterHoursStr));
        return calendar.getTime();
    }

    /**
     * Formats the current time with the first of Constants.METADATA_DATE_FORMATS and writes it
     * both to __meta_data and to the in-memory map, so getUpdatedAtDate sees it without a reload.
     */
    public void updateUpdatedAtDate() {
        String updatedAtdStr = DateUtils.formatDate(Calendar.getInstance().getTime(), Constants.METADATA_DATE_FORMATS[0]);
        this.mDatabase.executeSQL(("update __meta_data set value = '" + updatedAtdStr + "'") + " where key = 'updatedAt'");
        this.mMetadata.put("updatedAt", updatedAtdStr);
    }

    /**
     * Clears first so keys removed from the table do not linger; column 0 is the key and column 1
     * the value, and a null cursor leaves the map empty.
     */
    private void loadMetadata() {
        this.mMetadata.clear();
        Cursor cursor = this.mDatabase.executeQuery("Select key, value From __meta_data");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                this.mMetadata.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
    }

    private void executeLaunchSql() {
        String launchSql = this.mMetadata.get("launchSql");
        if (launchSql != null && launchSql.length() > 0) {
            // Each line runs as a separate statement after $DBDIR$ is replaced with the documents
            // directory.
            for (String sql : launchSql.replace("$DBDIR$", AppResource.getDocumentsAppDir()).split("\n")) {
                this.mDatabase.executeSQL(sql);
            }
            // Blanked only in memory, so it runs again when the next openDatabase reloads
            // __meta_data.
            this.mMetadata.put("launchSql", "");
        }
    }

    /**
     * Unlike addPrimaryTable, the key may differ from the table's own name.
     */
    public void putPrimaryTableByName(String primaryTableName, LocalPrimaryTable primaryTable) {
        this.mPrimaryTablesByName.put(primaryTableName, primaryTable);
    }

    public String getMetaUrl() {
        return Util.blankIfNull(this.mMetaUrl);
    }

    public Database getDatabase() {
        return this.mDatabase;
    }

    public DataSourceUpdateStatus getUpdateStatus() {
        return this.mUpdateStatus;
    }

    public void setUpdateStatus(DataSourceUpdateStatus dataSourceUpdateStatus) {
        this.mUpdateStatus = dataSourceUpdateStatus;
    }

    public DataSourceUpdateStatus getSqlUpdateStatus() {
        return this.mSqlUpdateStatus;
    }

    public void setSqlUpdateStatus(DataSourceUpdateStatus dataSourceUpdateStatus) {
        this.mSqlUpdateStatus = dataSourceUpdateStatus;
    }

    /**
     * True only when the path's table is registered and that table reports a field named after the
     * path's column.
     */
    public boolean isExistingFieldDataSourcePath(DataSourcePath dataSourcePath) {
        PrimaryTable primaryTable = (PrimaryTable) this.mPrimaryTablesByName.get(dataSourcePath.getTable());
        return primaryTable != null && primaryTable.hasFieldWithName(dataSourcePath.getColumn());
    }

    public String getDescription() {
        // Example: id "charts" and name "Charts" give LocalDataSource id="charts" name="Charts".
        return CLASSTAG + " id=\"" + this.mDataSourceID + "\" name=\"" + this.mName + "\"";
    }
}
