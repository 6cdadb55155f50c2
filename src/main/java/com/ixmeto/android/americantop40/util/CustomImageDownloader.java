package com.ixmeto.android.americantop40.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader's downloader. Besides URLs and URIs it opens plain app image paths (drawable
 * names, stored files, expansion zip entries, assets), resolved by BitmapUtil.
 */
public class CustomImageDownloader extends BaseImageDownloader {

	public CustomImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		String uri = BitmapUtil.getImagePathForImageLoader(context, imageUri);
		if (uri == null) {
			throw new FileNotFoundException(imageUri);
		}
		return getStream(uri, extra);
	}
}
