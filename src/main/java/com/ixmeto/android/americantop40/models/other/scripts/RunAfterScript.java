/*
 * Script of type script_run_after that turns its script attribute into a custom script name and
 * looks up that script list in ESEventScripts. It then runs the list through EventHandler with the
 * same activity and view. A missing, empty or failing lookup is logged instead of run.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.EventHandler;

import java.util.List;

// ES > scripts
public class RunAfterScript extends Script {

	private static final String TAG = RunAfterScript.class.getSimpleName();

	@Override
	public String getType() {
		return "script_run_after";
	}

	@Override
	public boolean exec(Activity activity, View viewThatFiredEvent) {
		List<Script> eventScripts = getScripts();
		if (eventScripts != null) {
			EventHandler.runScripts(activity, eventScripts, viewThatFiredEvent);
		} else {
			// The log message names the activity, not the script name that failed.
			LogMgr.error(TAG, "CUSTOM SCRIPT DOES NOT EXIST: " + activity);
		}
		// Returns true even when no custom scripts were found or run.
		return true;
	}

	public List<Script> getScripts() {
		String name = getCustomScript();
		if (!TextUtils.isEmpty(name)) {
			if (LogMgr.isLoggable(Log.DEBUG)) {
				LogMgr.debug(TAG, name);
			}
			// The name is prefixed and title-cased, so "playlist" or "PLAYLIST" both become
			// "customPlaylist"; a one-letter name "x" becomes "customX".
			name = "custom"
					+ name.substring(0, 1).toUpperCase()
					+ name.substring(1, name.length()).toLowerCase();
			try {
				// Any exception from the lookup is logged and falls through to return null, which
				// exec treats as a missing script.
				return ESEventScripts.getEventScript(name);
			} catch (Exception ex) {
				LogMgr.error(TAG, "CUSTOM SCRIPT ERROR: " + ex.getLocalizedMessage());
			}
		}
		return null;
	}

	private String getCustomScript() {
		return expandKey("script");
	}

}
