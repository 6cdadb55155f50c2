/*
 * Reads a tabbed container's block id, passed through Util.blankIfNull, and its label, which is
 * returned exactly as expandKey gives it.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class TabbedContainerSetting extends Setting {

    public TabbedContainerSetting(final HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getBlockID() {
        return Util.blankIfNull( expandKey( "block" ));
    }

    public String getLabel() {
        return expandKey( "label" );
    }
}
