/*
 * Builds the same positioned child layout as the parent controller and differs only in how child
 * events are routed. When this block handles a tap, each child gets its own listener that first
 * forwards the event to this controller's listener, if there is one, and then fires this block's
 * tap with no view, so an event inside a child also counts as a tap on the whole layout. Otherwise
 * the children share this controller's listener directly. Sizing, offsets, centering, the root tap
 * listener and refresh behaviour match the parent.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.other.settings.StaticLayoutSetting;

public class StaticLayoutV04_11Controller extends StaticLayoutV04_01Controller {
    /**
     * Shadows the parent's TAG so that warnings logged here name this class.
     */
    private static final String TAG = StaticLayoutV04_11Controller.class.getSimpleName();

    public StaticLayoutV04_11Controller(Block block) {
        super(block);
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        mFirst = true;
        mBlockViewControllerList.clear();
        mLayout = new RelativeLayout(mContext);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Read once before the loop to choose the listener for every child.
        boolean hasTapEvent = getBlock().handlesEvent("tap");

        for (Setting baseSetting : mSettingsList) {
            StaticLayoutSetting setting = (StaticLayoutSetting) baseSetting;
            Block block = AppResource.getInstance().getBlockWithID(setting.getBlockId());

            if (block != null) {
                BlockViewController controller = BlockViewController.getControllerWithBlock(block);

                if (controller != null) {
                    if (hasTapEvent) {
                        // Child events also trigger this layout's tap handling
                        EventListener listener = new EventListener() {
                            @Override
                            public void eventTriggered () {
                                if (mEventListener != null) {
                                    mEventListener.eventTriggered();
                                }
                                // The tap is handled with a null view, unlike the root click
                                // listener, which passes mLayout.
                                getBlock().handleEvent(mContext, "tap", null);
                            }
                        };
                        // The wrapper takes the position and group position that this controller's
                        // listener holds at build time, copied once; with no outer listener they
                        // are not set here.
                        if (mEventListener != null) {
                            listener.setCurrentPosition(mEventListener.getCurrentIntPosition());
                            listener.setCurrentGroupPosition(mEventListener.getCurrentGroupPosition());
                        }

                        controller.setEventListener(listener);
                    } else {
                        controller.setEventListener(mEventListener);
                    }
                    controller.setDataSourceState(mDataSourceState);
                    View v = controller.getView(context);
                    if (v == null) {
                        LogMgr.warn(TAG, String.format("View does not exist for [BlockID: %s] [BlockName: %s]", block.getBlockID(), block.getName()));
                        // Skipped children, including those without a view, are never added to the
                        // refresh list.
                        continue;
                    }

                    // From here each child is sized and placed exactly as in the parent's
                    // getViewLayout.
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

                    // Example: all four offsets at -100 give zero margins plus CENTER_HORIZONTAL
                    // and CENTER_VERTICAL, so the child sits in the middle.
                    lParams.setMargins(useLeft ? left : 0, useTop ? top : 0, useRight ? right : 0, useBottom ? bottom : 0);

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

        // May replace mLayout with a centering wrapper, which then receives the tap listener
        // below.
        mLayout = (RelativeLayout)centerIfNeeded(mLayout);

        if (getBlock().handlesEvent("tap")) {
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A direct tap on the layout notifies through eventTriggered and passes the
                    // root view to handleEvent; children notify through their wrapper listener
                    // instead.
                    eventTriggered();
                    getBlock().handleEvent(mContext, "tap", mLayout);
                }
            });
        }

        return mLayout;
    }
}
