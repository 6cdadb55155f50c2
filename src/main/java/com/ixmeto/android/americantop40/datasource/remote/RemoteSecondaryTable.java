/*
 * Builds a secondary table's description from an attribute map: the row path, the name of the
 * primary table whose results it reads, and its fields keyed by name.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.Field;
import com.ixmeto.android.americantop40.datasource.PrimaryTable;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Map;

public class RemoteSecondaryTable extends PrimaryTable
{
	private String mPath;
	private String mPrimaryTable;
	/**
	 * Hides the superclass field of the same name, which addField reaches through super.
	 */
	private Map<String, RemoteField> mFieldsByName;
	private String mCountPath;

	public RemoteSecondaryTable(HashMap<String, String> attributeMap)
	{
		super(attributeMap);

		mFieldsByName	= new HashMap<String, RemoteField>();
		mPath			= Util.blankIfNull(attributeMap.get("path"));
		mPrimaryTable	= Util.blankIfNull(attributeMap.get("primary"));
	}

	public String getPath()
	{
		return mPath;
	}

	@Override
	public void addField(Field field)
	{
		// The field must be a RemoteField or the cast throws ClassCastException. Both maps are
		// keyed by name, so a later field with the same name replaces the earlier one.
		mFieldsByName.put(field.getName(), (RemoteField) field);
		super.mFieldsByName.put(field.getName(), field.getName());
	}

	public Map<String, RemoteField> getFieldsByName()
	{
		return mFieldsByName;
	}

	public String getCountPath()
	{
		return mCountPath;
	}

	public String getPrimaryTable()
	{
		return mPrimaryTable;
	}

}
