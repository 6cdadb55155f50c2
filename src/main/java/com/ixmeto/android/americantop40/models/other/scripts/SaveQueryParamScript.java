/*
 * Script of type db_save that asks the local query manager for its feed attribute to save its
 * current query state. It is the counterpart of db_restore and accepts either an Activity or a
 * plain Context.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.local.LocalQueryMgr;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

// ES > scripts
public class SaveQueryParamScript extends Script {

	@Override
	public String getType() {
		return "db_save";
	}

	@Override
	public boolean exec(Activity a, View viewThatFiredEvent) {
		// The Activity overload delegates to the Context overload so both entry points share one
		// implementation.
		return exec((Context) a, viewThatFiredEvent);
	}

	@Override
	public boolean exec(Context c, View viewThatFiredEvent) {
		LocalQueryMgr localQueryMgr = AppResource
				.getLocalQueryMgrWithDataSourcePath(getFeed());
		// When no manager exists for the feed, nothing is saved, yet true is still returned.
		if (localQueryMgr != null) {
			localQueryMgr.saveQueryState();
		}
		return true;
	}

	private DataSourcePath getFeed() {
		return new DataSourcePath(attributesMap.get("feed"));
	}

}
