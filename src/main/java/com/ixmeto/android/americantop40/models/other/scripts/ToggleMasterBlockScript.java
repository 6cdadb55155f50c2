/*
 * Shows or hides the master part of a master/detail block. The block attribute is resolved to a
 * block through AppResource. If it is a MasterDetailBlock, the hosting activity's controller for
 * that block id is fetched and toggled. Other block kinds, or a missing controller, leave the
 * screen unchanged.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.MasterDetailController;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.MasterDetailBlock;

public class ToggleMasterBlockScript  extends Script {

    @Override
    public String getType() {
        return "toggle_master_block_visibility";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        Block block = getBlock();
        // instanceof also rejects a null block, so an unknown block id does nothing.
        if (block instanceof MasterDetailBlock) {
            MasterDetailController controller = (MasterDetailController) ((AppViewControllerActivity)activity).getControllerForBlock(block.getBlockID());
            // The activity may hold no controller for this block, in which case nothing is
            // toggled.
            if (controller != null) {
                controller.toggleMaster();
            }
        }

        return true;
    }

    private Block getBlock() {
        return AppResource.getInstance().getBlockWithID(expandKey("block"));
    }

}
