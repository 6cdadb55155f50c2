/*
 * Exposes an ad's custom width and height, each template-expanded and converted to an int by
 * Util.zeroIfNotValid.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class GoogleAdSetting extends Setting {
    public GoogleAdSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public int getCustomWidth() {
        return Util.zeroIfNotValid(expandKey("customWidth"));
    }

    public int getCustomHeight() {
        return Util.zeroIfNotValid(expandKey("customHeight"));
    }
}
