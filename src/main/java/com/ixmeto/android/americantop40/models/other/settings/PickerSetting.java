/*
 * Returns a picker's title, blank-if-null, and its field attribute, template-expanded and parsed
 * into a DataSourcePath.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class PickerSetting extends Setting {

    public PickerSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getTitle() {
        return Util.blankIfNull(expandKey("title"));
    }

    public DataSourcePath getField() {
        return new DataSourcePath(expandKey("field"));
    }
}
