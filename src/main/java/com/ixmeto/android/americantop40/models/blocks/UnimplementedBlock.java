package com.ixmeto.android.americantop40.models.blocks;

// Used when we can't find or implement the given type of block
public class UnimplementedBlock extends Block
{
	/**
	 * Has no settings class; this is a fallback type with no attributes of its own.
	 */
	public String getType() { return "unimplemented"; }
	public Class  getSettingClass() {return null;  }
}
