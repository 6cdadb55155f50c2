package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Loading indicator. An animated drawable (e.g. an animation-list) runs its frames; any other
 * image spins around the view centre. Both run only while the view is drawn, so hiding the view
 * stops the animation.
 */
public class AnimatedImageView extends ImageView {

    private static final int TURN_MS = 1000;

    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null || d instanceof Animatable) {
            if (d != null && !((Animatable) d).isRunning()) {
                ((Animatable) d).start();
            }
            super.onDraw(canvas);
            return;
        }
        // The angle follows the clock, so the speed does not depend on the frame rate.
        float angle = (SystemClock.uptimeMillis() % TURN_MS) * 360f / TURN_MS;
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
