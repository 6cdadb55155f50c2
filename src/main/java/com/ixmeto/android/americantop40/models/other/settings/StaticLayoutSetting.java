/*
 * Reads the layout of a statically placed block from the attribute map held by Setting, and
 * returns each value as a String or an int. Each getter looks up a fixed key through expandKey and
 * returns -1 when that key yields null. Numbers are parsed by Util.zeroIfNotValid. Cell sizes and
 * edge offsets are then scaled by AppResource, while the rotation and depth values are returned
 * unscaled.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class StaticLayoutSetting extends Setting {

    public StaticLayoutSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    public String getBlockId() {
        // Either branch gives expandKey's own result, so a missing "block" comes back as null and
        // an empty one as "".
        return expandKey("block") == null ? null : expandKey("block");
    }

    @Override
    public int getInstance() {
        // -1 marks an absent key, kept apart from whatever zeroIfNotValid returns for a present
        // value.
        return expandKey("instance") == null ? -1 : Util.zeroIfNotValid(expandKey("instance"));
    }

    public int cellWidth() {
        // The parsed number is scaled through the app-wide AppResource instance, but the -1 for an
        // absent key is returned unscaled.
        return expandKey("cellWidth") == null ? -1 : AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("cellWidth")));
    }

    public int cellHeight() {
        return expandKey("cellHeight") == null ? -1 : AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("cellHeight")));
    }

    public int topOffset() {
        return expandKey("edgeConstraintsTop") == null ? -1 : AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("edgeConstraintsTop")));
    }

    public int leftOffset() {
        return expandKey("edgeConstraintsLeft") == null ? -1 : AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("edgeConstraintsLeft")));
    }

    public int rightOffset() {
        return expandKey("edgeConstraintsRight") == null ? -1 : AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("edgeConstraintsRight")));
    }

    public int bottomOffset() {
        return expandKey("edgeConstraintsBottom") == null ? -1 : AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("edgeConstraintsBottom")));
    }

    public int rotateX() {
        // Rotation and perspective values are returned as parsed, with no scaling.
        return expandKey("rotateX") == null ? -1 : Util.zeroIfNotValid(expandKey("rotateX"));
    }

    public int rotateY() {
        return expandKey("rotateY") == null ? -1 : Util.zeroIfNotValid(expandKey("rotateY"));
    }

    public int rotateZ() {
        return expandKey("rotateZ") == null ? -1 : Util.zeroIfNotValid(expandKey("rotateZ"));
    }

    public int prespectiveDepth() {
        return expandKey("perspectiveDepth") == null ? -1 : Util.zeroIfNotValid(expandKey("perspectiveDepth"));
    }
}
