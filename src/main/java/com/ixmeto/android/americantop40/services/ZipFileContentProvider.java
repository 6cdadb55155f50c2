/*
 * Serves files from an APK expansion zip through APEZProvider under a fixed authority, which
 * AudioPlayService uses to address expansion audio.
 */
package com.ixmeto.android.americantop40.services;

import com.android.vending.expansion.zipfile.APEZProvider;

public class ZipFileContentProvider extends APEZProvider {

	private static final String AUTHORITY = "com.ixmeto.android.americantop40.services.provider.ZipFileContentProvider"; 
	
	public static final String ZIP_FILE_CONTENT_PROVIDER = "content://" + AUTHORITY + "/%s";
	
	@Override
	public String getAuthority() {
		return AUTHORITY;
	}
}
