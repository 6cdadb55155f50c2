/*
 * Provides the text of an androidWidgetText block, passed through Util.blankIfNull, and declares
 * no settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.util.Util;

public class WidgetTextBlock extends Block
{
	public String		 getType() { return "androidWidgetText"; }
	public Class 		 getSettingClass() { return null; }

	public String        getText() { return Util.blankIfNull(expandKey("text")); }
}
