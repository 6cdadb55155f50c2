package com.ixmeto.android.americantop40.other.circularcarousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.views.ESImageView;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Circular image carousel: the images stand on a ring seen slightly from above, the front one
 * largest and in the middle, the others smaller and fainter towards the back. Dragging or flinging
 * turns the ring, which always comes to rest with an image in front; that image is the selected
 * item. Tapping an image calls the click listener and turns the image to the front.
 */
public class Carousel extends CarouselAdapter<ImageView> {

    private static final int SNAP_DURATION = 400;
    /** Seconds of fling velocity turned into ring travel. */
    private static final float FLING_TIME = 0.3f;

    /** Turn of the ring in degrees; item i stands at i * step + mRotation, 0 being the front. */
    private float mRotation;
    private boolean mCallbackDuringFling = true;
    private int mGravity = Gravity.CENTER_VERTICAL;
    private int mItemSize;
    private Integer[] mDrawOrder = new Integer[0];
    private ValueAnimator mAnimator;
    private final GestureDetector mGestures;

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                getParent().requestDisallowInterceptTouchEvent(true);
                turnTo(mRotation - dx * degreesPerPixel());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                animateTo(snap(mRotation + vx * FLING_TIME * degreesPerPixel()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = itemAt(e.getX(), e.getY());
                if (position >= 0) {
                    performItemClick(position);
                    // Turn the shorter way round to bring the item to the front.
                    float delta = (-position * step() - mRotation) % 360;
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    animateTo(mRotation + delta);
                }
                return true;
            }
        });
    }

    /** Whether selection changes are reported while the ring turns, or only once it rests. */
    public void setCallbackDuringFling(boolean callbackDuringFling) {
        mCallbackDuringFling = callbackDuringFling;
    }

    /** Vertical placement of the ring: Gravity.TOP, otherwise centred. */
    public void setGravity(int gravity) {
        mGravity = gravity;
        requestLayout();
    }

    /**
     * Replaces the images with one per path, imageHeight (unscaled; 0 = half the view's height)
     * high, and selects the first.
     */
    public void updateImages(List<String> paths, int imageHeight) {
        stopAnimation();
        removeAllViews();
        mItems.clear();
        mItemSize = AppResource.getInstance().getScaledDimension(imageHeight);
        for (String path : paths) {
            ESImageView image = new ESImageView(getContext(), false);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (mItemSize > 0) {
                image.setCustomWidth(mItemSize);
                image.setCustomHeight(mItemSize);
            }
            if (!TextUtils.isEmpty(path)) {
                image.setImagePathAndDisplay(path, "scale", null);
            }
            mItems.add(image);
            addView(image);
        }
        mRotation = 0;
        clearReportedSelection();
        requestLayout();
        reportSelection(mItems.isEmpty() ? -1 : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mItems.isEmpty()) {
            return false;
        }
        mGestures.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Released without a fling or tap: settle on the nearest image.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (mAnimator == null || !mAnimator.isRunning())) {
            animateTo(snap(mRotation));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = mItemSize > 0
                ? resolveSize((int) (mItemSize * 1.4f) + getPaddingTop() + getPaddingBottom(), heightSpec)
                : MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        int size = MeasureSpec.makeMeasureSpec(itemSize(height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(size, size);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionItems();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return i < mDrawOrder.length ? mDrawOrder[i] : i;
    }

    private int itemSize(int height) {
        return mItemSize > 0 ? mItemSize : height / 2;
    }

    private float step() {
        return 360f / Math.max(mItems.size(), 1);
    }

    /** Turns the ring so that a finger dragging the front image keeps up with it. */
    private float degreesPerPixel() {
        float radius = Math.max((getWidth() - itemSize(getHeight())) / 2f, 1);
        return (float) (180 / (Math.PI * radius));
    }

    private float snap(float rotation) {
        return Math.round(rotation / step()) * step();
    }

    private int frontIndex() {
        int n = mItems.size();
        return ((Math.round(-mRotation / step()) % n) + n) % n;
    }

    private void turnTo(float rotation) {
        mRotation = rotation;
        positionItems();
        if (mCallbackDuringFling) {
            reportSelection(frontIndex());
        }
    }

    private void animateTo(float target) {
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(mRotation, target);
        mAnimator.setDuration(SNAP_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turnTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && !mItems.isEmpty()) {
                    mRotation %= 360;
                    reportSelection(frontIndex());
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** Lays the items out on the ring for the current turn, back ones drawn first. */
    private void positionItems() {
        int n = mItems.size();
        if (n == 0 || getWidth() == 0) {
            return;
        }
        int size = itemSize(getHeight());
        float radius = (getWidth() - size) / 2f;
        float tilt = size * 0.2f;
        float cx = getWidth() / 2f;
        float cy = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                ? getPaddingTop() + tilt + size / 2f : getHeight() / 2f;
        final float[] depth = new float[n];
        mDrawOrder = new Integer[n];
        for (int i = 0; i < n; i++) {
            double angle = Math.toRadians(i * step() + mRotation);
            depth[i] = (float) (1 + Math.cos(angle)) / 2; // 1 at the front, 0 at the back
            int x = (int) (cx + radius * Math.sin(angle));
            int y = (int) (cy + tilt * Math.cos(angle));
            View item = mItems.get(i);
            item.layout(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
            float scale = 0.5f + 0.5f * depth[i];
            item.setScaleX(scale);
            item.setScaleY(scale);
            item.setAlpha(0.4f + 0.6f * depth[i]);
            mDrawOrder[i] = i;
        }
        Arrays.sort(mDrawOrder, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(depth[a], depth[b]);
            }
        });
        invalidate();
    }

    /** The frontmost item under the point, or -1. */
    private int itemAt(float x, float y) {
        Rect hit = new Rect();
        for (int i = mDrawOrder.length - 1; i >= 0; i--) {
            View item = mItems.get(mDrawOrder[i]);
            item.getHitRect(hit);
            if (hit.contains((int) x, (int) y)) {
                return mDrawOrder[i];
            }
        }
        return -1;
    }
}
