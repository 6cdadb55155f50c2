/*
 * Plain holder for one timed media entry: a map of named string values plus in and out trigger
 * points that TimedMediaItemList compares against elapsed playback milliseconds.
 */
package com.ixmeto.android.americantop40.other;

import java.util.HashMap;
import java.util.Map;

public class TimedMediaItem {
    private Map<String, String> mVarAndValueMap = new HashMap<String, String>(); // Item variables user may access
    /**
     * Start of the item's active window; TimedMediaItemList treats it as inclusive.
     */
    private int triggerPtIn;
    private int triggetPtOut; // -1 means no end point

    /**
     * Returns the live map rather than a copy, so changes made by callers change this item.
     */
    public Map<String, String> getVarValueMap() {
        return mVarAndValueMap;
    }

    public void addVarValue(String var, String val) {
        mVarAndValueMap.put(var, val);
    }

    public int getTriggerPtIn() {
        return triggerPtIn;
    }

    public void setTriggerPtIn(int triggerPt) {
        this.triggerPtIn = triggerPt;
    }

    /**
     * Compared inclusively against elapsed time; -1 leaves the window open-ended.
     */
    public int getTriggetPtOut() {
        return triggetPtOut;
    }

    public void setTriggetPtOut(int triggetPtOut) {
        this.triggetPtOut = triggetPtOut;
    }
}
