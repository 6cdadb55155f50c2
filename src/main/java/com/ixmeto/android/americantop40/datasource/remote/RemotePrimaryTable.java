/*
 * A remote primary table that carries the XPath of its rows, a count path, and its RemoteField
 * objects by name. addField records each field twice: the typed object here for value lookups, and
 * its name in the inherited map.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.Field;
import com.ixmeto.android.americantop40.datasource.PrimaryTable;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class RemotePrimaryTable extends PrimaryTable {

	private String mPath;
	private String mCountPath;
	private HashMap<String, RemoteField> mFieldsByName;

	public RemotePrimaryTable(HashMap<String, String> attributesMap) {
		super(attributesMap);

		mFieldsByName = new HashMap<String, RemoteField>();
		mPath = Util.blankIfNull(attributesMap.get("path"));
		mCountPath = Util.blankIfNull(attributesMap.get("countPath"));
	}

	public String getPath() {
		return mPath;
	}

	@Override
	public void addField(Field field) {
		// Requires a RemoteField; a field with the same name replaces the earlier one in both
		// maps.
		RemoteField remoteField = (RemoteField) field;
		mFieldsByName.put(remoteField.getName(), remoteField);
		super.mFieldsByName.put(field.getName(), field.getName());

	}

	public HashMap<String, RemoteField> getFields() {
		return mFieldsByName;
	}

	public String getCountPath() {
		return mCountPath;
	}

}
