/*
 * Holds the changeable description of one local query along with its last results, a status flag
 * and the delegates listening to it. The description covers attribute filters, free-text match
 * filters, a single favorites filter, and sort and group fields. Every mutator that can change the
 * query sets the status to DIRTY, and several skip that when nothing actually changes, so callers
 * can read the status to decide whether the results must be rebuilt. Both filter lists start as
 * copy-on-write lists and the delegate map is concurrent.
 */
package com.ixmeto.android.americantop40.datasource.local;

import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryFilter;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalQueryState {

	/**
	 * Attribute filters, kept apart from the favorites filter, which removeQueryFilter checks
	 * first.
	 */
	private List<QueryFilter> mQueryFilters;
	/**
	 * Duplicates are allowed because addMatchFilter appends without checking, and
	 * removeMatchFilter takes away one occurrence per call.
	 */
	private List<String> mMatchFilters;
	private QueryFilter mFavoritesFilter;
	private DataSourcePath mSortField;
	private boolean mSortDescending;
	private DataSourcePath mGroupField;
	private LocalQueryResults mQueryResults;
	/**
	 * A new state starts DIRTY, while a copy takes the source's status.
	 */
	private QueryMgr.QueryStateStatus mStatus;
	
	/**
	 * Keyed by delegate id, so adding a second delegate with the same id replaces the first.
	 */
	private Map<String, QueryDelegate> mQueryDelegates; 
	
	public LocalQueryState() {
		mQueryFilters = new CopyOnWriteArrayList<QueryFilter>();
		mMatchFilters = new CopyOnWriteArrayList<String>();
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
	    mQueryDelegates = new ConcurrentHashMap<String, QueryDelegate>();
	}
	
	/**
	 * Filter lists are copied into new lists, and sort, group and results get new objects through
	 * their copy constructors, so adding or removing filters on the copy leaves the source's lists
	 * alone. The favorites filter object is shared, and the delegate map starts empty.
	 */
	public LocalQueryState(LocalQueryState queryState) {
		mQueryFilters = new CopyOnWriteArrayList<QueryFilter>(queryState.getQueryFilters());
		mMatchFilters = new CopyOnWriteArrayList<String>(queryState.getMatchFilters());
		mFavoritesFilter = queryState.getFavoritesFilter();
		if (queryState.getSortField() != null) {
			mSortField = new DataSourcePath(queryState.getSortField());
		}
		mSortDescending = queryState.isSortDescending();
		if (queryState.getGroupField() != null) {
			mGroupField = new DataSourcePath(queryState.getGroupField());
		}
		if (queryState.getQueryResults() != null) {
			mQueryResults = new LocalQueryResults(queryState.getQueryResults());
		}
		mStatus = queryState.getStatus();
	    mQueryDelegates = new ConcurrentHashMap<String, QueryDelegate>();
	}
	
	public void clearQueryFilters() {
		// Returns early when nothing is set, so an already empty state is not marked DIRTY.
		if (mQueryFilters.size() == 0 && mMatchFilters.size() == 0 && mFavoritesFilter == null) {return;}
		mQueryFilters.clear();
		mMatchFilters.clear();
		mFavoritesFilter = null;
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
	}
	
	public void addQueryFilter(QueryFilter queryFilter) {
		mQueryFilters.add(queryFilter);
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
	}

    /**
     * Matches on table and column separately rather than comparing whole paths, and removes every
     * match. Removing inside the loop works because the copy-on-write iterator walks a snapshot.
     * The status changes only if at least one filter was removed.
     */
    public void clearQueryFiltersForPath(DataSourcePath queryPath) {
        for (QueryFilter filter : mQueryFilters ) {
            if( (filter.getPath().getTable().equals(queryPath.getTable())) && (filter.getPath().getColumn().equals(queryPath.getColumn()))) {
                mQueryFilters.remove(filter);
                mStatus = QueryMgr.QueryStateStatus.DIRTY;
            }
        }
    }
	
	public void removeQueryFilter(QueryFilter queryFilter) {
		// A filter equal to the favorites filter only clears that slot, and the attribute filter
		// list is left as it is.
		if (mFavoritesFilter != null && mFavoritesFilter.equals(queryFilter)) {
			mFavoritesFilter = null;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
		else {
			if (mQueryFilters.contains(queryFilter)) {
				mQueryFilters.remove(queryFilter);
				mStatus = QueryMgr.QueryStateStatus.DIRTY;			
			}
		}
	}

	public String addMatchFilter(String matchFilter) {
		mMatchFilters.add(matchFilter);
		mStatus = QueryMgr.QueryStateStatus.DIRTY;
		return matchFilter;
	}

	public void removeMatchFilter(String matchFilter) {
		boolean removed = mMatchFilters.remove(matchFilter);
		if (removed) {
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}
	
	public void setFavoritesFilter(QueryFilter filter) {
		// With no favorites filter set, any call marks DIRTY, even with null. Otherwise only a
		// filter not equal to the current one does, and null then clears it.
		if (mFavoritesFilter == null || !mFavoritesFilter.equals(filter)) {
			mFavoritesFilter = filter;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}
	
	public void setSortField(DataSourcePath sortField, boolean sortDescending) {
		// The _distance and _random columns mark DIRTY on every call, even with the same field and
		// direction. For example, sorting by title ascending twice marks DIRTY only the first
		// time, but sorting by _random twice marks it both times.
		if ( (mSortField == null) || 
					(!mSortField.equals(sortField)) || 
					(mSortField.getColumn().equals("_distance")) || 
					(mSortField.getColumn().equals("_random")) || 
					(mSortDescending != sortDescending)) {
			mSortField = sortField;
			mSortDescending = sortDescending;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}
	
	public void removeSortField() {
		if (mSortField != null) {
			mSortField = null;
			// Direction resets to ascending together with the field.
			mSortDescending = false;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}

	public void setGroupField(DataSourcePath groupField) {
		// Calls equals on groupField, so it must not be null, and a null current group field
		// simply counts as different.
		if (!groupField.equals(mGroupField)) {
			mGroupField = groupField;
			mStatus = QueryMgr.QueryStateStatus.DIRTY;
		}
	}
	
	public List<QueryFilter> getQueryFilters() {
		// Returns the live list, not a copy, so changes made through it skip the DIRTY marking.
		return mQueryFilters;
	}
	
	public List<String> getMatchFilters() {
		return mMatchFilters;
	}

	/**
	 * Replaces the list object with the given ArrayList as is and leaves the status unchanged,
	 * unlike the other match-filter mutators.
	 */
	public void setMatchFilters(ArrayList<String> filters) {
		mMatchFilters = filters;
	}

	public QueryFilter getFavoritesFilter() {
		return mFavoritesFilter;
	}
	
	public DataSourcePath getSortField() {
		return mSortField;
	}

	/**
	 * Sets the field without comparing it or marking DIRTY; setSortDescending below does the same
	 * for the direction.
	 */
	public void setSortField(DataSourcePath sortField) {
		mSortField = sortField;
	}

	public boolean isSortDescending() {
		return mSortDescending;
	}

	public void setSortDescending(boolean sortDescending) {
		this.mSortDescending = sortDescending;
	}

	public DataSourcePath getGroupField() {
		return mGroupField;
	}
	
	public LocalQueryResults getQueryResults() {
		return mQueryResults;
	}
	
	public void setQueryResults(LocalQueryResults queryResults) {
		mQueryResults = queryResults;
	}
	
	public QueryMgr.QueryStateStatus getStatus() {
		return mStatus;
	}
	
	/**
	 * The only way in this class to move the status away from DIRTY.
	 */
	public void setStatus(QueryMgr.QueryStateStatus status) {
		mStatus = status;
	}
	
	
	public Collection<QueryDelegate> getQueryDelegates() {
		// A live view of the map's values, so it reflects later addDelegate and removeDelegate
		// calls.
		return mQueryDelegates.values();
	}
	
	public void addDelegate(QueryDelegate delegate) {
		mQueryDelegates.put(delegate.getDelegateId(), delegate);
	}

	public void removeDelegate(QueryDelegate delegate) {
		mQueryDelegates.remove(delegate.getDelegateId());
	}
	
}
