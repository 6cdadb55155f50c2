/*
 * Keeps app-wide string settings in one in-memory map, storing ints as decimal strings, and
 * persists chosen keys as ESPreference records. loadPreferences copies every stored record into
 * the map. savePreferenceForKey writes the map's current value for one key back, and
 * updatePreferenceForKey decides between adding, updating and deleting that record. The key
 * constants name entries that other code reads and writes here.
 */
package com.ixmeto.android.americantop40.managers;

import android.text.TextUtils;
import android.util.Log;

import com.ixmeto.android.americantop40.datasource.local.LocalDataObject;
import com.ixmeto.android.americantop40.models.other.ESPreference;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.Set;

public class DictMgr {

    public static final String SPLASH_SCREEN_STARTED = "_splashScreenStarted";
    public static final String KEY_ORIENTATION = "_orientation";
    public static final String KEY_ORIENTATION_CURRENT_VIEW = "_currentViewOrientation";
    public static final String DEVICE_LATITUDE_DICT_KEY = "_deviceLatitude";
    public static final String DEVICE_LONGITUDE_DICT_KEY = "_deviceLongitude";
    public static final String DEVICE_ACCURACY_KEY = "_deviceLocationAccuracy";
    public static final String DEVICE_ADDRESS_DICT_KEY = "_deviceAddress";
	public static final String DEVICE_IDENTIFIER_DICT_KEY = "_deviceIdentifier";
	public static final String FACEBOOK_ACCESS_KEY = "_facebookAccessToken";
	public static final String FACEBOOK_PERMISSIONS_DICT_KEY = "_facebookPermissions";
	public static final String TAB_SELECTED_INDEX_KEY = "_tabsSelectedIndex";
	public static final String DEVICE_LOG_TIME_STAMP = "_deviceLogTimeStamp";
	public static final String VIDEO_QUALITY_KEY = "vidquality";

	public static final String PURCHASED_PRODUCT_ID_KEY = "_purchasedProductID";
	public static final String PURCHASED_PRODUCT_COMPLETION_STRING = "_purchasedCompletionString";
	
	public static final String DEVICE_PORTRAIT_HEIGHT = "_devicePortraitHeight";
	public static final String DEVICE_PORTRAIT_WIDTH = "_devicePortraitWidth";
	
	public static final String DEVICE_LANDSCAPE_HEIGHT = "_deviceLandscapeHeight";
	public static final String DEVICE_LANDSCAPE_WIDTH = "_deviceLandscapeWidth";
    
	public static final String PUSH_NOTIFICATION_EXTRA = "_pushNotificationExtra";
	public static final String PUSH_NOTIFICATION_JSON = "_pushNotificationJson";
	public static final String PUSH_NOTIFICATION_MSG = "_pushNotificationMsg";
	public static final String PUSH_NOTIFICATION_ID = "_pushNotificationID";
	
    private static final String TAG = DictMgr.class.getSimpleName();

    private static DictMgr sharedMgr;

    /**
     * Holds every value as a String; a put on an existing key replaces the old value.
     */
    private HashMap<String,String> dict;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static final synchronized DictMgr getInstance() {
        if (sharedMgr == null) {
            sharedMgr = new DictMgr();
        }

        return sharedMgr;
    }

    private DictMgr() {
        dict = new HashMap<String,String>();
    }
    
    public void setDictValue(String key, String value) {
    	if (LogMgr.isLoggable(Log.VERBOSE)) {
    		LogMgr.verbose(TAG, String.format("Add Dict: [Key: %s] [Value: %s]", key, value));
    	}
        dict.put(key, value);
    }
    
    public void setDictValue(String key, int value) {
	    setDictValue(key, value, true);
	}
	
	/**
	 * The log flag lets frequent callers skip verbose logging. The value is stored through
	 * Integer.toString, so 42 becomes "42".
	 */
	public void setDictValue(String key, int value, boolean log) {
		if (log && LogMgr.isLoggable(Log.VERBOSE)) {
			LogMgr.verbose(TAG, String.format("Add Dict: [Key: %s] [Value: %s]", key, value));
		}
	    dict.put(key, Integer.toString(value));
	}

    public String removeDictValueForKey(String key) {
        return dict.remove(key);
    }

    public String getDictValueForKey(String key) {
        return dict.get(key);
    }
    
	/**
	 * Passes the stored string, or null for a missing key, to Util.zeroIfNotValid.
	 */
	public int getDictValueForKeyAsInt(String key) {
        return Util.zeroIfNotValid(dict.get(key));
    }
    
    public boolean dictContainsKey(String key) {
        return dict.containsKey(key);
    }

    /**
     * Returns the map's live key view, so removing a key from it removes the entry from the map.
     */
    public Set<String> getDictKeys() {
        return dict.keySet();
    }

    /**
     * An empty ESPreference serves as the query example. A key that appears in several records
     * ends up with the value of the last one read.
     */
    public void loadPreferences() {
        for (LocalDataObject pref : new ESPreference().queryByExample()) {
            ESPreference preference = (ESPreference) pref;
            DictMgr.getInstance().setDictValue(preference.getKey(), preference.getValue());

            if(LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(TAG, "Preference Loaded: " + preference.getKey() + ":" + preference.getValue());
            }
        }
    }

    /**
     * Passing null takes the delete branch of updatePreferenceForKey.
     */
    public void removePreferenceForKey(String key) {
        updatePreferenceForKey(key, null);
    }

    /**
     * A key absent from the map yields null, which deletes any stored record for it.
     */
    public void savePreferenceForKey(String key) {
        updatePreferenceForKey(key, getDictValueForKey(key));
    }

    /**
     * Finds the record by key through an example with a null value. With no record and value "5",
     * a new record is saved; with a record and "6", it is updated; with a record and null or
     * empty, it is deleted; with no record and an empty value, nothing happens. The in-memory map
     * is never touched here.
     */
    public void updatePreferenceForKey(String key, String value) {
        ESPreference pref = new ESPreference(key, null);

        pref = (ESPreference)pref.getByExample();

        if (pref == null) {
            if (!TextUtils.isEmpty(value)) {
                pref = new ESPreference(key, value);
                pref.save();

                if(LogMgr.isLoggable(Log.INFO)) {
                    LogMgr.info(TAG, "Preference Added: " + key + ":" + value);
                }
            }
        } else if (!TextUtils.isEmpty(value)) {
            pref.setKey(key);
            pref.setValue(value);
            pref.save();

            if(LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(TAG, "Preference Updated: " + key + ":" + value);
            }
        } else {
            pref.delete();

            if(LogMgr.isLoggable(Log.INFO)) {
                LogMgr.info(TAG, "Preference Deleted: " + key + ":" + value);
            }
        }
    }
    
    /**
     * Uses HashMap.toString, for example "{_orientation=1}".
     */
    public String getDescription() {
        return dict.toString();
    }
    
}
