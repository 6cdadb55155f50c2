/*
 * Reads a vertical panel's block id, passed through Util.blankIfNull, and its height, which
 * Util.getHeight derives from the "blockHeight" attribute string.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class VerticalPanelSetting extends Setting {

    public VerticalPanelSetting(final HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getBlock() {
        return Util.blankIfNull( expandKey( "block" ));
    }

    public int getHeight() {
        return Util.getHeight( expandKey( "blockHeight" ));
    }
}
