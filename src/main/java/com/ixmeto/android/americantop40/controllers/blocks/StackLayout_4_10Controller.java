/*
 * StackLayout_4_10Controller builds its layout through LinearLayoutController, which stacks the
 * children along getOrientation(). getViewLayout then wraps that layout in a scroll view only when
 * the block is scrollable.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.StackLayout_4_10Block;
import com.ixmeto.android.americantop40.views.ESScrollView;

/**
 * Linear layout stacked in the block's direction, inside a scroll view of that direction when the
 * block is scrollable.
 */
public class StackLayout_4_10Controller extends LinearLayoutController {

    public StackLayout_4_10Controller(Block block) {
        super(block);
    }

    @Override
    protected int getOrientation() {
        // The block's direction is returned as is, and it is compared against
        // LinearLayout.VERTICAL below.
        return ((StackLayout_4_10Block) block).getDirection();
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        View layout = super.getViewLayout(context);
        // When the block is not scrollable, the linear layout itself is the block's view, with no
        // wrapper around it.
        if (!((StackLayout_4_10Block) block).isScrollable()) {
            return layout;
        }
        // Any direction other than LinearLayout.VERTICAL gets a HorizontalScrollView, so the
        // scroll axis always follows getOrientation().
        FrameLayout scrollView = getOrientation() == LinearLayout.VERTICAL ? new ESScrollView(context) : new HorizontalScrollView(context);
        scrollView.addView(layout);
        return scrollView;
    }
}
