/*
 * Script of type block_remove_modal that closes the current popup on the given activity and always
 * reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.Settings;

// ES > scripts
public class RemovePopupScript extends Script {

	@Override
	public String getType() {
		return "block_remove_modal";
	}

	@Override
	public boolean exec(Activity activity, View view) {
        // Anything that is not an AppViewControllerActivity is cast to Settings, so callers must
        // pass one of those two activity types or the cast throws.
        if(activity instanceof AppViewControllerActivity) {
		    ((AppViewControllerActivity) activity).dismissPopup();
        } else {
            ((Settings) activity).dismissPopup();
        }
		return true;
	}

}
