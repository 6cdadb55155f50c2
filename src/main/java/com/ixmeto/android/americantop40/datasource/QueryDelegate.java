package com.ixmeto.android.americantop40.datasource;

/**
 * Listener for QueryMgr refresh and append events. Update failures carry an Exception, while
 * append failures carry only a message. getDelegateId must differ between instances.
 */
public interface QueryDelegate {
	
	/**
	 * @return a unique ID.  Identifies the instance
	 */
	String getDelegateId();
	
	/**
	 * Triggered when a query refresh is initiated.
	 */
	void queryMgrDidBeginUpdate(QueryMgr _queryMgr);
	
	/**
	 * Triggered when updating a query successfully completes.
	 */
	void didFinishUpdateWithResults(QueryMgr _queryMgr, QueryResults _queryResults);
	
	/**
	 * Triggered when updating a query fails
	 */
	void didFailUpdateWithError(QueryMgr _queryMgr, Exception e);
	
	/**
	 * Triggered when appending a batch of data to the results is initiated.
	 */
	void queryMgrDidBeginAppend(QueryMgr _queryMgr);
	
	/**
	 * Triggered when appending a query successfully completes.
	 */
	void didFinishAppendWithResults(QueryMgr _queryMgr, QueryResults _queryResults);
	
	/**
	 * Triggered when appending a query fails
	 */
	void didFailAppendWithError(QueryMgr _queryMgr, String _errorMessage);	
}
