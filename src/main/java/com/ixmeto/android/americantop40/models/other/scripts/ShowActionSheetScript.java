/*
 * Shows the block named by the block attribute as either an action sheet or a dialog. The block is
 * looked up by id in AppResource, and its exact class selects the controller. Blocks of any other
 * class, including subclasses of these two, are ignored. Action sheets are anchored to the tapped
 * view when possible.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.controllers.other.ActionSheetController;
import com.ixmeto.android.americantop40.controllers.other.DialogController;
import com.ixmeto.android.americantop40.models.blocks.ActionSheetBlock;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.DialogBlock;

/**
 * UI Script to show an action sheet or dialog block
 */
public class ShowActionSheetScript extends Script {

    @Override
    public String getType() {
        return "action_sheet";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        Block block = getBlock();
        // getClass().equals is an exact match, so a subclass of ActionSheetBlock falls through to
        // the dialog check and then does nothing.
        if (block.getClass().equals(ActionSheetBlock.class)) {
            ActionSheetController controller = new ActionSheetController((ActionSheetBlock) block);

            // Anchoring needs both Honeycomb or later and a sender view; otherwise the sheet is
            // shown without an anchor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && sender != null) {
                controller.showActionSheetAnchor(activity, sender);
            } else {
                controller.showActionSheet(activity);
            }

        } else if (block.getClass().equals(DialogBlock.class)) {
            DialogController controller = new DialogController((DialogBlock)block);
            controller.showDialog(activity);
        }
        return true;
    }

    private Block getBlock() {
        return AppResource.getInstance().getBlockWithID(expandKey("block"));
    }

}
