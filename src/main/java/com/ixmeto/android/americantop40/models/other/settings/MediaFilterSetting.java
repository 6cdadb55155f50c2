/*
 * Exposes a media filter's column name and the variable holding the value to compare against.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class MediaFilterSetting extends Setting {

    public MediaFilterSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Reads the raw column attribute without template expansion, then takes the column part that
     * DataSourcePath parses from it.
     */
    public String getColumnName() {
        return new DataSourcePath(attributesMap.get("column")).getColumn();
    }

    public String getColumnValueVariable() {
        return Util.blankIfNull(expandKey("variable"));
    }
}
