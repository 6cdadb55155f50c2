/*
 * Reads one entry of a linear layout: the block it holds and its length. getDimension turns the
 * length into an int according to the unit that getDimensionType resolves. The unit decides
 * whether that number is returned as is, replaced by WRAP_CONTENT, or scaled through AppResource.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Map;

public class LinearLayoutSetting extends Setting {

	public enum DIMENSION_TYPE {FIXED, PERCENT, CONTENT, WEIGHT}

    /**
     * Maps lengthUnit strings to dimension types; the string "flexible" maps to WEIGHT. HashMap
     * lookups are case-sensitive, so a value such as "Percent" finds no entry.
     */
    private static Map<String, DIMENSION_TYPE> DT_MAP = new HashMap<String, DIMENSION_TYPE>();

    static {
        DT_MAP.put("fixed", DIMENSION_TYPE.FIXED);
        DT_MAP.put("content", DIMENSION_TYPE.CONTENT);
        DT_MAP.put("flexible", DIMENSION_TYPE.WEIGHT);
        DT_MAP.put("percent", DIMENSION_TYPE.PERCENT);
    }

    public LinearLayoutSetting(HashMap<String, String> attValues) {
        super(attValues);
    }

    public String getBlock() {
        return Util.blankIfNull(expandKey("block"));
    }

    /**
     * An empty length defaults to 10. PERCENT and WEIGHT return the number truncated, so "2.7"
     * with "percent" gives 2. CONTENT ignores the number and returns WRAP_CONTENT. FIXED passes
     * the truncated number to AppResource.getScaledDimension.
     */
    public int getDimension() {
        String length = expandKey("length");
        float dimension;
        if (TextUtils.isEmpty(length)) {
        	dimension = 10.0f;
		} else {
			dimension = Util.zeroFloatIfNotValid(length);
		}
		DIMENSION_TYPE type = getDimensionType();
        return (type == DIMENSION_TYPE.PERCENT || type == DIMENSION_TYPE.WEIGHT) ? (int) dimension : type == DIMENSION_TYPE.CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT: AppResource.getInstance().getScaledDimension((int) dimension);
    }

    /**
     * A missing or unrecognised lengthUnit resolves to FIXED, so the length is then scaled.
     */
    public DIMENSION_TYPE getDimensionType() {
        DIMENSION_TYPE type = DT_MAP.get(Util.blankIfNull(expandKey("lengthUnit")));
        if (type == null) {
            type = DIMENSION_TYPE.FIXED;
        }
        return type;
    }

}
