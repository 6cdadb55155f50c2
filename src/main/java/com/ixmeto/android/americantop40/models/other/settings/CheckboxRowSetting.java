/*
 * Reads a checkbox row's configuration: one image for the checked state and one for the unchecked
 * state, plus a result key and a result value for each state. Every getter template-expands its
 * own attribute through Setting.expandKey and passes it through Util.blankIfNull.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

/**
 * Setting class for <code>checkboxRow</code>
 */
public class CheckboxRowSetting extends Setting {

    /**
     * Instantiates a new Checkbox row setting.
     *
     * @param attributesMap the attributes map
     */
    public CheckboxRowSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getCheckedImage() {
        return Util.blankIfNull(expandKey("checkedImage"));
    }

    public String getUncheckedImage() {
        return Util.blankIfNull(expandKey("uncheckedImage"));
    }

    public String getResultKey() {
        return Util.blankIfNull(expandKey("resultKey"));
    }

    /**
     * Each state's value is read from its own attribute, and neither getter falls back to the
     * other's value.
     */
    public String getCheckedResultValue() {
        return Util.blankIfNull(expandKey("checkedResultValue"));
    }

    public String getUncheckedResultValue() {
        return Util.blankIfNull(expandKey("uncheckedResultValue"));
    }

}
