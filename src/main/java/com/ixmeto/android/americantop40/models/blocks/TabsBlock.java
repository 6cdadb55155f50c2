package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.settings.TabSetting;
import com.ixmeto.android.americantop40.util.Util;

/**
 * Tabs block. It keeps the tab bar attributes but takes its selection from DictMgr.
 */
public class TabsBlock extends TabBarBlock {
    @Override
    public String getType() {
        return "tabs";
    }

    @Override
    public Class getSettingClass() { return TabSetting.class; }

    @Override
    public int getSelectedButton() {
        // Reads a shared dictionary value, not this block's "selectedButton" attribute.
        int selectedIndex = Util.zeroIfNotValid(DictMgr.getInstance().getDictValueForKey("_tabsSelectedIndex"));
        // The value is the 0-based index that tab_select stores; the button is 1-based and defaults to the first tab.
        return selectedIndex + 1;
    }

    @Override
    public int getButtonSpacing() {
        // In the lite app spacing is forced to 0, so the -1 "Even" result is never returned there.
        return (AppResource.getInstance().getApp().isLiteApp()) ? 0 : super.getButtonSpacing();
    }
}
