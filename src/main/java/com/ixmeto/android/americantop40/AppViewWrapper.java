/*
 * Holds the UI behavior that activities hand to a single helper object: managed dialogs, one
 * reusable popup, the shake listener, menu taps and app exit. The owning activity creates one
 * instance and forwards its lifecycle calls to it. onPause tears down the listener that
 * registerListeners set up, so registration has to happen on each resume. Dialogs go through
 * showDialog, which stores them in a map that the activity's onCreateDialog reads back by id. Menu
 * taps, shakes and other named events are passed to the current App, or to its navigation
 * settings, held by AppResource.
 */
package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.other.popups.PopupWindow;
import com.ixmeto.android.americantop40.util.ShakeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppViewWrapper {
	
	private static final String TAG = AppViewWrapper.class.getSimpleName();
	
	/**
	 * True between onPause and the next onCreate, onStart or onResume; read through isPaused.
	 */
	private boolean mIsPaused;
	/**
	 * Dialog id under which showExitDialog stores its prompt, so a second exit prompt replaces the
	 * first.
	 */
	private static final int DIALOG_EXIT = 1000;
	
	/** Store the map of all dialogs that might be presented */
	private HashMap<Integer, Dialog> 	mDialogMap;
	
	/** Store the popup window currently presented */
	private PopupWindow mPopup;
	
	/** Store the id of the view that notified the app to switch views */
	private String mSwitchViewOccurredViewId;

	/**
	 * Set to true by exitApp(Activity) and by the exit dialog's OK button, and never cleared in
	 * this class; exitApp() reports it.
	 */
	private boolean exitApp;
	
	public boolean isPaused(){
		return mIsPaused;
	}
	
	/**
	 * The shake listener is removed before AppResource is told, so no shake event reaches a paused
	 * activity.
	 */
	protected void onPause() {
		mIsPaused = true;
		unregisterListners();
		AppResource.getInstance().onPause();
	}
	
	protected void onCreate() {
		mIsPaused = false;
	}
	
	/**
	 * Called from the activity's onCreateDialog; returns the dialog stored by showDialog for this
	 * id, or null if none was ever stored.
	 */
	protected Dialog onCreateDialog(int id){
		if(mDialogMap == null){
			return null;
		}
		return mDialogMap.get(id);
	}
	
	public void showDialog(Activity context, int id, Dialog dialog){
		if (context.isFinishing()) {
			/* 
			 * We don't want to be showing any dialogs if the activity is finishing.
			 * The activity might be finishing for a variety of reasons and though it might not be fatal if we show a dialog,
			 * we definitely don't want to.
			 */
			return;
		}
		
		if(mDialogMap == null){
			mDialogMap = new HashMap<Integer, Dialog>();
		}
		
		// Activity.showDialog caches the dialog it first built for an id. When a new dialog
		// replaces one stored earlier, removeDialog drops that cache, so the next showDialog calls
		// onCreateDialog again and gets the new dialog.
		Dialog oldDialog = mDialogMap.put(id, dialog);
		if(oldDialog != null){
			context.removeDialog(id);
		}
		context.showDialog(id);
		
		return;
	}
	
	/**
	 * Dispatches a menu tap by item id: 9999 opens Settings, ids from 10 up pick the activity's
	 * custom menu at id minus 10, and smaller ids pick a top-level navigation setting by index.
	 * Returns false when there are no entries or the chosen one does not handle its event.
	 */
	public boolean onOptionsItemSelected(Activity context, MenuItem item) {
		int itemId = item.getItemId();
		boolean eventHandled = true;
		
		if (itemId == 9999) {
			AppResource.getInstance().incrementHistoryStackCounter(context);
			// For the Urban Airship push type Settings is not started, yet the history counter
			// still rises and the tap still counts as handled.
			if (AppResource.getInstance().getApp().getPushType() != App.PUSH_TYPE.URBANAIRSHIP) {
				Intent settingPage = new Intent(context, Settings.class);
				context.startActivity(settingPage);
			}
		}
		else if (itemId > 9) {
			// This is a custom menu
			List<Setting> views = ((AppViewControllerActivity) context).getViewCustomMenus();		
			// For example, id 12 picks views.get(2), which must handle the androidMenuTap event.
			if(views == null || views.size() == 0 || !views.get(itemId - 10).handleEvent(context, "androidMenuTap", null)){
				eventHandled = false;
			}
			
		}else {
			// History is cleared before the switch, so a top-level navigation choice starts a
			// fresh history.
			AppResource.getInstance().clearHistory();
			ArrayList<Setting> settings = AppResource.getInstance().getApp().getNav(null).getSettings();
			
			if(settings.size() == 0 || !settings.get(itemId).handleEvent(context, "switch", null)){
				eventHandled = false;
			}
			
			// When the switch was handled and no history exists afterwards, this activity is
			// finished so it does not stay below the new view.
			if(!AppResource.getInstance().hasHistory() && eventHandled && !context.isFinishing()){
				context.finish();
			}
		}
		
		return eventHandled;
	}
	
	/**
	 * Reuses one PopupWindow for the wrapper's lifetime; it is moved to the new anchor and
	 * background setting before its content is replaced and shown.
	 */
	public void showPopup(View anchor, View contentView, boolean usesBackground) {
		if (mPopup == null) {
			mPopup = new PopupWindow(anchor);
		} else {
			mPopup.setAnchor(anchor);
		}
		mPopup.setUsesBackground(usesBackground);
		// just in case we have one, dismiss it.
		mPopup.dismiss();
		mPopup.setContentView(contentView);
		mPopup.show();
	}

	public void updatePopupPosition() {
		if (mPopup != null) {
			mPopup.updatePopupPosition();
		}
	}

	public void dismissPopup() {
		if (mPopup != null) {
			mPopup.dismiss();
		}
	}
	
	public void setSwitchViewOccurredViewId(String viewId) {
		this.mSwitchViewOccurredViewId = viewId;
	}

	public String getSwitchViewOccurredViewId() {
		return this.mSwitchViewOccurredViewId;
	}
	
	/**
	 * Forwards a named event to the current App and returns whether the App handled it; with no
	 * App loaded, it logs a warning and returns false.
	 */
	public boolean handleAppEvent(Activity context, String appEvent) {
		boolean result = false;
		App currentApp = AppResource.getInstance().getApp();
		if(currentApp != null) {
			result = currentApp.handleEvent(context, appEvent, null);
		}
		else{
			LogMgr.warn(TAG, "Handle Event: App should not be null");
		}
		
		return result;
	}
	
	private ShakeListener shaker;
	private ShakeListener.OnShakeListener mShakeListener;
	
	/**
	 * Starts a shake listener only if the device has an accelerometer and the App handles the
	 * shake event; each shake is sent through handleAppEvent with the given activity. Must be
	 * called again after every onPause, which tears the listener down.
	 */
	public void registerListeners(final Activity context){
		if (AppResource.getInstance().getSupportsAccelerometer() &&
				AppResource.getInstance().getApp().handlesEvent("shake")){
			
			shaker = new ShakeListener();
			mShakeListener =  new ShakeListener.OnShakeListener() {
					public void onShake() {
						handleAppEvent(context, "shake");
					}
			};
		    shaker.setOnShakeListener(mShakeListener);
		    shaker.resume();
		}else{
			shaker = null;
		}	
	}
	
	/**
	 * Pauses the sensor listener and drops both references, releasing the listener and the
	 * activity it captured.
	 */
	private void unregisterListners(){
		if(shaker != null){
			shaker.pause();
			shaker.setOnShakeListener(null);
			shaker = null;
		}
		mShakeListener = null;
	}
	
	public boolean exitApp() {
		return exitApp;
	}
	
	/**
	 * Marks the app as exiting, stops the app's audio service by action name limited to this
	 * package, and finishes the activity.
	 */
	public void exitApp(Activity context){
		exitApp = true;
		Intent service = new Intent("com.ixmeto.android.americantop40.services.AppAudioService").setPackage(context.getPackageName());
		context.stopService(service);
		context.finish();
	}
	
	/**
	 * Builds an OK/Cancel exit prompt: OK does the same steps as exitApp(Activity), and Cancel
	 * only dismisses. The prompt is shown through showDialog under DIALOG_EXIT.
	 */
	public void showExitDialog(final Activity context) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Exit").setMessage("Exit App?")
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            	exitApp = true;
            	Intent service = new Intent("com.ixmeto.android.americantop40.services.AppAudioService").setPackage(context.getPackageName());
        		context.stopService(service);
                context.finish();
            }
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
        	   dialog.dismiss();
           }
		})
		.create();
		showDialog(context, DIALOG_EXIT, dialog);
	}

	protected void onResume(Activity context) {
		mIsPaused = false;
	}

	/**
	 * Clears the paused flag and records the activity start with the tracking manager; onStop
	 * records the matching stop.
	 */
	protected void onStart(Activity context) {
		mIsPaused = false;
    	TrackingMgr.getInstance().logActivityStart(context);
	}

	protected void onStop(Activity context) {
    	TrackingMgr.getInstance().logActivityStop(context);
	}
	
}
