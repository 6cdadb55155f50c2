/*
 * Adds no accessors of its own; it only hands its attribute map to Setting.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import java.util.HashMap;

public class CardStackSetting extends Setting {
    public CardStackSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }
}
