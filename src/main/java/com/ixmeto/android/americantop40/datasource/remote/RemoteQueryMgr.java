package com.ixmeto.android.americantop40.datasource.remote;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryFilter;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.FileCache;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.URLRequest;
import com.ixmeto.android.americantop40.util.URLRequestDelegate;
import com.ixmeto.android.americantop40.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs one remote data source query at a time on a QueryTask. It keeps a stack of query states for
 * push and pop, and caches response bodies by URL in memory and on file for offline use.
 */
public class RemoteQueryMgr extends QueryMgr {

	final static private String CLASSTAG = RemoteQueryMgr.class.getSimpleName();
	private static final String LEFT_BRACKET = "[[";
	private static final String RIGHT_BRACKET = "]]";

	private RemoteDataSource mDataSource;
	private RemotePrimaryTable mPrimaryTable;
	private RemoteQueryState mQueryState;
	private RemoteQueryState mQueryRequestQueryState;
	private Stack<RemoteQueryState> mQueryStateStack;

	private QueryTask mQueryTask;

	private FileCache mFileCache;
	private HashMap<String, String> mCache;
    public String mDateTime;
    private long mRefreshTime;
    private String mURL;

    // consumer for 2-legged OAuth requests
    private String mConsumerKey;
    private String mConsumerSecret;
    private boolean mUse2LeggedOAuth;
    CommonsHttpOAuthConsumer mConsumer;

    // extra header field added to every request
    Pair<String, String> extraHeaderField;

    /*-------------------- Constructors --------------------*/

    public RemoteQueryMgr(RemoteDataSource dataSource, RemotePrimaryTable primaryTable) {
        // construct
        mDataSource = dataSource;
        mPrimaryTable = primaryTable;

        mQueryState = new RemoteQueryState();

        mCache = new HashMap<String, String>();
        mQueryStateStack = new Stack<RemoteQueryState>();

        mFileCache = new FileCache(AppResource.getInstance().getApplicationContext());

        // default the values
        int storedNumNewResults = storedNumNewResults(mDataSource.getName(), mPrimaryTable.getName());
        setNumNewResults(mDataSource.getName(), mPrimaryTable.getName(), String.valueOf(storedNumNewResults));

        // see if we need the 2-legged consumer object
        mConsumerKey = Util.getDSk(mDataSource.getDataSourceID());
        mConsumerSecret = Util.getDSs(mDataSource.getDataSourceID());
        // Requests are signed only when both key and secret are non-empty.
        mUse2LeggedOAuth = (!TextUtils.isEmpty(mConsumerKey) && !TextUtils.isEmpty(mConsumerSecret));
        if(mUse2LeggedOAuth) {
            mConsumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecret);
        }

        extraHeaderField = mDataSource.getExtraHeaderField();
    }

	/*-------------------- QueryMgr --------------------*/

    @Override
	public QueryResults addDelegate(QueryDelegate delegate) {
		return addDelegate(delegate, false);
	}

    public String getDateTime() {
        return (mDateTime == null) ? "" : mDateTime;
    }

    public long getRefreshTime() {
        return mRefreshTime;
    }

    public String getURL() {
        return mURL;
    }

	@Override
	public QueryResults addDelegate(QueryDelegate delegate, boolean getNewData) {
		// Removing first keeps a delegate from being registered twice.
		removeDelegate(delegate);
		mQueryState.addDelegate(delegate);

		// Returns null whenever a fetch is needed, also when the results are older than the data
		// source's refresh interval. The delegate then gets results through its callbacks.
		if (getNewData || mQueryState.getStatus() != QueryStateStatus.READY
				|| mQueryState.getQueryResults() == null
				|| System.currentTimeMillis() - mQueryState.getQueryResultsTime() > mDataSource.getRefreshInterval()) {
            // if there's no query task running, then start one up...
			if (mQueryTask == null)
				startQueryUpdateThread();
			return null;
		} else {
			return mQueryState.getQueryResults();
		}
	}

	@Override
	public void removeDelegate(QueryDelegate delegate) {
		mQueryState.removeDelegate(delegate);
	}

	@Override
	public QueryResults getCurrentQueryResults() {
		return mQueryState.getQueryResults();
	}

	@Override
	public DataSourcePath getDataSourcePath() {
        // get datasource who's content this query will place into new data source
		return new DataSourcePath(mDataSource.getDataSourceID(),
                mPrimaryTable.getName(), null);
	}

	/**
	 * The pushed state keeps its cancelled status so that popQueryState can restart the
	 * interrupted work. The copy on top treats a cancelled update as DIRTY, since it must be
	 * refetched, and a cancelled append as READY, since the pages already loaded stay valid.
	 */
	@Override
	public void pushQueryState() {
		// check queries and put in the appropriate state
		if (mQueryState.getStatus() == QueryStateStatus.UPDATING) {
			mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
		} else if (mQueryState.getStatus() == QueryStateStatus.APPENDING) {
			mQueryState.setStatus(QueryStateStatus.APPENDING_CANCELLED);
		}

        // push and replace current state
		mQueryStateStack.add(mQueryState);

		RemoteQueryState oldQueryState = mQueryState;
		mQueryState = new RemoteQueryState(mQueryState);

		// set new state depending on old state
		if (oldQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED) {
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		} else if (oldQueryState.getStatus() == QueryStateStatus.APPENDING_CANCELLED) {
			mQueryState.setStatus(QueryStateStatus.READY);
		}

        // invalidate and reset the current query and pending state
		mQueryTask = null;
		mQueryRequestQueryState = null;
	}

	@Override
	public void popQueryState() {
		if (mQueryStateStack.size() == 0) {
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASSTAG, "tried to pop empty query stack");
			return;
		}

		// check queries and put in the appropriate state
		if (mQueryState.getStatus() == QueryStateStatus.UPDATING) {
			mQueryState.setStatus(QueryStateStatus.UPDATE_CANCELLED);
		}

		if (mQueryState.getStatus() == QueryStateStatus.APPENDING) {
			mQueryState.setStatus(QueryStateStatus.APPENDING_CANCELLED);
		}

        // pop and replace the current state
		mQueryState = mQueryStateStack.pop();

        // invalidate and reset the current query and pending state
		mQueryTask = null;
		mQueryRequestQueryState = null;

		// Restart whatever push interrupted on the restored state.
		if (mQueryState.getStatus() == QueryStateStatus.UPDATE_CANCELLED) {
			startQueryUpdateThread();
		}
		if (mQueryState.getStatus() == QueryStateStatus.APPENDING_CANCELLED) {
			startQueryAppendThread();
		}
	}

	@Override
	public void clearQueryStateStack() {
		mQueryStateStack.clear();

		// invalidate and reset the current query and pending state
		mQueryTask = null;
		mQueryRequestQueryState = null;
	}

	@Override
	public void clearQueryFilters() {
		mQueryState.clearQueryFilters();
	}

	@Override
	public void clearQueryFiltersForPath(DataSourcePath path) {
		mQueryState.clearQueryFiltersForPath(path);
	}

	@Override
	public QueryFilter addQueryFilterWithPath(DataSourcePath path, String criteria) {
        QueryFilter newFilter = new QueryFilter(path, criteria);
        mQueryState.addQueryFilter(newFilter);
        return newFilter;
	}

	@Override
	public String getPuk() {
		return mPrimaryTable.getPuk();
	}

	/**
	 * For example, with 40 items loaded and a last document total of 100, there are more. A total
	 * of 0 means unknown, which counts as more. An empty last page means none.
	 */
	@Override
	public boolean hasMoreResults() {
        // datasource is not set to offset results ie. = 1+ to n
		if (mDataSource.getSetOffsetType() == RemoteDataSource.SetOffsetType.None
				|| mQueryState.getQueryResults() == null)
			return false;

		// get the last query results and determine based on setStartIndex and
		// page size
		List<RemoteQueryXmlDocument> docs = mQueryState.getQueryResults().getDocuments();

        RemoteQueryXmlDocument lastDoc = null;
		if (docs.size() > 0)
			lastDoc = docs.get(docs.size() - 1);

        // no more results if no items are returned
        if (lastDoc == null || lastDoc.getCount() == 0)
            return false;

        // no total count given, assume there is more...
        if (lastDoc.getTotalCount() == 0)
            return true;

        // we have more data if our item count < total data count...
        return mQueryState.getQueryResults().getCount() < lastDoc.getTotalCount();

	}

	@Override
	public void fetchMoreResults() {
		// A running task blocks the append, so only one request is in flight.
		if (hasMoreResults() && mQueryTask == null) {
			startQueryAppendThread();
		}
	}

	@Override
	public void refresh() {
		refresh(true);
	}

    @Override
    public void setDirty() {
        // Only READY becomes DIRTY. Running or cancelled states keep their status.
        if (mQueryState.getStatus() == QueryStateStatus.READY) {
            mQueryState.setStatus(QueryStateStatus.DIRTY);
        }
    }

	public void refresh(boolean refreshImmediately) {
		// This branch also covers refreshImmediately == false with no task running. The state is
		// just marked DIRTY, and the next addDelegate starts the fetch because the status is not
		// READY.
		if (mQueryTask == null && refreshImmediately) {
            // query is not running and was asked to refresh immediately
			if (mQueryState.getStatus() == QueryStateStatus.READY) {
				mQueryState.setStatus(QueryStateStatus.DIRTY);
			}
			startQueryUpdateThread();
		} else {
            // query is running, update current state to dirty to be queried again
			mQueryState.setStatus(QueryStateStatus.DIRTY);
		}
	}

	/*-------------------- Public --------------------*/

	public RemoteQueryState getQueryRequestQueryState() {
		return mQueryRequestQueryState;
	}

	public String getDescription() {
		return " query primaryTable="
				+ mPrimaryTable.getName() + " puk=" + mPrimaryTable.getPuk();
	}

	public RemotePrimaryTable getPrimaryTable() {
		return mPrimaryTable;
	}

	@Override
	public DataSource getDatasource() {
		return mDataSource;
	}

	public QueryStateStatus getQueryStateStatus() {
		return mQueryState.getStatus();
	}

	/*-------------------- Internal --------------------*/

	private void startQueryUpdateThread() {
        // request url for querying the datasource
        URLRequest request;
        if (mDataSource.getMethodType() == RemoteDataSource.MethodType.POST) {
            request = getUrlRequestForQueryStateStatusPost(QueryStateStatus.UPDATING);
        } else {
            request = getUrlRequestForQueryStateStatusGet(QueryStateStatus.UPDATING);
        }

		// Only updates announce a start, and they do so before the status changes. Appends do not.
		for (QueryDelegate delegate : mQueryState.getQueryDelegates()) {
			delegate.queryMgrDidBeginUpdate(this);
        }

        // for threaded updates, we track the current state here
		mQueryRequestQueryState = mQueryState;
		mQueryRequestQueryState.setStatus(QueryStateStatus.UPDATING);

		mQueryTask = new QueryTask(this);
        mQueryTask.execute(request);
	}

	private void startQueryAppendThread() {
        // request url for querying the datasource
        URLRequest request;
        if (mDataSource.getMethodType() == RemoteDataSource.MethodType.POST) {
            request = getUrlRequestForQueryStateStatusPost(QueryStateStatus.APPENDING);
        } else {
            request = getUrlRequestForQueryStateStatusGet(QueryStateStatus.APPENDING);
        }

        // for threaded appends, we track the current state here
		mQueryRequestQueryState = mQueryState;
		mQueryRequestQueryState.setStatus(QueryStateStatus.APPENDING);

		mQueryTask = new QueryTask(this);
        mQueryTask.execute(request);
	}

	private void queryUpdatedWithDocument(RemoteQueryXmlDocument document) {
		if (document != null) {
			RemoteQueryResults queryResults = new RemoteQueryResults(mPrimaryTable, document);
            // set the current query state and results
			mQueryState.setQueryResults(queryResults);
			mQueryState.setQueryResultsTime(System.currentTimeMillis());
			mQueryState.setStatus(QueryStateStatus.READY);

            // update our current "new" results and persist
			updateNumNewResults(queryResults);

			for (QueryDelegate delegate : mQueryState.getQueryDelegates())
				delegate.didFinishUpdateWithResults(this, queryResults);
		} else {
			mQueryState.setStatus(QueryStateStatus.DIRTY);
			for (QueryDelegate delegate : mQueryState.getQueryDelegates())
				delegate.didFailUpdateWithError(this, null);
		}
	}

	/**
	 * getQueryResults() must be non-null here. Appends start from hasMoreResults, which requires
	 * results, or from a state that was appending.
	 */
	private void queryAppendedWithDocument(RemoteQueryXmlDocument document) {
		if (document != null) {
			// append the document to the results
			mQueryState.getQueryResults().getDocuments().add(document);
			mQueryState.setQueryResultsTime(System.currentTimeMillis());
			mQueryState.setStatus(QueryStateStatus.READY);

			for (QueryDelegate delegate : mQueryState.getQueryDelegates())
				delegate.didFinishAppendWithResults(this, mQueryState.getQueryResults());
		} else {
			// did not get document update state as ready
			mQueryState.setStatus(QueryStateStatus.READY);
			for (QueryDelegate delegate : mQueryState.getQueryDelegates())
				delegate.didFailAppendWithError(this, null);
		}
	}

	private void queryExecutedWithDocument(RemoteQueryXmlDocument document) {
		// If push or pop replaced the state while the task ran, this result is not applied to the
		// new state.
		if (mQueryState.equals(mQueryRequestQueryState)) {
			// current state is the same as the request (didn't change while
			// pending)
			if (mQueryState.getStatus() == QueryStateStatus.UPDATING) {
				queryUpdatedWithDocument(document);
			}
			if (mQueryState.getStatus() == QueryStateStatus.APPENDING) {
				queryAppendedWithDocument(document);
            }

            // invalidate and reset the current query and pending state
			mQueryTask = null;
			mQueryRequestQueryState = null;
		} else {
            // current state changed while a query was being executed

            // invalidate and reset the current query and pending state
			mQueryTask = null;
			mQueryRequestQueryState = null;

			// check "new" counts
			updateNumNewResults((RemoteQueryResults) getCurrentQueryResults());

            // initiate an update refresh
			if (mQueryState.getStatus() == QueryStateStatus.DIRTY) {
				startQueryUpdateThread();
            }
		}
	}

    /**
     * Builds the request URL from the data source template. A filter whose column appears as
     * [[column]] replaces that token. Any other filter is appended as column=criteria, joined by
     * "?" for the first and "&" after.
     */
    private String getUrlForQueryStateStatus(QueryStateStatus status, boolean encodeParam) {
        // get the base url for the datasource
        StringBuilder urlBuilder = new StringBuilder(mDataSource.getUrl());

        // loop through the mQueryStates filters and search for any tables that have Criteria
        // that have been specified as the Path
        if (mQueryState.getQueryFilters().size() > 0) {
            String joinToken;
            if (urlBuilder.indexOf("?") == -1)
                joinToken = "?";
            else
                joinToken = "&";
            for (QueryFilter queryFilter : mQueryState.getQueryFilters()) {
                String token = LEFT_BRACKET + queryFilter.getPath().getColumn() + RIGHT_BRACKET;

                // Path is a column identifier
                if (urlBuilder.indexOf(token) != -1) {
                    String criteria = queryFilter.getCriteria();
                    if (criteria != null) {
                        if(encodeParam) {
                            // Template substitutions escape only spaces: "hip hop" becomes
                            // "hip%20hop". Appended parameters go through URLEncoder.encode
                            // instead.
                            criteria = criteria.replace(" ", "%20");
                        }
                    } else {
                        LogMgr.warn(CLASSTAG, String.format("Datasource Filter value is empty for criteria: %s", token));
                    }

                    // replace this key with values on the query url
                    urlBuilder = new StringBuilder(urlBuilder.toString().replace(token, Util.blankIfNull(criteria)));
                } else {
                    // Path is NOT a column identifier, introduce it as a param in the Datasource Url
                    String criteria = Util.blankIfNull(queryFilter.getCriteria());
                    String encodeVal = (encodeParam ? URLEncoder.encode(criteria) : criteria);
                    urlBuilder.append(joinToken)
                            .append(queryFilter.getPath().getColumn())
                            .append("=")
                            .append(encodeVal);
                    joinToken = "&";
                }
            }
        }

        // get our url as a string
        String urlString = urlBuilder.toString();

        // determine start index and end index to place in auto replace variables
        int setStartIndex = mDataSource.getSetStartIndex();
        if (mDataSource.getSetOffsetType() != RemoteDataSource.SetOffsetType.None) {
            if (status == QueryStateStatus.APPENDING) {
                // ITEM offset type uses item counts and PAGE requires document counts
                if (mDataSource.getSetOffsetType() == RemoteDataSource.SetOffsetType.Item)
                    setStartIndex += mQueryState.getQueryResults().getCount();
                else
                    setStartIndex += mQueryState.getQueryResults().getDocuments().size();
            }

            // auto replace these variables in the URL (escape?)
            urlString = urlString.replace("[[setIndex]]", Integer.toString(setStartIndex));
        }

        // datasource provided an end index
        if (urlString.contains("[[setEndIndex]]")) {
            urlString = urlString.replace("[[setEndIndex]]",
                    Integer.toString(mDataSource.getSetItemCount()+setStartIndex)); // set range size past the start index
        }

        // grab any other variables added to the datasource that now need to be replaced
        urlString = Template.expand(urlString);

        if (LogMgr.isLoggable(Log.INFO))
            LogMgr.info(CLASSTAG, "requesting " + urlString);

        // parse the return url string
        if (TextUtils.isEmpty(urlString)) {
            urlString = "";
        } else {
            // collapse any // after the scheme into a single / character
            int i = urlString.indexOf("://");
            if (i != -1) {
                String prefix = urlString.substring(0, i + 3);
                String suffix = urlString.substring(i + 3).replace("//", "/");
                urlString = prefix + suffix;
            }
            // save the url to the local variable
            mURL = urlString;
        }

        return urlString;
    }

    private URLRequest getUrlRequestForQueryStateStatusGet(QueryStateStatus status) {
        String urlString = getUrlForQueryStateStatus(status, true);

        // make the HttpGet request
        HttpGet request = new HttpGet(URI.create(urlString));
        if (!mDataSource.getBasicAuth().equals("")) {
            request.addHeader("Authorization", mDataSource.getBasicAuth());
        }

        // manage 2-legged OAuth signing and extra header fields
        setRemoteDataSourceOptions(request);

        return new URLRequest(request);
    }

    private URLRequest getUrlRequestForQueryStateStatusPost(QueryStateStatus status) {
        // Parameters are left unencoded because UrlEncodedFormEntity encodes them. The query
        // string is split at the first "?" and sent as form fields. Because of i > 0, a URL that
        // starts with "?" is not split.
        String urlString = getUrlForQueryStateStatus(status, false);  // no encoding here
        Map<String, String> params = null;
        int i = urlString.indexOf("?");
        if (i > 0) {
            // grab the url string before the ? and map the params after - go into the HttpRequest
            params = Util.getMapWithQueryString(urlString.substring(i + 1));
            urlString = urlString.substring(0, i);
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(CLASSTAG, String.format("Requesting Post [url: %s] [params:%s]", urlString, params.toString()));
            }
        }

        // create the post request
        HttpPost post = new HttpPost(URI.create(urlString));

        // build any params needed by the post
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // add authorization header in params
        if (!mDataSource.getBasicAuth().equals("")) {
            nvps.add(new BasicNameValuePair("Authorization", mDataSource.getBasicAuth()));
        }

        // add the url params to the post
        if (params != null) {
            for (String k : params.keySet()) {
                nvps.add(new BasicNameValuePair(k, Util.blankIfNull(params.get(k))));
            }
        }

        // set any entity information to the post
        if (nvps.size() > 0) {
            try {
                post.setEntity(new UrlEncodedFormEntity(nvps));
            } catch (UnsupportedEncodingException e) {
                LogMgr.warn(CLASSTAG, e);
            }
        }

        // manage 2-legged OAuth signing and extra header fields
        setRemoteDataSourceOptions(post);

        return new URLRequest(post);
    }

	/*-------------------- New Query Results --------------------*/

    @Override
    public void clearNumNewResults(String dsName, String primaryTableName) {

        // call base class
        super.clearNumNewResults(dsName, primaryTableName);

        // store off the num new results to persist
        setStoredNumNewResults(dsName, primaryTableName, 0);
    }

    /**
     * Counts leading rows whose puk differs from the id stored on the last run. For example,
     * stored id "c" with rows a, b, c, d gives 2 new and stores "a". If "c" is absent, all 4
     * count. With no stored id, every row counts.
     */
    private void updateNumNewResults(RemoteQueryResults newResults) {

        // validate the results
        if (newResults == null || newResults.getCount() == 0) {
            // results returned null or 0 values
            return;
        }

        final int storedNumNewResults = storedNumNewResults(mDataSource.getName(), mPrimaryTable
                .getName());

        // create the key used to store the latest id retrieved
        String idPersistenceKey = String.format("_LatestIdRetrievedFor_%s/%s",
                mDataSource.getName(), mPrimaryTable.getName());

        // puk is the field we use as an indicator of "newness"
        String keyForId = getPuk();
        if (TextUtils.isEmpty(keyForId))
            return;

        // retrieve the old ID for compare - may not exist
        String oldId = DictMgr.getInstance().getDictValueForKey(idPersistenceKey);
        // An empty stored id is treated as absent.
        oldId = (TextUtils.isEmpty(oldId) ? null : oldId);

        // determine the latest id
        String currFirstId = null;

        // walk the list of new items to see how many old versus new
        int currNumNewResults = 0;
        boolean foundOldID = false;
        int count = newResults.getCount();
        for (int i = 0; i < count; i++) {
            DataObject record = newResults.getRowAtIndex(i);
            String id = record.getObjectForKey(keyForId);

            // assign the new latest id
            if (currFirstId == null)
                currFirstId = id;

            // old id - stop counting
            if (!foundOldID && oldId != null && id.equals(oldId))
                foundOldID = true;

            // if we have not found an id yet count the new results
            if (!foundOldID)
                currNumNewResults++;
        }


        // if currFirst id != oldId, update the old (new results)
        if (currFirstId != null && !currFirstId.equals(oldId)) {
            DictMgr.getInstance().setDictValue(idPersistenceKey, String.valueOf(currFirstId));
            DictMgr.getInstance().savePreferenceForKey(idPersistenceKey);
        }

        // if we get this far and the numResults is 0 then there could have been
        // a substantial dataset change (some were possibly deleted...) so we
        // use the stored num...
        if (currNumNewResults == 0 && storedNumNewResults > 0) {
            currNumNewResults = storedNumNewResults;
        } else {
            setStoredNumNewResults(mDataSource.getName(), mPrimaryTable.getName(), currNumNewResults);
        }

        setNumNewResults(mDataSource.getName(), mPrimaryTable.getName(), String.valueOf(currNumNewResults));
    }


    /**
     * Runs after the URL, headers and entity are set, so signing sees the final request. Signing
     * failures are logged and the request is sent unsigned. setHeader replaces any header of the
     * same name, including one that signing added.
     */
    private void setRemoteDataSourceOptions(HttpRequest request) {
        if(mUse2LeggedOAuth) {
            if (mConsumer == null) {
                LogMgr.error(CLASSTAG, "OAUTH CONSUMER MISSING FOR REMOTE DATASOURCE "+mDataSource.getName());
            } else {
                try {
                    mConsumer.sign(request);
                } catch (Exception e) {
                    LogMgr.error(CLASSTAG, e);
                }
            }
        }
        if(extraHeaderField != null) {
            request.setHeader(extraHeaderField.first, extraHeaderField.second);
        }
    }

    /*-------------------- Stuffs --------------------*/

	final class QueryTask extends AsyncTask<URLRequest, Void, Void> implements
			URLRequestDelegate {

        private RemoteQueryXmlDocument document;
        // set by a callback that has a result for queryExecutedWithDocument
        private boolean hasResult;
		private RemoteQueryMgr queryMgr;
		// the state this task was started for; the main thread may clear mQueryRequestQueryState
		private final RemoteQueryState requestState;

		public QueryTask(RemoteQueryMgr queryMgr) {
			this.queryMgr = queryMgr;
			requestState = queryMgr.mQueryRequestQueryState;
		}

		@Override
		protected Void doInBackground(URLRequest... args) {
            URLRequest request = args[0];
			request.start(this);
			return null;
		}

		/**
		 * The callbacks run on the worker thread and only leave their result; it is applied here,
		 * on the main thread, while this task is still current. The second call then takes the
		 * changed-state branch, as does the only call of a task that push or pop cut off. A task
		 * that a newer one replaced leaves the newer task's state alone.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (hasResult && queryMgr.mQueryTask == this) {
				queryMgr.queryExecutedWithDocument(document);
			}
			if (queryMgr.mQueryTask == null || queryMgr.mQueryTask == this) {
				queryMgr.queryExecutedWithDocument(document);
			}
			// Drops the reference so each task reports to its manager once from here.
			queryMgr = null;
		}

        /**
         * A 401 raises the app event on both the success and failure paths.
         */
        private void checkUnauthorized(URLRequest request) {
            HttpResponse response = request.getHttpResponse();
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                if (statusLine != null) {
                    int status = statusLine.getStatusCode();
                    if (status == 401) {
                        AppResource.getInstance().handleAppEventUsingHandler("remoteQueryAuthFailure");
                    }
                }
            }
        }

		/**
		 * Offline fallback, tried by URL: the in-memory cache first, then the file cache. If
		 * neither has content, no result is left, and onPostExecute reports the failure.
		 */
		@Override
		public void failedWithError(URLRequest request, String error) {
            checkUnauthorized(request);
            String key = request.getUrl();
            if (mCache.containsKey(key)) {
                if (LogMgr.isLoggable(Log.DEBUG))
                    LogMgr.info(CLASSTAG, String.format("Offline Memory Cache exists for: %s", key));
                document = new RemoteQueryXmlDocument(mCache.get(key), mPrimaryTable, mDataSource.isJson());
                hasResult = true;
            } else {
                if (LogMgr.isLoggable(Log.DEBUG))
                    LogMgr.info(CLASSTAG, String.format("Offline System Cache lookup for: %s", key));
                File cacheFile = mFileCache.getFile(key);
                if (cacheFile.exists() == true) {
                    StringBuilder builder = new StringBuilder();
                    try {
                        BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
                        // readLine strips line breaks, so a multi-line cached body is joined
                        // without newlines.
                        while (reader.ready()) {
                            builder.append(reader.readLine());
                        }
                    } catch (Exception ex) {
                        LogMgr.error(CLASSTAG, String.format("Reading Offline Cache Exception for url: %s", key), ex);
                    }
                    // An unreadable or empty file produces no result at all.
                    if (builder.length() > 0) {
                        document = new RemoteQueryXmlDocument(builder.toString(),
                                mPrimaryTable, mDataSource.isJson());
                        hasResult = true;
                    }
                } else {
                    if (LogMgr.isLoggable(Log.DEBUG))
                        LogMgr.debug(CLASSTAG, String.format("Offline Cache lookup does not exist for: %s", key));
                }
            }
		}

		@Override
		public void finishWithData(URLRequest request, StringBuilder tokens) {
            checkUnauthorized(request);
            // only handle data for the task that is still current
            if (mQueryTask != null && mQueryTask.equals(this)) {
                if (requestState.getStatus() == QueryStateStatus.UPDATING
                        || requestState.getStatus() == QueryStateStatus.APPENDING) {
                    document = new RemoteQueryXmlDocument(tokens.toString(), mPrimaryTable, mDataSource.isJson());
                }
                String key = request.getUrl();
                if (AppResource.getInstance().getApp().usesCache()) {
                    // A response below 300 updates both caches only when the body differs from the
                    // memory copy, then stamps the refresh time.
                    if (request.getHttpResponse().getStatusLine().getStatusCode() < 300) {
                        if (mCache.containsKey(key)) {
                            if (!tokens.toString().equals(mCache.get(key))) {
                                mCache.put(key, tokens.toString());
                                mFileCache.saveFile(tokens.toString(), key);
                            }
                        } else {
                            mCache.put(key, tokens.toString());
                            mFileCache.saveFile(tokens.toString(), key);
                        }
                        Calendar c = Calendar.getInstance();
                        Date d = c.getTime();
                        int hour = d.getHours();
                        int min = d.getMinutes();
                        if (hour > 12) {
                            hour = Math.abs(hour - 12);
                        }
                        String minute;
                        if (min < 10) {
                            minute = "0" + min;
                        } else {
                            minute = "" + min;
                        }
                        // A 12-hour clock: 14:05 gives "last updated at 2:05".
                        mDateTime = String.format("last updated at %s:%s", hour, minute);
                        mRefreshTime = System.currentTimeMillis();
                        hasResult = true;
                        if (LogMgr.isLoggable(Log.DEBUG))
                            LogMgr.debug(CLASSTAG, String.format("Offline cache saved for url: %s", key));
                    } else if ((request.getHttpResponse().getStatusLine()).getStatusCode() > 300
                            && mCache.containsKey(key)) {
                        document = new RemoteQueryXmlDocument(mCache.get(key),
                                mPrimaryTable, mDataSource.isJson());
                        hasResult = true;
                    } else {
                        hasResult = true;
                    }
                } else {
                    hasResult = true;
                }
			}
		}

		@Override
		public void finishWithFile(String filename) {
		}
	}

}
