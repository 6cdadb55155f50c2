/*
 * Holds one configured reporting variable: its name, an expression that Template expands into the
 * reported value, an optional event name it is tied to, and a flag that chooses between expanding
 * on every read and caching the first expansion.
 */
package com.ixmeto.android.americantop40.reporting;

import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;

public class ReportingVar {

	private String mName;
    private String mValue;
    private String mExpr;
    private String mEvent;
    private boolean mIsDynamic;
    
    private static final String NAME = "name";
    private static final String EXPR = "expression";
    private static final String EVENT = "event";
    private static final String DYNAMIC = "dynamic";
    
    public ReportingVar (HashMap<String, String> dict) {
        mName = Util.blankIfNull(dict.get(NAME));
        mExpr = Util.blankIfNull(dict.get(EXPR));
        mEvent = Util.blankIfNull(dict.get(EVENT));
        mIsDynamic = Util.getBool(dict.get(DYNAMIC));
    }

    /**
     * Dynamic variables expand the expression on every call. Static ones expand once and reuse the
     * cached result, so later changes behind the template are not seen. If an expansion returns
     * null, it is tried again on the next call, because the cache check tests for null.
     */
    public String getValue() {
        String val;
        if (mIsDynamic) {
            val = Template.expand(mExpr);
        } else {
            if (mValue == null) {
                mValue = Template.expand(mExpr);
            }
            val = mValue;
        }
        return val;
    }

    public String getName() {
    	return mName;
    }

    public String getEvent() {
        return mEvent;
    }
}
