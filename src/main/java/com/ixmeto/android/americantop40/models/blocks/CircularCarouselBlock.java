/*
 * Model for a 3D circular carousel that exposes its data source, image source and height, caption
 * text and font, and radius from expanded attributes. It has no settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Util;

public class CircularCarouselBlock extends Block {
    @Override
    public String getType() {
        return "circularCarousel3D";
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    public DataSourcePath getDataSource() {
        return new DataSourcePath(expandKey("dataSource"));
    }

    public String getImage() {
        return Util.blankIfNull(expandKey("imageSource"));

    }

    public int getImageHeight() {
        return Util.zeroIfNotValid(expandKey("imageHeight"));
    }

    public boolean hasCaption() {
        // Tests the raw caption attribute, so a caption that is set but expands to blank still
        // reports true.
        return !TextUtils.isEmpty(mAttributesMap.get("caption"));
    }

    public String getCaption() {
        return Util.blankIfNull(expandKey("caption"));
    }

    public float getRadius() {
        // Neither the radius nor the image height is scaled through AppResource here.
        return Util.zeroFloatIfNotValid(expandKey("radius"));
    }

    public FontSpec getCaptionFontSpec() {
        String spec = expandKey("captionFont");
        return (spec != null) ? new FontSpec(spec) : null;
    }
}
