/*
 * Pattern layout variant of type "patternLayoutV4.1" with PatternLayoutV04_01Setting, inheriting
 * every PatternLayoutBlock getter except the first-block extent.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.settings.PatternLayoutV04_01Setting;
import com.ixmeto.android.americantop40.util.Util;

public class PatternLayoutV04_01Block extends PatternLayoutBlock {
    @Override
    public String getType() {
        return "patternLayoutV4.1";
    }

    @Override
    public Class getSettingClass() { return PatternLayoutV04_01Setting.class; }

    ////////////////////////////////////////////////////////
    /// BEGIN: XML Overrides
    ////////////////////////////////////////////////////////

    @Override
    public int getFirstBlockExtent() {
        int extent = Util.zeroIfNotValid(expandKey("firstBlockExtent"));

        // A value read as 0 returns -1 unscaled instead of a scaled 0, which keeps an unset extent
        // distinct; 20 gives getScaledDimension(20).
        return (extent == 0) ? -1 :  AppResource.getInstance().getScaledDimension(extent);
    }
    ////////////////////////////////////////////////////////
    /// END: XML Overrides
    ////////////////////////////////////////////////////////


}
