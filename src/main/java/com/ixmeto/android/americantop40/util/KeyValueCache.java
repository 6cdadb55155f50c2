package com.ixmeto.android.americantop40.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most capacity entries; putting one more drops the least recently used.
 */
public class KeyValueCache<K, V> {
	private final LinkedHashMap<K, V> mMap;

	public KeyValueCache(final int capacity) {
		mMap = new LinkedHashMap<K, V>(capacity + 1, 1f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized V get(K key) {
		return mMap.get(key);
	}

	/** @return the value key held before, or null */
	public synchronized V put(K key, V value) {
		return mMap.put(key, value);
	}
}
