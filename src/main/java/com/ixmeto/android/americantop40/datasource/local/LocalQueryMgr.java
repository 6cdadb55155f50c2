package com.ixmeto.android.americantop40.datasource.local;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixmeto.android.americantop40.Database.Database;
import com.ixmeto.android.americantop40.Database.ManagedDatabaseObject;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryFilter;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Queries one table of a local data source. Filters, sort and grouping live in a LocalQueryState;
 * the whole result is read at once. Views push and pop states like RemoteQueryMgr, and db_save /
 * db_restore keep one more copy aside.
 */
public class LocalQueryMgr extends QueryMgr {

	private static final String CLASSTAG = LocalQueryMgr.class.getSimpleName();
	private static final String SORT_DISTANCE = "_distance";
	private static final String SORT_RANDOM = "_random";
	/**
	 * Row columns holding the position that _distance measures from the dict "latitude" and
	 * "longitude".
	 */
	private static final String LATITUDE_COLUMN = "latitude";
	private static final String LONGITUDE_COLUMN = "longitude";

	private LocalDataSource mDataSource;
	private LocalPrimaryTable mPrimaryTable;
	private DataSourcePath mDataSourcePath;
	private LocalQueryState mQueryState;
	private LocalQueryState mSavedQueryState;
	private Stack<LocalQueryState> mQueryStateStack;
	private QueryTask mQueryTask;
	private HashMap<Integer, QueryLatLong> mLatLongsByRowId = new HashMap<>();

	public LocalQueryMgr(LocalDataSource dataSource, LocalPrimaryTable primaryTable) {
		mDataSource = dataSource;
		mPrimaryTable = primaryTable;
		// One instance, so maps keyed by this path find the manager again.
		mDataSourcePath = new DataSourcePath(dataSource.getDataSourceID(), primaryTable.getName(), null);
		mQueryState = new LocalQueryState();
		mQueryStateStack = new Stack<>();
	}

	/*-------------------- QueryMgr --------------------*/

	@Override
	public void refresh() {
		refresh(true);
	}

	/**
	 * Runs the query again and tells the delegates. An asynchronous refresh while one is loading
	 * only marks the state DIRTY, so the load starts again when it ends.
	 */
	public void refresh(boolean loadSynchronously) {
		if (loadSynchronously || mQueryTask == null) {
			startUpdate(loadSynchronously);
		} else {
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}
	}

	@Override
	public String getPuk() {
		return mPrimaryTable.getPuk();
	}

	@Override
	public DataSource getDatasource() {
		return mDataSource;
	}

	@Override
	public DataSourcePath getDataSourcePath() {
		return mDataSourcePath;
	}

	@Override
	public void clearQueryStateStack() {
		mQueryStateStack.clear();
	}

	/**
	 * The pushed state keeps a cancelled load as UPDATE_CANCELLED so popQueryState restarts it;
	 * the copy on top, with no delegates, must load again.
	 */
	@Override
	public void pushQueryState() {
		if (mQueryState.getStatus() == QueryStateStatus.UPDATING) {
			mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
		}
		mQueryStateStack.push(mQueryState);
		mQueryState = new LocalQueryState(mQueryState);
		if (mQueryStateStack.peek().getStatus() == QueryStateStatus.UPDATE_CANCELLED) {
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}
		mQueryTask = null;
	}

	@Override
	public void popQueryState() {
		if (mQueryStateStack.isEmpty()) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASSTAG, "tried to pop empty query stack");
			return;
		}
		mQueryState = mQueryStateStack.pop();
		mQueryTask = null;
		if (mQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED) {
			startUpdate(false);
		}
	}

	@Override
	public QueryFilter addQueryFilterWithPath(DataSourcePath dsPath, String criteria) {
		QueryFilter filter = new QueryFilter(dsPath, criteria);
		mQueryState.addQueryFilter(filter);
		return filter;
	}

	@Override
	public void clearQueryFilters() {
		mQueryState.clearQueryFilters();
	}

	@Override
	public void clearQueryFiltersForPath(DataSourcePath dsPath) {
		mQueryState.clearQueryFiltersForPath(dsPath);
	}

	@Override
	public QueryResults addDelegate(QueryDelegate delegate) {
		return addDelegate(delegate, false);
	}

	/**
	 * Results that are missing, DIRTY or asked for again are loaded at once and returned; only
	 * this delegate hears of a failure. While an asynchronous load runs, null is returned and the
	 * delegate is told when it ends.
	 */
	@Override
	public QueryResults addDelegate(QueryDelegate delegate, boolean isAddAndRun) {
		removeDelegate(delegate);
		mQueryState.addDelegate(delegate);
		if (isAddAndRun || mQueryState.getStatus() != QueryStateStatus.READY || mQueryState.getQueryResults() == null) {
			if (mQueryTask != null) {
				return null;
			}
			SQLException error = loadNow();
			if (error != null) {
				delegate.didFailUpdateWithError(this, error);
				return null;
			}
		}
		return mQueryState.getQueryResults();
	}

	/**
	 * Results never loaded are loaded here, so callers without a delegate get rows too.
	 */
	@Override
	public QueryResults getCurrentQueryResults() {
		if (mQueryState.getQueryResults() == null && mQueryTask == null) {
			loadNow();
		}
		return mQueryState.getQueryResults();
	}

	@Override
	public void removeDelegate(QueryDelegate delegate) {
		mQueryState.removeDelegate(delegate);
	}

	/**
	 * Only READY becomes DIRTY; the next addDelegate or refresh loads again.
	 */
	@Override
	public void setDirty() {
		if (mQueryState.getStatus() == QueryStateStatus.READY) {
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}
	}

	/**
	 * Every row is read at once, so there is never more to fetch.
	 */
	@Override
	public void fetchMoreResults() {
	}

	@Override
	public boolean hasMoreResults() {
		return false;
	}

	/*-------------------- Public --------------------*/

	/**
	 * "db_save": keeps a copy of the current filters, sort and results.
	 */
	public void saveQueryState() {
		mSavedQueryState = new LocalQueryState(mQueryState);
	}

	/**
	 * "db_restore": makes a copy of the saved state current, keeping the current delegates. Does
	 * nothing when nothing was saved.
	 */
	public void restoreQueryState() {
		if (mSavedQueryState == null) {
			return;
		}
		LocalQueryState restored = new LocalQueryState(mSavedQueryState);
		for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
			restored.addDelegate(delegate);
		}
		mQueryState = restored;
		mQueryTask = null;
	}

	/**
	 * The column of the field is the sort; "_distance" sorts by distance from the current
	 * position, "_random" shuffles.
	 */
	public void setSortField(DataSourcePath field, boolean descending) {
		mQueryState.setSortField(field, descending);
	}

	/*-------------------- Internal --------------------*/

	private void startUpdate(boolean synchronously) {
		for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
			delegate.queryMgrDidBeginUpdate(this);
		}
		mQueryState.setStatus(QueryStateStatus.UPDATING);
		if (synchronously) {
			mQueryTask = null;
			LocalQueryResults results = null;
			SQLException error = null;
			try {
				results = loadResults(mQueryState);
			} catch (SQLException e) {
				error = e;
			}
			updatedWithResults(mQueryState, results, error);
		} else {
			mQueryTask = new QueryTask(mQueryState);
			mQueryTask.execute();
		}
	}

	private void updatedWithResults(LocalQueryState state, LocalQueryResults results, SQLException error) {
		if (results != null) {
			state.setQueryResults(results);
			state.setStatus(QueryStateStatus.READY);
			for (QueryDelegate delegate : state.getQueryDelegates()) {
				delegate.didFinishUpdateWithResults(this, results);
			}
		} else {
			LogMgr.error(CLASSTAG, "Query failed for table " + mPrimaryTable.getName(), error);
			state.setStatus(QueryStateStatus.DIRTY);
			for (QueryDelegate delegate : state.getQueryDelegates()) {
				delegate.didFailUpdateWithError(this, error);
			}
		}
	}

	/**
	 * Loads the current state without telling the delegates.
	 *
	 * @return null, or the error of a failed query
	 */
	private SQLException loadNow() {
		try {
			mQueryState.setQueryResults(loadResults(mQueryState));
			mQueryState.setStatus(QueryStateStatus.READY);
			return null;
		} catch (SQLException e) {
			LogMgr.error(CLASSTAG, "Query failed for table " + mPrimaryTable.getName(), e);
			mQueryState.setStatus(QueryStateStatus.DIRTY);
			return e;
		}
	}

	/**
	 * SELECT every column and the row id of the table. Filters on one column are ORed and the
	 * columns ANDed, each criterion compared for equality, e.g. genre "rock", genre "pop" and
	 * year "1990" give (genre = 'rock' OR genre = 'pop') AND (year = '1990').
	 */
	private synchronized LocalQueryResults loadResults(LocalQueryState state) throws SQLException {
		Database database = mDataSource.getDatabase();
		if (database == null) {
			throw new SQLiteException("Database not open: " + mDataSource.getName());
		}

		Map<String, List<String>> criteriaByColumn = new LinkedHashMap<>();
		for (QueryFilter filter : state.getQueryFilters()) {
			String column = filter.getPath().getColumn();
			if (column == null) {
				LogMgr.warn(CLASSTAG, "Filter without a column: " + filter.getPath().getDescription());
				continue;
			}
			if (!criteriaByColumn.containsKey(column)) {
				criteriaByColumn.put(column, new ArrayList<String>());
			}
			criteriaByColumn.get(column).add(Util.blankIfNull(filter.getCriteria()));
		}
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<>();
		for (Map.Entry<String, List<String>> entry : criteriaByColumn.entrySet()) {
			where.append(where.length() > 0 ? " AND (" : "(");
			for (int i = 0; i < entry.getValue().size(); i++) {
				where.append(i > 0 ? " OR " : "").append(Database.quote(entry.getKey())).append(" = ?");
				args.add(entry.getValue().get(i));
			}
			where.append(")");
		}

		DataSourcePath groupField = state.getGroupField();
		String groupBy = (groupField == null || groupField.getColumn() == null) ? null : Database.quote(groupField.getColumn());
		String sortColumn = state.getSortField() == null ? null : state.getSortField().getColumn();
		String orderBy = null;
		if (SORT_RANDOM.equals(sortColumn)) {
			orderBy = "RANDOM()";
		} else if (sortColumn != null && !SORT_DISTANCE.equals(sortColumn)) {
			orderBy = Database.quote(sortColumn) + (state.isSortDescending() ? " DESC" : "");
		}

		ArrayList<LocalDataObject> rows = new ArrayList<>();
		Cursor cursor = database.executeQuery(Database.quote(mPrimaryTable.getName()), new String[] { "*", "rowid AS rowid" },
				where.length() > 0 ? where.toString() : null, args.toArray(new String[0]), groupBy, null, orderBy, null);
		try {
			while (cursor.moveToNext()) {
				LocalDataObject row = new LocalDataObject();
				ManagedDatabaseObject.copyRow(cursor, row);
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		if (SORT_DISTANCE.equals(sortColumn)) {
			rows = sortByDistance(rows, state.isSortDescending());
		}
		if (LogMgr.isLoggable(Log.DEBUG))
			LogMgr.debug(CLASSTAG, String.format("%s: %d rows [where: %s] [order: %s]", mPrimaryTable.getName(), rows.size(), where, sortColumn));
		return new LocalQueryResults(rows);
	}

	/**
	 * Orders rows by the distance of their latitude/longitude columns from the current position.
	 * A row keeps its cached entry, and so its distance, while its position is unchanged.
	 */
	private ArrayList<LocalDataObject> sortByDistance(ArrayList<LocalDataObject> rows, boolean descending) {
		HashMap<Integer, LocalDataObject> rowsByRowId = new HashMap<>();
		ArrayList<QueryLatLong> latLongs = new ArrayList<>();
		for (LocalDataObject row : rows) {
			int rowId = Util.zeroIfNotValid(row.getRowID());
			double latitude = Util.zeroDoubleIfNotValid(row.getObjectForKey(LATITUDE_COLUMN));
			double longitude = Util.zeroDoubleIfNotValid(row.getObjectForKey(LONGITUDE_COLUMN));
			QueryLatLong latLong = mLatLongsByRowId.get(rowId);
			if (latLong == null || latLong.getLatitude() != latitude || latLong.getLongitude() != longitude) {
				latLong = new QueryLatLong();
				latLong.setRowId(rowId);
				latLong.setLatitude(latitude);
				latLong.setLongitude(longitude);
				latLong.setDistance(INVALID_DISTANCE);
				mLatLongsByRowId.put(rowId, latLong);
			}
			rowsByRowId.put(rowId, row);
			latLongs.add(latLong);
		}
		ArrayList<LocalDataObject> sorted = new ArrayList<>();
		for (Integer rowId : getRowIdsBySortingLatLongs(mLatLongsByRowId, latLongs, descending)) {
			sorted.add(rowsByRowId.get(rowId));
		}
		return sorted;
	}

	/**
	 * Loads one state in the background. Its result is dropped when the manager moved on (push,
	 * pop, restore or a synchronous load), and the load restarts when the state changed meanwhile.
	 */
	private final class QueryTask extends AsyncTask<Void, Void, Void> {
		private final LocalQueryState mState;
		private LocalQueryResults mResults;
		private SQLException mError;

		QueryTask(LocalQueryState state) {
			mState = state;
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				mResults = loadResults(mState);
			} catch (SQLException e) {
				mError = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mQueryTask != this) {
				return;
			}
			mQueryTask = null;
			if (mState.getStatus() == QueryStateStatus.UPDATING) {
				updatedWithResults(mState, mResults, mError);
			} else if (mState.getStatus() == QueryStateStatus.DIRTY) {
				startUpdate(false);
			}
		}
	}
}
