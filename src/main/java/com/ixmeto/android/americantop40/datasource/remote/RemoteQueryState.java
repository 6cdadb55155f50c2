/*
 * Holds the changeable state of one remote query: its filters, the latest results and when they
 * were stored, the set offset, a status, and the delegates to notify. The status starts as DIRTY.
 * Adding, clearing or removing filters sets the offset back to 0 and the status to DIRTY, so a
 * changed query restarts from the first set. Changing the offset also sets DIRTY. The copy
 * constructor copies the query data but not the listeners. Filters and delegates are kept in
 * concurrent collections.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryFilter;
import com.ixmeto.android.americantop40.datasource.QueryMgr.QueryStateStatus;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteQueryState
{
	/**
	 * Copy-on-write, so the loop in clearQueryFiltersForPath walks a snapshot and can remove
	 * filters as it goes without a ConcurrentModificationException.
	 */
	private List<QueryFilter>				mQueryFilters;
	private RemoteQueryResults				mQueryResults;
	private long							mQueryResultsTime;
	private int								mSetOffset;
	private QueryStateStatus				mStatus;
	/**
	 * Keyed by getDelegateId, so adding a second delegate with the same id replaces the first.
	 */
	private Map<String, QueryDelegate>		mQueryDelegates;

	public RemoteQueryState()
	{
		mQueryFilters				= new CopyOnWriteArrayList<QueryFilter>();
		
		setStatus(QueryStateStatus.DIRTY);

		mQueryDelegates				= new ConcurrentHashMap<String,QueryDelegate>();
	}

	/**
	 * Copies filters, results, result time, set offset and status. Delegates start empty, so listeners of the
	 * source state are not notified through the copy.
	 */
	public RemoteQueryState(RemoteQueryState queryState) 
	{
		mQueryFilters		= new CopyOnWriteArrayList<QueryFilter>(queryState.getQueryFilters());
		
		if (queryState.getQueryResults() != null)
		{
			// Results are copied through the RemoteQueryResults copy constructor, and stay null
			// when the source has none.
			mQueryResults	= new RemoteQueryResults(queryState.getQueryResults());			
		}
		
		mQueryResultsTime	= queryState.getQueryResultsTime();
		mSetOffset			= queryState.getSetOffset();
		mStatus    			= queryState.getStatus();
		mQueryDelegates		= new ConcurrentHashMap<String,QueryDelegate>();
	}

	public List<QueryFilter> getQueryFilters()
	{
		return mQueryFilters;
	}

	public RemoteQueryResults getQueryResults()
	{
		return mQueryResults;
	}

	public void setQueryResults(RemoteQueryResults queryResults)
	{
		mQueryResults = queryResults;
	}

	public Collection<QueryDelegate> getQueryDelegates()
	{
		return mQueryDelegates.values();
	}

	public void addDelegate(QueryDelegate delegate)
	{
		mQueryDelegates.put(delegate.getDelegateId(), delegate);
	}

	public void removeDelegate(QueryDelegate delegate)
	{
		mQueryDelegates.remove(delegate.getDelegateId());
	}

	public QueryStateStatus getStatus()
	{
		return mStatus;
	}

	public void setStatus(QueryStateStatus status)
	{
		mStatus = status;
	}
	
	public int getSetOffset()
	{
		return mSetOffset;
	}
	
	public void addQueryFilter(QueryFilter queryFilter)
	{
		mQueryFilters.add(queryFilter);
		mSetOffset = 0;
		setStatus(QueryStateStatus.DIRTY);
	}
	
	public void clearQueryFilters()
	{
		// An already empty list leaves the offset and status as they are, so clearing nothing does
		// not force a new query.
		if (mQueryFilters.size() != 0)
		{
			mQueryFilters.clear();
			mSetOffset = 0;
			setStatus(QueryStateStatus.DIRTY);
		}
	}
	
	public void clearQueryFiltersForPath(DataSourcePath path)
	{
		// Filters are matched on the path's column only, and every match is removed: two filters
		// on the same column both go, and each one sets the offset to 0 again.
		for (QueryFilter queryFilter : mQueryFilters)
		{
			if (queryFilter.getPath().getColumn().equals(path.getColumn()))
			{
				mQueryFilters.remove(queryFilter);
				mSetOffset = 0;
				setStatus(QueryStateStatus.DIRTY);				
			}
		}
	}

	public void setSetOffset(int newOffset)
	{
		// Setting the same offset again does not mark the state dirty: setSetOffset(20) twice
		// dirties the state only the first time.
		if (mSetOffset != newOffset)
		{
			mSetOffset = newOffset;
			setStatus(QueryStateStatus.DIRTY);
		}
	}

	public long getQueryResultsTime()
	{
		return mQueryResultsTime;
	}

	public void setQueryResultsTime(long queryResultsTime)
	{
		mQueryResultsTime = queryResultsTime;
	}
}
