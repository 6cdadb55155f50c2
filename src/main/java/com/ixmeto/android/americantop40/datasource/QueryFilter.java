/*
 * Pairs a data source path with a criteria string; both are set once in the constructor and only
 * read afterwards, and neither is checked for null.
 */
package com.ixmeto.android.americantop40.datasource;

import com.ixmeto.android.americantop40.models.other.DataSourcePath;

public class QueryFilter {
	private DataSourcePath mPath;
	private String mCriteria;
	
	public QueryFilter (DataSourcePath _path, String _criteria) {
		mPath = _path;
		mCriteria = _criteria;
	}

	//==================== accessor ========================================================================================= accessor ====================
	public DataSourcePath getPath() {
		return mPath;
	}
	
	public String getCriteria() {
		return mCriteria;
	}
}
