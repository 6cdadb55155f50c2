package com.ixmeto.android.americantop40.models.other.settings;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Set;

/**
 * <code>favoritesListLayout</code>
 */
public class FavoritesListLayoutSetting extends Setting {

    /**
     * Instantiates a new Favorites list layout setting.
     *
     * @param attributesMap the attributes map
     */
    public FavoritesListLayoutSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Gets data source.
     *
     * @return the data source
     */
    public DataSourcePath getDataSource() {
        // Uses the raw dataSource attribute, not a template-expanded one.
        return new DataSourcePath(getAttribute("dataSource"));
    }

    /**
     * Adds the same raw dataSource string to the inherited paths, so it matches getDataSource.
     */
    public Set<String> getDataSourcePaths() {
        Set<String> paths = super.getDataSourcePaths();
        paths.add(getAttribute("dataSource"));
        return paths;
    }

    /**
     * Gets the favorite block id
     *
     * @return the block id
     */
    public String getBlockId() {
        // Block ids read the map directly and bypass template expansion.
        return Util.blankIfNull(attributesMap.get("favoriteBlock"));
    }

    /**
     * Gets the editable block id
     *
     * @return the editable block id
     */
    public String getEditBlockId() {
        return Util.blankIfNull(attributesMap.get("editableBlock"));
    }

}
