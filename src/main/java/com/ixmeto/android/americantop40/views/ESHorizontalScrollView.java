package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Horizontal scroller with optional edge indicators: the left image shows while content is hidden
 * to the left, the right image while content is hidden to the right.
 */
public class ESHorizontalScrollView extends HorizontalScrollView {

    private int mTotalWidth;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;

    public ESHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width of the scrolled content; 0 uses the measured width of the child.
     */
    public void setTotalWidth(int totalWidth) {
        mTotalWidth = totalWidth;
        updateIndicators();
    }

    public void setLeftImageView(ImageView imageView) {
        mLeftImageView = imageView;
        updateIndicators();
    }

    public void setRightImageView(ImageView imageView) {
        mRightImageView = imageView;
        updateIndicators();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateIndicators();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateIndicators();
    }

    private void updateIndicators() {
        int content = mTotalWidth > 0 || getChildCount() == 0 ? mTotalWidth : getChildAt(0).getMeasuredWidth();
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mLeftImageView != null) {
            mLeftImageView.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (mRightImageView != null) {
            // Before the first layout nothing is known, so the indicator stays hidden.
            mRightImageView.setVisibility(visible > 0 && getScrollX() + visible < content ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
