/*
 * Exposes the settings of a "masterDetailLayout" block by passing attribute keys through
 * expandKey. It reads the names and lengths of a master block and a detail block, an anchor
 * distance scaled by AppResource, and the animation's duration and type.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

public class MasterDetailBlock extends Block {
    @Override
    public String getType() {
        return "masterDetailLayout";
    }

    @Override
    public Class getSettingClass() {
        return Setting.class;
    }

    public String getMasterBlock() {
        return Util.blankIfNull(expandKey("masterBlock"));
    }

    public int getMasterBlockLength() {
        return Util.getWidth(expandKey("masterBlockLength"));
    }

    public String getDetailBlock() {
        return Util.blankIfNull(expandKey("detailBlock"));
    }

    public int getDetailBlockLength() {
        return Util.getWidth(expandKey("detailBlockLength"));
    }

    public int getAnchorDistance() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("detailAnchorDistance")));
    }

    public long getAnimationDuration() {
        // The stored number is multiplied by 1000, so an attribute of 2 gives 2000, and a value
        // read as 0 stays 0.
        return Util.zeroLongIfNotValid(expandKey("animationDuration")) * 1000;
    }

    public AnimationType getAnimationType() {
        // Only "push", in any letter case, selects PUSH; a missing, blank or other value falls
        // back to REVEAL.
        return Util.blankIfNull(expandKey("animationType")).equalsIgnoreCase("push") ? AnimationType.PUSH : AnimationType.REVEAL;
    }



    public enum AnimationType {
        PUSH,
        REVEAL
    }

}
