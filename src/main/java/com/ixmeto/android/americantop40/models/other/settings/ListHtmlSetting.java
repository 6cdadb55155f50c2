/*
 * Behaves as ListSetting, except that isHtmlEnabled returns true whatever the isHtmlEnabled
 * attribute holds.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import java.util.HashMap;

/**
 * List setting with HTML always enabled.
 */
public class ListHtmlSetting extends ListSetting {

    public ListHtmlSetting(HashMap<String, String> map) {
        super(map);
    }

    @Override
    public boolean isHtmlEnabled() {
        return true;
    }
}
