/*
 * Base for a field definition read from an attribute map; the name is taken as-is and may be null,
 * while the "tag" attribute becomes a boolean through Util.getBool.
 */
package com.ixmeto.android.americantop40.datasource;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public abstract class Field {
	protected static final String TAG = "tag";
	protected String mName;
	protected boolean mIsTag;
	
	public Field(HashMap<String, String> attributeMap) {
		mName = attributeMap.get("name");
		mIsTag = Util.getBool(attributeMap.get(TAG));
	}

	//==================== accessor ========================================================================================= accessor ====================
	public String getName() {
		return mName;
	}
	
	public boolean isTag() {
		return mIsTag;
	}
}
