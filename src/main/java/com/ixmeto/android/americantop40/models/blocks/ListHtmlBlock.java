/*
 * Describes a list block variant that differs from ListBlock only in its type name and its
 * ListHtmlSetting settings class.
 */
package com.ixmeto.android.americantop40.models.blocks;

import com.ixmeto.android.americantop40.models.other.settings.ListHtmlSetting;

public class ListHtmlBlock extends ListBlock {

	@Override
	public String getType() {
		return "listHtml";
	}

	@Override
	public Class getSettingClass() {
		return ListHtmlSetting.class;
	}

}
