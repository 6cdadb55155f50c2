package com.ixmeto.android.americantop40.util;

/**
 * Where a video URL leads after its redirects, and the MIME type served there.
 */
public class VideoPojo {
	private final String mUrl;
	private final String mMimeType;

	public VideoPojo(String url, String mimeType) {
		mUrl = url;
		mMimeType = mimeType;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getMimeType() {
		return mMimeType;
	}
}
