/*
 * Reads the attributes of a "patternLayout" block, whose setting class is PatternLayoutSetting.
 * Each getter expands its key through expandKey and converts the result: text goes through
 * Util.blankIfNull, flags through Util.getBool and numbers through Util.zeroIfNotValid. Margins,
 * overlap and the first-block extent are also scaled by AppResource.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.PatternLayoutSetting;
import com.ixmeto.android.americantop40.util.Util;

public class PatternLayoutBlock extends Block {
    @Override
    public String getType() {
        return "patternLayout";
    }

    @Override
    public Class getSettingClass() {
        return PatternLayoutSetting.class;
    }

    public DataSourcePath getDataSource() {
        return new DataSourcePath(expandKey("dataSource"));
    }

    public String getDataSourceString() {
        // Unlike getDataSource, this reads the attribute map directly without expandKey, so the
        // stored text comes back unexpanded.
        return mAttributesMap.get("dataSource");
    }

    public boolean isVerticalLayout() {
        return Util.blankIfNull(expandKey("layoutDirection")).equalsIgnoreCase("vertical");
    }

    public boolean isHorizontal() {
        // Any layoutDirection other than "vertical" in any case, including a missing one, counts
        // as horizontal.
        return !isVerticalLayout();
    }

    public int getLayoutOverLap() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("layoutOverlap")));
    }

    public boolean doesShowDataLoadingIndicator() {
        return Util.getBool(expandKey("showDataLoadingIndicator"));
    }

    public boolean isPagingEnabled() {
        return Util.getBool(expandKey("pagingEnabled"));
    }

    public boolean doesTrackDataSourcePosition() {
        return Util.getBool(expandKey("trackDataSourcePosition"));
    }

    public int getInnerMarginRight() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginRight")));
    }

    public int getInnerMarginLeft() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginLeft")));
    }

    public int getInnerMarginTop() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginTop")));
    }

    public int getInnerMarginBottom() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("innerMarginBottom")));
    }

    public String getEmptyResultText() {
        return Util.blankIfNull(expandKey("emptyResultText"));
    }

    public FontSpec getEmptyResultFontSpec() {
        String font = expandKey("emptyResultFont");
        // A missing emptyResultFont yields null rather than a FontSpec, so callers must check
        // before use.
        return font != null ? new FontSpec(font) : null;
    }

    public String getMoreItemImage() { return expandKey("moreItemImage"); }
    public String getMoreItemImageCrop() { return expandKey("moreItemImageCrop"); }
    public String getMoreItemImageGravity() { return expandKey("moreItemImageGravity"); }

    public String getFirstBlockID() { return expandKey("firstBlock"); }
    public boolean isCentered() { return Util.getBool(expandKey("center")); }



    public int getBlocksInPattern() { return Util.zeroIfNotValid(expandKey("blocks")); }

    public int getDataSourceStartRecord() {
        int index = Util.zeroIfNotValid(expandKey("dataSourceStartRecord"));

        // For example, a stored 5 becomes index 4, while a value read as 0 stays 0 instead of
        // turning into -1.
        return (index == 0) ? 0 : index - 1; // stored index is 1 based
    }

    public int getFirstBlockExtent() {
        // A zero or invalid extent is passed as 0 to getScaledDimension; PatternLayoutV04_01Block
        // overrides this to return -1 in that case.
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("firstBlockExtent")));
    }

    public boolean disableRefreshOptimization() {
        return Util.getBool(expandKey("disableRefreshOptimization"));
    }
}
