/*
 * Extends ListBlock for a reorderable favourites list, adding an empty-state block name, delete
 * dialog text, sort columns, grabber and delete icons, and a remove mode mapped to TouchListView
 * constants. It overrides the row separator colour and row height and links to
 * FavoritesListLayoutSetting.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.settings.FavoritesListLayoutSetting;
import com.ixmeto.android.americantop40.util.Util;
import com.ixmeto.android.americantop40.views.TouchListView;

public class FavoritesListLayoutBlock extends ListBlock {

    @Override
    public String getType() {
        return "favoritesList3";
    }

    @Override
    public Class getSettingClass() {
        return FavoritesListLayoutSetting.class;
    }

    @Override
    public int getRowSeparatorColor() {
        return Util.parseColor(expandKey("rowSeparatorColor"));
    }

    /**
     * @return name of the block to display when the list is empty
     */
    public String getEmptyBlock() {
        return Util.blankIfNull(expandKey("emptyBlock"));
    }

    /**
     * @return text of the delete dialog
     */
    public String getDialogText() {
        return Util.blankIfNull(expandKey("deleteDialogText"));
    }

    /**
     * @return TRUE if there's a dialog, otherwise FALSE
     */
    public boolean showsDialog() {
        // Reads the same key as getDialogText, so any non-blank dialog text turns the dialog on.
        return !Util.blankIfNull(expandKey("deleteDialogText")).equals("");
    }

    public String getSortColumn() {

        return Util.blankIfNull(expandKey("sortColumns"));
    }

    @Override
    public int getRowHeight() {
        int rowHeight = Util.zeroIfNotValid(expandKey("rowHeight"));
        // A zero row height skips scaling and stays 0; any other value, such as 44, is passed
        // through AppResource.getScaledDimension.
        return (rowHeight == 0) ? 0 : AppResource.getInstance().getScaledDimension(rowHeight);
    }

    /**
     * @return name of "grabber" icon
     */
    public String grabberImage() {
        return Util.blankIfNull(expandKey("disclosureIcon"));
    }

    /**
     * @return name of "delete" icon
     */
    public String deleteImage() {
        return Util.blankIfNull(expandKey("deleteIcon"));
    }

    public int getBackgroundColor() {
        // Reads the grabberBackgroundColor key, not a general background key.
        return Util.parseColor(expandKey("grabberBackgroundColor"));
    }


    public int getRemoveMode() {
        String mode = Util.blankIfNull(expandKey("removeMode"));
        // Matching is exact and case-sensitive, so an empty or unknown mode, or "Fling" with a
        // capital, falls back to TouchListView.fling.
        return mode.equals("none") ? TouchListView.none : mode.equals("fling") ? TouchListView.fling : mode.equals("slide") ? TouchListView.slide : mode.equals("slideRight") ? TouchListView.slideRight : mode.equals("slideLeft") ? TouchListView.slideLeft : TouchListView.fling;
    }

    public boolean canRefresh() {
        return Util.getBool(expandKey("canRefresh"));
    }

}
