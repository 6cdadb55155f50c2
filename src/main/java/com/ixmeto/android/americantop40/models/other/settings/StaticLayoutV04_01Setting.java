/*
 * Variant of StaticLayoutSetting that treats an empty value like a missing key for the block id
 * and the instance. It also sizes cells and edge offsets through Util.getWidthV2 or
 * Util.getHeightV2 instead of AppResource scaling. Rotation and depth are inherited unchanged.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class StaticLayoutV04_01Setting extends StaticLayoutSetting {

    public StaticLayoutV04_01Setting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    @Override
    public String getBlockId() {
        String result = expandKey("block");
        // TextUtils.isEmpty covers both null and "", so either one yields null here.
        return TextUtils.isEmpty(result) ? null : result;
    }

    @Override
    public int getInstance() {
        String result = expandKey("instance");
        // An empty or missing "instance" gives -1; any other text goes to zeroIfNotValid.
        return TextUtils.isEmpty(result) ? -1 : Util.zeroIfNotValid(result);
    }

    @Override
    public int cellWidth() {
        return getDimensionWidth("cellWidth");
    }

    @Override
    public int cellHeight() {
        return getDimensionHeight("cellHeight");
    }

    @Override
    public int topOffset() {
        return getDimensionHeight("edgeConstraintsTop");
    }

    @Override
    public int leftOffset() {
        return getDimensionWidth("edgeConstraintsLeft");
    }

    @Override
    public int rightOffset() {
        return getDimensionWidth("edgeConstraintsRight");
    }

    @Override
    public int bottomOffset() {
        return getDimensionHeight("edgeConstraintsBottom");
    }

    /**
     * There is no -1 fallback; the raw expandKey result, null included, goes straight to the
     * helper.
     */
    private int getDimensionHeight(final String key) {
        return Util.getHeightV2(expandKey(key));
    }

    private int getDimensionWidth(final String key) {
        return Util.getWidthV2(expandKey(key));
    }
}
