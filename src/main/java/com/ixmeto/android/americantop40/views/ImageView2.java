package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that places its image by an app crop ("scale" fits, "fill" covers, anything else keeps
 * the image's own size) and a compass gravity ("n"/"s" top/bottom, "e"/"w" right/left, centre
 * otherwise).
 */
public class ImageView2 extends ImageView {

    /** Block format version from which the gravity also aligns scaled and filled images. */
    private static final int GRAVITY_ON_SCALED_VERSION = 410;

    private String mCrop;
    private float mAlignX = 0.5f;
    private float mAlignY = 0.5f;
    private boolean mAlignScaled;

    public ImageView2(Context context) {
        super(context);
    }

    public ImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Before version 410 a scaled or filled image is always centred and the gravity only places
     * an unscaled image.
     */
    public void setCropGravity(int version, String crop, String gravity) {
        mCrop = crop;
        String g = gravity == null ? "" : gravity.toLowerCase();
        mAlignX = g.contains("e") ? 1f : g.contains("w") ? 0f : 0.5f;
        mAlignY = g.contains("n") ? 0f : g.contains("s") ? 1f : 0.5f;
        mAlignScaled = version >= GRAVITY_ON_SCALED_VERSION;
        setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        if (getScaleType() != ScaleType.MATRIX || d == null) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) {
            return;
        }
        float scale = 1f;
        boolean scaled = false;
        if ("scale".equalsIgnoreCase(mCrop)) {
            scale = Math.min((float) vw / dw, (float) vh / dh);
            scaled = true;
        } else if ("fill".equalsIgnoreCase(mCrop)) {
            scale = Math.max((float) vw / dw, (float) vh / dh);
            scaled = true;
        }
        float ax = scaled && !mAlignScaled ? 0.5f : mAlignX;
        float ay = scaled && !mAlignScaled ? 0.5f : mAlignY;
        // The spare (or overflowing) space is split by the alignment, e.g. 0 puts it all right.
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(Math.round((vw - dw * scale) * ax), Math.round((vh - dh * scale) * ay));
        setImageMatrix(m);
    }
}
