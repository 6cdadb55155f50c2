/*
 * Wraps a button row's attribute map and returns its image attribute, template-expanded through
 * Setting.expandKey and then passed through Util.blankIfNull.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class ButtonRowSetting extends Setting {

    public ButtonRowSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getImage() {
        return Util.blankIfNull(expandKey("image"));
    }
}
