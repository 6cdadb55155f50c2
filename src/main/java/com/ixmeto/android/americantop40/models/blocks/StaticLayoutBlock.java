/*
 * Static layout block of type "staticLayout" with setting class StaticLayoutSetting and one
 * attribute, the "centered" flag read through Util.getBool. The canvas V4.1 and V4.11 blocks
 * extend it.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.StaticLayoutSetting;
import com.ixmeto.android.americantop40.util.Util;

public class StaticLayoutBlock extends Block {

    @Override
    public String getType() {
        return "staticLayout";
    }

    @Override
    public Class<StaticLayoutSetting> getSettingClass() {
        return StaticLayoutSetting.class;
    }

    public boolean isCentered() {
        return Util.getBool(expandKey("centered"));
    }

}
