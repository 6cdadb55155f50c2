/*
 * Reads a list's configuration: the item, its font, a line limit, and flags for links and HTML.
 * Values are template-expanded through Setting.expandKey before conversion.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

/**
 * Setting for <code>list</code>.
 */
public class ListSetting extends Setting {

    public ListSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getItem() {
        return Util.blankIfNull(expandKey("item"));
    }

    public FontSpec getFontSpec() {
        return new FontSpec(expandKey("font"));
    }

    /**
     * Any parsed value below 1 becomes 1; for example "-3" gives max(-3, 1) = 1.
     */
    public int getMaxLines() {
        final int num = Util.zeroIfNotValid(expandKey("maxLines"));
        return Math.max(num, 1);
    }

    public boolean createLinks() {
        return Util.getBool(expandKey("createLinks"));
    }

    public boolean isHtmlEnabled() {
        return Util.getBool(expandKey("isHtmlEnabled"));
    }
}
