/*
 * Stand-in for the CommonsWare CWAC bus library (com.commonsware.cwac.bus), which is not served
 * by Maven Central: a message bus that hands each message to the receivers registered under the
 * message's key, on the main thread.
 */
package com.commonsware.cwac.bus;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public abstract class AbstractBus<M> {

	public interface Receiver<M> {
		void onReceive(M message);
	}

	private final List<String> mKeys = new ArrayList<String>();
	private final List<Receiver<M>> mReceivers = new ArrayList<Receiver<M>>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** The key a message is addressed to. */
	protected abstract String getKey(M message);

	public synchronized void register(String key, Receiver<M> receiver) {
		mKeys.add(key);
		mReceivers.add(receiver);
	}

	public synchronized void unregister(Receiver<M> receiver) {
		for (int i = mReceivers.size() - 1; i >= 0; i--) {
			if (mReceivers.get(i) == receiver) {
				mReceivers.remove(i);
				mKeys.remove(i);
			}
		}
	}

	/** Delivers the message on the main thread to the receivers registered under its key. */
	public void send(final M message) {
		mMainHandler.post(new Runnable() {
			public void run() {
				String key = getKey(message);
				List<Receiver<M>> targets = new ArrayList<Receiver<M>>();
				synchronized (AbstractBus.this) {
					for (int i = 0; i < mReceivers.size(); i++) {
						if (key != null && key.equals(mKeys.get(i))) {
							targets.add(mReceivers.get(i));
						}
					}
				}
				for (Receiver<M> receiver : targets) {
					receiver.onReceive(message);
				}
			}
		});
	}
}
