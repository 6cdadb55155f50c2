/*
 * Reads a "text" block with no setting class and a default height of 44 scaled by AppResource. It
 * exposes the text, font, line limit, shadow offsets and colour, and a Gravity alignment combined
 * from separate horizontal and vertical keys.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.view.Gravity;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

public class TextBlock extends Block {
    @Override
    public String getType() {
        return "text";
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public String getText(String currentPosition) {
        // currentPosition is passed into expandKey along with the key, the only getter in this
        // block that does so.
        return Util.blankIfNull(expandKey("text", currentPosition));
    }

    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(44);
    }

    public FontSpec getFontSpec() {
        String font = expandKey("font");
        // Returns null when no font is set, while stringFontSpec returns the same attribute as a
        // string through Util.blankIfNull.
        return font != null ? new FontSpec(font) : null;
    }

    public String stringFontSpec() {
        return Util.blankIfNull(expandKey("font"));
    }

    public int getMaxLines() {
        return Util.zeroIfNotValid(expandKey("maxLines"));
    }

    public int getShadowOffsetX() {
        return Util.zeroIfNotValid(expandKey("shadowOffsetX"));
    }

    public int getShadowOffsetY() {
        return Util.zeroIfNotValid(expandKey("shadowOffsetY"));
    }

    public int getShadowColor() {
        return Util.parseColor(expandKey("shadowColor"));
    }

    public int getAlignment() {
        // ORs the two Gravity flags, so "Right" with "Bottom" gives RIGHT | BOTTOM, and both
        // missing gives LEFT | TOP.
        return getHorizontalAlignment() | getVerticalAlignment();
    }

    private int getHorizontalAlignment() {
        String alignment = Util.blankIfNull(expandKey("alignment"));

        // Matching is case-sensitive, so "center" falls through to LEFT.
        return alignment.equals("Center") ?
                Gravity.CENTER_HORIZONTAL :
                alignment.equals("Right") ? Gravity.RIGHT : Gravity.LEFT;
    }

    private int getVerticalAlignment() {
        String alignment = Util.blankIfNull(expandKey("verticalAlignment"));

        return alignment.equals("Center") ?
                Gravity.CENTER_VERTICAL :
                alignment.equals("Bottom") ? Gravity.BOTTOM : Gravity.TOP;
    }
}
