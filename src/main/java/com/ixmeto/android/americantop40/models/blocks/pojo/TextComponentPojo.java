/*
 * Holds a text component's styling as keys into a shared attribute map, and expands each key's
 * value through Template when it is read. The setters store only the keys. Each getter expands its
 * key, optionally for a current position, and converts the result into text, an Android gravity, a
 * font spec, a color or a size. Where the value is missing or comes back as zero, the getter
 * substitutes a default.
 */
package com.ixmeto.android.americantop40.models.blocks.pojo;

import android.view.Gravity;

import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.util.Map;

public class TextComponentPojo {

    /**
     * Each of these fields holds a key that is looked up in attributesMap, not the final attribute
     * value.
     */
    private String text;
    private String horizontalAlignment;
    private String font;
    private String borderColor;
    private String borderWidth;
    private String backgroundColor;
    private String cornerRadius;
    private String numOfLines;
    private String horizonalInset;

    private Map<String, String> attributesMap;

    public TextComponentPojo(Map<String, String> attributesMap) {
        this.attributesMap = attributesMap;
    }

    protected String expandKey(String key) {
        return expandKey(key, null);
    }

    /**
     * Fetches the raw map value for the key and lets Template.expand resolve it for the given
     * position; the one-argument overload passes null as the position.
     */
    protected String expandKey(String key, String currentPosition) {
        return Template.expand(attributesMap.get(key), currentPosition);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHorizontalAlignment(String horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(String borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCornerRadius(String cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setNumOfLines(String numOfLines) {
        this.numOfLines = numOfLines;
    }

    public void setHorizonalInset(String horizonalInset) {
        this.horizonalInset = horizonalInset;
    }

    /**
     * blankIfNull turns missing expanded text into a blank string rather than null.
     */
    public String getText() {
        return Util.blankIfNull(expandKey(text));
    }

    public String getText(String currentPosition) {
        return Util.blankIfNull(expandKey(text, currentPosition));
    }

    /**
     * A missing value or "Center" centers the text, and "Left" aligns it left. Any other string,
     * including a differently cased one, aligns right. Every result is combined with BOTTOM.
     */
    public int getHorizontalAlignment() {
        String gravity = expandKey(horizontalAlignment);
        if (gravity == null || gravity.equals("Center")) {
            return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else if (gravity.equals("Left")) {
            return Gravity.LEFT | Gravity.BOTTOM;
        } else {
            return Gravity.RIGHT | Gravity.BOTTOM;
        }
    }

    /**
     * Returns null, not a default, when the font attribute expands to null, so callers must check
     * for it.
     */
    public FontSpec getFontSpec() {
        String fontExpanded = expandKey(font);
        return fontExpanded != null ? new FontSpec(fontExpanded) : null;
    }

    public int getBorderColor() {
        return Util.parseColor(expandKey(borderColor));
    }

    /**
     * A width that zeroIfNotValid returns as 0 becomes 1, so an explicit zero width cannot be set.
     * For example, "3" gives 3 and "0" gives 1.
     */
    public int getBorderWidth() {
        int width = Util.zeroIfNotValid(expandKey(borderWidth));
        return width != 0 ? width : 1;
    }

    public int getBackgroundColor() {
        return Util.parseColor(expandKey(backgroundColor));
    }

    /**
     * Uses the same zero-to-default rule as the border width, with a default radius of 5.
     */
    public int getCornerRadius() {
        int radius = Util.zeroIfNotValid(expandKey(cornerRadius));
        return radius != 0 ? radius : 5;
    }

    /**
     * A zero line count falls back to a single line.
     */
    public int getNumOfLines() {
        int numberOfLines = Util.zeroIfNotValid(expandKey(numOfLines));
        return numberOfLines != 0 ? numberOfLines : 1;
    }

    /**
     * A zero inset falls back to 10.
     */
    public int getHorizontalInset() {
        int inset = Util.zeroIfNotValid(expandKey(horizonalInset));
        return inset != 0 ? inset : 10;
    }
}
