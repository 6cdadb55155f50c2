/*
 * Base for per-table query managers: subclasses supply filters, the query-state stack, delegates
 * and paging, and this class keeps the shared bookkeeping. It records a color for each visited
 * stop. It publishes new-result counts as app badges and stores them in DictMgr under a key built
 * from the data source ID and table name. It orders location rows by distance from the position
 * stored in DictMgr, caching each distance on its QueryLatLong until that position changes.
 */
package com.ixmeto.android.americantop40.datasource;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.DistAngle;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class QueryMgr {

    public enum QueryStateStatus {
        READY,
        DIRTY,
        UPDATING,
        APPENDING,
        UPDATE_CANCELLED,
        APPENDING_CANCELLED
    }

    protected static final int INVALID_DISTANCE = -1;

    /**
     * Last count given to clearNumNewResults or setNumNewResults; the same value is pushed to the
     * badge.
     */
    private Integer mNumNewResults;
    /**
     * Maps stop number to color; it is public and can be set to null from outside, so each
     * accessor recreates it when null.
     */
    public HashMap<Integer, Integer> visitedColors = new HashMap<>();

    /**
     * Position the cached QueryLatLong distances were computed from; both start at 0.0 and
     * DistanceComparator measures from them.
     */
    private double mDistanceComparatorLatitude;
    private double mDistanceComparatorLongitude;

    public abstract void refresh();

    public void setVisitedColor(int stop, int color) {
        if (visitedColors != null){
            visitedColors.put(Integer.valueOf(stop), Integer.valueOf(color));
        }
        else {
            visitedColors = new HashMap<>();
            visitedColors.put(Integer.valueOf(stop), Integer.valueOf(color));
        }
    }

    public HashMap<Integer, Integer> getVisitedColors() {
        if (visitedColors != null) {
            return visitedColors;
        }
        else {
            visitedColors = new HashMap<>();
            return visitedColors;
        }
    }

    /**
     * Returns -1 when no color is recorded for the stop, which callers cannot tell apart from a
     * stored color of -1.
     */
    public int getVisitedColor(int stop) {
        if (visitedColors != null && visitedColors.containsKey(Integer.valueOf(stop))) {
            return visitedColors.get(Integer.valueOf(stop)).intValue();
        }
        return -1;
    }

    /**
     * Replaces the map rather than clearing it, so a map obtained earlier from getVisitedColors
     * keeps its old entries.
     */
    public void resetVisited() {
        visitedColors = new HashMap<>();
    }

    public abstract String getPuk();

    public abstract DataSource getDatasource();

    public abstract void clearQueryStateStack();

    public abstract void pushQueryState();

    public abstract void popQueryState();

    public abstract QueryFilter addQueryFilterWithPath(DataSourcePath dsPath, String value);

    public abstract void clearQueryFilters();

    public abstract void clearQueryFiltersForPath(DataSourcePath dsPath);

    public DataSourcePath getDataSourcePath() {
        return null;
    }

    public abstract QueryResults addDelegate(QueryDelegate delegate);

    public abstract QueryResults addDelegate(QueryDelegate delegate, boolean isAddAndRun);

    public abstract QueryResults getCurrentQueryResults();

    public abstract void removeDelegate(QueryDelegate delegate);

    public abstract void setDirty();

    public abstract void fetchMoreResults();

    public abstract boolean hasMoreResults();

    public void clearNumNewResults(String datasourceID, String tableName) {
        mNumNewResults = Integer.valueOf(0);
        AppResource.getInstance().setUpdatedBadge(generateNumResultsRetrieveKey(datasourceID, tableName), mNumNewResults.intValue());
    }

    /**
     * The string is converted by Util.zeroIfNotValid once for the field and once for the badge,
     * under the key that storedNumNewResults also reads.
     */
    protected void setNumNewResults(String datasourceID, String tableName, String newResults) {
        mNumNewResults = Integer.valueOf(Util.zeroIfNotValid(newResults));
        AppResource.getInstance().setUpdatedBadge(generateNumResultsRetrieveKey(datasourceID, tableName), Util.zeroIfNotValid(newResults));
    }

    /**
     * Saving the key as a preference lets storedNumNewResults read the count back later.
     */
    protected void setStoredNumNewResults(String datasourceID, String tableName, int newResults) {
        String key = generateNumResultsRetrieveKey(datasourceID, tableName);
        DictMgr.getInstance().setDictValue(key, String.valueOf(newResults));
        DictMgr.getInstance().savePreferenceForKey(key);
    }

    protected int storedNumNewResults(String datasourceID, String tableName) {
        return Util.zeroIfNotValid(DictMgr.getInstance().getDictValueForKey(generateNumResultsRetrieveKey(datasourceID, tableName)));
    }

    /**
     * Example: data source "music" and table "charts" give "_NumResultsRetrievedFor_music/charts",
     * the key shared by the badge and the stored count.
     */
    public static final String generateNumResultsRetrieveKey(String datasourceID, String tableName) {
        return String.format("_NumResultsRetrievedFor_%s/%s", new Object[]{datasourceID, tableName});
    }

    /**
     * Sorts latLongsToSort in place and returns its row IDs in that order; latLongsByRowId is used
     * only to reset cached distances. For example, rows 7, 3 and 9 at distances 5, 1 and 2 give
     * [3, 9, 7] ascending and [7, 9, 3] descending.
     */
    protected ArrayList<Integer> getRowIdsBySortingLatLongs(HashMap<Integer, QueryLatLong> latLongsByRowId, ArrayList<QueryLatLong> latLongsToSort, boolean sortDescending) {
        // A float widened to double equals the double stored from that same float, so an unchanged
        // position keeps the caches between calls.
        float latitude = Util.zeroFloatIfNotValid(DictMgr.getInstance().getDictValueForKey("latitude"));
        float longitude = Util.zeroFloatIfNotValid(DictMgr.getInstance().getDictValueForKey("longitude"));
        // Cached distances are only valid for the position they were computed from
        if (latitude != this.mDistanceComparatorLatitude || longitude != this.mDistanceComparatorLongitude) {
            this.mDistanceComparatorLatitude = (double) latitude;
            this.mDistanceComparatorLongitude = (double) longitude;
            for (QueryLatLong latLong : latLongsByRowId.values()) {
                // -1 marks a distance as not yet computed; DistanceComparator fills it in on first
                // use.
                latLong.distance = -1.0f;
            }
        }
        Collections.sort(latLongsToSort, new DistanceComparator(sortDescending));
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (QueryLatLong latLong2 : latLongsToSort) {
            arrayList.add(Integer.valueOf(latLong2.rowId));
        }
        return arrayList;
    }

    /**
     * Inner class so it can read the enclosing manager's comparator position; both arguments are
     * cast to QueryLatLong, and anything else throws ClassCastException.
     */
    public final class DistanceComparator implements Comparator<Object> {
        private boolean sortDescending;

        public DistanceComparator(boolean descending) {
            this.sortDescending = descending;
        }

        public int compare(Object leftObj, Object rightObj) {
            QueryLatLong left = (QueryLatLong) leftObj;
            QueryLatLong right = (QueryLatLong) rightObj;
            // Distances are computed lazily and written back to the object, so each row is
            // measured at most once per position.
            if (((double) left.distance) == -1.0d) {
                left.distance = DistAngle.impreciseDistangleFunc(QueryMgr.this.mDistanceComparatorLatitude, QueryMgr.this.mDistanceComparatorLongitude, left.getLat(), left.getLong());
            }
            if (((double) right.distance) == -1.0d) {
                right.distance = DistAngle.impreciseDistangleFunc(QueryMgr.this.mDistanceComparatorLatitude, QueryMgr.this.mDistanceComparatorLongitude, right.getLat(), right.getLong());
            }
            float leftVal;
            float rightVal;
            // Descending order comes from swapping the operands: distances 2 and 5 give -1
            // ascending and 1 descending.
            if (this.sortDescending) {
                leftVal = right.distance;
                rightVal = left.distance;
            } else {
                leftVal = left.distance;
                rightVal = right.distance;
            }
            if (leftVal > rightVal) {
                return 1;
            }
            if (leftVal < rightVal) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * One row's coordinates, row ID and cached distance; getLat and getLatitude return the same
     * value, as do getLong and getLongitude.
     */
    public final class QueryLatLong {
        float distance;
        double latitude;
        double longitude;
        int rowId;

        public double getLat() {
            return this.latitude;
        }

        public double getLong() {
            return this.longitude;
        }

        public int getRowId() {
            return this.rowId;
        }

        public void setRowId(int rowId) {
            this.rowId = rowId;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return this.longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public float getDistance() {
            return this.distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }
    }
}
