/*
 * Describes a vertical panel of child blocks. It reports a count parsed from the blocks key and
 * whether scrolling is enabled, and it pairs the block with VerticalPanelSetting.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.VerticalPanelSetting;
import com.ixmeto.android.americantop40.util.Util;

public class VerticalPanelBlock extends Block
{
	public String getType() { return "blockList"; } // though serialized block type is blockList, this represents a panel
	public Class  getSettingClass() { return VerticalPanelSetting.class;  }

	public int getBlockCount() { return Util.zeroIfNotValid(expandKey("blocks")); }
	/**
	 * The scrollEnabled value is interpreted by Util.getBool.
	 */
	public boolean isScrollable() { return Util.getBool(expandKey("scrollEnabled")); }
}
