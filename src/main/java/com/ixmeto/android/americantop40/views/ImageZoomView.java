package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ixmeto.android.americantop40.controllers.other.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap fitted to the view, scaled by the ZoomState's zoom with the state's pan point
 * (a fraction of the bitmap) at the view centre. Redraws whenever the state notifies.
 */
public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private ZoomState mState;

    public ImageZoomView(Context context) {
        super(context);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        mState = state;
        mState.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap (the controller recycles it on destroy) can no longer be drawn.
        if (mBitmap == null || mBitmap.isRecycled() || mState == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // At zoom 1 the whole bitmap fits the view; e.g. 1000x500 in 500x500 is scaled by 0.5.
        float scale = Math.min((float) getWidth() / bw, (float) getHeight() / bh) * mState.getZoom();
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.translate(-mState.getPanX() * bw, -mState.getPanY() * bh);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        canvas.restore();
    }
}
