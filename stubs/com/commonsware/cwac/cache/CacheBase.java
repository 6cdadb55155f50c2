/*
 * Stand-in for the CommonsWare CWAC cache library (com.commonsware.cwac.cache), which is not served
 * by Maven Central: a disk cache of one file per key in a cache folder, whose files stay until the
 * DiskCachePolicy ejects them.
 */
package com.commonsware.cwac.cache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class CacheBase {

	public interface DiskCachePolicy {
		boolean eject(File cachedFile);
	}

	private final File mCacheDir;
	private final DiskCachePolicy mPolicy;

	protected CacheBase(File cacheDir, DiskCachePolicy policy) {
		mCacheDir = cacheDir;
		mPolicy = policy;
		mCacheDir.mkdirs();
		new Thread(new Runnable() {
			public void run() {
				File[] files = mCacheDir.listFiles();
				if (files != null) {
					for (File f : files) {
						ejectIfDue(f);
					}
				}
			}
		}).start();
	}

	/** The file that holds (or will hold) the entry for key. */
	protected File fileForKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(mCacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Deletes the file when the policy ejects it; true when it was deleted. */
	protected boolean ejectIfDue(File f) {
		return mPolicy != null && mPolicy.eject(f) && f.delete();
	}
}
