package com.ixmeto.android.americantop40.util;

import com.ixmeto.android.americantop40.managers.LogMgr;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatters of template text, found by name by Template: "[[expander:argument:upper|truncate
 * 20]]" runs upper(value), then truncate(value, "20"). Each takes the value (and the text after
 * the formatter's name) and returns the new value.
 */
public final class TemplateFormatter {
	private static final String CLASS_TAG = TemplateFormatter.class.getSimpleName();

	/** Dates read by parseDate: feed dates, ISO 8601, then the local database formats. */
	public static final String[] DATE_FORMATS = {
			"EEE, dd MMM yyyy HH:mm:ss zzz",
			"EEE, dd MMM yyyy HH:mm:ss Z",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd HH:mm:ss zzz",
			"yyyy-MM-dd HH:mm:ss Z",
			"yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd"
	};

	/**
	 * Rewrites a date in the SimpleDateFormat pattern given, in the device's time zone, e.g.
	 * "2013-05-01 14:30:00 GMT" with "MMM d, h:mm a". A date without a zone is read as GMT. A
	 * date none of the known formats reads is returned unchanged.
	 */
	public static String parseDate(String date, String format) {
		try {
			// a zone written "GMT-4" (as ESCustomHooks adds) is only read as "GMT-4:00"
			Date d = DateUtils.parseDate(date.trim().replaceAll("GMT([+-]\\d{1,2})$", "GMT$1:00"), DATE_FORMATS);
			return new SimpleDateFormat(format, Locale.getDefault()).format(d);
		} catch (DateParseException e) {
			LogMgr.warn(CLASS_TAG, "Unknown date format: " + date);
			return date;
		}
	}

	/**
	 * The text of HTML: tags dropped, entities decoded, e.g. "&lt;b&gt;Hits &amp;amp; more&lt;/b&gt;"
	 * gives "Hits &amp; more".
	 */
	public static String stripHtml(String value) {
		return android.text.Html.fromHtml(value).toString().trim();
	}

	public static String upper(String value) {
		return value.toUpperCase(Locale.getDefault());
	}

	/**
	 * At most the given number of characters, "..." marking a cut: "truncate 5" makes "Hello
	 * world" "Hello...".
	 */
	public static String truncate(String value, String length) {
		int max = Util.zeroIfNotValid(length);
		return (max < 0 || value.length() <= max) ? value : value.substring(0, max) + "...";
	}

	/**
	 * "replace a|b" replaces every "a" with "b" (in the template a literal bar is written "||":
	 * "replace a||b"); without a bar the text is removed.
	 */
	public static String replace(String value, String arguments) {
		int bar = arguments.indexOf('|');
		String target = (bar == -1) ? arguments : arguments.substring(0, bar);
		String replacement = (bar == -1) ? "" : arguments.substring(bar + 1);
		return target.length() == 0 ? value : value.replace(target, replacement);
	}
}
