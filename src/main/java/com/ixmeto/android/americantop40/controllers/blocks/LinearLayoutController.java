/*
 * getViewLayout makes a controller for each setting's block, hands it this layout's event listener
 * and data source state, and adds its view with layout params taken from the setting's dimension.
 * refreshView skips the refresh right after a build and then refreshes every child.
 * getSubBlockControllers flattens this layout and its descendants into one list. Subclasses can
 * change the stacking axis through getOrientation.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.settings.LinearLayoutSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks the blocks named in the LinearLayoutSettings, top to bottom. Along the stack each child
 * is fixed, as high as its content, a percent of the screen, or a weighted share of the rest;
 * across it, it fills the layout.
 */
public class LinearLayoutController extends BlockViewController {

    protected LinearLayout mLayout;
    protected List<BlockViewController> mBlockControllers = new ArrayList<BlockViewController>();
    /**
     * Set again on each build, so the refresh after every rebuild is skipped.
     */
    private boolean mFirst;

    public LinearLayoutController(Block block) {
        super(block);
    }

    protected int getOrientation() {
        return LinearLayout.VERTICAL;
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        // The children show their data when built, so the first refresh is skipped.
        mFirst = true;
        mBlockControllers.clear();
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(getOrientation());
        boolean vertical = getOrientation() == LinearLayout.VERTICAL;

        for (Setting baseSetting : block.getSettings()) {
            LinearLayoutSetting setting = (LinearLayoutSetting) baseSetting;
            BlockViewController controller = BlockViewController.getControllerWithBlock(AppResource.getInstance().getBlockWithID(setting.getBlock()));
            // A setting whose block gives no controller, or whose controller gives no view, is
            // left out and never refreshed.
            if (controller == null) {
                continue;
            }
            // Children get this layout's listener and data source state, so their events and row
            // positions match the parent's.
            controller.setEventListener(mEventListener);
            controller.setDataSourceState(mDataSourceState);
            View v = controller.getView(context);
            if (v == null) {
                continue;
            }
            int length = setting.getDimension();
            float weight = 0;
            // A weight of 2 becomes length 0 with weight 2, taking 2 parts of the space the fixed
            // children leave. A percent of 25 on a vertical stack becomes Util.getHeightV2("25%").
            // Any other type uses the dimension unchanged.
            if (setting.getDimensionType() == LinearLayoutSetting.DIMENSION_TYPE.WEIGHT) {
                weight = length;
                length = 0;
            } else if (setting.getDimensionType() == LinearLayoutSetting.DIMENSION_TYPE.PERCENT) {
                length = vertical ? Util.getHeightV2(length + "%") : Util.getWidthV2(length + "%");
            }
            // The length applies along the stacking axis, and the child fills the layout across
            // it.
            mLayout.addView(v, vertical ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, length, weight)
                    : new LinearLayout.LayoutParams(length, ViewGroup.LayoutParams.MATCH_PARENT, weight));
            mBlockControllers.add(controller);
        }
        setLayoutBackground(context, mLayout, block);
        return mLayout;
    }

    @Override
    public void refreshView() {
        if (mFirst) {
            mFirst = false;
        } else {
            for (BlockViewController controller : mBlockControllers) {
                controller.refresh();
            }
        }
    }

    @Override
    public ArrayList<BlockViewController> getSubBlockControllers() {
        // This layout comes first, then each child's own list, or the child itself when it returns
        // none. A layout with children A (no list) and nested layout B holding C gives this, A, B,
        // C.
        ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();
        controllers.add(this);
        for (BlockViewController controller : mBlockControllers) {
            List<BlockViewController> subControllers = controller.getSubBlockControllers();
            if (subControllers != null) {
                controllers.addAll(subControllers);
            } else {
                controllers.add(controller);
            }
        }
        return controllers;
    }
}
