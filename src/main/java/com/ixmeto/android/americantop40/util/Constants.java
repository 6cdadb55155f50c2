package com.ixmeto.android.americantop40.util;

/**
 * Shared constants.
 */
public final class Constants {

	/**
	 * Date formats of the __meta_data dates of local databases. The first one is used to write
	 * them; all are tried, in order, to read them.
	 */
	public static final String[] METADATA_DATE_FORMATS = {
			"yyyy-MM-dd HH:mm:ss Z",
			"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd"
	};
}
