package com.ixmeto.android.americantop40.managers;

import com.ixmeto.android.americantop40.datasource.local.LocalDataSource;

import java.util.LinkedList;

/**
 * The queue UpdateMgr and SqlUpdateMgr fill with the local data sources due for their kind of
 * update and then work off one data source at a time, each on its own thread.
 */
abstract class UpdateQueue {

	protected final LinkedList<LocalDataSource> mQueue = new LinkedList<LocalDataSource>();
	private volatile boolean mIsActive;

	/**
	 * Updates one data source and leaves the outcome in its update status.
	 */
	protected abstract void update(LocalDataSource ds);

	/**
	 * Starts the next queued update on its own thread; each one starts the next when done.
	 * isActive is false once the queue is empty.
	 */
	public synchronized void startNextUpdate() {
		final LocalDataSource ds = mQueue.poll();
		mIsActive = ds != null;
		if (ds != null) {
			new Thread(new Runnable() {
				public void run() {
					update(ds);
					startNextUpdate();
				}
			}).start();
		}
	}

	public boolean isActive() {
		return mIsActive;
	}
}
