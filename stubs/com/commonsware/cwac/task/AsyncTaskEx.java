/*
 * Stand-in for the CommonsWare CWAC task library (com.commonsware.cwac.task), which is not served by
 * Maven Central: runs doInBackground on a background thread and onPostExecute on the main thread.
 */
package com.commonsware.cwac.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTaskEx<Params, Progress, Result> {

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		sExecutor.execute(new Runnable() {
			public void run() {
				final Result result = doInBackground(params);
				sMainHandler.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
