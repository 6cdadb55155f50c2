/*
 * Script of type key_reset whose exec performs no action and always reports success.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.view.View;

//ES > script

public class ResetIrisKeyPressScript extends Script {

	@Override
	public String getType() {
		return "key_reset";
	}

	@Override
	public boolean exec(Activity a, View v) {
		// intentionally does nothing
		return true;
	}

}
