package com.ixmeto.android.americantop40.util;

import com.ixmeto.android.americantop40.managers.LogMgr;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * One HTTP request (GET, or POST of a form) run with the Apache client, synchronously or on a
 * thread of its own. The delegate is told of the body or of the error.
 */
public class URLRequest {
	private static final String CLASS_TAG = URLRequest.class.getSimpleName();
	private static final int TIMEOUT_MS = 30 * 1000;

	private final String mUrl;
	private List<NameValuePair> mForm;
	private HttpUriRequest mRequest;
	private HttpResponse mHttpResponse;

	/** GET of the URL. */
	public URLRequest(String url) {
		mUrl = url;
	}

	/**
	 * POST of the form (UTF-8, url-encoded) to the URL. No caller saves to a file (saveToFile is
	 * false), so the body always goes to finishWithData.
	 */
	public URLRequest(String url, List<NameValuePair> form, boolean saveToFile) {
		mUrl = url;
		mForm = form;
	}

	/** A request built by the caller (headers, signing, entity). */
	public URLRequest(HttpUriRequest request) {
		mRequest = request;
		mUrl = request.getURI().toString();
	}

	public String getUrl() {
		return mUrl;
	}

	/** The response of the last run; null before it or when none came. */
	public HttpResponse getHttpResponse() {
		return mHttpResponse;
	}

	public void startInBackground(final URLRequestDelegate delegate) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				start(delegate);
			}
		}, CLASS_TAG).start();
	}

	/**
	 * Runs the request on the calling thread; delegate may be null.
	 */
	public void start(URLRequestDelegate delegate) {
		StringBuilder data = null;
		String error = null;
		mHttpResponse = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		try {
			if (mRequest == null) {
				mRequest = buildRequest();
			}
			mHttpResponse = client.execute(mRequest);
			HttpEntity entity = mHttpResponse.getEntity();
			if (mHttpResponse.getStatusLine().getStatusCode() >= 400) {
				error = mHttpResponse.getStatusLine().toString();
			} else {
				data = new StringBuilder(entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8));
			}
		} catch (Exception e) {
			error = e.toString();
		} finally {
			client.getConnectionManager().shutdown();
		}

		if (error != null) {
			LogMgr.warn(CLASS_TAG, String.format("Request failed [url: %s] [error: %s]", mUrl, error));
		}
		if (delegate == null) {
			return;
		}
		if (error != null) {
			delegate.failedWithError(this, error);
		} else {
			delegate.finishWithData(this, data);
		}
	}

	private HttpUriRequest buildRequest() throws Exception {
		if (mForm == null) {
			return new HttpGet(mUrl);
		}
		HttpPost post = new HttpPost(mUrl);
		post.setEntity(new UrlEncodedFormEntity(mForm, HTTP.UTF_8));
		return post;
	}
}
