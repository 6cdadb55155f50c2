/*
 * Temporarily moves the cursors of query results and later puts them back. addCursorIndex records
 * a QueryMgr and the cursor index wanted for it, keyed by its DataSourcePath. bind or
 * bindWithOverride moves each recorded results object to its index and saves the previous index,
 * and unbind restores the saved indexes. For a single bind, one extra QueryMgr can be given as an
 * override, and it takes precedence over that manager's recorded entry. Calls are expected in the
 * order addCursorIndex, bind, unbind, and unbind only undoes what the preceding bind changed.
 */
package com.ixmeto.android.americantop40.datasource;

import android.util.Log;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.HashMap;
import java.util.Map;

public class DataSourceState {
	private static final String TAG = DataSourceState.class.getSimpleName();

	/**
	 * Holds the wanted cursor for each path; addCursorIndex cannot replace an entry marked
	 * authoritative.
	 */
	private Map<DataSourcePath, QueryMgrState> queryCursorInitState;
	/**
	 * Holds the cursor indexes that bind replaced, keyed by path, so unbind can put them back; it
	 * is cleared after the restore.
	 */
	private Map<DataSourcePath, Integer> queryCursorSavedState;
	private QueryMgrState override;
	/**
	 * Stays -1 while no override is bound.
	 */
	private int overrideSavedCursor;
	
	public class QueryMgrState {
		private DataSourcePath dsp;
		private QueryMgr queryMgr;
		private QueryResults queryResults;
		private int cursor;
		private int modificationCount;
		private boolean authoritative;
		
		/**
		 * Captures the QueryMgr's current results at construction, so later binds move the cursor
		 * of that results object even if the QueryMgr has produced new results since.
		 */
		public QueryMgrState(QueryMgr _qmgr, int _cursor) {
			dsp = _qmgr.getDataSourcePath();
			queryMgr = _qmgr;
			queryResults = _qmgr.getCurrentQueryResults();
			cursor = _cursor;
		}
		
		public DataSourcePath getDsp() {
			return dsp;
		}

		public QueryMgr getQueryMgr() {
			return queryMgr;
		}

		public QueryResults getQueryResults() {
			return queryResults;
		}

		public int getCursor() {
			return cursor;
		}

		public int getModificationCount() {
			return modificationCount;
		}

		public void setModificationCount(int modificationCount) {
			this.modificationCount = modificationCount;
		}

		public boolean isAuthoritative() {
			return authoritative;
		}

		public void setAuthoritative(boolean authoritative) {
			this.authoritative = authoritative;
		}

		public void setDsp(DataSourcePath dsp) {
			this.dsp = dsp;
		}

		public void setQueryMgr(QueryMgr queryMgr) {
			this.queryMgr = queryMgr;
		}

		public void setQueryResults(QueryResults queryResults) {
			this.queryResults = queryResults;
		}

		public void setCursor(int cursor) {
			this.cursor = cursor;
		}
		
	}
	
	public DataSourceState() {
		queryCursorInitState = new HashMap<DataSourcePath, QueryMgrState>();
		queryCursorSavedState = new HashMap<DataSourcePath, Integer>();
		override = null;
		overrideSavedCursor = -1;
	}
	
	/**
	 * Copies the recorded entries but not the saved cursors, and the copied entries share the same
	 * QueryMgrState objects. A bound override of the source becomes a new authoritative entry
	 * built from its QueryMgr's current results.
	 */
	public DataSourceState(DataSourceState _state) {
		this();
		queryCursorInitState.putAll(_state.queryCursorInitState);
		QueryMgrState state = _state.override;
		if (state != null) {
			QueryMgrState existingState = new QueryMgrState(state.getQueryMgr(), state.getCursor());
			existingState.setAuthoritative(true);  // the override is REALLY REALLY the one that's going to be used, so go ahead and make it the highest authority
			queryCursorInitState.put(existingState.getDsp(), existingState); // overwrite, if it already existed
		}
	}
	
	public void addCursorIndex(int _i, QueryMgr _curQueryMgr) {
		DataSourcePath dsp = _curQueryMgr.getDataSourcePath();
		QueryMgrState existingState = queryCursorInitState.get(dsp);
		
		// Don't allow two different overrides for the same query-mgr to be set globally, as they will conflict with
		// one another and not be restored sensibly.
		if (existingState != null && existingState.isAuthoritative()) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(TAG, String.format("Authoritative Block Cursor State: %s", existingState));
		} else {
			QueryMgrState queryMgrState = new QueryMgrState(_curQueryMgr, _i);
			queryCursorInitState.put(queryMgrState.getDsp(), queryMgrState); // overwrite, if it already existed
		}
	}
	
	public void bindWithOverride(QueryMgr _queryMgr, int _i) {
		if (queryCursorInitState.size() > 0) {
			for (DataSourcePath dsp : queryCursorInitState.keySet()) {
				QueryMgrState state = queryCursorInitState.get(dsp);
				QueryMgr queryMgr = state.getQueryMgr();
				// Skips the override's own manager so its recorded entry does not fight the
				// override index set below.
				if (!queryMgr.equals(_queryMgr)) {
					QueryResults queryResults = state.getQueryResults();
					dsp = state.getDsp();
					
					int save = queryResults.getCursorIndex();
					int value = state.getCursor();
					// Only changed cursors are saved. For example, results at 3 with a recorded 5
					// save 3 and move to 5, while results already at 5 are left out of the
					// restore.
					if (save != value) {
						queryCursorSavedState.put(dsp, save);
						queryResults.setCursorIndex(value);
					}
				}
			}
		}
		if (_queryMgr != null) {
			override = new QueryMgrState(_queryMgr, _i);
			QueryResults results = override.getQueryResults();
			overrideSavedCursor = results.getCursorIndex();
			// If the results already sit at _i nothing changes, so the override is dropped and
			// unbind leaves that cursor alone.
			if (overrideSavedCursor != _i) {
				results.setCursorIndex(_i);
			} else {
				override = null;
				overrideSavedCursor = -1;
			}
		}
	}
	
	public void bind() {
		bindWithOverride(null, -1);
	}
	
	public void unbind() {
		if (queryCursorSavedState.size() > 0) {
			for (DataSourcePath dsp : queryCursorSavedState.keySet()) {
				QueryMgrState state = queryCursorInitState.get(dsp);
				QueryResults results = state.getQueryResults();
				int value = queryCursorSavedState.get(dsp); // get from the save
				results.setCursorIndex(value); // set on the results
			}
			queryCursorSavedState.clear();
		}

		if (override != null) {
			QueryResults results = override.getQueryResults();
			results.setCursorIndex(overrideSavedCursor);
			overrideSavedCursor = -1;
			override = null;
		}
	}
	
}
