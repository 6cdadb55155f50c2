/*
 * Exposes a tab bar item's image, selected image and text label exactly as expandKey returns them
 * for "image", "selectedImage" and "textLabel", with no defaults for absent keys.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import java.util.HashMap;

public class TabBarSetting extends Setting {

    public TabBarSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getImage() {
        return expandKey("image");
    }

    public String getSelectedImage() {
        return expandKey("selectedImage");
    }

    public String getTextLabel() {
        return expandKey("textLabel");
    }
}
