/*
 * Returns a multi-panel entry's width, converted by Util.getWidth, and its panel id, passed
 * through Util.blankIfNull.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class MultiPanelSetting extends Setting {

	public MultiPanelSetting(HashMap<String, String> attributesMap) {
		super(attributesMap);
	}

	public int getWidth() {
		return Util.getWidth(expandKey("width"));
	}

	public String getPanelId() {
		return Util.blankIfNull(expandKey("panel"));
	}
}
