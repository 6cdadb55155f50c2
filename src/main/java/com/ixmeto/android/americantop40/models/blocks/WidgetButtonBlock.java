/*
 * Marks the androidWidgetButton block type, which has no attributes or settings class of its own.
 */
package com.ixmeto.android.americantop40.models.blocks;

public class WidgetButtonBlock extends Block
{
	public String		 getType() { return "androidWidgetButton"; }
	public Class 		 getSettingClass() { return null; }
}
