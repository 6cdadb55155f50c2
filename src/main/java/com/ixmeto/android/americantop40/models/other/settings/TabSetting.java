/*
 * Offers the same three accessors as TabBarSetting but reads them from "icon", "iconSelected" and
 * "caption", so code typed against TabBarSetting accepts either attribute naming.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import java.util.HashMap;

public class TabSetting extends TabBarSetting {

    public TabSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    @Override
    public String getImage() {
        return expandKey("icon");
    }

    @Override
    public String getSelectedImage() {
        return expandKey("iconSelected");
    }

    @Override
    public String getTextLabel() {
        return expandKey("caption");
    }
}
