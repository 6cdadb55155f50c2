package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Lays views side by side in a row wider than the screen and moves between them only by program
 * (touch scrolling is off), as for a master panel pushed in beside its detail.
 */
public class PushHorizontalScrollView extends HorizontalScrollView {

    /**
     * Sizes the children once the scroll view itself has a size, and scrolls to the start view.
     */
    public interface SizeCallback {
        /** Fills dims with width and height for child idx, given the scroll view's size w x h. */
        void getViewSize(int idx, int w, int h, int[] dims);

        /** Scrolls the view to scrollToViewPos, the x offset of the start child. */
        void scrollToPosition(HorizontalScrollView view, int scrollToViewPos);

        void onGlobalLayout();
    }

    private final LinearLayout mRow;

    public PushHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    /**
     * Children stay hidden until the first layout, when they are re-added at the sizes the
     * callback gives and the view is scrolled to child scrollToIndex.
     */
    public void initViews(final View[] children, final int scrollToIndex, final SizeCallback sizeCallback) {
        for (View child : children) {
            child.setVisibility(View.INVISIBLE);
            mRow.addView(child);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sizeCallback.onGlobalLayout();
                mRow.removeAllViews();
                int[] dims = new int[2];
                int scrollToViewPos = 0;
                for (int i = 0; i < children.length; i++) {
                    sizeCallback.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
                    children[i].setVisibility(View.VISIBLE);
                    mRow.addView(children[i], new LinearLayout.LayoutParams(dims[0], dims[1]));
                    if (i < scrollToIndex) {
                        scrollToViewPos += dims[0];
                    }
                }
                sizeCallback.scrollToPosition(PushHorizontalScrollView.this, scrollToViewPos);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
