/*
 * Model for a line graph block. Most getters return expanded attributes for axes, date formatting,
 * line and marker images, colours and compare options, while getYValues parses the yAxis text into
 * a number rounded up to two decimals. Two getters expand fixed data-source templates instead of
 * block attributes, and the feed path comes from getAttribute on dataSource.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ChartBlock extends Block {

    @Override
    public String getType() {
        return "lineGraph";
    }

    public DataSourcePath getFeed() {
        return new DataSourcePath(getAttribute("dataSource"));
    }

    public String getXValues() {
        return Util.blankIfNull(expandKey("xAxis"));
    }

    public String getCloseString() {

        return Util.blankIfNull(expandKey("yAxis"));
    }

    /**
     * Commas are stripped before parsing, so "1,234.561" becomes 1234.561 and CEILING rounds it to
     * 1234.57 before conversion to float. Text without a comma is parsed directly, and text
     * BigDecimal cannot parse throws NumberFormatException.
     */
    public float getYValues() {

        float temp = 0.0f;
        if (expandKey("yAxis").contains(",")) {
            String temp2 = expandKey("yAxis").replaceAll(",", "");
            BigDecimal b3 = new BigDecimal(temp2);
            // CEILING rounds toward positive infinity, so negative values round up too: -1.235
            // becomes -1.23.
            b3 = b3.setScale(2, RoundingMode.CEILING);
            temp = b3.floatValue();
        } else {

            BigDecimal b2 = new BigDecimal(Util.blankIfNull(expandKey("yAxis"))).setScale(2, RoundingMode.CEILING);
            temp = b2.floatValue();
        }
        return temp;
    }

    public String getXAxisDateFormat() {

        return Util.blankIfNull(expandKey("xAxisDateFormat"));
    }

    public String getYAxisDateFormat() {

        return Util.blankIfNull(expandKey("yAxisDateFormat"));
    }

    public String getXAxisDateScale() {

        String scale = Util.blankIfNull(expandKey("xAxisDateScale"));

        // Any non-empty scale other than the exact text "intra Day" is returned lower-cased, so
        // "1W" gives "1w". An empty scale or "intra Day" falls back to "1d".
        if (scale != null && !TextUtils.isEmpty(scale) && !scale.equals("intra Day")) {

            return Util.blankIfNull(expandKey("xAxisDateScale")).toLowerCase();

        }

        return "1d";

    }

    public String getStock() {

        // The ticker comes from a fixed data-source template, not from this block's attributes, so
        // every chart block returns the same value; getDescription works the same way.
        return Util.blankIfNull(Template.expand("[[ds:/FB Stock History/quote/ticker]]"));
    }

    public String getDescription() {

        return Util.blankIfNull(Template.expand("[[ds:/FB Stock Quote/quote/description]]"));
    }

    public String getRange() {

        return Util.blankIfNull(expandKey("dateRange"));
    }

    public String getUnderLineImage() {

        return Util.blankIfNull(expandKey("underLineImage"));
    }

    public String getOverLineImage() {

        return Util.blankIfNull(expandKey("overLineImage"));
    }

    public String getCompareUnderLineImage() {

        return Util.blankIfNull(expandKey("compareUnderLineImage"));
    }

    public String getCompareOverLineImage() {

        return Util.blankIfNull(expandKey("compareOverLineImage"));
    }

    public int getAxisColor() {

        return Util.parseColor(Util.blankIfNull(expandKey("axisColor")));
    }

    public FontSpec getAxisFont() {
        return new FontSpec(Util.blankIfNull(expandKey("axisLabelFont")));
    }

    public boolean yAxisIsOnRight() {

        // The value is read with Util.getBool, so yAxisPosition is treated as a boolean-style
        // flag.
        return Util.getBool(Util.blankIfNull(expandKey("yAxisPosition")));
    }

    public boolean showIntervalGrid() {

        return Util.getBool(Util.blankIfNull(expandKey("showIntervalGrid")));
    }

    public int getIntervalGridColor() {

        return Util.parseColor(Util.blankIfNull(expandKey("intervalGridColor")));
    }

    public String getLineColor() {

        return Util.blankIfNull(expandKey("lineColor"));
    }

    public String getMarkerLineColor() {

        return Util.blankIfNull(expandKey("markerLineColor"));
    }

    public String getMarkerHeadImagePath() {

        return Util.blankIfNull(expandKey("markerHeadImage"));
    }

    public String getMarkerTopperBackgroundPath() {

        return Util.blankIfNull(expandKey("markerTopperImageBackground"));
    }

    public boolean isCompareEnabled() {
        return Util.getBool(Util.blankIfNull(expandKey("compareEnabled")));
    }

    public boolean isAutomaticXAxisInterval() {
        return Util.getBool(Util.blankIfNull(expandKey("automaticXAxisLabelInterval")));
    }

    public boolean isAutomaticYAxisInterval() {
        return Util.getBool(Util.blankIfNull(expandKey("automaticYAxisLabelInterval")));
    }

    public String getDialogBackground() {
        return Util.blankIfNull(expandKey("dialogBackgroundImage"));
    }

    @Override
    public Class getSettingClass() {
        return null;
    }
}
