package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.os.Bundle;

import com.ixmeto.android.americantop40.thirdparty.ai.AIManager;

/**
 * Clears history and, only when app is not null, puts the AIManager home screen view id into the
 * "view" extra.
 */
public class IrisHomeActivity  extends AppViewControllerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//clear the reference to the original activity
		AppResource.getInstance().clearHistory();

		//set the iris home screen as the next view
		if(app != null){
			String viewID = AIManager.getHomeScreenViewId();
			this.getIntent().putExtra("view", viewID);
		}

		//close any present activity lingering in the back stack
		Activity currentActivity = AppResource.getInstance().getCurrentAppViewControllerActivity();
		if( currentActivity != null)
			currentActivity.finish();
	}

}
