/*
 * Holds one record as string key/value pairs, read singly through getObjectForKey or whole through
 * getDataObjectMap.
 */
package com.ixmeto.android.americantop40.datasource;

import android.text.TextUtils;

import java.util.HashMap;

public class DataObject {
	protected HashMap<String, String> mProperties = new HashMap<String, String>();
	
	public String getObjectForKey(String key) {
		return mProperties.get(key);
	}
	
	// An empty value removes the key
	public void setObject(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			mProperties.remove(key);
		} else {
			mProperties.put(key, value);
		}
	}
	
	/**
	 * Returns the live map itself, so writes through it skip setObject's empty-value rule.
	 */
	public HashMap<String, String> getDataObjectMap() {
		return mProperties;
	}
	
}
