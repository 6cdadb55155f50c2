/*
 * Describes a linear layout block that adds only its type name and its LinearLayoutSetting
 * settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.LinearLayoutSetting;

public class LinearLayoutBlock extends Block {

	@Override
	public String getType() {
		return "linearLayout";
	}

	@Override
	public Class getSettingClass() {
		return LinearLayoutSetting.class;
	}

}
