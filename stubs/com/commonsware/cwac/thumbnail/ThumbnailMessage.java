/*
 * Stand-in for the CommonsWare CWAC thumbnail library (com.commonsware.cwac.thumbnail), which is not
 * served by Maven Central: the message telling a bus key that the image at a URL is in the cache,
 * carrying the view the image is meant for.
 */
package com.commonsware.cwac.thumbnail;

import android.widget.ImageView;

public class ThumbnailMessage {

	private final String mKey;
	private String mUrl;
	private ImageView mImageView;

	public ThumbnailMessage(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setImageView(ImageView imageView) {
		mImageView = imageView;
	}
}
