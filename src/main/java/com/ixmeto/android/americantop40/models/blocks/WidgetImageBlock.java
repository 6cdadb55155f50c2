/*
 * Provides the image source for an androidWidgetImage block, adjusted for use in a URL.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.util.Util;

public class WidgetImageBlock extends Block
{
	public String		 getType() { return "androidWidgetImage"; }
	public Class 		 getSettingClass() { return null; }

	/**
	 * Trims the value and percent-encodes only spaces, so " a b.png " becomes "a%20b.png"; other
	 * characters are left as they are.
	 */
	public String        getImageSource() { return Util.blankIfNull(expandKey("imageSource")).trim().replace(" ", "%20"); }
}
