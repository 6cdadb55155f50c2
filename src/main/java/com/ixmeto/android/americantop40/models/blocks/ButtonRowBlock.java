/*
 * Model for a row of buttons that reads margins, spacing and vibration from expanded attributes.
 * It is linked to ButtonRowSetting and given a default height of 44, scaled.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.settings.ButtonRowSetting;
import com.ixmeto.android.americantop40.util.Util;

public class ButtonRowBlock extends Block {
    @Override
    public String getType() {
        return "buttonRow";
    }

    @Override
    public Class getSettingClass() {
        return ButtonRowSetting.class;
    }

    public int getVerticalMargin(){
        return Util.zeroIfNotValid(expandKey("verticalMargin"));
    }

    public int getHorizontalMargin(){
        return Util.zeroIfNotValid(expandKey("horizontalMargin"));
    }

    public int getButtonSpacing(){
        String spacing = expandKey("buttonSpacing");
        // The word "Even", in any case, yields the sentinel -1 instead of a number. Any other text
        // goes through Util.zeroIfNotValid and, like both margins, is left unscaled, unlike the
        // default height.
        return (spacing != null && "Even".equalsIgnoreCase(spacing)) ? -1 :Util.zeroIfNotValid(spacing);
    }

    public boolean vibrateOnSelect(){
        return Util.getBool(expandKey("vibrateOnSelect"));
    }

    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(44);
    }
}
