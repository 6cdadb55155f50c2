/*
 * Base for a table definition built from an attribute map; name and puk become an empty string
 * when absent, and subclasses fill mFieldsByName through addField.
 */
package com.ixmeto.android.americantop40.datasource;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Map;

public abstract class PrimaryTable {
	protected String mName;
	protected String mPuk; // Primary Unique Key
	protected Map<String, String> mFieldsByName;
	
	public PrimaryTable(HashMap<String, String> attributesMap){
		mName = Util.blankIfNull(attributesMap.get("name"));
		mPuk = Util.blankIfNull(attributesMap.get("puk"));
		mFieldsByName = new HashMap<String,String>(); 
	}

	//==================== accessor ========================================================================================== accessor ====================
	public String getName() {
		return mName;
	}
	
	public String getPuk() {
		return mPuk;
	}
	
	public abstract void addField(Field _field);
	
	/**
	 * Checks only the keys of mFieldsByName, so it stays false until a subclass's addField stores
	 * the field's name there.
	 */
	public boolean hasFieldWithName(String _name) {
		return mFieldsByName.containsKey(_name);
	}
}
