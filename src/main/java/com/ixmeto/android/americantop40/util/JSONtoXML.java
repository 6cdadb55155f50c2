package com.ixmeto.android.americantop40.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON as XML text, so JSON responses can be read with XPath. Each member becomes an element
 * named by its key; an array repeats the element once per value; null becomes an empty element.
 * For example {"song":[{"title":"A"},{"title":"B"}]} under "json" gives
 * &lt;json&gt;&lt;song&gt;&lt;title&gt;A&lt;/title&gt;&lt;/song&gt;&lt;song&gt;&lt;title&gt;B&lt;/title&gt;&lt;/song&gt;&lt;/json&gt;.
 */
public final class JSONtoXML {
	/** Element of each value of a top-level array. */
	private static final String ITEM_TAG = "item";

	public static String toString(JSONObject object, String rootTag) throws JSONException {
		StringBuilder xml = new StringBuilder();
		append(xml, rootTag, object);
		return xml.toString();
	}

	/**
	 * A top-level array: each value becomes an "item" element under the root, e.g. [1,2] under
	 * "json" gives &lt;json&gt;&lt;item&gt;1&lt;/item&gt;&lt;item&gt;2&lt;/item&gt;&lt;/json&gt;.
	 */
	public static String toStringES(JSONArray array, String rootTag) throws JSONException {
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(rootTag).append('>');
		append(xml, ITEM_TAG, array);
		xml.append("</").append(rootTag).append('>');
		return xml.toString();
	}

	private static void append(StringBuilder xml, String tag, Object value) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				append(xml, tag, array.get(i));
			}
			return;
		}
		xml.append('<').append(tag).append('>');
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				append(xml, key, object.get(key));
			}
		} else if (value != null && value != JSONObject.NULL) {
			xml.append(escape(value.toString()));
		}
		xml.append("</").append(tag).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
