/*
 * List block of type "textList" with setting class TextListSetting, adding an optional font and a
 * line limit.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.TextListSetting;
import com.ixmeto.android.americantop40.util.Util;

public class TextListBlock extends ListBlock {
    @Override
    public String getType() {
        return "textList";
    }

    @Override
    public Class getSettingClass() {
        return TextListSetting.class;
    }

    public FontSpec getFontSpec() {
        String font = expandKey("font");
        return font != null ? new FontSpec(font) : null;
    }

    public int getMaxLines() {
        // Clamped to at least 1, so a value read as 0 or negative gives 1, while 3 stays 3.
        return Math.max(Util.zeroIfNotValid(expandKey("maxLines")), 1);
    }
}
