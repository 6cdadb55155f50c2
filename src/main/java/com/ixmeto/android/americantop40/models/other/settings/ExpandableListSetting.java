/*
 * Reads an expandable list's configuration: collapse flags, the header and body block ids, and
 * whether rows repeat over a data source. Values are template-expanded through Setting.expandKey
 * and then converted by Util helpers. The repeat data source is also added to the set of paths the
 * base class reports.
 */
package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Set;

public class ExpandableListSetting extends Setting {

    public ExpandableListSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Overrides Setting.getInstance, which calls Integer.parseInt; this version goes through
     * Util.zeroIfNotValid instead.
     */
    public int getInstance() {
        return Util.zeroIfNotValid(expandKey("instance"));
    }

    public boolean isCollapsable() {
        return Util.getBool(Util.blankIfNull(expandKey("collapsable")));
    }

    public boolean isInitiallyCollapsed() {
        return Util.getBool(Util.blankIfNull(expandKey("initiallyCollapsed")));
    }

    public String getHeaderBlockCollapsedState() {
        return Util.blankIfNull(expandKey("headerBlockCollapsedState"));
    }

    /**
     * Unlike the two flags above, the expanded value goes to Util.getBool without first passing
     * through Util.blankIfNull.
     */
    public boolean isRepeat() {
        return Util.getBool(expandKey("repeat"));
    }

    public String getHeaderBlockId() {
        return Util.blankIfNull(expandKey("headerBlock"));
    }

    public String getBodyBlockId() {
        return Util.blankIfNull(expandKey("bodyBlock"));
    }

    public DataSourcePath getDataSource() {
        return new DataSourcePath(expandKey("repeatDataSource"));
    }

    /**
     * Starts from the set the base class builds out of the whole attribute map, then adds the
     * expanded repeatDataSource value to it.
     */
    @Override
    public Set<String> getDataSourcePaths() {
        Set<String> paths = super.getDataSourcePaths();
        paths.add(expandKey("repeatDataSource"));
        return paths;
    }
}
