/*
 * Reads a "textInput" block with no setting class: prompt text, font, background colour and
 * images, input text and font, placeholder, maximum length, a result key, and keyboard, password
 * and save-on-change flags. Strings go through Util.blankIfNull except image names, fonts become a
 * FontSpec or null, and flags go through Util.getBool.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

public class TextInputBlock extends Block {
    @Override
    public String getType() {
        return "textInput";
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public String getPrompt() {
        return Util.blankIfNull(expandKey("prompt"));
    }

    public FontSpec getPromptFontSpec() {
        String font = expandKey("promptFont");
        return font != null ? new FontSpec(font) : null;
    }

    public int getPromptBackgroundColor() {
        return Util.parseColor(expandKey("promptBackgroundColor"));
    }

    public String getPromptBackgroundImage() {
        // Image names come straight from expandKey and can be null, unlike the text getters that
        // go through Util.blankIfNull.
        return expandKey("promptBackgroundImage");
    }

    public String getPromptBackgroundImageSelected() {
        return expandKey("promptBackgroundImageSelected");
    }

    public boolean getRequiresInput() {
        // The getter name differs from its key: it reads "requireInput".
        return Util.getBool(expandKey("requireInput"));
    }

    public String getText() {
        return Util.blankIfNull(expandKey("text"));
    }

    public FontSpec getFontSpec() {
        String font = expandKey("textFont");
        return font != null ? new FontSpec(font) : null;
    }

    public String getPlaceHolder() {
        return Util.blankIfNull(expandKey("placeholder"));
    }

    public int getMaximumLength() {
        return Util.zeroIfNotValid(expandKey("maximumLength"));
    }

    public String getResultKey() {
        return Util.blankIfNull(expandKey("resultKey"));
    }

    public boolean showsKeyboard() {
        return Util.getBool(expandKey("showKeyboard"));
    }

    public boolean hasNumericKeyboard() {
        // Case-sensitive: only exactly "Numeric" counts.
        return Util.blankIfNull(expandKey("keyboardType")).equals("Numeric");
    }

    public boolean isPasswordField() {
        return Util.getBool(expandKey("passwordInput"));
    }

    public boolean saveOnChange() {
        return Util.getBool(expandKey("saveOnChange"));
    }
}
