/*
 * Fetches the data behind a Favorite and writes the current row of the response back onto it.
 * refreshFavorite resolves the favorite's data source path to a QueryMgr and keeps its remote data
 * source and primary table in fields. It then starts a GET or POST request with this object as the
 * delegate. finishWithData parses the response with that table, takes the current row of the
 * parsed results, copies the row's map and primary unique key value into the favorite, and saves
 * it. The callback reads whatever the most recent refreshFavorite call stored in the fields.
 */
package com.ixmeto.android.americantop40.datasource;

import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.remote.RemoteDataSource;
import com.ixmeto.android.americantop40.datasource.remote.RemotePrimaryTable;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryMgr;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryResults;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryXmlDocument;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.Favorite;
import com.ixmeto.android.americantop40.util.URLRequest;
import com.ixmeto.android.americantop40.util.URLRequestDelegate;
import com.ixmeto.android.americantop40.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

//This class asynchronously gets a set of data based on a Favorite and then stores the information from the query for later retrieval

public class FavoriteQueryMgr implements URLRequestDelegate {
	
	private static String CLASSTAG = FavoriteQueryMgr.class.getSimpleName();
	
	private String mURL;
	private RemoteDataSource mDataSource;
	private RemotePrimaryTable mPrimaryTable;
	private Favorite mFave;
	private RemoteQueryXmlDocument document;
	
	public void refreshFavorite(Favorite theFave) {
		//grab the DataSource so we can get at the getters and setters
		mFave=theFave;
		QueryMgr relevantQueryMgr = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath(theFave.getDataSourcePath()));
		// Managers that are not a RemoteQueryMgr start no request, so the favorite is left
		// unchanged.
		if (relevantQueryMgr instanceof RemoteQueryMgr) {
			mDataSource = ((RemoteDataSource)relevantQueryMgr.getDatasource());
			mPrimaryTable = ((RemoteQueryMgr)relevantQueryMgr).getPrimaryTable();
			// The data source's method type decides whether the query string travels in the URL or
			// in a form body.
			URLRequest urlRequest = mDataSource.getMethodType() == RemoteDataSource.MethodType.POST ? buildPostRequest(theFave.getDataSourceURL()) : buildGetRequest(theFave.getDataSourceURL());
			urlRequest.start(this);
		}
	}
		
	// On COMPLETION of the url request
	@Override
	public void finishWithData(URLRequest request, StringBuilder data) {
		document = new RemoteQueryXmlDocument(data.toString(), mPrimaryTable, mDataSource.isJson());
	    if (document != null) {
	    	RemoteQueryResults results = new RemoteQueryResults(mPrimaryTable, document);
	    	DataObject dataObject = results.getCurrentRow();
			if (dataObject != null) {
				// The key column name comes from the primary table's puk, so the favorite's puk is
				// that column's value in the row, which may be null.
				String puk = dataObject.getObjectForKey(mPrimaryTable.getPuk());
				mFave.setDataObjectDict(dataObject.getDataObjectMap());
				mFave.setPuk(puk);
				mFave.save();
			}
	    }
	}
	
	private URLRequest buildGetRequest(String _url) {
		HttpGet httpGet = new HttpGet(URI.create(_url));
		return new URLRequest(httpGet);
	}
	
	// Moves the query string of the URL into the form body of a POST request
	private URLRequest buildPostRequest(String theUrl) {
		String url = theUrl;
		Map<String, String> params = null;
		int qIndex = url.indexOf("?");
		if (qIndex > 0) {
			params = Util.getMapWithQueryString(url.substring(qIndex + 1));
			url = url.substring(0, qIndex);
			
			if (LogMgr.isLoggable(Log.INFO))
				LogMgr.info(CLASSTAG, String.format("Requesting Post [url: %s] [params:%s]", url, params.toString()));
		}
		HttpPost httpPost = new HttpPost(URI.create(url));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (params != null) {
			for (String key : params.keySet()) {
				// Null parameter values are sent as empty strings.
				nvps.add(new BasicNameValuePair(key, Util.blankIfNull(params.get(key))));
			}
		}
		
		if (nvps.size() > 0) {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps));
			} catch (UnsupportedEncodingException e) {
				LogMgr.warn(CLASSTAG, e);
			}
		}
		return new URLRequest(httpPost);
	}
	

	@Override
	public void finishWithFile(String path) {
	}

	/**
	 * Failures are ignored, so the favorite keeps its previous data.
	 */
	@Override
	public void failedWithError(URLRequest request, String errorMessage) {
		
	}
	
	
}
