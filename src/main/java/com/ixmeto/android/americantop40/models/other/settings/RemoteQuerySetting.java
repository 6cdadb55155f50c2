/*
 * Exposes a remote query entry's image, selected image, name, value, key and path.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import java.util.HashMap;

public class RemoteQuerySetting extends Setting {

    /**
     * Instantiates a new Remote query setting.
     *
     * @param attributesMap the attributes map
     */
    public RemoteQuerySetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Like every getter here, it returns the template-expanded value directly, with no
     * Util.blankIfNull step.
     */
    public String getImage() {
        return expandKey("image");
    }

    public String getSelectedImage() {
        return expandKey("selectedImage");
    }

    public String getName() {
        return expandKey("name");
    }

    public String getValue() {
        return expandKey("value");
    }

    public String getKey() {
        return expandKey("key");
    }

    public String getPath() {
        return expandKey("path");
    }
}
