/*
 * Stack block of type "stackV4.1", extending LinearLayoutBlock with a scrollable flag and a
 * direction mapped to a LinearLayout orientation.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.util.Util;

public class StackLayout_4_10Block extends LinearLayoutBlock {
    @Override
    public String getType() {
        return "stackV4.1";
    }

    public boolean isScrollable() {
        return Util.getBool(mAttributesMap.get("scrollable"));
    }

    public int getDirection() {
        // Only "horizontal" in any case gives HORIZONTAL; a missing or other value gives VERTICAL.
        return (Util.blankIfNull(mAttributesMap.get("direction")).equalsIgnoreCase("horizontal")) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
    }

}
