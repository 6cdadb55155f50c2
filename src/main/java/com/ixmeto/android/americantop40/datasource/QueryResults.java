/*
 * Abstract result set whose rows are reached through a cursor index, with string state variables
 * kept separately for each cursor position; subclasses supply the cursor and row access.
 */
package com.ixmeto.android.americantop40.datasource;

import android.util.Log;

import com.ixmeto.android.americantop40.managers.LogMgr;

import java.util.HashMap;
import java.util.Map;

abstract public class QueryResults {
    private static final String TAG = QueryResults.class.getSimpleName();

    /**
     * The outer key is the cursor index, so getting and setting act on whichever row the cursor
     * points to at the time of the call.
     */
    private Map<Integer, Map<String, String>> mStateVariables = new HashMap<>();


    public String getStateVariable(String name) {
        int cursorIndex = getCursorIndex();
        // Returns "" when the current row has no variables yet, but null when it has some and none
        // under this name.
        Map<String, String> dsVars = mStateVariables.get(cursorIndex);
        String value = "";
        if (dsVars != null) {
            value = dsVars.get(name);
        }
        return value;
    }

    public void setStateVariable(String name, String value) {
        int cursorIndex = getCursorIndex();
        Map<String, String> dsVars = mStateVariables.get(cursorIndex);
        if (dsVars == null) {
            dsVars = new HashMap<>();
            mStateVariables.put(cursorIndex, dsVars);
        }
        if (LogMgr.isLoggable(Log.VERBOSE)) {
            LogMgr.verbose(TAG, String.format("Add DSVar: [Cursor Position: %s] [Value: %s]", cursorIndex, value));
        }
        dsVars.put(name, value);
    }

    protected Map<Integer, Map<String, String>> getStateVariables() {
        return mStateVariables;
    }

    /**
     * Merges with putAll, so a row index present in dsVars replaces that row's whole map rather
     * than merging names into it.
     */
    protected void setStateVariables(Map<Integer, Map<String, String>> dsVars) {
        mStateVariables.putAll(dsVars);
    }

    public abstract void setCursorIndex(int i);

    public abstract int getCursorIndex();

    public abstract DataObject getCurrentRow();

    public abstract int getCount();

    public abstract DataObject getRowAtIndex(int index);
}
