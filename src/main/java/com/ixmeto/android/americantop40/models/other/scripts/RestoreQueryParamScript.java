/*
 * Script of type db_restore that looks up the local query manager for its feed attribute and asks
 * it to restore its saved query state.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.local.LocalQueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

// ES > scripts
public class RestoreQueryParamScript extends Script {

	@Override
	public String getType() {
		return "db_restore";
	}

	@Override
	public boolean exec(Activity a, View viewThatFiredEvent) {
		LocalQueryMgr localQueryMgr = AppResource
				.getLocalQueryMgrWithDataSourcePath(getFeed());
		// If no manager exists for this feed, nothing is restored but the script still returns
		// true.
		if (localQueryMgr != null) {
			localQueryMgr.restoreQueryState();
		}
		return true;
	}

	private DataSourcePath getFeed() {
		// The feed is read raw from attributesMap rather than through expandKey.
		return new DataSourcePath(attributesMap.get("feed"));
	}

}
