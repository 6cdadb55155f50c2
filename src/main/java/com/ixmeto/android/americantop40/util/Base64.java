package com.ixmeto.android.americantop40.util;

/**
 * Base64 of inline image data.
 */
public final class Base64 {

	/**
	 * Bytes of standard Base64 text (line breaks and blanks ignored); null when it is not Base64.
	 */
	public static byte[] decodeFast(String data) {
		try {
			return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
