package com.ixmeto.android.americantop40.util;

/**
 * Told how a URLRequest ended.
 */
public interface URLRequestDelegate {

	/** The response body (any status below 400). */
	void finishWithData(URLRequest request, StringBuilder data);

	/** Not sent: URLRequest saves no body to a file (kept for the implementors). */
	void finishWithFile(String path);

	/** No response, or a status of 400 or above (getHttpResponse() then holds it). */
	void failedWithError(URLRequest request, String error);
}
