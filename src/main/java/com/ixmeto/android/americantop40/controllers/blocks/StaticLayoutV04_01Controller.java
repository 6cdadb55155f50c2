/*
 * Builds a RelativeLayout from this block's settings, placing one child view for each setting
 * whose block ID resolves to a block that has a controller and a view. Each child's size, margins
 * and alignment rules come from the setting's cell size and four offsets. getViewLayout must run
 * before refreshView, because it creates mLayout, refills the child controller list and arms
 * mFirst so that the first refresh after building is skipped. Refreshes and scroll blanking then
 * pass to the children in build order, and getSubBlockControllers flattens the tree of controllers
 * beneath this one.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.StaticLayoutBlock;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.other.settings.StaticLayoutSetting;

import java.util.ArrayList;
import java.util.List;

public class StaticLayoutV04_01Controller extends BlockViewController {
    private static final String TAG = StaticLayoutV04_01Controller.class.getSimpleName();

    /**
     * Settings taken from the block; getViewLayout casts every entry to StaticLayoutSetting.
     */
    protected List<Setting> mSettingsList;
    /**
     * Controllers of the children actually added to the layout, in settings order, rebuilt on each
     * getViewLayout call.
     */
    protected List<BlockViewController> mBlockViewControllerList;
    /**
     * Root view returned by getViewLayout; after centerIfNeeded it may be the centering wrapper
     * rather than the layout that holds the children.
     */
    protected RelativeLayout mLayout;
    protected boolean mFirst;

    public StaticLayoutV04_01Controller(Block block) {
        super(block);
        mSettingsList = block.getSettings();
        mBlockViewControllerList = new ArrayList<BlockViewController>();
    }

    @Override
    public StaticLayoutBlock getBlock() {
        return (StaticLayoutBlock) this.block;
    }

    @Override
    public void blankDataOnScroll() {
        refreshView(true);
    }

    @Override
    public void refreshView() {
        refreshView(false);
    }

    /**
     * Blanks or refreshes every child controller unless the root view is GONE; the flag picks
     * which of the two child calls is made.
     */
    public void refreshView(boolean blankDataOnScroll) {
        if (mLayout.getVisibility() != View.GONE) {
            // The first refresh after building the layout is skipped
            if (mFirst) {
                mFirst = false;
            } else {
                for (BlockViewController blockViewController : mBlockViewControllerList) {
                    if (blankDataOnScroll) {
                        blockViewController.blankDataOnScroll();
                    } else {
                        blockViewController.refresh();
                    }
                }
            }
        }
    }

    /**
     * Flattens the controller tree: this controller comes first, then for each child either its
     * own flattened list or, when that returns null, the child itself.
     */
    @Override
    public ArrayList<BlockViewController> getSubBlockControllers() {
        ArrayList<BlockViewController> blockControllerList = new ArrayList<BlockViewController>();
        blockControllerList.add(this);

        for (BlockViewController blockViewController : mBlockViewControllerList) {
            List<BlockViewController> list = blockViewController.getSubBlockControllers();
            if (list != null) {
                blockControllerList.addAll(list);
            } else {
                blockControllerList.add(blockViewController);
            }
        }

        return blockControllerList;
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        // Re-arms the skip and drops old child controllers, so a rebuild does not refresh or
        // report stale children.
        mFirst = true;
        mBlockViewControllerList.clear();
        mLayout = new RelativeLayout(mContext);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        for (Setting baseSetting : mSettingsList) {
            StaticLayoutSetting setting = (StaticLayoutSetting) baseSetting;
            Block block = AppResource.getInstance().getBlockWithID(setting.getBlockId());

            // Settings whose block ID resolves to nothing, or whose block has no controller, are
            // skipped without a log entry.
            if (block != null) {
                BlockViewController controller = BlockViewController.getControllerWithBlock(block);
                if (controller != null) {
                    controller.setEventListener(mEventListener);
                    // The listener and data source state are set before getView, so the child
                    // already has them while it builds its view.
                    controller.setDataSourceState(mDataSourceState);
                    View v = controller.getView(context);
                    if (v == null) {
                        LogMgr.warn(TAG, String.format("View does not exist for [BlockID: %s] [BlockName: %s]", block.getBlockID(), block.getName()));
                        // A child without a view is also left out of mBlockViewControllerList, so
                        // it is never refreshed.
                        continue;
                    }

                    int cellWidth = setting.cellWidth();
                    int cellHeight = setting.cellHeight();

                    // A size of -100 means fill the parent
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(cellWidth == -100 ? ViewGroup.LayoutParams.MATCH_PARENT : cellWidth, cellHeight == -100 ? ViewGroup.LayoutParams.MATCH_PARENT : cellHeight);

                    int top = setting.topOffset();
                    int left = setting.leftOffset();
                    int bottom = setting.bottomOffset();
                    int right = setting.rightOffset();

                    // Offsets of -100 or less are unset
                    boolean useLeft = left > -100;
                    boolean useTop = top > -100;
                    boolean useRight = right > -100;
                    boolean useBottom = bottom > -100;

                    // Unset sides get a zero margin. Example: left 10, top -100, right -100,
                    // bottom 5 gives margins (10, 0, 0, 5) with ALIGN_PARENT_LEFT and
                    // ALIGN_PARENT_BOTTOM.
                    lParams.setMargins(useLeft ? left : 0, useTop ? top : 0, useRight ? right : 0, useBottom ? bottom : 0);

                    // With neither horizontal side set the child is centered; with both set it is
                    // aligned to both edges.
                    if (!useLeft && !useRight) {
                        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    } else {
                        if (useLeft) {
                            lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        }
                        if (useRight) {
                            lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                    }

                    if (!useTop && !useBottom) {
                        lParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    } else {
                        if (useTop) {
                            lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        }
                        if (useBottom) {
                            lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        }
                    }
                    v.setLayoutParams(lParams);

                    mLayout.addView(v);

                    mBlockViewControllerList.add(controller);
                }
            }
        }

        // The cast holds because centerIfNeeded returns either its argument or a new
        // RelativeLayout.
        mLayout = (RelativeLayout) centerIfNeeded(mLayout);

        if (getBlock().handlesEvent("tap")) {
            // The listener goes on the final root, which is the wrapper when the block is
            // centered.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventTriggered();
                    getBlock().handleEvent(mContext, "tap", mLayout);
                }
            });
        }
        return mLayout;
    }

    @SuppressLint("ParserError")
    protected View centerIfNeeded(View layout) {
        if (getBlock().isCentered()) {
            RelativeLayout rLayout = new RelativeLayout(this.mContext);
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rLayout.addView(layout, lParams);
            layout = rLayout;
        }
        setLayoutBackground(mContext, layout, block);
        return layout;
    }

    protected List<Setting> getSettings() {
        return mSettingsList;
    }
}
