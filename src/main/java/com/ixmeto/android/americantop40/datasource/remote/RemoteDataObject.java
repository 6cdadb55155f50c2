/*
 * Reads a row's field values lazily out of a parsed XML document. A value is looked up by XPath
 * the first time its key is requested and then stored in the inherited map for later reads.
 * Relative field paths are anchored under the row's own path, and an optional regex narrows the
 * text to its first capture group.
 */
package com.ixmeto.android.americantop40.datasource.remote;

import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.models.parsers.XmlDocument;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteDataObject extends DataObject {

	private XmlDocument mDocument;
	private Map<String, RemoteField> mFieldsByName;
	/**
	 * XPath selecting this object's row, used as the base for relative field paths.
	 */
	private String mTablePath;


	public RemoteDataObject(XmlDocument document, Map<String, RemoteField> fieldsByName, String tablePath) {
		mDocument = document;
		mFieldsByName = fieldsByName;
		mTablePath = tablePath;
	}

	@Override
	public String getObjectForKey(String key) {
		String object = super.getObjectForKey(key);
		if (object == null) {
			RemoteField remoteField = mFieldsByName.get(key);
			// Unknown keys give an empty string and are not stored, so they are looked up again on
			// the next call.
			if (remoteField == null) {
				object = "";
				return object;
			}
			
			String xpath = remoteField.getPath();
			// Absolute paths and paths starting with a lowercase function call such as concat(...)
			// are used as is, and the rest are anchored to the row. For example, table path
			// (/charts/item)[3] with field path title gives ((/charts/item)[3])/title.
			if (!xpath.startsWith("/") && !xpath.matches("^[-a-z]+\\(.+")) {
				xpath = String.format("(%s)/%s", mTablePath, xpath);
			}

			object = mDocument.getStringForXPath(xpath);
			String patternToUse = remoteField.getPattern();
			if (patternToUse.length()>0) {
				Pattern pattern = Pattern.compile(patternToUse);

				Matcher matcher = pattern.matcher(object);
				boolean matchFound = matcher.find();
				// No match, or a pattern without groups, gives an empty string. For example,
				// pattern id=(\d+) on the text id=42 gives 42.
				if (matchFound && matcher.groupCount()>0) {
					object = matcher.group(1);
				}
				else {
					object = "";
				}
			}
			
			
			// Stored so later calls for this key are answered by super.getObjectForKey without
			// repeating the XPath lookup.
			setObject(key, object);
		}
		object = Util.blankIfNull(object);
		return object;
	}

	@Override
	public HashMap<String, String> getDataObjectMap() {
		
		// we need to populate the data object map with all the known keys
		for (RemoteField field : mFieldsByName.values()) {
			// Each call stores its value, so the inherited map then holds every declared field.
			getObjectForKey(field.getName());
		}
		return super.getDataObjectMap();
	}
	public XmlDocument getDocument() {
		return mDocument;
	}

	public void setDocument(XmlDocument document) {
		this.mDocument = document;
	}

	public Map<String, RemoteField> getRemoteFields() {
		return mFieldsByName;
	}

	public void setRemoteFields(HashMap<String, RemoteField> fieldByName) {
		this.mFieldsByName = fieldByName;
	}

	public String getTablePath() {
		return mTablePath;
	}

	public void setTablePath(String tablePath) {
		mTablePath = tablePath;
	}
}
