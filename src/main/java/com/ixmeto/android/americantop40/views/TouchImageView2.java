package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.ixmeto.android.americantop40.controllers.other.SimpleZoomListener;
import com.ixmeto.android.americantop40.controllers.other.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * ImageView2 that the user can pinch to zoom and drag to pan. The zoom and pan of a ZoomState are
 * applied on top of the matrix of ImageView2's crop and gravity, which shows unchanged at zoom 1.
 */
public class TouchImageView2 extends ImageView2 implements Observer {

    private final ZoomState mZoomState = new ZoomState();
    private final Matrix mCropMatrix = new Matrix();

    public TouchImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        SimpleZoomListener zoomListener = new SimpleZoomListener();
        zoomListener.setZoomState(mZoomState);
        setOnTouchListener(zoomListener);
        mZoomState.addObserver(this);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        mCropMatrix.set(matrix);
        update(mZoomState, null);
    }

    /** The pan point (fractions of the view) stays in place while the image scales around it. */
    @Override
    public void update(Observable state, Object data) {
        Matrix m = new Matrix(mCropMatrix);
        m.postScale(mZoomState.getZoom(), mZoomState.getZoom(), mZoomState.getPanX() * getWidth(),
                mZoomState.getPanY() * getHeight());
        super.setImageMatrix(m);
    }
}
