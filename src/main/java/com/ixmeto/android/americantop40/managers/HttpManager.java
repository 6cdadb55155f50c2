package com.ixmeto.android.americantop40.managers;

import android.content.Context;

import com.ixmeto.android.americantop40.util.VideoPojo;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Plain HTTP calls through the Apache client. Redirects are followed by the client; the caller
 * reads (and closes) the entity of the returned response.
 */
public class HttpManager {

	private static final String TAG = HttpManager.class.getSimpleName();
	private static final int REDIRECT_TIMEOUT = 30000;

	public static HttpResponse executeGet(String url, int timeoutMs) throws IOException {
		return execute(new HttpGet(url), timeoutMs, null);
	}

	/**
	 * Runs the request with timeoutMs as both connect and read timeout. context, when given,
	 * receives the final request and host after redirects.
	 */
	static HttpResponse execute(HttpUriRequest request, int timeoutMs, HttpContext context) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		return new DefaultHttpClient(params).execute(request, context);
	}

	/**
	 * Follows the redirects of url and returns the URL they end at with the Content-Type of the
	 * answer (parameters such as charset dropped). On failure the given url comes back with a
	 * null MIME type, so the caller still tries to play it. Blocks: call it off the main thread.
	 */
	public static VideoPojo getRedirect(Context context, String url) {
		HttpGet get = new HttpGet(url);
		try {
			HttpContext httpContext = new BasicHttpContext();
			HttpResponse response = execute(get, REDIRECT_TIMEOUT, httpContext);
			HttpUriRequest last = (HttpUriRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
			HttpHost host = (HttpHost) httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			String finalUrl = last.getURI().isAbsolute() ? last.getURI().toString() : host.toURI() + last.getURI();
			Header type = response.getEntity() == null ? null : response.getEntity().getContentType();
			String mimeType = type == null ? null : type.getValue().split(";")[0].trim();
			return new VideoPojo(finalUrl, mimeType);
		} catch (Exception e) {
			LogMgr.error(TAG, "redirect lookup failed for " + url, e);
			return new VideoPojo(url, null);
		} finally {
			// only the headers are wanted: drop the connection instead of reading the media
			get.abort();
		}
	}
}
