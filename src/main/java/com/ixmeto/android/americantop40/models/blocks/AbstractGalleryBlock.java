/*
 * Base for gallery-style blocks. It reads caption settings from the block's attributes, resolving
 * most of them through expandKey, and adds the gallery's data source to the paths the base Block
 * reports.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;

public abstract class AbstractGalleryBlock extends Block {

    /**
     * Checks the raw, unexpanded caption attribute, so a caption that is set but expands to blank
     * still counts. The "None" position test is case-sensitive and runs only when a raw caption
     * exists.
     */
    public boolean hasCaptions() {
        String val = mAttributesMap.get("caption");
        if (val == null || val.length() == 0 || getCaptionPosition().equals("None"))
            return false;
        return true;
    }

    public String getCaption() {
        return Util.blankIfNull(expandKey("caption"));
    }

    /**
     * @return caption position; "None" hides the captions
     */
    public String getCaptionPosition() {
        return Util.blankIfNull(expandKey("captionPosition"));
    }

    public FontSpec getCaptionFontSpec() {
        // Returns null, not a FontSpec, when no captionFont value comes back.
        String spec = expandKey("captionFont");
        return (spec != null) ? new FontSpec(spec) : null;
    }

    public int getCaptionBackgroundColor() {
        return Util.parseColor(expandKey("captionBackgroundColor"));
    }

    public boolean tapToHideShowCaption() {
        return Util.getBool(expandKey("tapToHideShowCaption"));
    }

    @Override
    public ArrayList<String> getDataSourcePaths(){
        ArrayList<String> ret = super.getDataSourcePaths();
        ret.add(mAttributesMap.get("dataSource"));
        return ret;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public int getRoundCornerPx() {
        return 0;
    }
}
