package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.ExpandableListSetting;
import com.ixmeto.android.americantop40.util.Util;

/**
 * Expandable list whose groups are configured through ExpandableListSetting.
 */
public class ExpandableListBlock extends Block {

    public int getRowSeparatorColor() {

        // A blank color returns 0 without being parsed.
        if(Util.blankIfNull(expandKey("rowSeparatorColor")).equals(""))
            return 0;
        return Util.parseColor(Util.blankIfNull(expandKey("rowSeparatorColor")));
    }

    /**
     * @return Number of sections for the expandable list view
     */
    public int getSections() {
        // Invalid or missing values give 0 sections.
        return Util.zeroIfNotValid(expandKey("sections"));
    }

    /**
     * @return True if only one group can be expanded at a time, false if multiple groups can be
     * expanded
     */
    public boolean hasExclusiveExpansion() {

        return Util.getBool(Util.blankIfNull(expandKey("exclusiveExpansion")));
    }

    @Override
    public Class<ExpandableListSetting> getSettingClass() {
        return ExpandableListSetting.class;
    }

    @Override
    public String getType() {
        return "expandableList";
    }
}
