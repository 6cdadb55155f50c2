package com.ixmeto.android.americantop40.util;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import org.xml.sax.XMLReader;

/**
 * android.text.Html plus the font sizes RenderTextUtil writes (&lt;fontsizeN&gt;).
 */
public final class Html {

	/** Where an open font size starts, until its closing tag. */
	private static final class SizeMark {
		final int size;

		SizeMark(int size) {
			this.size = size;
		}
	}

	/**
	 * @param defaultFontSize the view's text size; sizes apply relative to it (e.g. 24 over a
	 *        default of 12 is twice as big). At 0 they apply as absolute sizes in dip.
	 */
	public static Spanned fromHtml(String html, final int defaultFontSize) {
		// The html and body elements come first so that a leading size element is not taken for
		// the root, which the HTML parser would only close at the end.
		return android.text.Html.fromHtml("<html><body>" + html, null, new android.text.Html.TagHandler() {
			@Override
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
				if (!tag.startsWith(RenderTextUtil.SIZE_TAG)) {
					return;
				}
				int len = output.length();
				if (opening) {
					int size = Util.zeroIfNotValid(tag.substring(RenderTextUtil.SIZE_TAG.length()));
					output.setSpan(new SizeMark(size), len, len, Spannable.SPAN_MARK_MARK);
					return;
				}
				SizeMark mark = null;
				for (SizeMark m : output.getSpans(0, len, SizeMark.class)) {
					if (mark == null || output.getSpanStart(m) > output.getSpanStart(mark)) {
						mark = m;
					}
				}
				if (mark == null) {
					return;
				}
				int start = output.getSpanStart(mark);
				output.removeSpan(mark);
				if (start < len && mark.size > 0) {
					Object span = (defaultFontSize > 0)
							? new RelativeSizeSpan(mark.size / (float) defaultFontSize)
							: new AbsoluteSizeSpan(mark.size, true);
					output.setSpan(span, start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		});
	}
}
