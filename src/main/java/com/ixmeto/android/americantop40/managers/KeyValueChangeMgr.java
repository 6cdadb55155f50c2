package com.ixmeto.android.americantop40.managers;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Observer model that notifies listeners that a key has new value
 *
 */
public class KeyValueChangeMgr {

    private static final String DATASOURCE_HIGHLIGHT = "_highlight";

    public static final String KEY_MEDIA_AUDIO_DURATION = "app/audioDuration";
    public static final String KEY_MEDIA_AUDIO_PLAY_SPEED = "app/audioPlaySpeed";
    public static final String KEY_MEDIA_AUDIO_CURRENT_TIME = "app/audioCurrentTime";

    public static final String KEY_MEDIA_VIDEO_CURRENT_TIME = "app/videoCurrentTime";
    public static final String KEY_MEDIA_VIDEO_PLAY_SPEED = "app/videoPlaySpeed";
    public static final String KEY_MEDIA_VIDEO_DURATION = "app/videoDuration";

    public static final String KEY_MEDIA_POSITION = "mediaTimedPosition";

    public static final String KEY_MEDIA_APP_AUDIO_PLAYBACK_SPEED = "app/audio/playbackSpeed";
    public static final String KEY_MEDIA_APP_AUDIO_PLAYBACK_POSITION = "app/audio/playbackPosition";
    public static final String KEY_MEDIA_APP_AUDIO_CURRENT_URL = "app/audio/currentURL";
    public static final String KEY_MEDIA_APP_AUDIO_READY_TO_PLAY = "app/audio/readyToPlay";
    public static final String KEY_MEDIA_APP_AUDIO_PLAYBACK_DURATION = "app/audio/playbackDuration";

    /**
     * Values are static and shared by every instance, so a new manager sees values set through any
     * other. The listener map below is per instance.
     */
    private static Map<String, Object> mKeyValues = new HashMap<String, Object>();

    /**
     * Key value change listeners
     */
    private Map<String, Set<OnKeyValueChangeListener>> mKeyValueChangeListeners;

    /**
     * Key value change listeners
     */
    private static Map<String, Set<OnKeyValueChangeListener>> mAppLevelKeyValueChangeListeners;

    public KeyValueChangeMgr() {
        mKeyValueChangeListeners = new HashMap<String, Set<OnKeyValueChangeListener>>();

        // Creating the first manager also builds the app-level map and runs AudioMgr listener
        // setup.
        if (mAppLevelKeyValueChangeListeners == null) {
            initAppLevelKeyValueChangeListeners();
        }
    }

    /**
     * Adds app level on key value change listener
     *
     * @param key Key
     * @param onKeyValueChangeListener OnKeyValueChangeListener
     */
    public static void addAppLevelOnKeyValueChangeListener(String key, OnKeyValueChangeListener onKeyValueChangeListener) {
        // A listener added for a key that already has a value is called at once with that value
        // and message type 1. Listeners are kept in a set, so adding the same one twice has no
        // effect.
        if (mAppLevelKeyValueChangeListeners == null) {
            initAppLevelKeyValueChangeListeners();
        }
        Set<OnKeyValueChangeListener> listeners;
        listeners = mAppLevelKeyValueChangeListeners.get(key);
        if (listeners == null) {
            listeners = new HashSet<OnKeyValueChangeListener>();
            mAppLevelKeyValueChangeListeners.put(key, listeners);
        }
        listeners.add(onKeyValueChangeListener);
        Object value = mKeyValues.get(key);
        if (value != null) {

            if (value instanceof String) {
                onKeyValueChangeListener.valueChanged((String) value, 1);
            } else if (value instanceof Float) {
                onKeyValueChangeListener.valueChanged((Float) value, 1);
            } else {
                // Stored values are expected to be String, Float or Integer. Any other type
                // reaches this cast.
                onKeyValueChangeListener.valueChanged((Integer) value, 1);
            }
        }
    }

    private static void initAppLevelKeyValueChangeListeners() {
        mAppLevelKeyValueChangeListeners = new HashMap<String, Set<OnKeyValueChangeListener>>();
        // The map is assigned before initListeners() runs. Any listener added back through this
        // class therefore finds it non-null and does not initialize again.
        AudioMgr.getInstance().initListeners();
    }

    /**
     * Adds a listener to specific key
     *
     * @param key Key
     * @param onKeyValueChangeListener OnKeyValueChangeListener
     */
    public void addOnKeyValueChangeListener(String key, OnKeyValueChangeListener onKeyValueChangeListener) {

        Set<OnKeyValueChangeListener> listeners;
        listeners = mKeyValueChangeListeners.get(key);
        if (listeners == null) {
            listeners = new HashSet<OnKeyValueChangeListener>();
            mKeyValueChangeListeners.put(key, listeners);
        }
        // As with app-level listeners, an existing value is delivered immediately with message
        // type 1.
        listeners.add(onKeyValueChangeListener);
        Object value = mKeyValues.get(key);
        if (value != null) {

            if (value instanceof String) {
                onKeyValueChangeListener.valueChanged((String)value, 1);
            } else if (value instanceof Float) {
                onKeyValueChangeListener.valueChanged((Float)value, 1);
            } else {
                onKeyValueChangeListener.valueChanged((Integer) value, 1);
            }
        }
    }

    /**
     * Clears the listeners
     */
    public void clearListeners() {
        mKeyValueChangeListeners.clear();
    }

    /**
     * Adds a on key value change listener to the datasource cursor. Each HUI component should be added a listener
     * on after initialization.
     *
     * @param dsPath Datasource Path
     * @param onKeyValueChangeListener OnKeyValueChangeListener
     */
    public void addDSCursorChangedListener(DataSourcePath dsPath, OnKeyValueChangeListener onKeyValueChangeListener) {
        // A null path is ignored and no listener is added.
        if (dsPath != null) {
            addOnKeyValueChangeListener(generateKeyForDatasourceHighlight(
                    AppResource.getDataSourceWithDataSourcePath(dsPath), dsPath.getTable()), onKeyValueChangeListener);
        }
    }

    /**
     * Notifies all the listeners for a specific key that the value has been changed to the notified value. The value
     * is kept even if there are no listeners for the key
     *
     * @param key Key
     * @param value New value
     */
    public void notifyValueChanged(String key, Object value, int msgType) {

        Set<OnKeyValueChangeListener> listeners = mKeyValueChangeListeners.get(key);
        // The app-level map always exists here because the constructor creates it.
        Set<OnKeyValueChangeListener> appLevelListeners = mAppLevelKeyValueChangeListeners.get(key);

        // Both maps are merged into one set, so a listener registered both ways is called only
        // once.
        Set<OnKeyValueChangeListener> allListeners = new HashSet<OnKeyValueChangeListener>();
        if (listeners != null) allListeners.addAll(listeners);
        if (appLevelListeners != null) allListeners.addAll(appLevelListeners);

        // keep value
        mKeyValues.put(key, value);

        if (allListeners.size() > 0) {

            // invoke all
            for (Iterator<OnKeyValueChangeListener> it = allListeners.iterator(); it.hasNext();) {
                if (value instanceof String) {
                    it.next().valueChanged((String)value, msgType);
                } else if (value instanceof Float) {
                    it.next().valueChanged((Float)value, msgType);
                } else {
                    it.next().valueChanged((Integer) value, msgType);
                }
            }
        }
    }

    /**
     * These overloads use message type 1, the same type that new listeners receive on
     * registration.
     */
    public void notifyValueChanged(String key, String value) {
        notifyValueChanged(key, value, 1);
    }

    /**
     * The int is boxed to Integer, so listeners get the Integer form of valueChanged.
     */
    public void notifyValueChanged(String key, int value) {
        notifyValueChanged(key, value, 1);
    }

    public void notifyValueChanged(String key, float value) {
        notifyValueChanged(key, value, 1);
    }

    /**
     * Notifies the all the listeners generated from dataSourceID for the speficied table that the current cursor has
     * changed/updated.
     *
     * @param dsPath Datasource Path
     * @param cursorRow Cursor position row number
     */
    public void notifyDSCursorChanged(DataSourcePath dsPath, int cursorRow) {
        if (dsPath != null) {
            notifyValueChanged(generateKeyForDatasourceHighlight(
                    AppResource.getDataSourceWithDataSourcePath(dsPath), dsPath.getTable()), cursorRow);
        }
    }

    /**
     * Same as above, but the caller picks the message type passed to listeners.
     */
    public void notifyDSCursorChanged(DataSourcePath dsPath, int cursorRow, int singleEventMsgType) {
        if (dsPath != null) {
            notifyValueChanged(generateKeyForDatasourceHighlight(
                    AppResource.getDataSourceWithDataSourcePath(dsPath), dsPath.getTable()), cursorRow, singleEventMsgType);
        }
    }

    /**
     * Gets value of the specified key
     *
     * @param key Key
     * @return Value
     */
    public static int getKeyValue(String key) {
        // -1 means "no value", so a stored -1 looks the same as a missing key. Strings go through
        // Util.zeroIfNotValid. Floats are truncated, so 2.7f gives 2.
        int value = -1; // use -1 as null

        // check if value exists
        if (mKeyValues != null) {
            Object oVal = mKeyValues.get(key);
            if (oVal != null) {
                Integer ival;
                if (oVal instanceof String) {
                    ival = Util.zeroIfNotValid((String) oVal);
                } else if(oVal instanceof Integer) {
                    ival = (Integer)oVal;
                } else {
                    ival = ((Float) oVal).intValue();
                }
                if (ival != null) value = ival.intValue();

            } // if (oVal != null)

        } // if (mKeyValues != null)

        // return value
        return value;
    }

    /**
     * Gets value of the specified key as a string, empty if there is none
     *
     * @param key Key
     * @return Value
     */
    public static String getKeyValueString(String key) {
        // Example: Integer 5 gives "5" and Float 1.5f gives "1.5". A missing key gives "".
        String value = "";
        if (mKeyValues != null) {
            Object oVal = mKeyValues.get(key);
            if (oVal != null) {
                if (oVal instanceof String) {
                    value = (String)oVal;
                } else if(oVal instanceof Float) {
                    value = String.valueOf((Float)oVal);
                } else {
                    value = String.valueOf((Integer)oVal);
                }
            } // if (oVal != null)
        } // if (mKeyValues != null)
        // return value
        return value;
    }

    /**
     * Generates key from dataSourceID that can be used as key when adding a listener to a datasource. The listener
     * will be notified whenever the current cursor changes
     *
     * @param ds Datasource
     * @param tableName Database Table Name
     * @return Key
     */
    public static String generateKeyForDatasourceHighlight(DataSource ds, String tableName) {
        // Example: id "songs" with table "chart" gives "songs_chart_highlight". A null table gives
        // "songs__highlight".
        return String.format("%s_%s%s", ds.getDataSourceID(), Util.blankIfNull(tableName), DATASOURCE_HIGHLIGHT);
    }
}
