/*
 * Returns a horizontal panel's block id, blank-if-null, and its width, with the expanded width
 * string converted by Util.getWidth.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class HorizontalPanelSetting extends Setting {

    public HorizontalPanelSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getBlock() {
        return Util.blankIfNull(expandKey("block"));
    }

    public int getWidth() {
        return Util.getWidth(expandKey("width"));
    }
}
