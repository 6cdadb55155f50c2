/*
 * Shows a configured block as a popup anchored to the given view. exec expands the block key,
 * fetches the Block and its view controller, and builds the view. It then sizes that view and
 * passes it to the activity's showPopup. The context must be an AppViewControllerActivity, because
 * it is cast to that type.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.util.Util;

public class AddBlockAsPopupScript extends Script {

    private static final String TAG = AddBlockAsPopupScript.class.getSimpleName();

    public AddBlockAsPopupScript() {
        super();
    }

    @Override
    public String getType() {
        return "block_add_modal";
    }


    @Override
    public boolean exec(Activity context, View anchor) {

        String blockId = getBlockId();

        if (blockId == null)
            LogMgr.warn(TAG, String.format("Popup Block Id is not set: %s", blockId));

        Block block = AppResource.getInstance().getBlockWithID(getBlockId());
        BlockViewController controller = BlockViewController.getControllerWithBlock(block);

        // Nothing is shown unless both an ID and a controller exist; in that case only a debug
        // message is logged, and exec still returns true.
        if (blockId != null && controller != null) {
            View contentBlock = controller.getView((AppViewControllerActivity) context);
            // A block height of 0 makes the popup wrap its content vertically.
            int height = block.getHeight() != 0 ? block.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            contentBlock.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), height));
            ((AppViewControllerActivity) context).showPopup(anchor, contentBlock, false);
        } else {
            if (LogMgr.isLoggable(Log.DEBUG)) {
                LogMgr.debug(TAG, "No View to Anchor Popup to");
            }
        }

        return true;
    }

    private String getBlockId() {
        return expandKey("block");
    }

    /**
     * Falls back to a third of the app width when Util.getWidth gives 0, for example 300 for an
     * app width of 900.
     */
    public int getWidth() {
        int width = Util.getWidth(expandKey("width"));
        return width == 0 ? AppResource.getInstance().getWidth() / 3 : width;
    }

}
