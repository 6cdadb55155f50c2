/*
 * Navigates to another screen. A view id of "Back", in any letter case, clears the back block and
 * simulates a back key release. Any other id starts a new activity, landscape or normal depending
 * on the view's definition, with the id and back animations passed as extras. The history
 * attribute sets the back stack: "push" keeps the current activity and counts it on the history
 * stack, and "clear" clears history. Without a push, the current activity finishes after the new
 * one starts.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.AppViewControllerActivityLandscape;
import com.ixmeto.android.americantop40.Settings;
import com.ixmeto.android.americantop40.SplashScreenNew;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.ESView;
import com.ixmeto.android.americantop40.util.AnimUtils;
import com.ixmeto.android.americantop40.util.Util;

/**
 * Switch from one view to another via an intent
 */
public class SwitchViewScript extends Script {

    private static final String TAG = SwitchViewScript.class.getSimpleName();

    @Override
    public String getType() {
        return "view_change";
    }

    @Override
    public boolean exec(Activity activity, View sender) {
        String viewID = getViewID();
        // Calling equalsIgnoreCase on the literal also sends a null view id to the else branch
        // instead of throwing.
        if ("Back".equalsIgnoreCase(viewID)) {
            // clear the back block, then simulate a back key press
            if (activity instanceof AppViewControllerActivity) {
                ((AppViewControllerActivity) activity).setBackBlock(null);
                ((AppViewControllerActivity) activity).setSwitchViewOccurredViewId(viewID);
            }

            // Only ACTION_UP is sent, so handlers that react to the key release see a back press.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        } else {
            boolean pushBackStack = false; // pushed onto backstack

            // check if we should do a landscape transition
            Class<? extends AppViewControllerActivity> className;

            // An unknown id gives null here, which selects the normal, non-landscape activity.
            ESView view = AppResource.getInstance().getViewWithId(viewID);

            if (view != null && view.isLandscape()) {
                className = AppViewControllerActivityLandscape.class;
            } else {
                className = AppViewControllerActivity.class;
            }

            Intent intent = new Intent(activity, className);
            intent.putExtra("view", viewID);

            String pushBackHistory = getPushHistoryType();
            // Only the exact lowercase "push" pushes; null or any other value does not.
            if (pushBackHistory != null && pushBackHistory.equals("push")) {
                pushBackStack = true;
            }

            // A screen heading to its home page never pushes, even when history says push, so it
            // finishes below. Because && binds tighter than ||, each instanceof guards its own
            // cast.
            if (activity instanceof AppViewControllerActivity && ((AppViewControllerActivity) activity).isGoToHomePage() ||
                    ((activity instanceof Settings) && ((Settings) activity).isGoToHomePage())) {
                pushBackStack = false;
            }

            if( pushBackStack){
                AppResource.getInstance().incrementHistoryStackCounter(activity);
            }else if ( pushBackHistory != null && pushBackHistory.equals("clear")){
                AppResource.getInstance().clearHistory();
            }
            AppResource.getInstance().setCurrentActivity(null);

            // Each screen type records the destination id. Settings and view controller screens
            // also dismiss any popup before being left.
            if(activity instanceof SplashScreenNew) {
                ((SplashScreenNew)activity).setSwitchViewOccurredViewId(viewID);

            }else if(activity instanceof Settings) {
                ((Settings)activity).dismissPopup();
                ((Settings)activity).setSwitchViewOccurredViewId(viewID);

            }else if (activity instanceof AppViewControllerActivity) {
                ((AppViewControllerActivity) activity).dismissPopup();
                ((AppViewControllerActivity) activity).setSwitchViewOccurredViewId(viewID);
            } else if (activity instanceof Settings) {
                ((Settings) activity).dismissPopup();
            }

            // The back animations travel as extras for the new screen, while the forward pair is
            // applied right after startActivity.
            AnimUtils.Transition transition = AnimUtils.getTransition(getTransition());
            intent.putExtra("transitionInBack", transition.getTransitionInBack());
            intent.putExtra("transitionOutBack", transition.getTransitionOutBack());
            if (LogMgr.isLoggable(android.util.Log.DEBUG)) {
                LogMgr.debug(TAG, String.format("Switch View: %s", viewID));
            }
            activity.startActivity(intent);
            // overridePendingTransition must come right after startActivity to apply to that
            // launch.
            activity.overridePendingTransition(transition.getTransitionIn(), transition.getTransitionOut());

            // Without a push, the old screen is finished, so back does not return to it.
            if (!pushBackStack) {
                activity.finish();
            }
        }

        return true;
    }

    private String getPushHistoryType() {
        return attributesMap.get("history");
    }

    private String getViewID() {
        return attributesMap.get("view");
    }

    private String getTransition() {
        return Util.blankIfNull(attributesMap.get("transition"));
    }
}
