/*
 * Describes an HTML block whose getters read markup, URL, navigation source, player and capture
 * settings from the attributes, each going through the overridden expandKey. That override expands
 * templates and, when the app ships an expansion file, rewrites local data references into content
 * URIs served by the zip content provider.
 */
package com.ixmeto.android.americantop40.models.blocks;

import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

public class HtmlBlock extends Block {

	public HtmlBlock() {
	}

	@Override
	public String getType() {
		return "html";
	}

	@Override
	public Class getSettingClass() {
		// No settings class belongs to this block.
		return null;
	}

	public String getMarkUp() {
		return Util.blankIfNull(expandKey("markup"));
	}
	
	public String getUrl() {
		return Util.blankIfNull(expandKey("url"));
	}

	public DataSourcePath getNavigationDataSource() {
		return new DataSourcePath(expandKey("navigationDataSource"));
	}
	
	public String getHyperLinkKey() {
		return Util.blankIfNull(expandKey("followHyperlinkKey"));
	}

	public String getPlayerURL() {
		return expandKey("playerUrlKey");
	}
	
	public boolean enableZoom(){
	    return Util.getBool(expandKey("scaleToFit"));
	}
	
	@Override
	public String expandKey(String key) {
		// The raw attribute is expanded first, so the rewrite below works on the expanded text.
		String temp = Template.expand(mAttributesMap.get(key));

		// With an expansion file, local data is served through the zip content provider
		if (AppResource.getInstance().getApp().usesExpansionFile()
				&& temp != null && temp.contains("local_data")) {
			temp = temp.replace("local_data_", String.format(
					"content://com.ixmeto.android.americantop40.services.provider.ZipFileContentProvider/%s",
					"local_data_"));
		}
		return temp;
	}

	public String getRedirectCaptureUrl() {
		String redirectCaptureUrl = expandKey("redirectCaptureUrl");
		// An empty value becomes null so callers need only test for null.
		if (TextUtils.isEmpty(redirectCaptureUrl)) {
			redirectCaptureUrl = null;
		}
		return redirectCaptureUrl;
	}

	public boolean captureKeyPresses() {
		return Util.getBool(expandKey("captureKeyPresses"));
	}

	/**
	 * Hardware acceleration is always reported off for this block.
	 */
	public boolean isHardwareAccelerationEnabled() {
		return false;
	}
}
