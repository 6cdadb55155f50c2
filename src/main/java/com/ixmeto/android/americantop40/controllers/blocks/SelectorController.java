/*
 * Shows one of several child blocks, chosen by comparing the block's match expression with each
 * SelectorSetting's match value and falling back to the default block. A child view is built the
 * first time it is selected and added to a FrameLayout, with the numeric block ID as its view ID
 * and its controller as its tag. Later selections find it by that ID, and the previously shown
 * child is hidden and paused. mPreviousBlockId tracks the child on display and is what
 * getSubBlockControllers reports. Block IDs must parse as integers.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.SelectorBlock;
import com.ixmeto.android.americantop40.models.other.settings.SelectorSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.List;

public class SelectorController extends BlockViewController {
    private String mPreviousBlockId;
    private FrameLayout mLayout;
    private AppViewControllerActivity mContext;
    private List<Setting> mSettingList;
    private SelectorBlock mBlock;

    public SelectorController(Block block) {
        super(block);
        mBlock = (SelectorBlock) block;
        // Settings are read once here; refreshView casts each one to SelectorSetting.
        mSettingList = block.getSettings();
    }

    @Override
    public SelectorBlock getBlock() {
        return mBlock;
    }

    @Override
    public ArrayList<BlockViewController> getSubBlockControllers() {
        ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();

        controllers.add(this);
        // Only the child on display is reported, flattened into its own sub-blocks when it has
        // any.
        if(mPreviousBlockId != null) {
	        View oldView = mLayout.findViewById(Integer.parseInt(mPreviousBlockId));
	        if (oldView != null) {
	            Object tmpCont = oldView.getTag();
	            if (tmpCont != null) {
	                BlockViewController controller = (BlockViewController) tmpCont;
	                List<BlockViewController> list = controller.getSubBlockControllers();
	
	                if(list != null) {
	                	controllers.addAll(list);
	                } else {
	                	controllers.add(controller);
	                }
	            }
	        }
        }

        return controllers;
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        mContext = context;
        mLayout = new FrameLayout(mContext);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mLayout;
    }

    @Override
    public void blankDataOnScroll() {
        // The flag reaches enableBlock, which then calls the child's blankDataOnScroll instead of
        // refresh.
        refreshView(true);
    }

    @Override
    public void refreshView() {
        refreshView(false);
    }

    public void refreshView(boolean blankDataOnScroll) {
        // A gone selector neither evaluates nor changes its child.
        if (mLayout.getVisibility() != View.GONE) {
            if (mDataSourceState != null) {
                // bind and unbind bracket the match evaluation, and both exit paths unbind.
                mDataSourceState.bind();
            }

            String matchExpression = mBlock.getMatchExpression();
            for (Setting setting : mSettingList) {
                SelectorSetting temp = (SelectorSetting) setting;
                String matchValue = temp.getMatchValue();

                // The first setting whose value equals the expression wins; with settings "a"→10
                // and "b"→20 and expression "b", block 20 is shown.
                if (matchExpression.equals(matchValue)) {
                    enableBlock(temp.getBlockID(), blankDataOnScroll);
                    if (mDataSourceState != null) {
                        mDataSourceState.unbind();
                    }
                    return;
                }
            }

            // No setting matched, show the default block
            enableBlock(mBlock.getdefaultBlock(), blankDataOnScroll);

            if (mDataSourceState != null) {
                mDataSourceState.unbind();
            }
        }
    }

    protected void enableBlock(String blockID, boolean blankDataOnScroll) {
	
        // Hide previous Block
        if (mPreviousBlockId != null && !mPreviousBlockId.equals(blockID)) {        	
            View oldView = mLayout.findViewById(Integer.parseInt(mPreviousBlockId));
            if (oldView != null) {
                oldView.setVisibility(View.GONE);
                
                Object tmpCont = oldView.getTag();
                if(tmpCont != null) {
                	BlockViewController controller = (BlockViewController)tmpCont;
                	controller.onPause();
                }
            }
        }

        View tempView = mLayout.findViewById(Integer.parseInt(blockID));
        if (tempView != null) {
            BlockViewController tmpCont = (BlockViewController) tempView.getTag();
            tempView.setVisibility(View.VISIBLE);
            // The child is resumed before it is refreshed or blanked.
            tmpCont.onResume();
          
            if (blankDataOnScroll) {
                tmpCont.blankDataOnScroll();
            } else {
                tmpCont.refresh();
            }
            
            mPreviousBlockId = blockID;
        } else {
        	// A block with no view yet is built here; addBlock sets mPreviousBlockId only if the
        	// controller produced a view.
        	addBlock(blockID);
        }
    }

    protected void addBlock(String blockID) {
        Block block = AppResource.getInstance().getBlockWithID(blockID);
        BlockViewController controller = BlockViewController.getControllerWithBlock(block);

        if (controller != null) {
            // The child shares this selector's event listener and data source state.
            controller.setEventListener(mEventListener);
            controller.setDataSourceState(mDataSourceState);

            RelativeLayout.LayoutParams margins = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The selector's padding is applied as the child's margins.
            margins.setMargins(mBlock.getPaddingLeft(),
            		mBlock.getPaddingTop(),
            		mBlock.getPaddingRight(),
            		mBlock.getPaddingBottom());

            View tmpView = controller.getView(mContext);

            if (tmpView != null) {
                // The ID and tag let enableBlock and getSubBlockControllers find the child and its
                // controller later.
                tmpView.setId(Integer.parseInt(blockID));
                tmpView.setTag(controller);

                mLayout.addView(tmpView, margins);
                mPreviousBlockId = blockID;
            }
        }
    }
}
