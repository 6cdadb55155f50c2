package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.ixmeto.android.americantop40.models.blocks.FavoritesListLayoutBlock;

/**
 * ListView whose rows can be reordered and removed by touch. A vertical drag that starts in the
 * grabber strip at the right edge of a row lifts the row and drops it where the finger is
 * released (DropListener). Depending on the block's remove mode, a horizontal fling over a row
 * ("fling") or sliding a row more than half its width away ("slide" either way, "slideRight",
 * "slideLeft") asks the RemoveListener to remove it; "none" disables removal.
 */
public class TouchListView extends ListView {

    public static final int none = 0;
    public static final int fling = 1;
    public static final int slide = 2;
    public static final int slideRight = 3;
    public static final int slideLeft = 4;

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private final int mRemoveMode;
    private final int mGrabberWidth;
    private final int mTouchSlop;
    private final GestureDetector mFlingDetector;
    private final Paint mPaint = new Paint();
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;

    private int mDownPos = INVALID_POSITION;
    private float mDownX, mDownY;
    // Row being dragged: its picture, where it came from, where it would land.
    private Bitmap mDragBitmap;
    private int mDragFrom, mDragTo;
    private float mDragY, mDragOffsetY;
    // Row being slid sideways.
    private View mSlideView;
    private int mSlidePos;

    public TouchListView(Context context, AttributeSet attrs, int defStyle, FavoritesListLayoutBlock block) {
        // 0 would leave the list without the theme's list view style.
        super(context, attrs, defStyle != 0 ? defStyle : android.R.attr.listViewStyle);
        mRemoveMode = block.getRemoveMode();
        int rowHeight = block.getRowHeight();
        mGrabberWidth = rowHeight > 0 ? rowHeight : (int) (48 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setAlpha(180);
        mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || mRemoveListener == null || Math.abs(vx) < 2 * Math.abs(vy)
                        || Math.abs(e2.getX() - e1.getX()) < getWidth() / 4) {
                    return false;
                }
                int pos = pointToPosition((int) e1.getX(), (int) e1.getY());
                if (pos != INVALID_POSITION) {
                    mRemoveListener.remove(pos);
                }
                return pos != INVALID_POSITION;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDragBitmap != null) {
            onDrag(ev);
            return true;
        }
        if (mSlideView != null) {
            onSlide(ev);
            return true;
        }
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDownPos = pointToPosition((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mDownX), dy = Math.abs(y - mDownY);
                View row = mDownPos == INVALID_POSITION ? null : getChildAt(mDownPos - getFirstVisiblePosition());
                if (row != null && mDropListener != null && dy > mTouchSlop && dy > dx
                        && mDownX >= getWidth() - mGrabberWidth) {
                    cancelChildren(ev);
                    startDrag(row, y);
                    return true;
                }
                if (row != null && mRemoveListener != null && mRemoveMode >= slide && dx > mTouchSlop && dx > dy) {
                    cancelChildren(ev);
                    mSlideView = row;
                    mSlidePos = mDownPos;
                    return true;
                }
                if (dy > mTouchSlop) {
                    // The list is scrolling; no drag or slide starts in this gesture any more.
                    mDownPos = INVALID_POSITION;
                }
                break;
            default:
                break;
        }
        if (mRemoveMode == fling) {
            mFlingDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Ends the gesture for the rows and the list before this view takes the touch over. */
    private void cancelChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void startDrag(View row, float y) {
        mDragBitmap = Bitmap.createBitmap(row.getWidth(), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        mDragFrom = mDragTo = mDownPos;
        mDragOffsetY = mDownY - row.getTop();
        mDragY = y;
        invalidate();
    }

    private void onDrag(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragBitmap.recycle();
            mDragBitmap = null;
            invalidate();
            if (action == MotionEvent.ACTION_UP && mDragTo != mDragFrom) {
                mDropListener.drop(mDragFrom, mDragTo);
            }
            return;
        }
        mDragY = ev.getY();
        int pos = pointToPosition(getWidth() / 2, (int) mDragY);
        if (pos != INVALID_POSITION) {
            mDragTo = pos;
        } else if (getChildCount() > 0 && mDragY >= getChildAt(getChildCount() - 1).getBottom()) {
            mDragTo = getLastVisiblePosition();
        } else if (mDragY < 0) {
            mDragTo = getFirstVisiblePosition();
        }
        // Near the top or bottom edge the list scrolls on under the dragged row.
        int edge = getHeight() / 6;
        if (mDragY < edge) {
            scrollListBy(-mTouchSlop);
        } else if (mDragY > getHeight() - edge) {
            scrollListBy(mTouchSlop);
        }
        invalidate();
    }

    private void onSlide(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (mRemoveMode == slideRight) {
            dx = Math.max(dx, 0);
        } else if (mRemoveMode == slideLeft) {
            dx = Math.min(dx, 0);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSlideView.setTranslationX(0);
            mSlideView.setAlpha(1);
            mSlideView = null;
            if (action == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 2) {
                mRemoveListener.remove(mSlidePos);
            }
            return;
        }
        mSlideView.setTranslationX(dx);
        mSlideView.setAlpha(1 - Math.min(Math.abs(dx) / Math.max(getWidth(), 1), 0.8f));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // Marks the edge of the row the dragged row would land next to.
            View target = getChildAt(mDragTo - getFirstVisiblePosition());
            if (target != null) {
                int lineY = mDragTo > mDragFrom ? target.getBottom() : target.getTop();
                canvas.drawRect(0, lineY - 2, getWidth(), lineY + 2, mPaint);
            }
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mPaint);
        }
    }
}
