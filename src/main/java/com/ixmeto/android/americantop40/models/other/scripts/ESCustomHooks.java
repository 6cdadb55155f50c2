package com.ixmeto.android.americantop40.models.other.scripts;

import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * This class contains methods that provide custom implementations to be used in different situations. 
 * Methods in this class are called using Java reflection. 
 */
public final class ESCustomHooks
{
	public static final class TemplateFormatter
	{
		public static String parseDateAsNYTimeZone(String dateStr, String format)
		{
			// New York's hours from GMT at that date, daylight saving included: -5 or -4
			int hours = -5;
			try {
				long time = DateUtils.parseDate(dateStr.concat(" GMT-05:00"), com.ixmeto.android.americantop40.util.TemplateFormatter.DATE_FORMATS).getTime();
				hours = TimeZone.getTimeZone("America/New_York").getOffset(time) / 3600000;
			} catch (DateParseException e) {
				// parseDate below reports the unreadable date
			}
			return com.ixmeto.android.americantop40.util.TemplateFormatter.parseDate(dateStr.concat(" GMT" + hours), format);
		}
	}
}
