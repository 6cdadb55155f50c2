package com.ixmeto.android.americantop40.managers;

import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource.DataSourceUpdateStatus;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;

/**
 * Brings open local databases up to date with SQL from the update server, at launch.
 * <p/>
 * A data source is due once its checkAfter period (checkAfter hours, counted from the later of
 * createdAt and updatedAt) has run out. Its update URL (see UpdateMgr) is asked with the query
 * parameter sqlSince=&lt;updatedAt, else createdAt, as an HTTP date&gt;; a 200 answer holds SQL
 * statements, one per line, run in order on the database. An empty answer, 204 or 304 means no
 * change. Afterwards updatedAt is set to now. The outcome is left in the data source's SQL
 * update status, which AppResource reads.
 */
public class SqlUpdateMgr extends UpdateQueue {

	private static final String CLASS_TAG = SqlUpdateMgr.class.getSimpleName();

	private static SqlUpdateMgr instance;

	public static synchronized SqlUpdateMgr getInstance() {
		if (instance == null) {
			instance = new SqlUpdateMgr();
		}
		return instance;
	}

	private static Date getLastUpdate(LocalDataSource ds) {
		Date createdAt = ds.getCreatedAtDate();
		Date updatedAt = ds.getUpdatedAtDate();
		return updatedAt != null && (createdAt == null || updatedAt.after(createdAt)) ? updatedAt : createdAt;
	}

	private static boolean isDue(LocalDataSource ds) {
		Date createdAt = ds.getCreatedAtDate();
		Date checkAfter = ds.getCheckAfterDate();
		return checkAfter != null && UpdateMgr.isPast(
				new Date(getLastUpdate(ds).getTime() + checkAfter.getTime() - createdAt.getTime()));
	}

	public synchronized boolean queueUpdates() {
		mQueue.clear();
		for (LocalDataSource ds : AppResource.getLocalDataSources()) {
			if (ds.getDatabase() != null && !TextUtils.isEmpty(UpdateMgr.getUpdateUrl(ds)) && isDue(ds)) {
				mQueue.add(ds);
			}
		}
		return !mQueue.isEmpty();
	}

	@Override
	protected void update(LocalDataSource ds) {
		ds.setSqlUpdateStatus(runSql(ds));
	}

	private DataSourceUpdateStatus runSql(LocalDataSource ds) {
		String url = UpdateMgr.getUpdateUrl(ds);
		boolean inTransaction = false;
		try {
			url += (url.contains("?") ? "&" : "?") + "sqlSince="
					+ URLEncoder.encode(DateUtils.formatDate(getLastUpdate(ds)), "UTF-8");
			HttpResponse response = HttpManager.executeGet(url, UpdateMgr.TIMEOUT);
			int status = response.getStatusLine().getStatusCode();
			String sql = "";
			if (status == HttpStatus.SC_OK && response.getEntity() != null) {
				sql = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			} else if (status != HttpStatus.SC_NO_CONTENT && status != HttpStatus.SC_NOT_MODIFIED) {
				LogMgr.error(CLASS_TAG, url + " answered " + response.getStatusLine());
				return DataSourceUpdateStatus.FAILED;
			}
			if (sql.length() > 0) {
				ds.getDatabase().executeSQLite("BEGIN");
				inTransaction = true;
			}
			for (String statement : sql.split("\n")) {
				if (statement.trim().length() > 0) {
					ds.getDatabase().executeSQLite(statement);
				}
			}
			if (inTransaction) {
				ds.getDatabase().executeSQLite("COMMIT");
				inTransaction = false;
			}
			ds.updateUpdatedAtDate();
			return sql.length() == 0 ? DataSourceUpdateStatus.UNCHAGED : DataSourceUpdateStatus.SUCEEDED;
		} catch (SQLiteFullException e) {
			rollback(ds, inTransaction);
			LogMgr.error(CLASS_TAG, "SQL update of " + ds.getDataSourceID() + " is out of space", e);
			return DataSourceUpdateStatus.OUTOFSPACE;
		} catch (Exception e) {
			rollback(ds, inTransaction);
			LogMgr.error(CLASS_TAG, "SQL update from " + url + " failed", e);
			return DataSourceUpdateStatus.FAILED;
		}
	}

	private static void rollback(LocalDataSource ds, boolean inTransaction) {
		if (inTransaction) {
			try {
				ds.getDatabase().executeSQLite("ROLLBACK");
			} catch (Exception e) {
				LogMgr.error(CLASS_TAG, "Rollback of " + ds.getDataSourceID() + " failed", e);
			}
		}
	}
}
