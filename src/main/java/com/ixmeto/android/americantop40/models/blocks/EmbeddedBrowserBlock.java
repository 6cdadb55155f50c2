package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Util;

/**
 * Web view block that shows either one markup string or a header plus iterated results.
 */
public class EmbeddedBrowserBlock extends Block {

    public String getMarkUp() {
        String markup = Util.blankIfNull(expandKey("markup"));
        // With an expansion file, local asset names are routed through the zip content provider.
        if (AppResource.getInstance().getApp().usesExpansionFile() && !TextUtils.isEmpty(markup) && markup.contains("local_data")) {
            String temp = "content://com.ixmeto.android.americantop40.services.provider.ZipFileContentProvider/%s";
            String replaceTemp = String.format(temp, "local_data_");
            markup = markup.replace("local_data_", replaceTemp);
        }
        return markup;
    }

    public boolean disableZoomControls() {
        return Util.getBool(expandKey("disableZoomControls"));
    }

    /**
     * @return String - Then root of the iterating data set
     */
    public DataSourcePath getIteratingDataSource() {
        // Reads the raw attribute without expansion; a missing value yields an empty path.
        return new DataSourcePath(Util.blankIfNull(mAttributesMap.get("iteratingDataSource")));
    }

    /**
     * @return TRUE if an iterating data source is set
     */
    public boolean isIterating() {

        // Any non-blank expanded value switches the block to iterating mode.
        return !Util.blankIfNull(expandKey("iteratingDataSource")).equals("");
    }

    /**
     * @return Markup shown when there are no results
     */
    public String getNoResultsMarkUp() {
        return Util.blankIfNull(expandKey("noResults"));
    }

    /**
     * @return Markup for the header of the page
     */
    public String getHeaderMarkUp() {
        return Util.blankIfNull(expandKey("header"));
    }

    /**
     * @return Markup that goes before each iterated result
     */
    public String getPrologueMarkUp() {
        return Util.blankIfNull(expandKey("prologue"));
    }

    /**
     * @return Markup that goes after each iterated result
     */
    public String getEpilogueMarkUp() {
        return Util.blankIfNull(expandKey("epilogue"));
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    @Override
    public String getType() {
        return "embeddedBrowser";
    }
}
