/*
 * Setting subtype for a timeline that adds nothing beyond its inherited members.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import java.util.HashMap;

public class TimelineSetting extends Setting {

    public TimelineSetting(final HashMap<String, String> attributesMap) {
        super(attributesMap);
    }
}
