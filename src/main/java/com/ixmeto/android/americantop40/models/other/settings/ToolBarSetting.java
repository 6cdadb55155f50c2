/*
 * Gives a toolbar item's icon, read from the "image" key, and its caption, read from "caption",
 * both passed through Util.blankIfNull before being returned.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class ToolBarSetting extends Setting {

    public ToolBarSetting(final HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getIcon()
    {
        return Util.blankIfNull( expandKey( "image") );
    }

    public String getCaption()
    {
        return Util.blankIfNull( expandKey( "caption" ));
    }
}
