package com.ixmeto.android.americantop40.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.BasePreferenceActivity;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.other.scripts.ESPrivateData;
import com.ixmeto.android.americantop40.models.other.settings.Setting;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import java.io.File;
import java.math.BigInteger;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the whole runtime: parsing of attribute values, sizes, device state,
 * menus and dialogs, private data.
 */
public final class Util {
	private static final String CLASS_TAG = Util.class.getSimpleName();

	/** Menu id of the Settings item; AppViewWrapper opens the Settings screen for it. */
	private static final int MENU_SETTINGS_ID = 9999;
	/** Nav items take menu ids 0-9, view extra items 10 and up. */
	private static final int MENU_MAX_NAV_ITEMS = 10;
	private static final int MENU_EXTRA_ITEMS_ID = 10;
	/** Marks an empty value in getWidthV2/getHeightV2. */
	private static final int V2_EMPTY = -100;

	/*-------------------- Parsing --------------------*/

	public static String blankIfNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Whole number of the value; a decimal is truncated ("12.7" gives 12). Null, empty or
	 * non-numeric values give 0.
	 */
	public static int zeroIfNotValid(String value) {
		return (int) zeroDoubleIfNotValid(value);
	}

	public static float zeroFloatIfNotValid(String value) {
		return (float) zeroDoubleIfNotValid(value);
	}

	public static long zeroLongIfNotValid(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return (long) zeroDoubleIfNotValid(value);
		}
	}

	public static double zeroDoubleIfNotValid(String value) {
		if (value == null) {
			return 0;
		}
		try {
			double d = Double.parseDouble(value.trim());
			return (Double.isNaN(d) || Double.isInfinite(d)) ? 0 : d;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * "true", "yes" and "1" (any case, surrounding blanks ignored) are true; anything else,
	 * null included, is false.
	 */
	public static boolean getBool(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
	}

	/**
	 * App colours are "#RRGGBB" or "#AARRGGBB" (colour names as Android knows them work too).
	 * Null, empty or unreadable values give 0 (transparent), which callers treat as unset.
	 */
	public static int parseColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return 0;
		}
		try {
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			LogMgr.warn(CLASS_TAG, "Invalid color: " + color);
			return 0;
		}
	}

	/**
	 * Reads a date written in one of Constants.METADATA_DATE_FORMATS; null when none fits.
	 */
	public static Date parseDate(String date) {
		try {
			return DateUtils.parseDate(date, Constants.METADATA_DATE_FORMATS);
		} catch (DateParseException e) {
			LogMgr.warn(CLASS_TAG, "Invalid date: " + date);
			return null;
		}
	}

	/**
	 * Splits "a=1&b=2" into its pairs, in order. Values are taken as they stand (no URL
	 * decoding); a name without "=" gets "". A whole URL may be passed: only the part after its
	 * "?" is read.
	 */
	public static Map<String, String> getMapWithQueryString(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null) {
			return map;
		}
		int q = query.indexOf('?');
		if (q != -1) {
			query = query.substring(q + 1);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq == -1) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	public static String sqlEncode(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * "#RRGGBB" of a colour; alpha is left out.
	 */
	public static String intToHtmlHex(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}

	/*-------------------- Sizes --------------------*/

	/**
	 * A width in pixels: "NN%" is that share of the screen width, a plain number is scaled
	 * through AppResource.getScaledDimension, "-1" stays -1 (unscaled marker). Empty or invalid
	 * values give 0.
	 */
	public static int getWidth(String value) {
		return getSize(value, AppResource.getWidth(), true, 0);
	}

	/**
	 * As getWidth, against the usable screen height.
	 */
	public static int getHeight(String value) {
		return getSize(value, AppResource.getInstance().getHeight(), true, 0);
	}

	/**
	 * As getWidth, but plain numbers are taken as they stand (no AppResource scaling) and an empty
	 * value gives -100.
	 */
	public static int getWidthV2(String value) {
		return getSize(value, AppResource.getWidth(), false, V2_EMPTY);
	}

	public static int getHeightV2(String value) {
		return getSize(value, AppResource.getInstance().getHeight(), false, V2_EMPTY);
	}

	private static int getSize(String value, int screenSize, boolean scale, int emptyValue) {
		if (value == null || value.trim().length() == 0) {
			return emptyValue;
		}
		String v = value.trim();
		if (v.endsWith("%")) {
			return (int) (screenSize * zeroFloatIfNotValid(v.substring(0, v.length() - 1)) / 100f);
		}
		int size = zeroIfNotValid(v);
		if (!scale || size == -1) {
			return size;
		}
		return AppResource.getInstance().getScaledDimension(size);
	}

	/**
	 * A font size for setTextSize, corrected from the display density to the app's own scale
	 * (they differ on Google TV and on 7 inch tablets the app treats as hdpi).
	 */
	public static int getScaledFontSize(int size) {
		AppResource res = AppResource.getInstance();
		float density = res.getResources().getDisplayMetrics().density;
		return (int) (size * res.getScale() / density + 0.5f);
	}

	/**
	 * Maps value linearly from [inMin, inMax] onto [outMin, outMax], e.g. 50 of 0-100 onto 0-255
	 * gives 127.5.
	 */
	public static float mapFloatValue(float value, float inMin, float inMax, float outMin, float outMax) {
		return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
	}

	/**
	 * Height in pixels of one line of the view's current font, with its vertical padding.
	 */
	public static int calculateFontHeight(TextView textView) {
		Paint.FontMetricsInt fm = textView.getPaint().getFontMetricsInt();
		return fm.bottom - fm.top + textView.getPaddingTop() + textView.getPaddingBottom();
	}

	/*-------------------- Device --------------------*/

	public static boolean isTablet() {
		AppResource res = AppResource.getInstance();
		int size = res.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE || res.isSmallTablet();
	}

	public static boolean isGoogleTV() {
		return AppResource.getInstance().getPackageManager().hasSystemFeature("com.google.android.tv");
	}

	/**
	 * @return Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	 */
	public static int getOrientation() {
		return AppResource.getInstance().getResources().getConfiguration().orientation;
	}

	public static boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) AppResource.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether external storage is mounted; when writable is false a read-only mount counts too.
	 */
	public static boolean hasStorage(boolean writable) {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	/**
	 * A URL without a scheme ("clip.mp4", "local_data_a/clip.mp4") names a file that ships
	 * with the app.
	 */
	public static boolean isLocalFileURL(String url) {
		return url != null && !url.contains("://");
	}

	/**
	 * Empties the app's cache directory (web images, offline responses).
	 */
	public static void clearCache() {
		deleteContents(AppResource.getInstance().getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = (dir == null) ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			if (!f.delete()) {
				LogMgr.warn(CLASS_TAG, "Could not delete " + f);
			}
		}
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(50);
		}
	}

	/**
	 * Whether Google Play services are installed; ad views are left out when not.
	 */
	public static boolean checkGooglePlayServices(Activity activity, String tag) {
		try {
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			LogMgr.warn(tag, "Google Play services are not available");
			return false;
		}
	}

	/*-------------------- UI --------------------*/

	/**
	 * Shows the dialog through the activity's managed dialogs where it keeps them, else directly.
	 * Nothing is shown over a finishing activity.
	 */
	public static void showDialog(Context context, int dialogId, Dialog dialog) {
		if (context instanceof AppViewControllerActivity) {
			((AppViewControllerActivity) context).showDialog(dialogId, dialog);
		} else if (context instanceof BasePreferenceActivity) {
			((BasePreferenceActivity) context).showDialog(dialogId, dialog);
		} else if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Fills the options menu: the nav settings (ids 0-9, when showAppNav), the view's extra items
	 * (ids 10 and up) and Settings (id 9999, unless the app hides it). The item whose nav order
	 * is navOrder is the current one and is disabled. Captions and icons come from the settings'
	 * "caption" and "sectionIcon" attributes.
	 *
	 * @return true when the menu has any item
	 */
	public static boolean setMenuItems(Menu menu, Resources res, int navOrder, List<Setting> extraItems, boolean showAppNav) {
		menu.clear();
		App app = AppResource.getInstance().getApp();
		if (showAppNav && app.getNav() != null) {
			List<Setting> navSettings = app.getNav().getSettings();
			for (int i = 0; i < navSettings.size() && i < MENU_MAX_NAV_ITEMS; i++) {
				Setting setting = navSettings.get(i);
				MenuItem item = addMenuItem(menu, res, i, setting);
				item.setEnabled(zeroIfNotValid(setting.getAttribute("instance")) != navOrder);
			}
		}
		if (extraItems != null) {
			for (int i = 0; i < extraItems.size(); i++) {
				addMenuItem(menu, res, MENU_EXTRA_ITEMS_ID + i, extraItems.get(i));
			}
		}
		if (!app.isHideSettingsMenu()) {
			menu.add(Menu.NONE, MENU_SETTINGS_ID, MENU_SETTINGS_ID, "Settings")
					.setIcon(android.R.drawable.ic_menu_preferences)
					.setEnabled(navOrder != MENU_SETTINGS_ID);
		}
		return menu.size() > 0;
	}

	private static MenuItem addMenuItem(Menu menu, Resources res, int id, Setting setting) {
		MenuItem item = menu.add(Menu.NONE, id, id, blankIfNull(Template.expand(setting.getAttribute("caption"))));
		String icon = setting.getAttribute("sectionIcon");
		if (!TextUtils.isEmpty(icon)) {
			Bitmap bitmap = AppImage.getImageWithPath(icon);
			if (bitmap != null) {
				item.setIcon(new BitmapDrawable(res, bitmap));
			}
		}
		return item;
	}

	public static void dismissKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void setLayerTypeSoftware(WebView webView) {
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/*-------------------- Private data and URLs --------------------*/

	/**
	 * The characters of an ESPrivateData array as they stand; "" for null.
	 */
	public static String getESPString(char[] chars) {
		return chars == null ? "" : new String(chars);
	}

	/**
	 * 2-legged OAuth consumer key of a data source: ESPrivateData.ESDataSourceValues under
	 * "&lt;dataSourceId&gt;_k". "" when there is none.
	 */
	public static String getDSk(String dataSourceId) {
		return getESPString(ESPrivateData.ESDataSourceValues.get(dataSourceId + "_k"));
	}

	/**
	 * 2-legged OAuth consumer secret of a data source, under "&lt;dataSourceId&gt;_s".
	 */
	public static String getDSs(String dataSourceId) {
		return getESPString(ESPrivateData.ESDataSourceValues.get(dataSourceId + "_s"));
	}

	/**
	 * Adds an Akamai token to the URL: "hdnts=exp=END~acl=PATH~hmac=HEX", END being now plus the
	 * app's akamaiUrlWindow (seconds) and HEX the HMAC-SHA256 of "exp=END~acl=PATH" keyed with
	 * the app's akamaiUrlSalt. Without a salt the URL is returned unchanged.
	 */
	public static String getAkamaiTokenUrl(Context context, String url) {
		App app = AppResource.getInstance().getApp();
		String salt = (app == null) ? null : app.getAkamaiSalt();
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(salt)) {
			return url;
		}
		long end = System.currentTimeMillis() / 1000 + app.getAkamaiAuthWindow();
		String token = "exp=" + end + "~acl=" + Uri.parse(url).getPath();
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(salt.getBytes("UTF-8"), "HmacSHA256"));
			String hmac = String.format("%064x", new BigInteger(1, mac.doFinal(token.getBytes("UTF-8"))));
			return url + (url.contains("?") ? "&" : "?") + "hdnts=" + token + "~hmac=" + hmac;
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, e);
			return url;
		}
	}
}
