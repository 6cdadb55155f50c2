/*
 * Exposes a "selector" block with setting class SelectorSetting and two string attributes, a match
 * expression and a default block name. Each is expanded by expandKey and passed through
 * Util.blankIfNull.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.SelectorSetting;
import com.ixmeto.android.americantop40.util.Util;

public class SelectorBlock extends Block {
    @Override
    public String getType() {
        return "selector";
    }

    @Override
    public Class<SelectorSetting> getSettingClass() {
        return SelectorSetting.class;
    }

    public String getMatchExpression() {
        return Util.blankIfNull(expandKey("matchExpression"));
    }

    public String getdefaultBlock() {
        return Util.blankIfNull(expandKey("defaultBlock"));
    }

}
