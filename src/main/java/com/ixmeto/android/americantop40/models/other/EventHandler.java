/*
 * Serves as the base for objects that map event names to ordered script lists and run those
 * scripts. addEvent stores a list under an event name. If the list, or any RunAfterScript nested
 * in it, contains a SwitchViewScript, addEvent first moves every ShowAlertScript to the end.
 * handleEvent looks up the list, logs the event through TrackingMgr and runs the scripts in order,
 * stopping at the first script that reports it should not continue. runScripts also tags scripts
 * with the view a switch went to and tells each script whether a switch has already run.
 * Subclasses supply the tracking type and ID.
 */
package com.ixmeto.android.americantop40.models.other;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.Settings;
import com.ixmeto.android.americantop40.SplashScreenNew;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.other.scripts.RunAfterScript;
import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.models.other.scripts.ShowAlertScript;
import com.ixmeto.android.americantop40.models.other.scripts.SwitchViewScript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class EventHandler {
	// Event naming conventions
	public static final String DONE = "done";
	public static final String UNAUTHORIZED = "remoteQueryAuthFailure";
	public static final String NO_RESPONSE = "noResponse";
	public static final String FAILURE = "failure";
	public static final String SUCCESS = "success";
	public static final String LAUNCH = "launch";
	public static final String TIME_TRIGGER = "timed";
	public static final String TIME_TRIGGER_IN = "timedIn";
	public static final String TIME_TRIGGER_OUT = "timedOut";
	public static final String MEDIA_PLAYER_DONE = "mediaPlayerDone";
	public static final String REFRESH_REQUESTED = "refreshRequested";
	public static final String INVOKE_PLAYER = "invokePlayer";
	public static final String IDLE_REFRESH = "idleRefresh";
	public static final String FIRST_USE_EVENT_NAME = "firstUse";
	public static final String BUTTON_UP = "buttonUp";
	public static final String BUTTON_DOWN = "buttonDown";
	public static final String TILT_LEFT = "tiltLeft";
	public static final String TILT_RIGHT = "tiltRight";
	public static final String TILT_UP = "tiltUp";
	public static final String TILT_DOWN = "tiltDown";
	public static final String FLICK_LEFT = "flickLeft";
	public static final String FLOCK_RIGHT = "flickRight";
	public static final String ROTATE_CLOCKWISE = "rotateClockwise";
	public static final String ROTAT_COUNTER_CLOCKWISE = "rotateCounterclockwise";
	public static final String ON_CHANGE = "change";
	public static final String TAP = "tap";
	public static final String SEARCH = "search";
	public static final String LOCATION_UPDATE_SUCCESS = "locationUpdateSuccess";
	public static final String LOCATION_UPDATE_FAILURE = "locationUpdateFailure";
	public static final String APP_PLAYBACK_STARTED = "playbackStarted";
	public static final String APP_PLAYBACK_COMPLETED = "playbackCompleted";
	public static final String APP_PLAYBACK_PAUSED = "playbackPaused";
	public static final String APP_PLAYBACK_RESUMED = "playbackResumed";
	public static final String APP_PLAYBACK_ERROR = "playbackError";
	public static final String MEDIA_CONTROL_HIDDEN = "hideControl";
	public static final String MEDIA_CONTROL_SHOWN = "showControl";
	public static final String IMAGE_CHANGE = "imageChange";
	public static final String EMAIL_CLOSE_EVENT = "emailWindowClosed";
	public static final String TEXT_MSG_CLOSE = "textMessageWindowClosed";
	public static final String SHAKE = "shake";
	public static final String CLOSE = "close";
	public static final String BACK = "back";
	public static final String SUBMIT = "submit";
	public static final String TAP_DISCLOSURE = "tapDisclosure";
	public static final String TAP_GPS = "tapGPS";
	public static final String TAP_LEFT = "tapLeft";
	public static final String TAP_RIGHT = "tapRight";
	public static final String TAP_POI = "tapPOI";
	public static final String TAP_MARKER = "tapMarker";
	public static final String SELECT = "select";
	public static final String SELECT_PHOTO_CANCEL = "selectPhotoCancel";
	public static final String SELECT_PHOTO_DONE = "selectPhotoDone";
	public static final String SWIPE_LEFT = "swipeLeft";
	public static final String SWIPE_RIGHT = "swipeRight";
	public static final String LINKEDIN_POST_SUCCESS = "linkedInShareSuccess";
	public static final String LINKEDIN_POST_FAILURE = "linkedInShareFailure";
	public static final String LINKEDIN_LOGOUT = "linkedInLogout";
	public static final String LINKEDIN_LOGIN_SUCCESS = "linkedInLoginSuccess";
	public static final String LINKEDIN_LOGIN_FAILURE = "linkedInLoginFailure";
	public static final String TWITTER_POST_SUCCESS = "twitterPostSuccess";
	public static final String TWITTER_POST_FAILURE = "twitterPostFailure";
	public static final String TWITTER_LOGIN_SUCCESS = "twitterLoginSuccess";
	public static final String TWITTER_LOGIN_FAILURE = "twitterLoginFailure";
	public static final String FOURSQUARE_CHECKIN_SUCCESS = "foursquareCheckinSuccess";
	public static final String FOURSQUARE_CHECKIN_FAIL = "foursquareCheckinFailure";
	public static final String FOURSQUARE_LOGIN_SUCCESS = "foursquareLoginSuccess";
	public static final String FOURSQUARE_LOGIN_FAIL = "foursquareLoginFailure";
	public static final String PLAY = "play";
	public static final String TIMER_EXPIRATION = "timerExpiration";
	public static final String IMAGE_SAVE_SUCCESS = "imageSaveSuccess";
	public static final String IMAGE_SAVE_FAILURE = "imageSaveFailure";
	public static final String AFTER_UPDATE = "afterUpdate";
	public static final String ORIENTATION_CHANGE = "orientationChange";
	public static final String PURCHASE_SUCCESS = "purchaseSuccess";
	public static final String PURCHASE_FAILURE = "purchaseFailure";
	public static final String JAVASCRIPT_CALL = "js_call";
	public static final String PUSH_NOTIFICATION = "pushNotification";
	public static final String PLAYBACK_SUCCESS = "playbackSuccess";
	public static final String PLAYBACK_FAILURE = "playbackFailure";
	public static final String PLAYBACK_CANCEL = "playbackCancel";
	public static final String TITLE_TAP = "titleTap";
	public static final String BEFORE_SWIPE_LEFT = "beforeSwipeLeft";
	public static final String BEFORE_SWIPE_RIGHT = "beforeSwipeRight";
	public static final String BEFORE_DRAW = "beforeDraw";

	// Event mapping
	protected HashMap<String, ArrayList<Script>> eventMap = new HashMap<String, ArrayList<Script>>();

	/**
	 * Returns the live map, so changes made by callers affect which events are handled.
	 */
	public HashMap<String, ArrayList<Script>> getEventMap() {
		return eventMap;
	}

	/**
	 * Stores the caller's list itself, reordering it in place when needed. It replaces any list
	 * already registered for the same event.
	 */
	public void addEvent(String eventName, ArrayList<Script> scripts) {
		boolean containsSwitchView=false;
		for(Script script : scripts ){
			if(script instanceof SwitchViewScript){
				containsSwitchView=true;		
			} else if(script instanceof RunAfterScript){
				// The result can be assigned directly because the loop has already stopped on any
				// earlier true value.
				containsSwitchView=containsSwitchView((RunAfterScript)script);
			}//End if(script instanceof SwitchViewScript)
			
			if(containsSwitchView){
				break;
			}
		}//End for(Script script : scripts )
		
		
		if(containsSwitchView){
			// move Show Alert scripts to the end of the list
			List<Script> scriptsTmp = new ArrayList<Script>(scripts);
			for(Script script : scriptsTmp ){
				if(script instanceof ShowAlertScript){
					// Each alert is moved to the end as it is met, which keeps alerts in their
					// original order. Example: [AlertA, Switch, AlertB, Other] becomes [Switch,
					// Other, AlertA, AlertB].
					scripts.remove(script);
					scripts.add(script);
				}//End if(script instanceof ShowAlertScript)
			}//End for(Script script : scriptsTmp )
			
		}//End if(containsSwitchView)
		
		eventMap.put(eventName, scripts);
	}

	/**
	 * Returns false and logs nothing when the event has no list. A registered but empty list still
	 * logs the event and returns true.
	 */
	public boolean handleEvent(Activity activity, String eventName,	String trackingType, String trackingID, View view) {
		ArrayList<Script> scripts = eventMap.get(eventName);
		if (scripts == null) {
			return false;
		} else {
			TrackingMgr.getInstance().logEvent(eventName, trackingType,	trackingID);
			runScripts(activity, scripts, view);
			return true;
		}
	}
	
	/**
	 * Keep handling the scripts as long as they return true ("should continue")
	 */
	public static void runWidgetScripts(Context context, List<Script> scripts) {
		// Runs with no view. Null entries are skipped, and the first script returning false stops
		// the rest.
		for (Script script : scripts) {
			if (script != null && !script.execIfEnabled(context, null)) {
				break;
			}
		}
	}
	
	/**
	 * Keep handling the scripts as long as they return true ("should continue")
	 */
	public static void runScripts(Activity activity, List<Script> scripts, View view) {
		// Becomes true once a SwitchViewScript has started executing. Every later script receives
		// this flag through handlePostSwitchView.
		boolean executedSwitchView = false;
		for (Script script : scripts) {
			
			if (script == null) {
				continue;
			}
			// Switch view then execute script for post-switch view
			if((activity instanceof AppViewControllerActivity || activity instanceof SplashScreenNew || activity instanceof Settings)){
				String switchViewOccurredViewId = null;
				if(activity instanceof AppViewControllerActivity){
					switchViewOccurredViewId=((AppViewControllerActivity) activity).getSwitchViewOccurredViewId();
				} else if (activity instanceof SplashScreenNew){
					switchViewOccurredViewId=((SplashScreenNew) activity).getSwitchViewOccurredViewId();
				} else if (activity instanceof Settings){
					switchViewOccurredViewId=((Settings) activity).getSwitchViewOccurredViewId();
				}
				if(!TextUtils.isEmpty(switchViewOccurredViewId)){
					// Every script except a SwitchViewScript is tagged with the switched-to view
					// id.
					if(!(script instanceof SwitchViewScript)){
						script.putAttribute("postSwitchView", switchViewOccurredViewId);
					}
				} else{
					// When no switch has happened, the attribute is removed. This clears a value
					// left on the same script object by an earlier run, since scripts stay stored
					// in eventMap between runs.
					script.removeAttribute("postSwitchView");
				}
			}//End if(activity instanceof AppViewControllerActivity)
			
			// handle post-switch view
			if(script.handlePostSwitchView(executedSwitchView)){
				continue;
			}
			
			if(script instanceof SwitchViewScript){
				// A disabled switch script is skipped without ending the run.
				if(!script.isEnabled()){
					continue;
				}
				// The flag is set before exec, so it stays true even if the switch script then
				// stops the loop.
				executedSwitchView = true;
				// Switch scripts call exec directly because their enabled check has already been
				// done above.
				if (script.exec(activity, view)) {
					continue;
				} else {
					break;
				}
			} else if (!script.execIfEnabled(activity, view)) {
				break;
			}
			
		}
	}

	public boolean handleEvent(Activity activity, String eventName, View view){
		// Uses the subclass's own tracking type and ID.
		return handleEvent(activity, eventName, getTrackingType(), getTrackingID(), view);
	}
	/**
	 * Does the same lookup and logging as handleEvent but runs the scripts with a Context and no
	 * view.
	 */
	public boolean handleWidgetEvent(Context context, String eventName) {
		ArrayList<Script> scripts = eventMap.get(eventName);
		if (scripts == null) {
			return false;
		} else {
			TrackingMgr.getInstance().logEvent(eventName, getTrackingType(), getTrackingID());
			runWidgetScripts(context, scripts);
			return true;
		}
	}

	public boolean handlesEvent(String eventName) {
		// True even when the registered list is empty.
		return eventMap.containsKey(eventName);
	}

	public boolean handlesEvent(String eventName, Class scriptClass) {
		ArrayList<Script> scripts = eventMap.get(eventName);
		if (scripts != null) {
			for (Script script : scripts)
				if (script != null && script.getClass().equals(scriptClass))
					return true;
		}
		return false;
	}

	public abstract String getTrackingType();

	public abstract String getTrackingID();
	
	/**
	 * Searches the RunAfterScript's list depth-first, descending into nested RunAfterScripts, and
	 * stops at the first SwitchViewScript found.
	 */
	private boolean containsSwitchView(RunAfterScript runAfterScript){
		boolean containsSwitchView=false;
		List<Script> customScriptList = runAfterScript.getScripts();
		if(customScriptList!=null){
			for(Script script : customScriptList ){
				if(script instanceof SwitchViewScript){
					containsSwitchView=true;
				} else if(script instanceof RunAfterScript){
					containsSwitchView=containsSwitchView((RunAfterScript)script);
				}//End if(script instanceof SwitchViewScript)
				
				if(containsSwitchView){
					break;
				}//End if(containsSwitchView)
			}//End for(Script script : customScriptList )
			
		} else{
			// A missing list is logged as an error and counts as containing no switch view.
			LogMgr.error(EventHandler.class.getSimpleName(),String.format("Custom Script is missing: [Custom Script Name: %s]", runAfterScript.getAttribute("script")));
		}//End if(customScriptList!=null)
		
		return containsSwitchView;
	}//End private boolean containsSwitchView(RunAfterScript runAfterScript)

	/**
	 * Lists each event with its scripts indented beneath it, in HashMap key order.
	 */
	public String getDescription() {
		String desc = "";
		for (String event : eventMap.keySet()) {
			desc += ("\n   event \"" + event + "\"");
			for (Script script : eventMap.get(event))
				desc += ("\n     " + script.getDescription());
		}
		return desc;
	}
}
