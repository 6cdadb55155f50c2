/*
 * Reads a text list row's item text and its left and right image names; only the item goes through
 * Util.blankIfNull, and the image getters return expandKey's result unchanged.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class TextListSetting extends Setting {

    public TextListSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getItem() {
        return Util.blankIfNull( expandKey( "item"));
    }

    public String getLeftImage() {
        return expandKey( "leftImage");
    }

    public String getRightImage() {
        return expandKey( "rightImage");
    }
}
