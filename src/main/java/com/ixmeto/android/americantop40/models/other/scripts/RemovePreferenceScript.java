/*
 * Script of type pref_clear that removes the preference named by its expanded key attribute
 * through DictMgr and always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.util.Util;

// ES > scripts
public class RemovePreferenceScript extends Script {

	@Override
	public String getType() {
		return "pref_clear";
	}

	@Override
	public boolean exec(Activity activity, View viewThatFiredEvent) {
		DictMgr.getInstance().removePreferenceForKey(getKey());
		return true;
	}

	private String getKey() {
		// A missing key attribute becomes a blank string, so removePreferenceForKey never receives
		// null.
		return Util.blankIfNull(expandKey("key"));
	}

}
