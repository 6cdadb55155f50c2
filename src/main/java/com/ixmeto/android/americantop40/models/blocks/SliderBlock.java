/*
 * Describes a "sliderV2" block with no setting class. It reads an integer minimum, maximum and
 * current value, the name of a slider value variable, and a flag for binding the value to a
 * property, each from an expanded attribute key.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.util.Util;

public class SliderBlock extends Block {

    @Override
    public String getType() {
        return "sliderV2";
    }

    public int getMinimumValue() {
        return Util.zeroIfNotValid(expandKey("minimumValue"));
    }

    public int getMaximumValue() {
        return Util.zeroIfNotValid(expandKey("maximumValue"));
    }

    public int getValue() {
        return Util.zeroIfNotValid(expandKey("value"));
    }

    public String getSliderValueKey(){
        return Util.blankIfNull(expandKey("sliderValueVariable"));
    }

    public String getPropPath() {
        // Reads the same "value" key as getValue, but as text, so whatever is stored there is
        // returned as written rather than converted to an int.
        return Util.blankIfNull(expandKey("value"));
    }

    public boolean bindValueToProperty() {
        return Util.getBool(expandKey("bindValueToProperty"));
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public int getProgressBGColor() {
        int c = Util.zeroIfNotValid(expandKey(""));
        if(c == 0){ c = 0xFF000000; }
        return c;
    }

    public int getProgressColor() {
        Util.zeroIfNotValid(expandKey(""));
        return Util.zeroIfNotValid(expandKey(""));
    }
}
