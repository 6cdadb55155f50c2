/*
 * Extends the video block for the video2 type. It makes the maximise button and full-screen height
 * attribute-driven and adds a controls background colour, while URL selection and every other
 * video behaviour is inherited.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.util.Util;

public class VideoEmbeddedBlock extends VideoBlock
{
	@Override
	public String getType() { return "video2"; }

	@Override
	public boolean	hideMaximizeButton() { return Util.getBool(expandKey("hideMaximizeButton"));}

	public int 		getControlsBackgroundColor() { return Util.parseColor(expandKey("controlsBackgroundColor")); }

	@Override
	public int	getFullScreenVideoHeight() { return Util.zeroIfNotValid(expandKey("fullScreenVideoHeight")); }
}
