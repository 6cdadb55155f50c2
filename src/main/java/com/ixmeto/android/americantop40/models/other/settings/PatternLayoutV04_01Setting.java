/*
 * Reads pattern layout offsets and cell size through Util's V2 width and height helpers instead of
 * the ones the base class uses. Only the -100 result triggers a default: offsets then become 0,
 * and cell width or height becomes 50 scaled through AppResource, with a warning logged. Because
 * the base versions treat 0 as empty, an explicit 0 here is kept as 0 rather than replaced.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class PatternLayoutV04_01Setting extends PatternLayoutSetting {
    /**
     * Shadows the parent's TAG, so warnings from these overrides are logged under this class's
     * name.
     */
    private static String TAG = PatternLayoutV04_01Setting.class.getSimpleName();

    public PatternLayoutV04_01Setting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    // -100 from the V2 size helpers marks an empty value

    @Override
    public int getTopOffset() {
        int offset = Util.getHeightV2(expandKey("topOffset"));
        if (offset == -100) {
            offset = 0;
        }
        return offset;
    }

    @Override
    public int getLeftOffset() {
        int offset = Util.getWidthV2(expandKey("leftOffset"));
        if (offset == -100) {
            offset = 0;
        }
        return offset;
    }

    @Override
    public int getWidth() {
        // A V2 result of 0 is returned unchanged; only -100 falls back to the scaled default of
        // 50.
        int width = Util.getWidthV2(expandKey("cellWidth"));
        if (width == -100) {
            width = AppResource.getInstance().getScaledDimension(50);
            LogMgr.warn(TAG, "Cell Width is empty for Pattern Layout Block. Defaulting to " + 50);
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height = Util.getHeightV2(expandKey("cellHeight"));
        if (height == -100) {
            height = AppResource.getInstance().getScaledDimension(50);
            LogMgr.warn(TAG, "Cell Height is empty for Pattern Layout Block. Defaulting to " + 50);
        }
        return height;
    }

}
