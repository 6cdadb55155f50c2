package com.ixmeto.android.americantop40.other.circularcarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View group showing a list of item views of type T, reporting taps and selection changes to its
 * listeners (positions index the items; ids equal positions).
 */
public abstract class CarouselAdapter<T extends View> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(CarouselAdapter<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(CarouselAdapter<?> parent, View view, int position, long id);

        void onNothingSelected(CarouselAdapter<?> parent);
    }

    protected final List<T> mItems = new ArrayList<T>();
    private OnItemClickListener mClickListener;
    private OnItemSelectedListener mSelectedListener;
    /** Last position reported as selected; -1 = nothing, Integer.MIN_VALUE = forgotten. */
    private int mReportedSelection = -1;

    public CarouselAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    protected void performItemClick(int position) {
        if (mClickListener != null) {
            mClickListener.onItemClick(this, mItems.get(position), position, position);
        }
    }

    /** Reports position (-1 = nothing) as selected, unless it was the last one reported. */
    protected void reportSelection(int position) {
        if (position == mReportedSelection) {
            return;
        }
        mReportedSelection = position;
        if (mSelectedListener == null) {
            return;
        }
        if (position < 0) {
            mSelectedListener.onNothingSelected(this);
        } else {
            mSelectedListener.onItemSelected(this, mItems.get(position), position, position);
        }
    }

    /** Forgets the last reported selection, so the next one is reported even if unchanged. */
    protected void clearReportedSelection() {
        mReportedSelection = Integer.MIN_VALUE;
    }
}
