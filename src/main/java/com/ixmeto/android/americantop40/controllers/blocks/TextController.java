/*
 * Builds a label for a TextBlock. getViewLayout creates and styles it, and refreshView sets its
 * text. When the text contains {{ }} markup, it is rendered as HTML with the block's font spec
 * added in front. Both methods add a one-shot layout listener that limits the number of lines to
 * what fits in the label's height.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TextBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.RenderTextUtil;
import com.ixmeto.android.americantop40.views.EllipsizingTextView;

public class TextController extends BlockViewController {

	private TextView mLabel;
	
	public TextController(Block block) {
		super(block);
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		return getViewLayout(context, false);
	}

	@Override
	public View getViewLayout(final AppViewControllerActivity context, boolean usedInListContainer) {
		final TextBlock block = (TextBlock) this.block;
		
		// Below API 14 an EllipsizingTextView is used instead of a plain TextView.
		if (Build.VERSION.SDK_INT < 14) {
			mLabel = new EllipsizingTextView(context);	
		} else {
			mLabel = new TextView(context);	
		}
		
		mLabel.setGravity(block.getAlignment());
        int maxLines = block.getMaxLines();
        // A max line count of 0 or less leaves the number of lines unlimited. Both single-line and
        // multi-line labels end with an ellipsis.
        if (maxLines > 0) {
            if (maxLines == 1) {
                mLabel.setSingleLine();
                mLabel.setEllipsize(TruncateAt.END);
            } else {
                mLabel.setEllipsize(TruncateAt.END);
                mLabel.setSingleLine(false);
                mLabel.setMaxLines(maxLines);
            }
        }

		// Inside a list container no tap handler is set on the label itself.
		if (!usedInListContainer) {
			if (block.handlesEvent("tap")) {
				mLabel.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						eventTriggered();
						block.handleEvent(context, "tap", v);
					}
				});
			}
		}

		boolean markupPresent = false;
		final String orgText = block.getText(getCurrentPositionFromEventListener());

		// Text with markup skips the font spec here, because refreshView then supplies the font
		// through markup.
		if (orgText.contains("{{") || (orgText.contains("}}"))) {
            markupPresent = true;
        }
		
		if (!markupPresent) {
			FontSpec fontSpec = block.getFontSpec();
			if (fontSpec != null ) {
				mLabel.setTextSize(fontSpec.getPointSize());
				mLabel.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
				// A font color of 0 is shown as white.
				mLabel.setTextColor(fontSpec.getColor()==0?Color.WHITE:fontSpec.getColor());
			}
		}

        setViewTreeObserver();
		
		int shadowColor = block.getShadowColor();
		// A shadow color of 0 means no shadow. Otherwise the shadow uses radius 1 and the block
		// offsets.
		if (shadowColor != 0) {
			mLabel.setShadowLayer(1, block.getShadowOffsetX(), block.getShadowOffsetY(), shadowColor);
		}
		
		setLayoutBackground(context, mLabel, block);

		return mLabel;

	}

	@Override
	public void refreshView() {
		// Does nothing if called before getViewLayout has created the label.
		if (mLabel == null) {
			return;
		}

        setViewTreeObserver();

        final String orgText = ((TextBlock) block).getText(getCurrentPositionFromEventListener());
        final String formateText = RenderTextUtil.getHtmlFromTextMarkup(orgText);
        // If conversion leaves the text unchanged, there is no markup and the plain text is shown.
        // Otherwise a {{font ...}} tag built from the block font is added in front, and the result
        // is set as HTML.
        if (orgText.equals(formateText)) {
            mLabel.setText(orgText);
        } else {
            final String font = String.format("{{font %s}}", ((TextBlock) block).stringFontSpec());
            final String formateText1 = RenderTextUtil.getHtmlFromTextMarkup(String.format("%s %s", font, orgText));
            mLabel.setText(Html.fromHtml(formateText1));
        }
	}

    private void setViewTreeObserver() {
        ViewTreeObserver vto = mLabel.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fits the line limit to the laid-out height. For example, a height of 100 with a
                // line height of 24 gives 4 lines, which is capped to 3 when the block sets 3. A
                // result of 0 leaves the limit unchanged, and the listener removes itself after
                // its first run.
                int maxLines = mLabel.getHeight() / mLabel.getLineHeight();
                int maxLinesProperty = ((TextBlock)block).getMaxLines();
                if (maxLinesProperty > 0 && maxLines > maxLinesProperty) {
                    maxLines = maxLinesProperty;
                }
                if (maxLines > 0) {
                    mLabel.setMaxLines(maxLines);
                }
                mLabel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
