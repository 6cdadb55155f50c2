package com.ixmeto.android.americantop40.datasource.remote;

import android.util.Log;

import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryFilter;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.Collection;
import java.util.Stack;

/**
 * Serves a secondary table read from the primary table's document. It registers itself as a
 * delegate of the primary query mgr and rebuilds its results when that document changes. Filters,
 * pagination and puks are not supported.
 */
public class RemoteSecondaryQueryMgr extends QueryMgr implements QueryDelegate
{
	private static final String				CLASSTAG = RemoteSecondaryQueryMgr.class.getSimpleName();

	private RemoteSecondaryTable			mSecondaryTable;
	private RemoteDataSource				mDataSource;
	private RemoteSecondaryQueryState 		mQueryState;
	private Stack<RemoteSecondaryQueryState>mQueryStateStack;

	public RemoteSecondaryQueryMgr(RemoteDataSource dataSource, RemoteSecondaryTable secondaryTable)
	{
		mDataSource			= dataSource;
		mSecondaryTable		= secondaryTable;
		mQueryState			= new RemoteSecondaryQueryState();
		mQueryStateStack	= new Stack<RemoteSecondaryQueryState>();
	}

	@Override
	public QueryResults addDelegate(QueryDelegate delegate)
	{
		return addDelegate(delegate, false);
	}

	@Override
	public QueryResults addDelegate(QueryDelegate delegate, boolean getNewData)
	{
		QueryResults	results;

		// if our query delegate list is currently empty we need to
		// force a refresh.  This applies if addDelegate was called
		// before adding a delegate for the first time or if the caller
		// called removeDelegate and then calls addDelegate.  this
		// implies their intent is to re-add the delegate and re-issue
		// the query.
		//
		if (mQueryState.getQueryDelegates().size() == 0)
		{
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}

		if (delegate != null)
		{
			// make sure the delegate is removed and then added so any
			// updates to the logic around delegates is not lost on
			// subsequent calls to addDelegate

			removeDelegate(delegate);
			mQueryState.addDelegate(delegate);
		}

		// When not dirty and no new data is asked for, cached results are returned without
		// contacting the primary mgr; these are null if nothing has loaded yet.
		if (mQueryState.getStatus() == QueryStateStatus.DIRTY || getNewData)
		{
			// we are dirty or new data was requested so ask the primary
			// query mgr for its results.  If it doesn't have any
			// results yet it returns null

			QueryResults queryResults = mDataSource.getQueryMgrWithTableName(mSecondaryTable.getPrimaryTable()).addDelegate(this);

			if (queryResults == null)
			{
				// no results are available yet.  We still need to add
				// our delegate back to our local delegate list.
				
				if (delegate != null)
				{
					// The map is keyed by delegate id, so re-adding the delegate added above still
					// leaves a single entry.
					mQueryState.addDelegate(delegate);
				}
				
				results = null;
			}
			else
			{
				// we got some query results so we need to examine
				// the document to see if it contains the results
				// we are looking for.

				RemoteQueryXmlDocument document = ((RemoteQueryResults) queryResults).getDocuments().get(0);
	
				// Only the first document of the primary results is used.
				RemoteSecondaryQueryResults queryResultsOld = mQueryState.getQueryResults();
	
				if (queryResultsOld != null)
				{
					// we have a document already so compare the new
					// document to the one we already have
	
					RemoteQueryXmlDocument documentOld = queryResultsOld.getDocument();

					// An unchanged document marks the state READY without notifying delegates;
					// only a new document triggers didFinishUpdateWithResults.
					if (document.equals(documentOld))
					{
						// they're the same so do nothing but change
						// our state to ready

						mQueryState.setStatus(QueryStateStatus.READY);
					}
					else
					{
						// they're not the same so do an update
	
						updateQueryResultsWithDocument(document);
					}
				}
				else
				{
					// we don't have a document yet so just update with
					// the data we received
	
					updateQueryResultsWithDocument(document);
				}

				// add the delegate back to our local delegate list

				if (delegate != null)
				{
					mQueryState.addDelegate(delegate);
				}

				results = mQueryState.getQueryResults();
			}
		}
		else
		{
			// we're not dirty so just return our current query results
			results = mQueryState.getQueryResults();
		}

		return results;
	}

	@Override
	public void removeDelegate(QueryDelegate delegate)
	{
		mQueryState.removeDelegate(delegate);
	}

	@Override
	public QueryResults getCurrentQueryResults()
	{
		return mQueryState.getQueryResults();
	}

	@Override
	public void clearQueryFilters()
	{
		// not supported by the secondary query mgr
	}
	
	@Override
	public QueryFilter addQueryFilterWithPath(DataSourcePath queryFilterPath, String filterValue)
	{
		// not supported by the secondary query mgr

		return null;
	}
	
	/**
	 * The path names the table only, with no column.
	 */
	@Override
	public DataSourcePath getDataSourcePath()
	{
		// the path of this secondary table in the datasource
		return new DataSourcePath(mDataSource.getDataSourceID(), mSecondaryTable.getName(), null);
	}

	@Override
	public void pushQueryState()
	{
		// Saves the current state and continues with a copy. The copy has no delegates, so the
		// next addDelegate finds the list empty and forces a fresh query.
		mQueryStateStack.add(mQueryState);
		mQueryState = new RemoteSecondaryQueryState(mQueryState);
	}

	@Override
	public void popQueryState()
	{
		// Popping an empty stack only logs; the current state is kept.
		if (mQueryStateStack.isEmpty())
		{
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASSTAG, "tried to pop empty query stack");
		}
		else
		{
			mQueryState = mQueryStateStack.pop();
		}
	}

	@Override
	public void clearQueryStateStack()
	{
		// Drops saved states but keeps the current one.
		mQueryStateStack.clear();
	}

	@Override
	public void clearQueryFiltersForPath(DataSourcePath queryFilterPath)
	{
		// not supported by the secondary query mgr
	}

	@Override
	public String getPuk()
	{
		// secondary query mgr not supported for use with puks
		return null;
	}

	@Override
	public boolean hasMoreResults()
	{
		return false;	// secondary query mgr does not support pagination
	}

	@Override
	public void fetchMoreResults()
	{
		// secondary query mgr does not support pagination
	}

	@Override
	public void refresh()
	{
		refresh(true);
	}
	
	/**
	 * With immediateNotify false the state is only marked DIRTY, and the rebuild waits for the
	 * next addDelegate.
	 */
	public void refresh(boolean immediateNotify)
	{
		if (immediateNotify)
		{
			// if we have results, rebuild them from our current document
			// and notify our delegates

			RemoteSecondaryQueryResults queryResults = mQueryState.getQueryResults();
			
			if (queryResults != null)
			{
				RemoteQueryXmlDocument document = queryResults.getDocument();
				
				if (document != null)
				{
					// Rebuilding from the same document makes a new results object with the cursor
					// back at 0, then notifies delegates.
					updateQueryResultsWithDocument(document);
				}
			}
			else
			{	// if we don't have any results, register with the primary
				// query mgr to get its results
				addDelegate(null);
			}
		}
		else
		{	// if we don't need to notify immediately, set our state to dirty
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}
	}
	
	@Override
	public void setDirty()
	{
		mQueryState.setStatus(QueryStateStatus.DIRTY);
	}

	public RemoteSecondaryTable getSecondaryTable()
	{
		return mSecondaryTable;
	}

	@Override
	public DataSource getDatasource() 
	{
		return mDataSource;
	}

	// Append callbacks from the primary query mgr are ignored; the secondary
	// query mgr does not support pagination.

	@Override
	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults)
	{
	}

	@Override
	public void queryMgrDidBeginAppend(QueryMgr queryMgr)
	{
	}

	@Override
	public void didFailAppendWithError(QueryMgr queryMgr, String errorMessage)
	{
	}

	/**
	 * The status is set to READY before delegates are notified. A delegate that calls addDelegate
	 * from its callback then gets these results without another request to the primary mgr.
	 */
	private void updateQueryResultsWithDocument(RemoteQueryXmlDocument document)
	{
		// rebuild our results from this document and notify our delegates

		mQueryState.setStatus(QueryStateStatus.READY);
		mQueryState.setQueryResults(new RemoteSecondaryQueryResults(mSecondaryTable, document));

		Collection<QueryDelegate> delegates = mQueryState.getQueryDelegates();

		for (QueryDelegate delegate : delegates)
		{
			delegate.didFinishUpdateWithResults(this, mQueryState.getQueryResults());
		}
	}

	@Override
	public void queryMgrDidBeginUpdate(QueryMgr queryMgr)
	{
		// Delegates are not told here; they hear about the change when the update finishes or
		// fails.
		mQueryState.setStatus(QueryStateStatus.DIRTY);
	}

	@Override
	public void didFinishUpdateWithResults(QueryMgr queryMgr, QueryResults queryResults)
	{
		RemoteQueryResults	remoteQueryResults = (RemoteQueryResults) queryResults;
		// Expects RemoteQueryResults with at least one document and uses the first one.
		RemoteQueryXmlDocument document = remoteQueryResults.getDocuments().get(0);
		updateQueryResultsWithDocument(document);
	}

	@Override
	public void didFailUpdateWithError(QueryMgr queryMgr, Exception errorMessage)
	{
		// Marking the state DIRTY makes the next addDelegate ask the primary mgr again. Existing
		// results are kept.
		mQueryState.setStatus(QueryStateStatus.DIRTY);

		Collection<QueryDelegate> delegates = mQueryState.getQueryDelegates();

		for (QueryDelegate delegate : delegates)
		{
			delegate.didFailUpdateWithError(this, errorMessage);
		}
	}

	@Override
	public String getDelegateId()
	{
		// The data source id is joined directly to the table name, e.g. "ds1" and "songs" give
		// "ds1songs". Mgrs with the same pair share one entry in the primary's delegate map.
		return String.format("%s%s", mDataSource.getDataSourceID(), mSecondaryTable.getName());
	}

}
