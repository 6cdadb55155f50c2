/*
 * A field of a remote table that adds an XPath location and an optional regex pattern to the base
 * field; both are read from attributes and are blank when absent.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.Field;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class RemoteField extends Field {

	private String mPath;
	private String mPattern;

	public RemoteField(HashMap<String, String> attributesMap) {
		super(attributesMap);
		mPath = Util.blankIfNull(attributesMap.get("path"));	
		mPattern = Util.blankIfNull(attributesMap.get("pattern"));	
	}
	
	public String getPath() {
		return mPath;
	}
	
	public String getPattern() {
		return mPattern;
	}
	

}
