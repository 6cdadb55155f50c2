/*
 * Base class for attribute-driven scripts, plus a static factory that turns an attribute map into
 * a concrete script instance. getScriptWithDict reads the "action" attribute, looks it up in one
 * of two static name tables (short names inside this package, or fully qualified names elsewhere),
 * loads and caches the Class, instantiates it, and then hands the attribute map to the new object.
 * Each instance reads its settings from that map: isEnabled evaluates an optional condition over
 * two template-expanded values, and execIfEnabled runs exec only when that condition passes. The
 * base exec overloads do nothing beyond returning true, and the map is attached only after
 * construction, so constructors cannot see attributes.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Template;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Map;

public class Script {
    /**
     * Public action and attribute names. POST_SWITCHVIEW is an attribute key checked in
     * handlePostSwitchView, not an action.
     */
    public static final String HOOK_PRE = "pre_hook";
    public static final String HOOK_POST = "post_hook";
    public static final String VIEW_CHANGE = "view_change";
    public static final String POST_SWITCHVIEW = "postSwitchView";

    /**
     * Action strings matched against the "action" attribute. A constant resolves to a script only
     * if the static block registers it in one of the two lookup tables.
     */
    protected static final String LAUNCH_APP = "app_launch";
    protected static final String SHUT_DOWN_APP = "shutdown_app";
    protected static final String BLOCK_ADD_AS_POPUP = "block_add_modal";
    protected static final String LAYER_ADD_AS_POPUP = "layer_add_modal";
    protected static final String MODAL_REMOVE = "block_remove_modal";

    protected static final String ACTION_SHEET = "action_sheet";
    protected static final String ALERT = "alert";
    protected static final String DIALOG = "dialog";
    protected static final String PREF_SAVE = "pref_save";
    protected static final String PREF_CLEAR = "pref_clear";
    protected static final String CALL = "call";
    protected static final String EMAIL = "email";
    protected static final String SMS = "sms";
    protected static final String SHARE = "share";
    protected static final String MEDIA_PLAY = "media_play";
    protected static final String MEDIA_PLAY_RHYTHM = "media_play_rhythm";

    protected static final String SOUND_PLAY = "sound_play";
    protected static final String SOUND_PAUSE = "sound_pause";
    protected static final String SOUND_STOP = "sound_stop";
    protected static final String SOUND_PAUSE_ALL = "sound_pause_all";
    protected static final String SOUND_STOP_ALL = "sound_stop_all";

    protected static final String SELECT_PHOTO = "photo_select";

    protected static final String DB_APPEND = "db_append";
    protected static final String DB_REFRESH = "db_refresh";
    protected static final String DB_FILTER = "db_filter";
    protected static final String DB_FILTER_CLEAR = "db_filter_clear";
    protected static final String DB_GOTO_FIRST = "db_goto_first";
    protected static final String DB_GOTO_LAST = "db_goto_last";
    protected static final String DB_GOTO_PREVIOUS = "db_goto_previous";
    protected static final String DB_GOTO_NEXT = "db_goto_next";
    protected static final String DB_GOTO_RANDOM = "db_goto_random";
    protected static final String DB_GOTO_MATCHING = "db_goto_matching";
    protected static final String DB_SAVE = "db_save";
    protected static final String DB_RESTORE = "db_restore";
    protected static final String DB_SORT = "db_sort";
    protected static final String DB_RECORDSET_NEXT = "db_recordset_next";
    protected static final String DB_RECORDSET_PREVIOUS = "db_recordset_previous";
    protected static final String DB_VISITED = "db_visited";
    protected static final String DB_VISITED_RESET = "db_visited_reset";
    protected static final String DB_RESET_NEW = "db_reset_new";
    protected static final String DB_SET_EXTRA = "db_extra";

    protected static final String BLOCK_REFRESH = "block_refresh";
    protected static final String VIEW_REFRESH = "view_refresh";

    protected static final String RUN_BACK_EVENT = "back_event_run";
    protected static final String RUN_AFTER_SCRIPT = "script_run_after";

    protected static final String DICT_ADD = "dict_add";
    protected static final String DICT_CLEAR = "dict_clear";

    protected static final String FAVE_ADD = "fave_add";
    protected static final String FAVE_REMOVE = "fave_remove";

    protected static final String START_NEW_SESSION = "start_new_session";
    protected static final String END_SESSION = "end_session";
    protected static final String LOG_CURRENT_VIEW = "view_log";

    protected static final String SET_PROPERTY = "prop_set";
    protected static final String PLAY_APP_AUDIO = "play_app_audio";

    protected static final String TIMER_START = "view_timer_start";
    protected static final String TIMER_CANCEL = "view_timer_cancel";
    protected static final String CONTAINER = "container_set_block";
    protected static final String FACEBOOK_LOGIN = "facebook_login";
    protected static final String FACEBOOK_POST = "facebook_post";
    protected static final String FACEBOOK_UPLOAD = "facebook_upload";
    protected static final String FACEBOOK_LOGOUT = "facebook_logout";
    protected static final String LINKED_IN_LOGIN = "linkedin_login";
    protected static final String LINKED_IN_POST = "linkedin_post";
    protected static final String LINKED_IN_LOGOUT = "linkedin_logout";

    protected static final String TWITTER_LOGIN = "twitter_login";
    protected static final String TWITTER_REPLY = "twitter_reply";
    protected static final String TWITTER_LOGOUT = "twitter_logout";
    protected static final String TWITTER_POST = "twitter_post";
    protected static final String TWITTER_RETWEET = "twitter_retweet";

    protected static final String GIGYA_LOGOUT = "gigya_logout";
    protected static final String GIGYA_FLAG_COMMENT = "gigya_comment_flag";
    protected static final String GIGYA_POST_COMMENT = "gigya_comment_post";

    protected static final String SEND_PCOTR = "postcard_send";
    protected static final String TODO_ADD = "todo_add";
    protected static final String CALENDAR_EVENT_ADD = "event_add";
    protected static final String LOC_ADD = "loc_add";
    protected static final String IMAGE_SAVE = "image_save";
    protected static final String IMAGE_SNAPSHOT = "image_snapshot";
    protected static final String BEACON_START = "beacons_start_monitoring";
    protected static final String BEACON_STOP = "beacons_stop_monitoring";
    protected static final String EXECUTE_SQLITE = "sqlite_execute";

    protected static final String PURCHASE = "purchase";
    protected static final String PURCHASE_RESTORE = "purchase_restore";
    protected static final String GOOGLE_INTERSTITIAL_AD = "show_google_interstitial_ad";

    protected static final String EVENT_LOG = "event_log";
    protected static final String GOOGLE = "event_google_analytics";
    protected static final String FLURRY = "event_flurry";

    protected static final String TAB_SELECT = "tab_select";

    protected static final String URL_GET = "url_get";
    protected static final String URL_OPEN = "url_open";

    protected static final String KEYPAD_RESET = "key_reset";
    protected static final String MASTER_DETAIL = "toggle_master_block_visibility";
    protected static final String JAVASCRIPT_CALL = "js_call";
    protected static final String FOURSQUARE_LOGIN = "foursquare_login";
    protected static final String FOURSQUARE_CHECKIN = "foursquare_checkin";

    protected static final String LAYER_ADD = "layer_add";
    protected static final String LAYER_REMOVE = "layer_remove";
    protected static final String LAYER_REMOVE_ALL = "layer_remove_all";
    protected static final String LAYER_TOGGLE = "layer_toggle";
    protected static final String REVEAL_TOGGLE = "reveal_toggle";
    protected static final String REVEAL_MOVE = "reveal_move";

    /**
     * Public integer request/result codes. Each value is distinct so results can be told apart.
     */
    public static final int SEND_SMS_RESULT = 1235;
    public static final int EMAIL_RESULT = 1234;
    public static final int SELECT_PHOTO_RESULT = 1236;
    public static final int CAPTURE_PICTURE_RESULT = 1237;

    /**
     * Log tag passed to every LogMgr call in this class.
     */
    private static final String CLASS_TAG = Script.class.getSimpleName();
    /**
     * Format template for short class names. For example, "alert" maps to "ShowAlertScript", which
     * becomes "com.ixmeto.android.americantop40.models.other.scripts.ShowAlertScript".
     */
    private static final String SCRIPT_PKG = "com.ixmeto.android.americantop40.models.other.scripts.%s";
    /**
     * Fully qualified class names for scripts living outside this package. These are used verbatim
     * by Class.forName, without SCRIPT_PKG.
     */
    private static final String AWILOC_START_SCRIPT = "com.es.plugins.awiloc.StartAwilocScript";
    private static final String AWILOC_STOP_SCRIPT = "com.es.plugins.awiloc.StopAwilocScript";
    private static final String FACEBOOK_LOGIN_SCRIPT = "com.ixmeto.android.americantop40.thirdparty.facebook.scripts.FacebookLoginScript";
    private static final String FACEBOOK_LOGOUT_SCRIPT = "com.ixmeto.android.americantop40.thirdparty.facebook.scripts.FacebookLogoutScript";
    private static final String FACEBOOK_POST_SCRIPT = "com.ixmeto.android.americantop40.thirdparty.facebook.scripts.FacebookPostScript";
    private static final String FACEBOOK_UPLOAD_SCRIPT = "com.ixmeto.android.americantop40.thirdparty.facebook.scripts.FacebookUploadScript";

    private static final String REVEAL_MOVE_SCRIPT = "com.es.customlayouts.reveal.RevealMoveScript";
    /**
     * Static cache of action to loaded Class, shared by all callers. Only successful lookups are
     * stored, so a later call for the same action skips Class.forName.
     */
    private static HashMap<String, Class> scriptClassesByAction = new HashMap<String, Class>();
    /**
     * Action to short class name; the name is completed with SCRIPT_PKG before loading.
     */
    private static HashMap<String, String> scriptsByAction = new HashMap<String, String>();
    /**
     * Action to fully qualified class name. It is checked before scriptsByAction, so an action
     * present in both uses this entry.
     */
    private static HashMap<String, String> scriptsPkgByAction = new HashMap<String, String>();

    /**
     * Returns a fresh script for the map's "action", or null when the action is unregistered or
     * its class cannot be loaded. It throws only when a class was found but could not be
     * instantiated. A null map fails at the first get. A missing action is looked up as the key
     * null, is not registered, and so yields null after logging.
     */
    public static Script getScriptWithDict(Map<String, String> attributesMap) throws InstantiationException, IllegalAccessException {
        Class cls = null;
        Script script = null;
        String action = attributesMap.get("action");

        if (scriptsByAction.containsKey(action) || scriptsPkgByAction.containsKey(action)) {
            // A failed Class.forName is not cached, so the same unknown class is retried and
            // logged on every call.
            if (!scriptClassesByAction.containsKey(action)) {
                try {
                    if (scriptsPkgByAction.containsKey(action)) {
                        cls = Class.forName(scriptsPkgByAction.get(action));
                    } else {
                        cls = Class.forName(String.format(SCRIPT_PKG, scriptsByAction.get(action)));
                    }
                    scriptClassesByAction.put(action, cls);
                } catch (Exception e) {
                    if (LogMgr.isLoggable(Log.INFO)) {
                        LogMgr.info(CLASS_TAG, String.format("Class does not exist for action: %s", String.format(SCRIPT_PKG, action)));
                    }
                }
            } else {
                cls = scriptClassesByAction.get(action);
            }

            if (cls != null) {
                try {
                    // newInstance needs an accessible no-argument constructor, and the class must
                    // extend Script for the cast to hold. Every call builds a new instance, even
                    // though the Class is cached.
                    script = (Script) cls.newInstance();
                } catch (final InstantiationException e) {
                    // Both reflection errors are logged and then rethrown, so the caller still
                    // sees the failure.
                    LogMgr.error(CLASS_TAG, e);
                    throw e;
                } catch (final IllegalAccessException e) {
                    LogMgr.error(CLASS_TAG, e);
                    throw e;
                }
            }

            if (script != null) {
                // The caller's map object itself is stored, replacing the default empty map. Later
                // putAttribute or removeAttribute calls therefore change the caller's map as well.
                script.attributesMap = attributesMap;
            }
        } else {
            if (LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(CLASS_TAG, String.format("Action does not exist: %s", action));
            }
        }
        return script;
    }

    static {
        // These two actions use literal keys rather than constants.
        scriptsPkgByAction.put("awiloc_start", AWILOC_START_SCRIPT);
        scriptsPkgByAction.put("awiloc_stop", AWILOC_STOP_SCRIPT);
        scriptsPkgByAction.put(FACEBOOK_LOGIN, FACEBOOK_LOGIN_SCRIPT);
        scriptsPkgByAction.put(FACEBOOK_LOGOUT, FACEBOOK_LOGOUT_SCRIPT);
        scriptsPkgByAction.put(FACEBOOK_POST, FACEBOOK_POST_SCRIPT);
        scriptsPkgByAction.put(FACEBOOK_UPLOAD, FACEBOOK_UPLOAD_SCRIPT);
        // REVEAL_MOVE and REVEAL_TOGGLE share one class. Each still gets its own cache entry and
        // its own instance.
        scriptsPkgByAction.put(REVEAL_MOVE, REVEAL_MOVE_SCRIPT);
        scriptsPkgByAction.put(REVEAL_TOGGLE, REVEAL_MOVE_SCRIPT);
        // Short names below are expanded with SCRIPT_PKG when first requested.
        scriptsByAction.put(ACTION_SHEET, "ShowActionSheetScript");
        scriptsByAction.put(ALERT, "ShowAlertScript");
        scriptsByAction.put(BEACON_START, "BeaconStartMonitoringScript");
        scriptsByAction.put(BEACON_STOP, "BeaconStopMonitoringScript");
        scriptsByAction.put(BLOCK_ADD_AS_POPUP, "AddBlockAsPopupScript");
        scriptsByAction.put(BLOCK_REFRESH, "RefreshBlockScript");
        scriptsByAction.put(CALENDAR_EVENT_ADD, "AddCalendarEventScript");
        scriptsByAction.put(CALL, "CallNumberScript");
        scriptsByAction.put(CONTAINER, "SetContainerBlockScript");
        scriptsByAction.put(DB_APPEND, "AppendDataSourceScript");
        scriptsByAction.put(DB_FILTER, "AddFilterScript");
        scriptsByAction.put(DB_FILTER_CLEAR, "ClearFiltersScript");
        scriptsByAction.put(DB_GOTO_FIRST, "SetCursorFirstScript");
        scriptsByAction.put(DB_GOTO_LAST, "SetCursorLastScript");
        scriptsByAction.put(DB_GOTO_MATCHING, "GoToMatchingScript");
        scriptsByAction.put(DB_GOTO_NEXT, "SetCursorNextScript");
        scriptsByAction.put(DB_GOTO_PREVIOUS, "SetCursorPreviousScript");
        scriptsByAction.put(DB_GOTO_RANDOM, "SetCursorRandomScript");
        scriptsByAction.put(DB_RESTORE, "RestoreQueryParamScript");
        scriptsByAction.put(DB_REFRESH, "RefreshDataSourceScript");
        scriptsByAction.put(DB_SAVE, "SaveQueryParamScript");
        scriptsByAction.put(DB_SET_EXTRA, "SetExtraFieldScript");
        scriptsByAction.put(DB_SORT, "SetSortFieldScript");
        scriptsByAction.put(DB_VISITED, "SetDataSourceVisited");
        scriptsByAction.put(DB_VISITED_RESET, "DBVisitedResetScript");
        scriptsByAction.put(DB_RESET_NEW, "DBResetNewScript");
        scriptsByAction.put(DICT_ADD, "SetValueForKeyScript");
        scriptsByAction.put(DICT_CLEAR, "ClearValueForKeyScript");
        scriptsByAction.put(EMAIL, "SendEmailScript");
        scriptsByAction.put(END_SESSION, "EndSessionScript");
        scriptsByAction.put(EVENT_LOG, "LogUserEventScript");
        scriptsByAction.put(EXECUTE_SQLITE, "ExecuteSQLScript");
        scriptsByAction.put(FAVE_ADD, "AddFavoriteScript");
        scriptsByAction.put(FAVE_REMOVE, "RemoveFavoriteScript");
        scriptsByAction.put(FOURSQUARE_CHECKIN, "FoursquareCheckinScript");
        scriptsByAction.put(FOURSQUARE_LOGIN, "FoursquareLoginScript");
        scriptsByAction.put(FLURRY, "LogFlurryEventScript");
        scriptsByAction.put(GIGYA_FLAG_COMMENT, "GigyaFlagCommentScript");
        scriptsByAction.put(GIGYA_LOGOUT, "GigyaLogoutScript");
        scriptsByAction.put(GIGYA_POST_COMMENT, "GigyaPostCommentScript");
        scriptsByAction.put(GOOGLE, "LogGoogleAnalyticsEventScript");
        scriptsByAction.put(GOOGLE_INTERSTITIAL_AD, "ShowGoogleInterstitialAdScript");
        scriptsByAction.put(HOOK_POST, "PostHookScript");
        scriptsByAction.put(HOOK_PRE, "PreHookScript");
        scriptsByAction.put(IMAGE_SAVE, "SaveImageScript");
        scriptsByAction.put(IMAGE_SNAPSHOT, "ImageSnapshotScript");
        scriptsByAction.put(KEYPAD_RESET, "ResetIrisKeyPressScript");
        scriptsByAction.put(LAYER_ADD, "AddLayerScript");
        scriptsByAction.put(LAYER_ADD_AS_POPUP, "AddLayerAsPopupScript");
        scriptsByAction.put(LAYER_REMOVE, "RemoveLayerScript");
        scriptsByAction.put(LAYER_REMOVE_ALL, "RemoveAllLayerScript");
        scriptsByAction.put(LAYER_TOGGLE, "ToggleLayerScript");
        scriptsByAction.put(LAUNCH_APP, "LaunchAppScript");
        scriptsByAction.put(LINKED_IN_LOGIN, "LinkedInLoginScript");
        scriptsByAction.put(LINKED_IN_LOGOUT, "LinkedInLogoutScript");
        scriptsByAction.put(LINKED_IN_POST, "LinkedInPostScript");
        scriptsByAction.put(LOC_ADD, "AddLocationScript");
        scriptsByAction.put(LOG_CURRENT_VIEW, "LogCurrentViewEventScript");
        scriptsByAction.put(MEDIA_PLAY, "PlayMediaScript");
        scriptsByAction.put(MEDIA_PLAY_RHYTHM, "PlayVideoRhythmScript");
        scriptsByAction.put(MASTER_DETAIL, "ToggleMasterBlockScript");
        scriptsByAction.put(MODAL_REMOVE, "RemovePopupScript");
        scriptsByAction.put(PLAY_APP_AUDIO, "PlayAppAudioScript");
        scriptsByAction.put(PREF_CLEAR, "RemovePreferenceScript");
        scriptsByAction.put(PREF_SAVE, "SavePreferenceScript");
        scriptsByAction.put(PURCHASE, "PurchaseScript");
        scriptsByAction.put(PURCHASE_RESTORE, "PurchaseRestoreScript");
        scriptsByAction.put(RUN_AFTER_SCRIPT, "RunAfterScript");
        scriptsByAction.put(RUN_BACK_EVENT, "RunBackEventScript");
        scriptsByAction.put(SELECT_PHOTO, "SelectPhotoScript");
        scriptsByAction.put(SET_PROPERTY, "SetPropertyScript");
        scriptsByAction.put(SHARE, "ShareScript");
        scriptsByAction.put(SHUT_DOWN_APP, "ShutDownAppScript");
        scriptsByAction.put(SMS, "SendSmsScript");
        scriptsByAction.put(SOUND_PLAY, "PlaySoundScript");
        scriptsByAction.put(SOUND_STOP, "StopSoundScript");
        scriptsByAction.put(START_NEW_SESSION, "StartNewSessionScript");
        scriptsByAction.put(TAB_SELECT, "SelectTabScript");
        scriptsByAction.put(TIMER_CANCEL, "CancelTimerScript");
        scriptsByAction.put(TIMER_START, "StartTimerScript");
        scriptsByAction.put(TODO_ADD, "AddToDoItemScript");
        scriptsByAction.put(TWITTER_LOGIN, "TwitterLoginScript");
        scriptsByAction.put(TWITTER_LOGOUT, "TwitterLogoutScript");
        scriptsByAction.put(TWITTER_POST, "TwitterPostScript");
        scriptsByAction.put(TWITTER_REPLY, "TwitterReplyToScript");
        scriptsByAction.put(TWITTER_RETWEET, "TwitterRetweetScript");
        scriptsByAction.put(URL_GET, "GetUrlScript");
        scriptsByAction.put(URL_OPEN, "OpenUrlScript");
        scriptsByAction.put(VIEW_REFRESH, "RefreshViewScript");
        scriptsByAction.put(VIEW_CHANGE, "SwitchViewScript");
        scriptsByAction.put(SOUND_PAUSE, "PauseSoundScript");
        scriptsByAction.put(SOUND_STOP_ALL, "StopAllSoundScript");
        scriptsByAction.put(SOUND_PAUSE_ALL, "PauseAllSoundScript");
        scriptsByAction.put(JAVASCRIPT_CALL, "JavaScriptCallScript");
        scriptsByAction.put(SEND_PCOTR, "SendPostCardScript");
    }

    /**
     * Starts as an empty map so a script built directly, without the factory, can still be read
     * and written.
     */
    protected Map<String, String> attributesMap = new HashMap<String, String>();

    /**
     * Returns true when no "condition" is set. Otherwise it compares the expanded "when_value_1"
     * (left) and "when_value_2" (right). Operator names are matched ignoring case. "eq"/"ne"
     * compare the values as strings ignoring case, while "empty"/"not empty" look only at the left
     * value. Any other name is treated as numeric. For example, left "1.0" and right "1" give
     * false for "eq" but true for "eqm".
     */
    public boolean isEnabled() {
        boolean bRet = true;
        String ifTxt = getAttribute("condition");

        // TextUtils.isEmpty treats null and "" alike, so a missing and a blank condition both
        // leave the script enabled.
        if (!TextUtils.isEmpty(ifTxt)) {
            String leftTxt = Util.blankIfNull(expandKey("when_value_1"));
            String rightTxt = Util.blankIfNull(expandKey("when_value_2"));

            if (ifTxt.equalsIgnoreCase("eq")) {
                bRet = leftTxt.equalsIgnoreCase(rightTxt);
            } else if (ifTxt.equalsIgnoreCase("ne")) {
                bRet = !leftTxt.equalsIgnoreCase(rightTxt);
            } else if (ifTxt.equalsIgnoreCase("empty")) {
                bRet = leftTxt.length() == 0;
            } else if (ifTxt.equalsIgnoreCase("not empty")) {
                bRet = leftTxt.length() != 0;
            } else {
                // Numeric comparisons; blank operands count as zero
                try {
                    // The zero substitution happens before the operator is checked. With condition
                    // "gtm", left "5" and right "", the right side becomes "0" and 5 > 0 gives
                    // true.
                    if (TextUtils.isEmpty(leftTxt)) {
                        leftTxt = "0";
                    }
                    if (TextUtils.isEmpty(rightTxt)) {
                        rightTxt = "0";
                    }

                    // Double.parseDouble throws on text such as "abc", which the catch below turns
                    // into false.
                    double leftDbl = Double.parseDouble(leftTxt);
                    double rightDbl = Double.parseDouble(rightTxt);
                    if (ifTxt.equalsIgnoreCase("gtm")) {
                        bRet = leftDbl > rightDbl;
                    } else if (ifTxt.equalsIgnoreCase("gem")) {
                        bRet = leftDbl >= rightDbl;
                    } else if (ifTxt.equalsIgnoreCase("ltm")) {
                        bRet = leftDbl < rightDbl;
                    } else if (ifTxt.equalsIgnoreCase("lem")) {
                        bRet = leftDbl <= rightDbl;
                    } else if (ifTxt.equalsIgnoreCase("eqm")) {
                        bRet = leftDbl == rightDbl;
                    } else if (ifTxt.equalsIgnoreCase("nem")) {
                        bRet = leftDbl != rightDbl;
                    } else {
                        // An unrecognized operator disables the script rather than running it. The
                        // log shows the operands after any zero substitution.
                        bRet = false;
                        LogMgr.info(CLASS_TAG, String.format("Condition error [Left %s] [Right %s] [Condition %s]", leftTxt, rightTxt, ifTxt));
                    }
                } catch (Exception e) {
                    // Any parse failure disables the script, so a non-numeric operand never lets
                    // it run under a numeric condition.
                    bRet = false;
                }
            }
        }

        return bRet;
    }
    /**
     * Returns true when the condition fails, so a skipped script looks the same to the caller as
     * one that succeeded. Otherwise the result is whatever the chosen exec returns.
     */
    public boolean execIfEnabled(Context context, View widget) {
        boolean bRet = true;
        if (isEnabled()) {
            if (LogMgr.isLoggable(Log.DEBUG)) {
                LogMgr.debug(CLASS_TAG, String.format("Action: %s", getAction()));
            }
            // An Activity goes to the Activity overload, which by default falls through to the
            // Context overload. A subclass can override either one and still be reached.
            if (context instanceof Activity) {
                bRet = exec((Activity) context, widget);
            } else {
                bRet = exec(context, widget);
            }
        }
        return bRet;
    }

    /**
     * The base class reports no type.
     */
    public String getType() {
        return null;
    }

    /**
     * Convenience entry for scripts run without a triggering view; the widget is passed as null.
     */
    public boolean exec(Activity activity) {
        return exec(activity, null);
    }

    /**
     * The cast selects the Context overload. Without it this call would resolve to this same
     * method and recurse without end.
     */
    public boolean exec(Activity context, View widget) {
        return exec((Context) context, widget);
    }

    /**
     * Default action: does nothing and reports success.
     */
    public boolean exec(Context context, View widget) {
        return true;
    }

    /**
     * Registers this script with AppResource only when ret is true and a "postSwitchView"
     * attribute is present with any value, even an empty string. It returns whether registration
     * happened, so false covers both a false ret and a missing attribute.
     */
    public boolean handlePostSwitchView(boolean ret) {
        boolean bRet = false;
        if (ret) {
            bRet = attributesMap.get(POST_SWITCHVIEW) != null;
            if (bRet) {
                AppResource.getInstance().addPostSwitchViewScript(this);
            }
        }
        return bRet;
    }

    /**
     * Writes into the shared attribute map. If the factory built this script, the change also
     * reaches the caller's map.
     */
    public void putAttribute(String name, String value) {
        attributesMap.put(name, value);
    }

    /**
     * Removing a missing key has no effect.
     */
    public void removeAttribute(String name) {
        attributesMap.remove(name);
    }

    /**
     * Returns the raw attribute without template expansion, or null if the key is absent.
     */
    public String getAttribute(String name) {
        return attributesMap.get(name);
    }

    /**
     * Never returns null, unlike getAttribute, so callers can log or compare it directly.
     */
    public String getAction() {
        return Util.blankIfNull(attributesMap.get("action"));
    }

    /**
     * Passes the raw value to Template.expand, including null when the key is absent. Callers here
     * wrap the result in Util.blankIfNull.
     */
    protected String expandKey(String key) {
        return Template.expand(attributesMap.get(key));
    }

    /**
     * Builds a debug string of the class name plus each attribute, for example ShowAlertScript
     * action="alert" title="Hi". Pair order follows HashMap iteration, not insertion, and a null
     * value prints as "null".
     */
    public String getDescription() {
        String desc = getClass().getSimpleName();
        for (String key : attributesMap.keySet()) {
            desc += " " + key + "=\"" + attributesMap.get(key) + "\"";
        }

        return desc;
    }

    /**
     * Delegates to Util.showDialog so subclasses share one dialog path.
     */
    protected void showDialog(Activity activity, int id, Dialog dialog) {
        Util.showDialog(activity, id, dialog);
    }

    /**
     * Expanded "reporting_value" attribute, passed through Util.blankIfNull like the condition
     * operands.
     */
    protected String getReportingValue() {
        return Util.blankIfNull(expandKey("reporting_value"));
    }
}
