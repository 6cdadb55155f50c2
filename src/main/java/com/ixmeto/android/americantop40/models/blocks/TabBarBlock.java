/*
 * Reads a "tabBar" block with setting class TabBarSetting: selected button, margins, button
 * spacing, side images, behaviour flags, alignment, orientation, font and highlighted text colour.
 * Each value comes from expanding an attribute key and converting it. The default height is 49
 * scaled by AppResource, and TabsBlock extends this class with its own selected button and
 * spacing.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.TabBarSetting;
import com.ixmeto.android.americantop40.util.Util;

public class TabBarBlock extends Block {

    @Override
    public String getType() {
        return "tabBar";
    }

    @Override
    public Class getSettingClass() { return TabBarSetting.class; }

    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(49);
    }

    public int getSelectedButton() {
        return Util.zeroIfNotValid(expandKey("selectedButton"));
    }

    public int getVerticalMargin() {
        return Util.zeroIfNotValid(expandKey("verticalMargin"));
    }

    public int getHorizontalMargin() {
        return Util.zeroIfNotValid(expandKey("horizontalMargin"));
    }

    public int getButtonSpacing() {
        String buttonSpacingStr = expandKey("buttonSpacing");
        // The result is -1 when buttonSpacing is absent or "Even" in any case; any other text is
        // converted by Util.zeroIfNotValid.
        int buttonSpacing = -1;
        if(buttonSpacingStr != null && !buttonSpacingStr.equalsIgnoreCase("Even"))
            buttonSpacing = Util.zeroIfNotValid(buttonSpacingStr);
        return buttonSpacing;
    }

    public String getLeftImage() { return expandKey("leftImage"); }

    public int getLeftImageMargin() {
        return Util.zeroIfNotValid(expandKey("leftImageMargin"));
    }

    public String getRightImage() { return expandKey("rightImage"); }

    public int getRightImageMargin() {
        return Util.zeroIfNotValid(expandKey("rightImageMargin"));
    }

    public boolean vibrateOnSelect() {
        return Util.getBool(expandKey("vibrateOnSelect"));
    }

    public boolean selectedButtonReselects() {
        return Util.getBool(expandKey("selectedButtonReselects"));
    }

    public int getAlignment() {
        String alignment = Util.blankIfNull(expandKey("alignment"));
        // Matching ignores case: "Center" gives CENTER_HORIZONTAL, "Right" gives RIGHT, and
        // anything else, including blank, gives LEFT.
        return alignment.equalsIgnoreCase("Center") ? Gravity.CENTER_HORIZONTAL :
                alignment.equalsIgnoreCase("Right") ? Gravity.RIGHT : Gravity.LEFT;
    }

    public int getOrientation() {
        String orientation = Util.blankIfNull(expandKey("orientation"));
        // Unlike getAlignment, the match here is case-sensitive: only exactly "Vertical" yields
        // VERTICAL, so "vertical" gives HORIZONTAL.
        return Util.blankIfNull(orientation).equals("Vertical") ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }

    public FontSpec getFont() {
        String fonts = Util.blankIfNull(expandKey("textFont"));
        // This never returns null, because the font text goes through Util.blankIfNull first,
        // whereas other blocks' font getters return null for a missing font.
        return new FontSpec(fonts);
    }

    public int getHighlightedTextColor() {
        return Util.parseColor(Util.blankIfNull(expandKey("highlightedTextColor")));
    }
}
