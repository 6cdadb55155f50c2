package com.ixmeto.android.americantop40.models.other.scripts;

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
			return com.ixmeto.android.americantop40.util.TemplateFormatter.parseDate(dateStr.concat(" GMT-10"), format);
		}
	}
}
