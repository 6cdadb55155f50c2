package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Horizontal stack of cards, one per adapter item. Unscrolled, the cards lie side by side; as the
 * stack is dragged or flung to the left, each card slides over the one before it and stops
 * cardOffset pixels to the right of it, so the passed cards pile up at the left edge. Later cards
 * lie on top. A tap on a card calls the item click listener with the card's position.
 */
public class CardStackView extends AdapterView<BaseAdapter> {

    private final int mCardOffset;
    private final int mCardWidth;
    private final int mCardHeight;
    private final int mShadowRadius;

    private BaseAdapter mAdapter;
    /** Cards on screen by position, and cards waiting to be reused. */
    private final TreeMap<Integer, View> mActive = new TreeMap<Integer, View>();
    private final ArrayList<View> mRecycled = new ArrayList<View>();
    /** How far (px) the stack has been scrolled to the left. */
    private int mScroll;
    private boolean mDragging;
    private final Scroller mScroller;
    private final GestureDetector mGestures;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetCards();
        }

        @Override
        public void onInvalidated() {
            resetCards();
        }
    };

    /**
     * @param cardOffset   distance between the left edges of piled-up cards
     * @param cardWidth    card width (0 = the view's width)
     * @param cardHeight   card height (0 = the view's height)
     * @param shadowRadius width of the shadow strip each card view carries on its left
     */
    public CardStackView(Context context, AttributeSet attrs, int cardOffset, int cardWidth, int cardHeight,
            int shadowRadius) {
        super(context, attrs);
        mCardOffset = cardOffset;
        mCardWidth = cardWidth;
        mCardHeight = cardHeight;
        mShadowRadius = shadowRadius;
        mScroller = new Scroller(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                mDragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Only mostly horizontal drags move the stack; vertical ones stay with the card.
                if (!mDragging && e1 != null
                        && Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                mDragging = true;
                mScroll += (int) dx;
                layoutCards();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!mDragging) {
                    return false;
                }
                mScroller.fling(mScroll, 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clickCardAt(e.getX());
                return true;
            }
        });
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mRecycled.clear();
        mScroll = 0;
        resetCards();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Not used: the stack moves only by touch. */
    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY && mCardHeight > 0) {
            height = mCardHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // New sizes: every card is measured again.
            recycleAll();
        }
        layoutCards();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScroll = mScroller.getCurrX();
            layoutCards();
            postInvalidateOnAnimation();
        }
    }

    private int cardWidth() {
        return mCardWidth > 0 ? mCardWidth : Math.max(getWidth() - mShadowRadius, 1);
    }

    private int maxScroll() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        return Math.max(0, count * cardWidth() + mShadowRadius - getWidth());
    }

    private int cardLeft(int position) {
        return Math.max(position * cardWidth() - mScroll, position * mCardOffset);
    }

    /** A card is on screen unless it starts past the right edge or the next card covers it. */
    private boolean isOnScreen(int position, int count) {
        return position < count && cardLeft(position) < getWidth()
                && (position == count - 1 || cardLeft(position + 1) > cardLeft(position));
    }

    private void resetCards() {
        recycleAll();
        requestLayout();
        invalidate();
    }

    private void recycleAll() {
        mRecycled.addAll(mActive.values());
        mActive.clear();
        removeAllViewsInLayout();
    }

    /** Positions the cards for the current scroll, fetching and dropping cards as they show. */
    private void layoutCards() {
        if (mAdapter == null || getWidth() == 0) {
            return;
        }
        int count = mAdapter.getCount();
        mScroll = Math.max(0, Math.min(mScroll, maxScroll()));

        Iterator<Map.Entry<Integer, View>> it = mActive.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, View> entry = it.next();
            if (!isOnScreen(entry.getKey(), count)) {
                removeViewInLayout(entry.getValue());
                mRecycled.add(entry.getValue());
                it.remove();
            }
        }

        int width = cardWidth() + mShadowRadius;
        int height = mCardHeight > 0 ? mCardHeight : getHeight() - getPaddingTop() - getPaddingBottom();
        int top = getPaddingTop();
        for (int i = 0; i < count && cardLeft(i) < getWidth(); i++) {
            if (!isOnScreen(i, count)) {
                continue;
            }
            View card = mActive.get(i);
            if (card == null) {
                View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
                card = mAdapter.getView(i, convert, this);
                // Children are kept in position order, so later cards draw on top.
                addViewInLayout(card, mActive.headMap(i).size(), new LayoutParams(width, height), true);
                card.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                mActive.put(i, card);
            }
            int left = cardLeft(i);
            card.layout(left, top, left + width, top + height);
        }
        invalidate();
    }

    private void clickCardAt(float x) {
        for (Map.Entry<Integer, View> entry : mActive.descendingMap().entrySet()) {
            View card = entry.getValue();
            if (x >= card.getLeft() && x < card.getRight()) {
                performItemClick(card, entry.getKey(), mAdapter.getItemId(entry.getKey()));
                return;
            }
        }
    }
}
