/*
 * Script of type back_event_run that runs the activity's own "back" event handler, provided the
 * activity is an AppViewControllerActivity that handles that event.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;

// ES > scripts
public class RunBackEventScript extends Script {

	@Override
	public String getType() {
		return "back_event_run";
	}

	@Override
	public boolean exec(Activity a, View viewThatFiredEvent) {
		if(a != null && a instanceof AppViewControllerActivity) {
			// The back block is cleared and the back event marked handled before dispatch, so the
			// handler runs with both already in place; other activities are left untouched.
			if( ((AppViewControllerActivity) a).handlesESViewEvent("back")) {
				((AppViewControllerActivity) a).setBackBlock(null);
				((AppViewControllerActivity) a).setBackEventHandled(true);
				((AppViewControllerActivity) a).handleESViewEvent("back");
			}
		}
		return true;
	}

}
