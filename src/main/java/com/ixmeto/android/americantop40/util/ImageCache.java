package com.ixmeto.android.americantop40.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.views.ESImageView;

/**
 * Glue between views and the web image cache of AppResource. An owner opens a receiver under its
 * own bus key; images it asks for that are not cached yet are fetched in the background and set
 * on their view when they arrive, if the view still shows that URL (its tag).
 */
public class ImageCache {

	public static String getBusKey(Object owner) {
		return owner.getClass().getName() + "@" + System.identityHashCode(owner);
	}

	public static AbstractBus.Receiver<ThumbnailMessage> openCache(String key, final Activity activity) {
		AbstractBus.Receiver<ThumbnailMessage> receiver = new AbstractBus.Receiver<ThumbnailMessage>() {
			public void onReceive(ThumbnailMessage message) {
				ImageView view = message.getImageView();
				if (view == null || activity.isFinishing() || !message.getUrl().equals(view.getTag())) {
					return;
				}
				Bitmap bitmap = AppResource.getInstance().getCache().get(message.getUrl());
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		};
		AppResource.getInstance().getBus().register(key, receiver);
		return receiver;
	}

	/**
	 * Null (nothing opened) is ignored.
	 */
	public static void closeCache(AbstractBus.Receiver<ThumbnailMessage> receiver) {
		if (receiver != null) {
			AppResource.getInstance().getBus().unregister(receiver);
		}
	}

	/**
	 * True when the image came from the cache and is set. Otherwise a web URL is queued for
	 * download (shown through the receiver of key later) and false lets the caller show a
	 * placeholder or load a local path itself.
	 */
	public static boolean setImage(String key, ESImageView view, String url) {
		// the view now shows url, so a download queued for its old one is not set on it
		view.setTag(url);
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return false;
		}
		SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> cache = AppResource.getInstance().getCache();
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return true;
		}
		ThumbnailMessage message = cache.getBus().createMessage(key);
		message.setImageView(view);
		cache.notify(url, message);
		return false;
	}
}
