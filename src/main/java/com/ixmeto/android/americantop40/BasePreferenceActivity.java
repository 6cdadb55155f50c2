/*
 * Base for preference screens that share the app's common behavior by delegating to an
 * AppViewWrapper: dialogs, popups, menu taps, shake and push events, and the exit prompt. If no
 * App is loaded yet, onCreate sends the user to the splash screen; otherwise it builds the
 * subclass's preferences and the wrapper. onResume records the current activity in AppResource,
 * undoes one history step after a back press, registers listeners and delivers any waiting push
 * event. onPause removes the listeners again. At the root of the shared history, the back key
 * switches to the first navigation setting or asks whether to exit.
 */
package com.ixmeto.android.americantop40;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.Util;

import java.util.ArrayList;

public abstract class BasePreferenceActivity extends PreferenceActivity {	
	
	private static final String TAG = BasePreferenceActivity.class.getSimpleName();
	
	/**
	 * Preference keys for the push options; Settings looks up PUSH_PREF both in its preference
	 * screen and in the stored values.
	 */
	public static final String PUSH_PREF = "push_notification";
	public static final String PUSH_PREF_SOUND = "push_notification_sound";
	public static final String PUSH_PREF_LED = "push_notification_led";
	
	/**
	 * Created in onCreate only after an App is loaded; the delegating lifecycle, dialog, popup and
	 * menu methods below all go through it.
	 */
	private AppViewWrapper appViewWrapper;
	
	/**
	 * DIALOG_LOW_MEMORY shows a low memory alert and is also its dialog id. APP_EVENT reads the
	 * event name stored in the data bundle under the string form of that number.
	 */
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// low memory warning
			if(msg.what == AppViewControllerActivity.DIALOG_LOW_MEMORY) {
				AlertDialog.Builder builder = new AlertDialog.Builder(BasePreferenceActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("low memory warning")
				.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				
				AlertDialog lowMemoryDialog = builder.create();
				// Stored under the low memory id, so showing the warning again replaces the
				// earlier dialog instead of reusing it.
				appViewWrapper.showDialog(BasePreferenceActivity.this, AppViewControllerActivity.DIALOG_LOW_MEMORY, lowMemoryDialog);
			}
			// app event named in the message data
			else if(msg.what == AppViewControllerActivity.APP_EVENT) {
				Bundle bundle = msg.getData();
				handleAppEvent(bundle.getString(String.valueOf(AppViewControllerActivity.APP_EVENT)));
			}
		}
	};
	
	/**
	 * Set by a back press with no history left, whether the screen then switches home or shows the
	 * exit prompt; read through isGoToHomePage.
	 */
	private boolean mGoToHomePage;
	
	/**
	 * Called from onCreate only when an App is loaded; subclasses add their preferences here.
	 */
	abstract protected void createPreferences();
	
	/**
	 * Queues the message on this activity's handler, so a low memory or app event message is
	 * handled on the thread that created the activity.
	 */
	public void sendHandleMsg(Message msg){
		handler.sendMessage(msg);
	}
	
	public boolean isGoToHomePage(){
		return mGoToHomePage;
	}

	public void setSwitchViewOccurredViewId(String viewId) {
		appViewWrapper.setSwitchViewOccurredViewId(viewId);
	}

	public String getSwitchViewOccurredViewId() {
		return appViewWrapper.getSwitchViewOccurredViewId();
	}

    @Override
    protected void onStart() {
    	super.onStart();
    	appViewWrapper.onStart(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	appViewWrapper.onStop(this);
    }
	
	@Override
	protected void onPause(){
		// The wrapper marks the screen paused and removes the shake listener before the framework
		// pause runs.
		appViewWrapper.onPause();
		super.onPause(); 
	}
	
	@Override
	protected void onResume(){
		AppResource.getInstance().onResume();
		AppResource.getInstance().setCurrentActivity(this);
		// Returning here after a back press logs the screen view again and undoes one history
		// step. The flag is then cleared so a later resume does not repeat this.
		if(AppResource.getInstance().isFromBackButton()){
			TrackingMgr.getInstance().logActivity("0", "Settings");
			AppResource.getInstance().decrementHistoryStackCounter();
			AppResource.getInstance().setIsFromBackButton(false);
		}
		
		super.onResume();
		
		// Registered again on every resume because onPause removed the listener.
		appViewWrapper.registerListeners(this);
		
		// A pending push event is delivered once; the flag is cleared even when handling throws,
		// so a failing event is not retried on the next resume.
		if (AppResource.getInstance().hasPushEvent()) {
			try {
				handleAppEvent("pushNotification");
			} catch (Exception e) {
				LogMgr.error(TAG, e);
			} 	
			AppResource.getInstance().setHasPushEvent(false);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		return appViewWrapper.onCreateDialog(id);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Without a loaded App this screen cannot build its settings, so history is cleared, the
		// splash screen starts and this activity finishes without creating the wrapper.
		if(AppResource.getInstance().getApp() == null){
			AppResource.getInstance().clearHistory();
			startActivity(new Intent(this, SplashScreen.class));
			AppResource.getInstance().setCurrentActivity(null);
			finish();
		}
		else{
			createPreferences();
			TrackingMgr.getInstance().logActivity("0", "Settings");
			
			if(appViewWrapper == null){
				appViewWrapper = new AppViewWrapper();
			}
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Passes 9999, the id that AppViewWrapper.onOptionsItemSelected treats as the settings
		// entry.
		boolean isMenuCreated = Util.setMenuItems(menu, getResources(), 9999, null, true);
		super.onCreateOptionsMenu(menu);
		return isMenuCreated;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return appViewWrapper.onOptionsItemSelected(this, item);
	}
	
	public void showPopup(View anchor, View contentView, boolean usesBackground) {
		appViewWrapper.showPopup(anchor, contentView, usesBackground);
	}
	
	public void updatePopupPosition() {
		appViewWrapper.updatePopupPosition();
	}

	public void dismissPopup() {
		appViewWrapper.dismissPopup();
	}	
	
	protected boolean handleAppEvent(String appEvent) {
		return appViewWrapper.handleAppEvent(this, appEvent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			// Repeats of a held back key are consumed, so one press moves back only once.
			if(event.getRepeatCount() > 0){
				//Don't want to respond to long key presses.
				return true;
			}
			AppResource appRes = AppResource.getInstance();
			appRes.setIsFromBackButton(true);
			
			// At the root of the history, back switches to the first navigation setting and
			// finishes this screen. If there is no such setting, or it does not handle the switch,
			// the exit prompt is shown instead. With history left, the framework handles back.
			if(!appRes.hasHistory()){
				mGoToHomePage = true;
				ArrayList<Setting> settings = AppResource.getInstance().getApp().getNav(null).getSettings();
				
				if(settings.size() > 0 && settings.get(0).handleEvent(this, "switch", null)){
					if(!isFinishing()){
						finish();
					}
				}else{
					//Show Exit app dialog
					appViewWrapper.showExitDialog(this);
				}
				return true;
			}
		}
		// Only the first search press is offered to the App as a search event; unhandled presses
		// fall through to the framework.
		if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0){
			if(handleAppEvent("search")){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showDialog(int id, Dialog dialog) {
		appViewWrapper.showDialog(this, id, dialog);
	}
	
}
