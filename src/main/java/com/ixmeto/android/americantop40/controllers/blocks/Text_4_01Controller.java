/*
 * Renders a text block as a TextView whose text may carry markup. getViewLayout creates the label
 * and applies alignment, line limit, font, shadow and, outside list containers, a tap handler.
 * refreshView then sets the text, converting markup to HTML when needed. Both methods install a
 * one-shot layout listener that caps the visible lines to what fits in the label's height and the
 * block's limit.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TextBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.Html;
import com.ixmeto.android.americantop40.util.RenderTextUtil;
import com.ixmeto.android.americantop40.views.EllipsizingTextView;

public class Text_4_01Controller extends BlockViewController {

    private TextView mLabel;
    /**
     * Point size from the block's font spec, reused when rendering HTML text; stays 0 when the
     * block has no font spec.
     */
    private int mDefaultTextFontSize;


    public Text_4_01Controller(Block block) {
        super(block);
    }

    @Override
    public View getViewLayout(final AppViewControllerActivity context) {
        return getViewLayout(context, false);
    }

    @Override
    public View getViewLayout(final AppViewControllerActivity context, boolean usedInListContainer) {
        final TextBlock block = (TextBlock) this.block;

        // A custom EllipsizingTextView is used below API 14, the platform TextView otherwise.
        if (Build.VERSION.SDK_INT < 14) {
            mLabel = new EllipsizingTextView(context);
        } else {
            mLabel = new TextView(context);
        }

        mLabel.setGravity(block.getAlignment());
        int maxLines = block.getMaxLines();
        // A max of 1 gives a single line ending in an ellipsis, a larger value wraps up to that
        // many lines with the same ending, and 0 or less leaves the count to the layout listener.
        if (maxLines > 0) {
            if(maxLines == 1) {
                mLabel.setSingleLine();
                mLabel.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                mLabel.setEllipsize(TextUtils.TruncateAt.END);
                mLabel.setSingleLine(false);
                mLabel.setMaxLines(maxLines);

            }
        }

        // forcing no click-related stuff if we're in a listContainer
        if (!usedInListContainer) {
            if (block.handlesEvent("tap")) {
                mLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        eventTriggered();
                        block.handleEvent(context, "tap", v);
                    }
                });
            }
        }

        FontSpec fontSpec = block.getFontSpec();
        if (fontSpec != null) {
            mDefaultTextFontSize = fontSpec.getPointSize();
            mLabel.setTextSize( mDefaultTextFontSize );
            mLabel.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
            // A font color of 0 is treated as unset and falls back to white.
            mLabel.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE : fontSpec.getColor());
        }

        setViewTreeObserver();

        int shadowColor = block.getShadowColor();
        // A shadow color of 0 means no shadow; otherwise a radius-1 shadow is drawn at the block's
        // offsets.
        if (shadowColor != 0) {
            mLabel.setShadowLayer(1, block.getShadowOffsetX(), block.getShadowOffsetY(), shadowColor);
        }
        setLayoutBackground(context, mLabel, block);

        return mLabel;
    }

    @Override
    public void refreshView() {
        if (mLabel != null) {
            setViewTreeObserver();
            String orgText = ((TextBlock) block).getText(getCurrentPositionFromEventListener());
            String formateText = RenderTextUtil.getHtmlFromTextMarkup(orgText);
            // If markup conversion changes nothing the text is shown as is; otherwise a font tag
            // from the block's font spec is prepended so the HTML uses the block's font at the
            // default point size.
            if (orgText.equals(formateText)) {
                mLabel.setText(orgText);
            } else {
                String font = String.format("{{font %s}}", ((TextBlock) block).stringFontSpec());
                formateText = RenderTextUtil.getHtmlFromTextMarkup(String.format("%s %s", font, orgText));
                mLabel.setText(Html.fromHtml(formateText, mDefaultTextFontSize));
            }
        }
    }

    private void setViewTreeObserver() {
        final ViewTreeObserver observer = mLabel.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Lines that fit are height divided by line height, e.g. 120 / 30 = 4; a block
                // limit of 2 caps this at 2, a limit of 0 keeps 4, and a height of 0 leaves max
                // lines unchanged.
                final int newMaxLines = mLabel.getHeight()
                        / mLabel.getLineHeight();
                final int maxLines =   ((TextBlock) block).getMaxLines();

                if (maxLines > 0 && newMaxLines > maxLines) {
                    mLabel.setMaxLines(maxLines);
                } else if (newMaxLines > 0) {
                    mLabel.setMaxLines(newMaxLines);
                }

                // The listener removes itself after its first layout pass, so each
                // setViewTreeObserver call adjusts the lines once.
                mLabel.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            }
        });
    }

}
