package com.ixmeto.android.americantop40.util;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.FontSpec;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the {{...}} markup of text blocks into HTML:
 * {{font SPEC}} sets the font spec (size, colour, bold/italic) of the text that follows, until
 * the next {{font ...}} or {{/font}}; {{b}}, {{i}}, {{u}} and {{/b}}, {{/i}}, {{/u}} open and close
 * those styles; {{br}} breaks the line. Other markup is dropped. The text itself is HTML-escaped
 * and its line breaks kept.
 * Font sizes go out as &lt;fontsizeN&gt; elements, which util.Html applies and android.text.Html
 * ignores.
 */
public final class RenderTextUtil {
	private static final String CLASS_TAG = RenderTextUtil.class.getSimpleName();

	static final String SIZE_TAG = "fontsize";

	private static final Pattern MARKUP = Pattern.compile("\\{\\{(.*?)\\}\\}", Pattern.DOTALL);

	/**
	 * @return the HTML, or text itself when it holds no "{{"
	 */
	public static String getHtmlFromTextMarkup(String text) {
		if (text == null || !text.contains("{{")) {
			return text;
		}
		StringBuilder html = new StringBuilder();
		// closing tags of the current font, innermost first
		ArrayList<String> fontClosers = new ArrayList<String>();
		Matcher m = MARKUP.matcher(text);
		int last = 0;
		while (m.find()) {
			html.append(encode(text.substring(last, m.start())));
			last = m.end();
			String tag = m.group(1).trim();
			if (tag.equals("font") || tag.startsWith("font ") || tag.equals("/font")) {
				closeFont(html, fontClosers);
				if (tag.startsWith("font ")) {
					openFont(html, fontClosers, new FontSpec(tag.substring(5).trim()));
				}
			} else if (tag.equals("br")) {
				html.append("<br>");
			} else if (tag.matches("/?[biu]")) {
				html.append('<').append(tag).append('>');
			} else {
				LogMgr.warn(CLASS_TAG, "Unknown text markup: " + tag);
			}
		}
		html.append(encode(text.substring(last)));
		closeFont(html, fontClosers);
		return html.toString();
	}

	private static void openFont(StringBuilder html, ArrayList<String> closers, FontSpec spec) {
		if (spec.getPointSize() > 0) {
			String tag = SIZE_TAG + spec.getPointSize();
			html.append('<').append(tag).append('>');
			closers.add(0, "</" + tag + ">");
		}
		if (spec.getColor() != 0) {
			html.append("<font color=\"").append(Util.intToHtmlHex(spec.getColor())).append("\">");
			closers.add(0, "</font>");
		}
		if ((spec.getStyle() & Typeface.BOLD) != 0) {
			html.append("<b>");
			closers.add(0, "</b>");
		}
		if ((spec.getStyle() & Typeface.ITALIC) != 0) {
			html.append("<i>");
			closers.add(0, "</i>");
		}
	}

	private static void closeFont(StringBuilder html, ArrayList<String> closers) {
		for (String closer : closers) {
			html.append(closer);
		}
		closers.clear();
	}

	private static String encode(String text) {
		return TextUtils.htmlEncode(text).replace("\n", "<br>");
	}
}
