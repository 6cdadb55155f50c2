package com.ixmeto.android.americantop40.models.other;

import android.graphics.Typeface;

import com.ixmeto.android.americantop40.util.Util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A font spec string such as "Helvetica-Bold 14 #FF0000" or "Georgia, italic, 12pt": parts
 * separated by spaces, commas or semicolons, in any order. A part starting with "#" is the colour
 * (#RRGGBB or #AARRGGBB), a number (optionally with pt, px or sp) the point size, and
 * bold/italic/bolditalic/normal the style; the remaining parts form the family name, whose
 * "-Bold", "-Italic", "-Oblique" or "-BoldItalic" suffix also sets the style.
 */
public class FontSpec {
	/**
	 * Android's default text size, used when the spec gives none, so text never gets size 0.
	 */
	private static final int DEFAULT_POINT_SIZE = 14;
	private static final Pattern SIZE_PATTERN = Pattern.compile("(\\d+(?:\\.\\d+)?)(?:pt|px|sp)?");

	private int mColor;
	private int mPointSize = DEFAULT_POINT_SIZE;
	private int mStyle = Typeface.NORMAL;
	private String mFamily;

	/**
	 * A null or blank spec gives the defaults: no colour (0), default size, normal style and
	 * typeface.
	 */
	public FontSpec(String spec) {
		if (spec == null) {
			return;
		}
		StringBuilder family = new StringBuilder();
		for (String part : spec.trim().split("[\\s,;]+")) {
			String lower = part.toLowerCase(Locale.US);
			Matcher size = SIZE_PATTERN.matcher(lower);
			if (part.length() == 0) {
				continue;
			} else if (part.startsWith("#")) {
				mColor = Util.parseColor(part);
			} else if (size.matches()) {
				mPointSize = Math.round(Float.parseFloat(size.group(1)));
			} else if (isStyle(lower)) {
				mStyle |= styleOf(lower);
			} else {
				int dash = lower.lastIndexOf('-');
				if (dash > 0 && isStyle(lower.substring(dash + 1))) {
					mStyle |= styleOf(lower.substring(dash + 1));
					part = part.substring(0, dash);
				}
				family.append(family.length() > 0 ? " " : "").append(part);
			}
		}
		mFamily = family.length() > 0 ? family.toString() : null;
	}

	private static boolean isStyle(String word) {
		return word.matches("bold|italic|oblique|bolditalic|boldoblique|normal|regular|plain");
	}

	private static int styleOf(String word) {
		return (word.contains("bold") ? Typeface.BOLD : 0) | (word.contains("italic") || word.contains("oblique") ? Typeface.ITALIC : 0);
	}

	/**
	 * ARGB colour, 0 when the spec gives none.
	 */
	public int getColor() {
		return mColor;
	}

	public int getPointSize() {
		return mPointSize;
	}

	/**
	 * A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC.
	 */
	public int getStyle() {
		return mStyle;
	}

	/**
	 * The family in the spec's style. Courier and mono families map to monospace, Times, Georgia
	 * and other serif families to serif; other names go to Typeface.create as they are, which
	 * falls back to the default family.
	 */
	public Typeface getTypeface() {
		if (mFamily == null) {
			return Typeface.defaultFromStyle(mStyle);
		}
		String family = mFamily.toLowerCase(Locale.US);
		if (family.contains("courier") || family.contains("mono")) {
			family = "monospace";
		} else if (family.contains("times") || family.contains("georgia") || (family.contains("serif") && !family.contains("sans"))) {
			family = "serif";
		}
		return Typeface.create(family, mStyle);
	}
}
