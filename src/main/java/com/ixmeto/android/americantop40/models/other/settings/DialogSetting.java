/*
 * Holds a dialog's attributes and returns its caption after template expansion, with no
 * blank-if-null step applied.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import java.util.HashMap;

public class DialogSetting extends Setting {

    public DialogSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getCaption() {
        return expandKey("caption");
    }
}
