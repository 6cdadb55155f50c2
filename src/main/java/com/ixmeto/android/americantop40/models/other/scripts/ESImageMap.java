package com.ixmeto.android.americantop40.models.other.scripts;

import java.util.HashMap;

public final class ESImageMap
{
	/**
	 * Maps image name to image file name.
	 */
	public static final HashMap<String, String> ImageNameToFileNameMap = new HashMap<String, String>();
}
