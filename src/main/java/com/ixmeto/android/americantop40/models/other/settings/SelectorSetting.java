/*
 * Pairs a template-expanded match value with the block id read from the block attribute; both pass
 * through Util.blankIfNull.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class SelectorSetting extends Setting {

    public SelectorSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getMatchValue() {
        return Util.blankIfNull(expandKey("matchValue"));
    }

    public String getBlockID() {
        return Util.blankIfNull(expandKey("block"));
    }
}
