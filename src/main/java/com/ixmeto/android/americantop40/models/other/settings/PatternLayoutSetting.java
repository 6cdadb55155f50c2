package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

/**
 * Pattern Layout Setting
 */
public class PatternLayoutSetting extends Setting {
    private static String TAG = PatternLayoutSetting.class.getSimpleName();

    /**
     * Instantiates a new Pattern layout setting.
     *
     * @param attributesMap the attributes map
     */
    public PatternLayoutSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Gets the block id
     *
     * @return the block id
     */
    public String getBlock() {
        return Util.blankIfNull(expandKey("block"));
    }

    /**
     * Instance of pattern layout
     *
     * @return the instance
     */
    public int getInstance() {
        // Tolerant override of Setting.getInstance, which would throw on a missing or non-numeric
        // instance.
        return Util.zeroIfNotValid(expandKey("instance"));
    }

    /**
     * Does ignores data source boolean.
     *
     * @return the boolean
     */
    public boolean doesIgnoresDataSource() {
        return Util.getBool(expandKey("ignoresDataSource"));
    }

    /**
     * Gets top offset.
     *
     * @return the top offset
     */
    public int getTopOffset() {
        // Offsets use Util.getHeight for top and Util.getWidth for left. No default is applied, so
        // whatever those return is used as is.
        return Util.getHeight(expandKey("topOffset"));
    }

    /**
     * Gets left offset.
     *
     * @return the left offset
     */
    public int getLeftOffset() {
        return Util.getWidth(expandKey("leftOffset"));
    }

    /**
     * Gets width.
     *
     * @return the width
     */
    public int getWidth() {
        // Any zero result falls back to 50 scaled by AppResource and logs a warning. This covers
        // an explicit 0 or anything Util.getWidth maps to 0, so a real zero-width cell cannot be
        // configured here.
        int width = Util.getWidth(expandKey("cellWidth"));
        if (width == 0) {
            width = AppResource.getInstance().getScaledDimension(50);
            LogMgr.warn(TAG, "Cell Width is empty for Pattern Layout Block. Defaulting to " + 50);
        }
        return width;
    }

    /**
     * Gets height.
     *
     * @return the height
     */
    public int getHeight() {
        // Same rule as getWidth: a zero height from Util.getHeight becomes 50 scaled, with a
        // warning.
        int height = Util.getHeight(expandKey("cellHeight"));
        if (height == 0) {
            height = AppResource.getInstance().getScaledDimension(50);
            LogMgr.warn(TAG, "Cell Height is empty for Pattern Layout Block. Defaulting to " + 50);
        }
        return height;
    }

}
