package com.ixmeto.android.americantop40.managers;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.util.Template;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource.DataSourceUpdateStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Downloads whole database files of the local data sources into the databases folder.
 * <p/>
 * A file comes from the data source's __meta_data updateUrl, else from its metaUrl in the app
 * definition. When the device has a copy, the request carries If-Modified-Since with the copy's
 * createdAt: 304 leaves it as it is (UNCHAGED, updatedAt set to now), 200 brings the new file.
 * A download is written to "&lt;id&gt;.db.part", renamed to "&lt;id&gt;.db.new" once complete and put
 * in place of "&lt;id&gt;.db" by installRequiredUpdates / installOptionalUpdates.
 * <ul>
 * <li>required download: &lt;id&gt;.db is missing (retried by AppResource until it is there);</li>
 * <li>required update: refuseAfter has passed (done before launch);</li>
 * <li>optional update: updateAfter has passed (fetched in the background after launch,
 * installed at the next launch).</li>
 * </ul>
 * The outcome is left in the data source's update status, which AppResource reads.
 */
public class UpdateMgr extends UpdateQueue {

	private static final String CLASS_TAG = UpdateMgr.class.getSimpleName();
	static final int TIMEOUT = 60000;
	private static final String PART = ".part";
	private static final String NEW = ".new";
	/**
	 * How often the optional-update timer looks for due data sources.
	 */
	private static final long OPTIONAL_UPDATE_PERIOD = 15 * 60 * 1000;

	private static UpdateMgr instance;

	private Timer mOptionalUpdateTimer;

	public static synchronized UpdateMgr getInstance() {
		if (instance == null) {
			instance = new UpdateMgr();
		}
		return instance;
	}

	/**
	 * Where the data source's database file and SQL updates come from, templates expanded ("" when nowhere).
	 */
	static String getUpdateUrl(LocalDataSource ds) {
		String url = ds.getUpdateUrl();
		return Template.expand(TextUtils.isEmpty(url) ? ds.getMetaUrl() : url);
	}

	static boolean isPast(Date date) {
		return date != null && date.before(new Date());
	}

	/**
	 * A new or updated app version drops the files fetched for the previous one.
	 */
	public void updateVersion() {
		for (LocalDataSource ds : AppResource.getLocalDataSources()) {
			new File(ds.getDatabasePath() + PART).delete();
			new File(ds.getDatabasePath() + NEW).delete();
		}
	}

	/**
	 * Puts the files fetched in the background during the last run in place, before the
	 * databases are opened.
	 */
	public void installOptionalUpdates() {
		for (LocalDataSource ds : AppResource.getLocalDataSources()) {
			if (ds.getDatabase() == null) {
				install(ds);
			}
		}
	}

	/**
	 * Puts every complete download in place and opens it.
	 */
	public void installRequiredUpdates() {
		for (LocalDataSource ds : AppResource.getLocalDataSources()) {
			if (install(ds)) {
				ds.openDatabase();
			}
		}
	}

	private boolean install(LocalDataSource ds) {
		File update = new File(ds.getDatabasePath() + NEW);
		if (!update.exists()) {
			return false;
		}
		ds.closeDatabase();
		boolean installed = update.renameTo(new File(ds.getDatabasePath()));
		if (!installed) {
			LogMgr.error(CLASS_TAG, "could not install " + update);
		}
		return installed;
	}

	public synchronized boolean queueRequiredDownloads() {
		mQueue.clear();
		for (LocalDataSource ds : AppResource.getLocalDataSources()) {
			if (!new File(ds.getDatabasePath()).exists() && !TextUtils.isEmpty(getUpdateUrl(ds))) {
				mQueue.add(ds);
			}
		}
		return !mQueue.isEmpty();
	}

	public synchronized boolean queueRequiredUpdates() {
		mQueue.clear();
		for (LocalDataSource ds : AppResource.getLocalDataSources()) {
			if (ds.getDatabase() != null && isPast(ds.getRefuseAfterDate()) && !TextUtils.isEmpty(getUpdateUrl(ds))) {
				mQueue.add(ds);
			}
		}
		return !mQueue.isEmpty();
	}

	private synchronized boolean queueOptionalUpdates() {
		mQueue.clear();
		for (LocalDataSource ds : AppResource.getLocalDataSources()) {
			if (ds.getDatabase() != null && isPast(ds.getUpdateAfterDate()) && !TextUtils.isEmpty(getUpdateUrl(ds))
					&& !new File(ds.getDatabasePath() + NEW).exists()) {
				mQueue.add(ds);
			}
		}
		return !mQueue.isEmpty();
	}

	@Override
	protected void update(LocalDataSource ds) {
		ds.setUpdateStatus(download(ds));
	}

	public synchronized void startOptionalUpdateTimer() {
		if (mOptionalUpdateTimer != null) {
			mOptionalUpdateTimer.cancel();
		}
		mOptionalUpdateTimer = new Timer();
		mOptionalUpdateTimer.schedule(new TimerTask() {
			public void run() {
				if (!isActive() && queueOptionalUpdates()) {
					startNextUpdate();
				}
			}
		}, OPTIONAL_UPDATE_PERIOD, OPTIONAL_UPDATE_PERIOD);
	}

	private DataSourceUpdateStatus download(LocalDataSource ds) {
		String url = getUpdateUrl(ds);
		File part = new File(ds.getDatabasePath() + PART);
		try {
			HttpGet get = new HttpGet(url);
			Date createdAt = ds.getDatabase() == null ? null : ds.getCreatedAtDate();
			if (createdAt != null) {
				get.setHeader("If-Modified-Since", DateUtils.formatDate(createdAt));
			}
			HttpResponse response = HttpManager.execute(get, TIMEOUT, null);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status == HttpStatus.SC_NOT_MODIFIED) {
				ds.updateUpdatedAtDate();
				return DataSourceUpdateStatus.UNCHAGED;
			}
			if (status != HttpStatus.SC_OK || entity == null) {
				LogMgr.error(CLASS_TAG, url + " answered " + response.getStatusLine());
				return DataSourceUpdateStatus.FAILED;
			}

			part.getParentFile().mkdirs();
			InputStream in = entity.getContent();
			OutputStream out;
			try {
				out = new FileOutputStream(part);
			} catch (Exception ex) {
				in.close();
				throw ex;
			}
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) >= 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(new File(ds.getDatabasePath() + NEW))) {
				return DataSourceUpdateStatus.FAILED;
			}
			LogMgr.info(CLASS_TAG, "downloaded " + url + " for " + ds.getDataSourceID());
			return DataSourceUpdateStatus.SUCEEDED;
		} catch (Exception e) {
			part.delete();
			String message = String.valueOf(e.getMessage());
			if (message.contains("ENOSPC") || message.contains("No space left")) {
				AppResource.getInstance().setIsOutOfSpace(true);
				return DataSourceUpdateStatus.OUTOFSPACE;
			}
			LogMgr.error(CLASS_TAG, "download of " + url + " failed", e);
			return DataSourceUpdateStatus.FAILED;
		}
	}
}
