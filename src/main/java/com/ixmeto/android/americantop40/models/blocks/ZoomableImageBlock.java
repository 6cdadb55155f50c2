/*
 * Reads a zoomable image block's image source, maximum zoom scale, top-alignment flag and whether
 * zoom controls are hidden.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.util.Util;

public class ZoomableImageBlock extends Block
{
	public String  getType() { return "zoomableImage"; }
	public Class   getSettingClass() { return null; }

	public String  getImageSource() { return Util.blankIfNull(expandKey("imageSource"));  }

	public int   	getMaximumScale() {
		int scale = Util.zeroIfNotValid(expandKey("maximumScale"));

		// A scale that parses to 0 defaults to 5; any other value, even a negative one, is
		// returned unchanged.
		return (scale == 0)?5:scale;
	}

	public boolean isAlignTop() {
		// Only an alignment of "top", in any letter case, returns true; every other value,
		// including empty, means the image is not top-aligned.
		return Util.blankIfNull(expandKey("alignment")).equalsIgnoreCase("top");
	}

	public boolean	hideZoomControls() {
		return Util.getBool(expandKey("hideZoomControls"));
	}
}
