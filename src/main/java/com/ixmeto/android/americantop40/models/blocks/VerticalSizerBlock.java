/*
 * Holds a vertical sizer block's settings: the id of its parent block, and a width parsed from the
 * width key and scaled through AppResource.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.util.Util;

public class VerticalSizerBlock extends Block
{
	public String getType() { return "verticalSizer"; }
	public Class  getSettingClass() { return null;  }

	public String getParentBlockId() { return Util.blankIfNull(expandKey("parentBlock")); }

	public int    getWidth() { return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("width"))); }
}
