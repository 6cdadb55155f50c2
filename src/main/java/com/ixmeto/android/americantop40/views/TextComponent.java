package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixmeto.android.americantop40.models.other.FontSpec;

/**
 * TextView styled from a FontSpec, with an optional rounded border. Once a border is set, the
 * background colour fills the border shape instead of replacing it.
 */
public class TextComponent extends TextView {

    private GradientDrawable mBorder;

    public TextComponent(Context context) {
        super(context);
    }

    public TextComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null spec changes nothing; a colour of 0 or a size of 0 or less keeps the current one.
     */
    public void setFontSpec(FontSpec fontSpec) {
        if (fontSpec == null) {
            return;
        }
        if (fontSpec.getColor() != 0) {
            setTextColor(fontSpec.getColor());
        }
        if (fontSpec.getPointSize() > 0) {
            setTextSize(fontSpec.getPointSize());
        }
        setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
    }

    /**
     * Draws a border of the given width and colour with rounded corners, inset by hInset on the
     * left and right; the text is padded to stay inside it.
     */
    public void setBorder(int width, int color, int cornerRadius, int hInset) {
        mBorder = new GradientDrawable();
        mBorder.setColor(Color.TRANSPARENT);
        mBorder.setCornerRadius(cornerRadius);
        if (width > 0) {
            mBorder.setStroke(width, color);
        }
        setBackgroundDrawable(hInset > 0 ? new InsetDrawable(mBorder, hInset, 0, hInset, 0) : mBorder);
        int side = Math.max(hInset, 0) + Math.max(width, 0) + cornerRadius / 2;
        setPadding(side, Math.max(width, 0), side, Math.max(width, 0));
    }

    @Override
    public void setBackgroundColor(int color) {
        if (mBorder != null) {
            mBorder.setColor(color);
            invalidate();
        } else {
            super.setBackgroundColor(color);
        }
    }
}
