/*
 * Hosts the view of one contained block at a time in a FrameLayout and switches between blocks by
 * block id. Block ids are parsed as integers and used as child view ids, and each child view
 * carries its controller as its tag. This lets replaceBlock find and reuse a view it created
 * earlier instead of building a new one. Switching hides the old child and pauses and hides its
 * controller, but keeps it in the container. refreshView refreshes the current child, or loads the
 * configured contained block on the first refresh. getSubBlockControllers and getQueryMgrs report
 * the container and its child to the rest of the app.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ContainerBlock;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.ArrayList;
import java.util.List;

public class ContainerController extends BlockViewController {

    private static final String TAG = ContainerController.class.getSimpleName();

    /**
     * The container registers itself on its frame view under this key, so the controller can be
     * reached from the view.
     */
    public static final int KEYTAG = R.string.container_tagid;

    private FrameLayout mContainer;
    private BlockViewController mPreviousController;
    private String mPreviousBlockId;

    public ContainerController(Block block) {
        super(block);
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        // a frame layout holds the views of the contained blocks
        mContainer = new FrameLayout(context);
        mContainer.setTag(KEYTAG, this);

        // The block id must parse as an integer, otherwise NumberFormatException is thrown.
        // Children use the same scheme, which lets findViewById locate them.
        mContainer.setId(Integer.parseInt(block.getBlockID()));
        setLayoutBackground(context, mContainer, block);
        return mContainer;
    }

    @Override
    public void refreshView() {
        // Once a child is shown, only it is refreshed. The configured contained block id is used
        // only while nothing is shown yet.
        if (mPreviousController != null) {
            mPreviousController.refresh();
        } else {
            replaceBlock(((ContainerBlock) block).getContainedBlockId());
        }
    }

    @Override
    public ArrayList<BlockViewController> getSubBlockControllers() {
        // The list starts with the container itself, then holds the child's own sub-controllers,
        // or the child alone when it reports none.
        ArrayList<BlockViewController> subBlockControllerList = new ArrayList<BlockViewController>();
        subBlockControllerList.add(this);
        if (mPreviousController != null) {
            List<BlockViewController> previousControllers = mPreviousController.getSubBlockControllers();
            if (previousControllers != null) {
                subBlockControllerList.addAll(previousControllers);
            } else {
                subBlockControllerList.add(mPreviousController);
            }
        }
        return subBlockControllerList;
    }

    public void replaceBlock(String blockId) {
        // A null or empty id leaves the container unchanged.
        if (TextUtils.isEmpty(blockId)) {
            return;
        }

        BlockViewController newController;

        // Same block as the current one: show it again and refresh it
        if (!TextUtils.isEmpty(mPreviousBlockId) && mPreviousBlockId.equals(blockId)) {
            // Asking for the block already shown creates nothing: its view is made visible and its
            // controller refreshed.
            View newView = mContainer.findViewById(Integer.parseInt(mPreviousBlockId));
            if (newView != null) {
                newView.setVisibility(View.VISIBLE);
            }

            mPreviousController.refresh();
            return;
        }

        boolean newControllerExistAlready = false;
        //search to see if we already have a view created
        View newView = mContainer.findViewById(Integer.parseInt(blockId));
        //try to find the previous view in the container
        View oldView = null;
        if (!TextUtils.isEmpty(mPreviousBlockId)) {
            oldView = mContainer.findViewById(Integer.parseInt(mPreviousBlockId));
        }

        //a new view should be added to the container
        if (newView == null) {
            Block nBlock = AppResource.getInstance().getBlockWithID(blockId);
            //Be sure to get a block that is valid.
            if (nBlock == null) {
                // An unknown id leaves the current child in place.
                LogMgr.warn(TAG, String.format("Block is not valid: %s", blockId));
                return;
            }
            //instantiate a new BlockViewcontroller to add to the container
            newController = BlockViewController.getControllerWithBlock(nBlock);

            // A new controller shares the container's event listener and data source state.
            newController.setEventListener(this.mEventListener);
            newController.setDataSourceState(mDataSourceState);
        } else {
            //The view already is stored in the FrameLayout and we should just get the controller
            newController = (BlockViewController) newView.getTag();
            newControllerExistAlready = true;
        }

        //generate a view for the new blockViewController in the FrameLayout
        if (newController != null) {
            if (newControllerExistAlready) {
                //if we already have a view created we simply start refreshing it
                newView.setVisibility(View.VISIBLE);
                newController.onResume(); // bring back to focus
                newController.refresh();
            } else {
                newView = newController.getView(mContext);
                if (newView == null) {
                    LogMgr.warn(TAG, "newView empty: " + newController.getClass().getSimpleName());
                    return;
                }
                // The id and tag set here are what later lookups by id and getTag depend on.
                newView.setId(Integer.parseInt(blockId));
                newView.setTag(newController);
                newController.setEventListener(this.mEventListener);

                mContainer.addView(newView);
            }

            // disable the previous view and controller
            if (oldView != null) {
                // The old view is hidden but kept. For example, showing 12 then 15 hides 12 and
                // adds 15, and switching back to 12 makes it visible again, resumes it and
                // refreshes it.
                oldView.setVisibility(View.GONE);
                mPreviousController.onPause();
                mPreviousController.onHide();
            }

            // The id and controller are recorded only after a successful switch, so every early
            // return keeps the previous child current.
            mPreviousBlockId = blockId;
            mPreviousController = newController;
            if (LogMgr.isLoggable(Log.DEBUG)) {
                LogMgr.debug(TAG, String.format(
                        "Container block replaced with: [%s]", blockId));
            }

        } else {
            LogMgr.warn(TAG, String.format(
                    "Block does not have controller: [%s:%s]",
                    block.getClass().getSimpleName(), blockId));
        }
    }

    @Override
    protected ArrayList<QueryMgr> getQueryMgrs() {
        ArrayList<QueryMgr> queryMgrs = new ArrayList<QueryMgr>();
        AppResource appResource = AppResource.getInstance();
        // Uses the configured contained block, not whichever block is shown now. If that block is
        // missing, the list is empty.
        Block containedBlock = appResource.getBlockWithID(((ContainerBlock) block).getContainedBlockId());
        if (containedBlock != null) {
            for (String dataSourcePath : containedBlock.getDataSourcePaths()) {
                QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath(dataSourcePath));
                if (queryMgr != null) {
                    queryMgrs.add(queryMgr);
                }
            }
        }
        return queryMgrs;
    }

}
