/*
 * Stand-in for the CommonsWare CWAC cache library (com.commonsware.cwac.cache), which is not served
 * by Maven Central: fetches image URLs into files under the cache folder and posts a message on the
 * bus when an image is ready.
 */
package com.commonsware.cwac.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;

public class SimpleWebImageCache<B extends ThumbnailBus, M extends ThumbnailMessage> extends CacheBase {

	private static final String TAG = "SimpleWebImageCache";
	private static final int TIMEOUT_MS = 30000;

	private final B mBus;
	private final ExecutorService mExecutor;
	/** Messages waiting for a download in progress, by URL. */
	private final HashMap<String, List<M>> mPending = new HashMap<String, List<M>>();

	public SimpleWebImageCache(File cacheRoot, CacheBase.DiskCachePolicy policy, int threads, B bus) {
		super(new File(cacheRoot, "webimages"), policy);
		mBus = bus;
		mExecutor = Executors.newFixedThreadPool(threads);
	}

	public B getBus() {
		return mBus;
	}

	/** The cached file for url, or null when it is not cached. */
	private File getFile(String url) {
		File f = fileForKey(url);
		if (!f.exists() || ejectIfDue(f)) {
			return null;
		}
		return f;
	}

	/** The cached image for url, or null when it is not cached; never fetches. */
	public Bitmap get(String url) {
		File f = getFile(url);
		return f == null ? null : BitmapFactory.decodeFile(f.getAbsolutePath());
	}

	/** Sends message on the bus once the image at url is in the cache, fetching it if needed. */
	public void notify(final String url, M message) {
		message.setUrl(url);
		if (getFile(url) != null) {
			mBus.send(message);
			return;
		}
		synchronized (mPending) {
			List<M> waiting = mPending.get(url);
			if (waiting != null) {
				waiting.add(message);
				return;
			}
			waiting = new ArrayList<M>();
			waiting.add(message);
			mPending.put(url, waiting);
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				boolean fetched = fetch(url);
				List<M> waiting;
				synchronized (mPending) {
					waiting = mPending.remove(url);
				}
				if (fetched) {
					for (M m : waiting) {
						mBus.send(m);
					}
				}
			}
		});
	}

	private boolean fetch(String url) {
		File target = fileForKey(url);
		File temp = new File(target.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Fetch of " + url + " answered " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(target);
		} catch (Exception e) {
			Log.w(TAG, "Fetch of " + url + " failed", e);
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
