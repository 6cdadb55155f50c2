/*
 * Resolves template expressions to strings: each public static expander takes the expression text
 * and an optional argument, and most have a one-argument overload that passes null. Values come
 * from the DictMgr dictionary, the current query results of data sources, stored favorites,
 * key-value properties, push notification JSON and device or system facts. sys fills a cached map
 * of system values on its first call, under the class lock. A background thread started when the
 * class loads fetches the advertising ID and stores it in that map. Many expanders end in
 * blankIfNull, so a null or empty value comes back as "" and is logged.
 */
package com.ixmeto.android.americantop40.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.c2dm.C2DMessaging;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivityLandscape;
import com.ixmeto.android.americantop40.datasource.DataObject;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.datasource.local.LocalDataObject;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.KeyValueChangeMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.Favorite;
import com.ixmeto.android.americantop40.thirdparty.radiusnetwork.BeaconManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expanders for template expressions; each takes the expression text and an optional argument.
 */
public final class TemplateExpander {
	private static final String CLASS_TAG = TemplateExpander.class.getSimpleName();
	
	/**
	 * Lazily filled map of sys keys to values, built once on the first sys call and read and
	 * written under the class lock. Both sys (a synchronized static method) and the advertising-ID
	 * thread take that lock.
	 */
	private static HashMap<String, String> SYS_HASH;
	/**
	 * Advertising ID written by the background thread from the static block. It stays null until
	 * that thread succeeds, and sys copies it into SYS_HASH only if it is already set when the map
	 * is built.
	 */
	private static String androidAdID;
	
	/**
	 * Key constants for SYS_HASH; the landscape keys are also matched case-insensitively in sys
	 * when they are not yet cached.
	 */
	public static final String DEVICE_BRAND = "deviceBrand";
	public static final String DEVICE_BUILD = "deviceName";
	public static final String DEVICE_LANDSCAPE_HEIGHT = "deviceLandscapeHeight";
	public static final String DEVICE_LANDSCAPE_WIDTH = "deviceLandscapeWidth";
	public static final String DEVICE_MAN = "deviceManufacturer";
	public static final String DEVICE_PRODUCT = "deviceProduct";
	public static final String VERSION_CODE = "manifestVersionCode";
	
	public static String dict(String args) {
		return dict(args, null);
	}
	
	/**
	 * Reads the dictionary value stored under args; argument is ignored. A missing or empty value
	 * becomes "" and is logged under args.
	 */
	public static String dict(final String args, final String argument) {
		// fetch the dict value
		String result = DictMgr.getInstance().getDictValueForKey(args);
		// replace nil with empty string.
		result = blankIfNull(result, args);
		
		return result;
	}

	public static String dsvar(String args) {
		return dsvar(args, null);
	}
	
	public static String esEmbDSToVar(String args) {
		return esEmbDSToVar(args, null);
	}
	
	/**
	 * Builds a dictionary key from comma-separated parts and returns that key's value. args must
	 * hold at least two parts. For "db/t/id,item_,_name" the data source value, say "7", gives the
	 * key "item_7_name". A third part is appended only when present, and any further parts are
	 * ignored.
	 */
	public static String esEmbDSToVar(final String args, final String argument) {
		String result = null;
		String[] array = args.split(",");
		String oldString = ds(array[0]);
		//now put the second argument in front of the data source value
		String newString = array[1] + oldString;
		if(array.length >= 3) {
			newString = newString + array[2];
		}
		result = var(newString);
		return result;
	}
	
	/**
	 * Returns a state variable of the current query results rather than a row value. The result
	 * stays "" when no query manager or results exist for the path, or when the path's column is
	 * empty.
	 */
	public static String dsvar(final String args, final String argument) {
		String result = "";
		final DataSourcePath dataPath = new DataSourcePath(args);
		
		final QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(dataPath);
		if (null != qm) {
			final QueryResults results = qm.getCurrentQueryResults();
			if (results != null) {
				String column = dataPath.getColumn();
				if(column.length() > 0)
				{
					result = results.getStateVariable(column); 
				}
				else
				{
					result = "";
				}
			}
		}

		return result;
	}
	
	public static String isPukFave(String args) {
		return isPukFave(args, null);
	}
	
	/**
	 * Reports "true" or "false" for whether a puk is among the stored favorites. When the path
	 * names no column, the puk is taken from the current row under the query manager's puk key. A
	 * missing query manager, results, current row or puk all give "false".
	 */
	public static String isPukFave(final String args, final String argument) {
		String result = "";
		final DataSourcePath dataPath = new DataSourcePath(args);
		
		final QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(dataPath);
		
		QueryResults results = null;
		if (null != qm)
			results = qm.getCurrentQueryResults();
		
		if (results != null) {
			String column = dataPath.getColumn();
			if(TextUtils.isEmpty(column)) {
				final DataObject currentRecord = results.getCurrentRow();
				if (null != currentRecord)
					column = currentRecord.getObjectForKey(qm.getPuk());
			}
			
			if(!TextUtils.isEmpty(column)) {
				Favorite lookupData = new Favorite(dataPath, column, null);
				result = lookupData.doesContain("favorites", "puk", column) ? "true" : "false";
			} else {
				result = "false";
			}
		} else {
			result = "false";
		}

		return result;
	}
	
	public static String isFave(String args) {
		return isFave(args, null);
	}

	/**
	 * Reports "true" when querying Favorite by example returns at least one match for the path and
	 * column, else "false".
	 */
	public static String isFave(final String args, final String argument) {
		String result = "";
		final DataSourcePath dataPath = new DataSourcePath(args);
		
		final QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(dataPath);
		
		QueryResults results = null;
		if (null != qm)
			results = qm.getCurrentQueryResults();
		
		result = "false";
		// if no results, there are no faves
		while (results != null) {
			DataObject currentRecord = results.getCurrentRow();
			if (currentRecord == null) {
				result = "false";
				break;
			}
			
			String column = dataPath.getColumn();
			//We need to determine the puk 
			if(TextUtils.isEmpty(column)) {
				final DataObject currentRecord2 = results.getCurrentRow();
				//the currentRecord2 that is returned will have the value and the puk
				column = currentRecord2.getObjectForKey(qm.getPuk());
			}
			
			Favorite lookupData = new Favorite(dataPath, column, null);
			final List<LocalDataObject> faves = lookupData.queryByExample();
			if (faves != null && faves.size() > 0) {
				result = "true";
			} else {
				result = "false";
			}
			
			break;
		}

		return result;
	}
	
	public static String var(String args) {
		return var(args, null);
	}
	
	/** $var([$var(varName)]) or $var(varName) for pure string varNames */
	public static String var(final String args, final String argument) {
		final DictMgr dict = DictMgr.getInstance();
		final String result = dict.getDictValueForKey(args);
		return blankIfNull(result, args);
	}
	
	public static String dictRemove(String args) {
		return dictRemove(args, null);
	}
	
	/**
	 * Removes args from the dictionary and returns the removed value, or "" if nothing was stored.
	 */
	public static String dictRemove(final String args, final String argument) {
		final DictMgr dict = DictMgr.getInstance();
		final String result = dict.removeDictValueForKey(args);
		return blankIfNull(result, args);
	}
	
	public static String dsvToDsString(final String args) {
		return dsvToDsString(args, null);
	}
	
	/**
	 * Rewrites a path into ds template text whose database part is looked up in the dictionary.
	 * The form depends on which path parts are null: "[[ds:/db]]", "[[ds:/db/table]]" or
	 * "[[ds:/db/table/column]]". For example, with the dictionary mapping the database part to
	 * "songs", a path with table "top" and column "title" becomes "[[ds:/songs/top/title]]".
	 */
	public static String dsvToDsString(final String args, final String argument) {
		final DataSourcePath dataPath = new DataSourcePath(args);
		
		String result;
		final DictMgr dict = DictMgr.getInstance();
		final String db = dict.getDictValueForKey(dataPath.getDatabase());
		
		if (dataPath.getTable() == null)
			result = String.format("[[ds:/%s]]", db);
		else if (dataPath.getColumn() == null)
			result = String.format("[[ds:/%s/%s]]", db, dataPath.getTable());
		else
			result = String.format(
					"[[ds:/%s/%s/%s]]", 
					db, dataPath.getTable(), dataPath.getColumn());

		return result;
	}
	
	/** Resolves the database name through the dictionary and expands the resulting ds template */
	public static String dsv(String args) {
		return dsv(args, null);
	}
	
	/** Resolves the database name through the dictionary and expands the resulting ds template */
	public static String dsv(final String args, final String argument) {
		// The one-argument call passes a null argument, and the rewritten text is then expanded
		// again by Template.
		String dsString = dsvToDsString(args);
		return Template.expand(dsString);
	}
	
	public static String ds(String args) {
		return ds(args, null);
	}
	
	// $ds(database/table/column)
	public static String ds(final String args, final String argument) {
		String result = null;
		final DataSourcePath dataPath = new DataSourcePath(args);
		
		// grab the data source
		final QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(dataPath);
		if (null != qm) {
			final QueryResults results = qm.getCurrentQueryResults();
			if (null != results) {
				// grab the current record, and request it the correct key
				DataObject currentRecord = null;
				// argument, when given, must be a decimal row index. It is used only if it lies
				// below the row count; otherwise the current row is read.
				if(argument != null && results.getCount() > Integer.parseInt(argument)) {
					currentRecord = results.getRowAtIndex(Integer.parseInt(argument)); 
				} else {
					currentRecord = results.getCurrentRow();
				}
				if (null != currentRecord)
				{
					// "_count" still reports the row count when no row is selected, and it gives
					// "0" when there are no results at all. For other columns, an empty result
					// here ends as "".
					if(dataPath.getColumn().equals("_count"))
						result= Integer.toString(results.getCount());
					else if(dataPath.getColumn().equals("_index"))
						if(results.getCount() == 0) {
							result= "0";
						} else {
							// The cursor index is 0-based, so one is added: a cursor on the third
							// row gives "3". An empty result set reports "0" rather than 1.
							result= Integer.toString(results.getCursorIndex()+1);
						}
					else
					{
						result = currentRecord.getObjectForKey(dataPath.getColumn());
						// An empty row value falls back to the data source's extra field for the
						// same path.
						if(TextUtils.isEmpty(result) == true) {
							final DataSource source = AppResource.getDataSourceWithDataSourcePath(dataPath);
							result = source.getValueForExtraField(dataPath);
						}
						
					}
				}
				else if(dataPath.getColumn().equals("_count"))
					result= "0";
				
			} else if (dataPath.getColumn().equals("_count"))
				result= "0";
		}

		return blankIfNull(result, args);
	}
	
	public static String nds(String args) {
		return nds(args, null);
	}
	
	/**
	 * Delegates to the one-argument ds, so any row index passed as argument is dropped and the
	 * current row is always read.
	 */
	public static String nds(final String args, final String argument) {
		return ds(args);
	}
	
	public static String fave(String args) {
		return fave(args, null);
	}
	
	/**
	 * Returns a field of the current favorite for the path. A column of "_count" in any letter
	 * case returns the number of favorites instead.
	 */
	public static String fave(final String args, final String argument) {
		String result = null;
		DataSourcePath dataSourcePath = new DataSourcePath(args);
		//check to see if it is the count
		if(dataSourcePath.getColumn().equalsIgnoreCase("_count")) {
			//we want the count
			//$fave(myDb/myTable/_count)
			dataSourcePath = new DataSourcePath(args.substring(0,args.toLowerCase(java.util.Locale.ROOT).indexOf("_count")));
			Favorite fave = new Favorite(dataSourcePath, null, null);
			int faveCount = fave.getCount();
			result = Integer.toString(faveCount);
		} else {
			final Favorite fave = Favorite.getCurrentFavoriteForDataSourcePath(dataSourcePath);
			if (null != fave)
				result = fave.getDataObjectDict().get(dataSourcePath.getColumn());
		}

		return blankIfNull(result, args);
	}
	
	/**
	 * The autoprop and autoProp spellings are aliases that forward unchanged to prop.
	 */
	public static String autoprop(String args) {
		return prop(args);
	}
	
	public static String autoprop(String args, String argument) {
		return prop(args, argument);
	}
	
	public static String autoProp(String args) {
		return prop(args);
	}
	
	public static String autoProp(String args, String argument) {
		return prop(args, argument);
	}
	
	public static String prop(String args) {
		return prop(args, null);
	}
	
	/**
	 * Parses "scope/name[/extra]" and dispatches on the scope. Only "app" and "location" are
	 * handled; other scopes are logged and give "". Fewer than two parts also gives "" after
	 * logging the expected usage.
	 */
	public static String prop(String args, String argument) {
		String result = "";
		String[] array = Util.blankIfNull(args).split("/");
		if(array.length < 2) {
			LogMgr.error(CLASS_TAG, "Improper Usage of property expander, Expected usage: \'[[prop:scope/propertyName:formatter]]\'");
		} else {
			//use the first argument to decide which type of value we are looking for
			String arg0 = array[0];
			String arg1 = array[1];
			String arg2 = null;
			if(array.length > 2) {
				 arg2 = array[2];
			}
			if(arg0.equalsIgnoreCase("app")) {
				//raw value in seconds, formatted into hours, minutes and seconds below
				int totalSeconds = KeyValueChangeMgr.getKeyValue(args);
				if(arg1.equalsIgnoreCase("audioCurrentTime") || arg1.equalsIgnoreCase("audioDuration")) {
					// Audio times are shown as minutes and seconds: 125 seconds gives "2:05".
					// Minutes are not wrapped at 60, so 3725 seconds gives "62:05".
					int minutes = totalSeconds/60;
					int seconds = totalSeconds%60;
					result = String.format("%d:%02d", minutes, seconds);
				} else if(arg1.equalsIgnoreCase("videoCurrentTime") || arg1.equalsIgnoreCase("videoDuration")) {
					//Get the hours
					int hours = totalSeconds/3600;
					int minutes = (totalSeconds/60)%60;
					int seconds = totalSeconds % 60;
					result = String.format("%d:%02d:%02d", hours, minutes, seconds);
				} else if(arg1.equalsIgnoreCase("audio")){
					//if it is audio get the published json
					result = KeyValueChangeMgr.getKeyValueString(args);
					//We need to check if it came back nil and if it is a 
					//playback position then we should return 0.
					if(TextUtils.isEmpty(result) && ((args.equalsIgnoreCase("app/audio/playbackDuration")) || (args.equalsIgnoreCase("app/audio/playbackPosition")))) {
						result = "0";
					}
				}
				
			} else if(arg0.equalsIgnoreCase("location")) {
				//grab the location property
				if(arg1.equalsIgnoreCase("closestBeacon")) {
					// arg2 is the optional third path part and is null when args has only two
					// parts.
					result = beacon(arg2);
				}
			} else {
				LogMgr.error(CLASS_TAG, String.format("Unknown scope, %s, for property expander", arg0));
			}
		}
		return result;
	}
	
	/**
	 * Returns the beacon property for id, with null mapped to "".
	 */
	public static String beacon(String id) {
		String result = BeaconManager.getBeaconPropValue(id);

		return Util.blankIfNull(result);
	}
	
	/**
	 * Returns push-related values: the registration id for "deviceToken", the raw stored payload
	 * for "payload", or a slash-separated path into that payload JSON for any other key. An empty
	 * args gives "".
	 */
	public static String push(String args) {
		String result = "";
		String[] array = args.split("/");
		if(!TextUtils.isEmpty(args)) {
			
			if(args.equalsIgnoreCase("deviceToken")) {
				AppResource resource = AppResource.getInstance();
				App app = resource.getApp();
				// A registration id is returned only for the EACHSCAPE push type; other push types
				// leave "".
				if(app.getPushType() == App.PUSH_TYPE.EACHSCAPE) {
					result = C2DMessaging.getRegistrationId(AppResource.getInstance());
				}
			}
			else if(args.equalsIgnoreCase("ua_apid") == true) {
				// no value is provided for this key
			}
			
			else if (args.equalsIgnoreCase("payload") == true) {
				DictMgr manager = DictMgr.getInstance();
				result = manager.getDictValueForKey("_pushNotificationJson");
			} else {
				//get the push notification json from the dictmgr
				DictMgr manager = DictMgr.getInstance();
				String json = manager.getDictValueForKey("_pushNotificationJson");
				if(!TextUtils.isEmpty(json)) {
					try {
						// Walks nested objects one key per path part. For "aps/alert", the value
						// under "aps" is read as a string, parsed as JSON again, and then "alert"
						// is read from it.
						JSONObject obj = new JSONObject(json);
						result = obj.getString(array[0]);
						if(array.length >1) {
							for(int i = 1; i < array.length; i++) {
								// If a later part fails to parse or is missing, a warning is
								// logged and result keeps the last value reached, so the loop goes
								// on with the next part using that value.
								try {
									JSONObject obj2 = new JSONObject(result);
									result = obj2.getString(array[i]);
								}catch (JSONException e) {
									LogMgr.warn(CLASS_TAG, String.format("Retrieving push json error: [JSON: %s] [Key: %s]", json, args));
								}
							}
						}
						
					} catch (JSONException e) {
						LogMgr.warn(CLASS_TAG, String.format("Retrieving push json error: [JSON: %s] [Key: %s]", json, args));
					}
				}
				
			}
			
		}
		return result;
	}
	
	public static String sys(String args) {
		return sys(args, null);
	}
	
	/**
	 * Synchronized because it builds SYS_HASH on demand and may add landscape sizes later, while
	 * the advertising-ID thread also writes to the map under the same class lock.
	 */
	public static synchronized String sys(final String args, final String argument) {
		String result = "";
		if(SYS_HASH == null) {
			//Let's get all of the items
			
			SYS_HASH = new HashMap<String, String>();
			// "version" appends "_adhoc" for ad hoc builds, while "versionClean" never does; for
			// example, version 2.1 and build 45 give "2.1.45_adhoc" and "2.1.45".
			SYS_HASH.put("version", String.format("%s.%s%s", AppResource.getInstance().getAppVersion(), AppResource.getInstance().getAppBuild(), (AppResource.getInstance().isAdHocBuild() ? "_adhoc" : "")));
			SYS_HASH.put("versionClean", String.format("%s.%s", AppResource.getInstance().getAppVersion(), AppResource.getInstance().getAppBuild()));
			SYS_HASH.put("osVersion", android.os.Build.VERSION.RELEASE);
			SYS_HASH.put("osVersionInt", "" + android.os.Build.VERSION.SDK_INT);
			SYS_HASH.put("country", java.util.Locale.getDefault().getCountry());
			SYS_HASH.put("appID", AppResource.getInstance().getAppID());
			SYS_HASH.put("bundleIdentifier", "com.ixmeto.android.americantop40");
			SYS_HASH.put("os", "android");
			SYS_HASH.put(DEVICE_BUILD, android.os.Build.DEVICE);
			SYS_HASH.put(DEVICE_BRAND, android.os.Build.BRAND);
			SYS_HASH.put(DEVICE_MAN, android.os.Build.MANUFACTURER);
			SYS_HASH.put(DEVICE_PRODUCT, android.os.Build.PRODUCT);
			
			
			final DictMgr dict = DictMgr.getInstance();
			// The dictionary values are read here before being removed below, so each dimension
			// ends up under both a "device..." key and a plain key.
			SYS_HASH.put("devicePortraitWidth", dict.getDictValueForKey("_devicePortraitWidth"));
			SYS_HASH.put("devicePortraitHeight", dict.getDictValueForKey("_devicePortraitHeight"));
		
			//We don't know if we have landscape values yet something has set them
			String landscapeWidth = dict.getDictValueForKey("_deviceLandscapeWidth");
			// Landscape sizes are cached now only if something already stored them; otherwise the
			// landscape branch below computes them on request.
			if(landscapeWidth != null) {
				SYS_HASH.put(DEVICE_LANDSCAPE_WIDTH, landscapeWidth);
				SYS_HASH.put(DEVICE_LANDSCAPE_HEIGHT, dict.getDictValueForKey("_deviceLandscapeHeight"));
			}
			
			// removeDictValueForKey also returns the value, so these entries leave the dictionary
			// while their values stay in SYS_HASH.
			SYS_HASH.put("portraitWidth", dict.removeDictValueForKey("_devicePortraitWidth"));
			SYS_HASH.put("portraitHeight", dict.removeDictValueForKey("_devicePortraitHeight"));
			SYS_HASH.put("landscapeWidth", dict.removeDictValueForKey("_deviceLandscapeWidth"));
			SYS_HASH.put("landscapeHeight", dict.removeDictValueForKey("_deviceLandscapeHeight"));
			
			
			// If the ad-ID thread has not finished yet, it adds the key itself later under the
			// class lock.
			if(androidAdID != null) {
				SYS_HASH.put("androidAdID", androidAdID);
			}
			try {
				// A SecurityException, for example when phone-state permission is missing, leaves
				// "msisdn" out of the map, so a request for it ends as "".
				SYS_HASH.put("msisdn", Util.blankIfNull(((TelephonyManager)AppResource.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number()));
			} catch (SecurityException ex) {}
			
			try {
			    PackageInfo packageInfo = AppResource.getInstance().getPackageManager().getPackageInfo(AppResource.getInstance().getPackageName(), 0);
			    SYS_HASH.put(VERSION_CODE, String.valueOf(packageInfo.versionCode));
			} catch (PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
			}
			//lets add some device information
			SYS_HASH.put("devicePixelDensity", getPixelDensity());
			
			String deviceClass = null; 
			//First lets decide if it is a google tv
			if(Util.isGoogleTV()) {
				deviceClass = "tv";
			} else if(Util.isTablet()) {
				deviceClass = "tablet";
			} else {
				deviceClass = "handheld";
			}
			
			SYS_HASH.put("deviceClass", deviceClass);
			
			//Now to check if flash is supported
			boolean supportsFlash = false;
			try{
				PackageManager pm = AppResource.getInstance().getPackageManager();
				// getApplicationInfo throws NameNotFoundException when the package is not
				// installed, which leaves supportsFlash false.
				ApplicationInfo ai = pm.getApplicationInfo("com.adobe.flashplayer", 0);
				if(ai != null)
					supportsFlash = true;
			}catch(PackageManager.NameNotFoundException ex)
			{
				//No such thing.. no flash!
			}
			SYS_HASH.put("supportsFlash", (supportsFlash ? "yes" : "no"));
			
		}
		
		// Cached keys are matched case-sensitively, while most computed keys below are matched
		// ignoring case.
		if(SYS_HASH.containsKey(args)) {
			result = SYS_HASH.get(args);
		} else if (args.equalsIgnoreCase(DEVICE_LANDSCAPE_WIDTH) || args.equalsIgnoreCase(DEVICE_LANDSCAPE_HEIGHT)) {
			/**
			 * Landscape dimensions were requested but are not cached yet, so compute them
			 * from the current display metrics.
			 */
			final DisplayMetrics metrics = new DisplayMetrics();
			final Display display = ((WindowManager) AppResource.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(metrics);
			// Pixels are converted to dp by dividing by density and truncating: 1080 pixels at
			// density 3.0 give 360.
			final int heightDP = (int) (metrics.heightPixels / metrics.density);
			final int widthDP = (int) (metrics.widthPixels / metrics.density);
			
			Activity landscapeActivity = AppResource.getInstance().getCurrentActivity();
			//The current activity is landscape, so the display metrics are the landscape dimensions
			if(landscapeActivity != null && landscapeActivity instanceof AppViewControllerActivityLandscape){
				if(LogMgr.isLoggable(Log.DEBUG)) LogMgr.debug(CLASS_TAG, "Landscape dimensions retrieved!");
				// Caching happens only while a landscape activity is in front, so later calls read
				// these values straight from SYS_HASH.
				SYS_HASH.put(DEVICE_LANDSCAPE_HEIGHT, String.valueOf(heightDP));
				SYS_HASH.put(DEVICE_LANDSCAPE_WIDTH,  String.valueOf(widthDP));
				result = SYS_HASH.get(args);
				//Need to mark these landscape dimensions as done
				AppResource.DEVICE_DIMENSIONS_SET = true;
			} else {
				if(LogMgr.isLoggable(Log.DEBUG)) LogMgr.debug(CLASS_TAG, "Landscape dimensions not retrieved yet!");
				
				// Outside a landscape activity the display is taken as portrait, so the sides are
				// swapped: a 360x640 dp portrait display reports landscape width 640 and height
				// 360.
				if(args.equalsIgnoreCase(DEVICE_LANDSCAPE_WIDTH)) {
					result = String.valueOf(heightDP);
				} else {
					result = String.valueOf(widthDP);
				}
			}
			
		}else if(args.equalsIgnoreCase("pushProtocol")) {
			result = Util.blankIfNull(AppResource.getInstance().getPushProtocol());
		} else if(args.equalsIgnoreCase("deviceWidth")) {
			// Width and height are divided by the app scale and truncated, so 1080 at scale 3.0
			// gives "360".
			result = String.valueOf((int)(AppResource.getWidth() / AppResource.getInstance().getScale()));
		} else if(args.equalsIgnoreCase("deviceHeight")) {
			result = String.valueOf((int)(AppResource.getInstance().getHeight() / AppResource.getInstance().getScale()));
		} else if(args.equalsIgnoreCase("localTime")) {
			// Both time keys return whole seconds since the epoch, with the milliseconds removed
			// by integer division.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
			long milliSeconds = cal.getTimeInMillis();
			result =  String.valueOf(milliSeconds/1000);
		} else if(args.equalsIgnoreCase("gmtTime")) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			long milliSeconds = cal.getTimeInMillis();
			result =  String.valueOf(milliSeconds/1000);
		} else if(args.equalsIgnoreCase("viewReportingName")) {
			result = AppResource.getInstance().getCurrentViewReportingName();
		} else if(args.equalsIgnoreCase("layerOrViewReportingName")) {
			result = AppResource.getInstance().getCurrentLayerOrViewReportingName();
		} else if(args.equalsIgnoreCase("networkStatus")) {
			result = ConnectionChangeReceiver.getConnectivityTypeText();
		} else if(args.equalsIgnoreCase("pushNotificationDeviceToken") || (args.equalsIgnoreCase("_deviceToken"))) {
			result = push("deviceToken");
		} else if(args.equalsIgnoreCase("pushAlert")) {
			result = push("message");
		} else if(args.equals("carrier")) {
			try {
				TelephonyManager manager = (TelephonyManager) AppResource.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				result = manager.getNetworkOperatorName();	
			} catch(SecurityException ex) {}				
		} else if(args.equals("battery")) {

			// A null receiver makes registerReceiver return the last sticky battery broadcast
			// without registering anything.
			Intent batteryStatus = AppResource.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// The level is turned into a percentage of scale: level 45 with scale 50 gives "90".
			// The defaults 0 and 100 apply when the extras are missing.
			result = Integer.toString((level * 100)/scale);
		} else if (args.equals("facebookAccessToken")) {
			final DictMgr dict = DictMgr.getInstance();
			result = dict.getDictValueForKey("_facebookAccessToken");
		} else if (args.equals("linkedinLoggedIn")) {
			// no value is provided for this key
		} else if (args.equals("orientation")) {
			//Lets out put portrait or landscape
			if(Util.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				result = "portrait";
			} else {
				result = "landscape";
			}
		} else if(args.equalsIgnoreCase("externalMemoryAvailable")) {
			long externalAvailableMemory = MemoryStatus.getAvailableExternalMemorySize();
			
			// Bytes are converted to whole megabytes: 5,368,709,120 bytes gives "5120MB".
			result = (externalAvailableMemory/1024/1024) + "MB"; 
		}
		
		return blankIfNull(result, args);
	}
	
	public static String text(String args) {
		return text(args, null);
	}
	
	/**
	 * Returns args unchanged, or "" when it is null or empty. The null fallback means nothing is
	 * logged.
	 */
	public static String text(final String args, final String argument) {
		return blankIfNull(args, null);
	}
	
	//	replace nil with empty string and log
	private static String blankIfNull(String result, final String fallback) {
		// TextUtils.isEmpty treats null and "" alike, so both are turned into "". The info log is
		// written only when a fallback key is given and info logging is enabled.
		if (TextUtils.isEmpty(result)) {
			result = "";

			if (fallback != null) {
				if (LogMgr.isLoggable(Log.INFO))
					LogMgr.info(CLASS_TAG, String.format("Empty: %s", fallback));
			}
		}
		
		return result;
	}
	
	// create the internal sign object
	private static String sign(String value) {
		// The number from Util.zeroDoubleIfNotValid is compared with zero: "2.5" gives "+", "-1"
		// gives "-", and zero gives "0".
		return (Util.zeroDoubleIfNotValid(value) > 0) ? "+" : (Util.zeroDoubleIfNotValid(value) < 0) ? "-" : "0";
	}
	
	/**
	 * Maps the display density factor to its dpi value, 160 times the factor: 1.5 gives "240". The
	 * comparisons need an exact float match, so any other factor gives "DENSITY_NOT_AVAILABLE".
	 */
	private static String getPixelDensity() {
		String deviceClass = "DENSITY_NOT_AVAILABLE";
		//Query if it is i high,mid or low resolution
		float scaleFactor = AppResource.getInstance().getResources().getDisplayMetrics().density;
		if(scaleFactor == 3.0) {
			deviceClass = "480";
		} else if (scaleFactor == 2.0) {
			deviceClass = "320";
			
		} else if(scaleFactor == 1.5) {
			deviceClass = "240";
		} else if(scaleFactor == 1.0) {
			deviceClass = "160";
		} else if(scaleFactor == 0.75) {
			deviceClass = "120";
		}
		return deviceClass;
	}
	
	static {
		//Fetch the advertising id off the calling thread
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs off the thread that loads the class, so the Play services lookup does
					// not block it. Failures leave androidAdID null, and sys then omits the key.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppResource.getInstance());
					final String id = adInfo.getId();
					
					// The field is set before taking the lock. A sys call that builds the map
					// afterwards copies it, and one that built the map before gets it through the
					// put below.
					TemplateExpander.androidAdID = id;
					synchronized (TemplateExpander.class) {
						if(TemplateExpander.SYS_HASH != null) {
							TemplateExpander.SYS_HASH.put("androidAdID", TemplateExpander.androidAdID);
						}
					}
				} catch (IOException e) {
					// Unrecoverable error connecting to Google Play services (e.g.,
					// the old version of the service doesn't support getting AdvertisingId).
				} catch (GooglePlayServicesRepairableException e) {
					// Encountered a recoverable error connecting to Google Play services.
				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services is not available entirely.
				} catch (Exception e) {
					if(LogMgr.isLoggable(Log.DEBUG)) LogMgr.warn(CLASS_TAG, e);
				}
			}
			
		}).start();
	}
	
}
