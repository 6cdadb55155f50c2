/*
 * Reads a "phoneSettings" block: two progress bar colours parsed by Util.parseColor, and a
 * brightness label and its font as strings passed through Util.blankIfNull.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.util.Util;

public class PhoneSettingsBlock extends Block {
    @Override
    public String getType() {
        return "phoneSettings";
    }

    @Override
    public Class getSettingClass() {
        // Returns null, so no setting class is tied to this block.
        return null;
    }

    public int getProgressBGColor() {
        return Util.parseColor(expandKey("progressBarBackgroundColor"));
    }

    public int getProgressColor() {
        return Util.parseColor(expandKey("progressBarColor"));
    }

    public String getBrightnessLabel() {
        return Util.blankIfNull(expandKey("brightnessLabel"));
    }

    public String getBrightnessLabelFont() {
        return Util.blankIfNull(expandKey("brightnessLabelFont"));
    }

}
