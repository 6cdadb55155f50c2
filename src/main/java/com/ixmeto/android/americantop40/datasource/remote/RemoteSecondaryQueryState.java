/*
 * Holds a secondary query's current results, its status, and its delegates keyed by delegate id.
 * Its status starts as DIRTY.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryMgr.QueryStateStatus;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteSecondaryQueryState
{
	private RemoteSecondaryQueryResults		mQueryResults;
	private QueryStateStatus				mStatus;
	private Map<String, QueryDelegate>		mQueryDelegates;

	public RemoteSecondaryQueryState()
	{
		mQueryDelegates				= new ConcurrentHashMap<String,QueryDelegate>();
		setStatus(QueryStateStatus.DIRTY);
	}

	/**
	 * The copy starts with no delegates and a DIRTY status, whatever the source had. Its results
	 * go through the RemoteSecondaryQueryResults copy constructor, which shares the document and
	 * keeps the cursor but drops the cached row.
	 */
	public RemoteSecondaryQueryState(RemoteSecondaryQueryState queryState) 
	{
		mQueryResults		= new RemoteSecondaryQueryResults(queryState.getQueryResults());
		mQueryDelegates		= new ConcurrentHashMap<String,QueryDelegate>();
		setStatus(QueryStateStatus.DIRTY);
	}

	public RemoteSecondaryQueryResults getQueryResults()
	{
		return mQueryResults;
	}

	public void setQueryResults(RemoteSecondaryQueryResults queryResults)
	{
		mQueryResults = queryResults;
	}

	public Collection<QueryDelegate> getQueryDelegates()
	{
		return mQueryDelegates.values();
	}

	/**
	 * A delegate with an id that is already present replaces the earlier one, so adding the same
	 * delegate again leaves one entry.
	 */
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

}
