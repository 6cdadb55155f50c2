package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * TextView that ends text cut off by its maximum line count with an ellipsis, for platforms whose
 * TextView only ellipsizes single lines.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    private int mMaxLines = Integer.MAX_VALUE;
    private CharSequence mFullText = "";
    private boolean mTrimming;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        mMaxLines = maxLines;
        setText(mFullText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mTrimming) {
            mFullText = text == null ? "" : text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (mTrimming || layout == null || mMaxLines <= 0 || layout.getLineCount() <= mMaxLines) {
            return;
        }
        // Drop characters from the end of the last allowed line until the ellipsis fits there.
        CharSequence shown = ELLIPSIS;
        for (int end = layout.getLineEnd(mMaxLines - 1); end > 0; end--) {
            shown = mFullText.subSequence(0, end).toString().trim() + ELLIPSIS;
            if (new StaticLayout(shown, getPaint(), layout.getWidth(), Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineCount() <= mMaxLines) {
                break;
            }
        }
        mTrimming = true;
        super.setText(shown, BufferType.NORMAL);
        mTrimming = false;
    }
}
