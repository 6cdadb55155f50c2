/*
 * Holds the application-wide configuration parsed from one attribute map, plus registries of the
 * data sources, blocks and views that make up the app. The map constructor hands the attributes to
 * setAttributes, which turns raw strings into typed fields and applies defaults. It also derives
 * row highlight colors, chooses push and menu modes, and syncs expansion-file details with stored
 * preferences through DictMgr. Other code then registers content with putDataSource, putBlock and
 * putView, and looks it up by ID or name through the matching getters. Most remaining methods
 * return a field set during parsing.
 */
package com.ixmeto.android.americantop40.models.other;

import android.os.Build;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.scripts.ESPrivateData;
import com.ixmeto.android.americantop40.thirdparty.ai.AIManager;
import com.ixmeto.android.americantop40.util.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class App extends EventHandler {
    private static final String CLASSTAG = App.class.getSimpleName();
    
    /**
     * Attribute key read in setAttributes for mUpdateNoticePos, whose value is parsed with
     * Util.zeroIfNotValid.
     */
    public static final String UPDATE_NOTIFICATION_POSITION = "updateNoticePosition";
    
    public enum MENU_NAV { SHOW_MENU_ALWAYS, HIDE_MENU, HONOR_VIEW_MENU_SETTING, TAB_TOP, TAB_BOTTOM };
    public enum PUSH_TYPE { NONE, EACHSCAPE, URBANAIRSHIP };
    /**
     * setAttributes only ever assigns GTV or UNIVERSAL; HANDHELD and TABLET are not set anywhere
     * in this class.
     */
    public enum DEVICE_CLASS { HANDHELD, TABLET, GTV, UNIVERSAL };
    
    private String version;
    private String build;
    private String xmlVersion; 
    private String appID;
    private String bundleIdentifier;
    private String mExpansionBaseUrl;
    private float  mExpansionBaseSize;

    private boolean mAutoscale7InchTabletLowRes;
    private boolean mAudioPlaysInBackground;
    private boolean mShowExitDialog;
    private boolean mIgnoreMenuPress;

    private String name;
    private boolean hideStatusBar;
    private boolean hideSettingsMenu;
    private boolean mHideVersionNumber;
    private int mUpdateNoticePos;

    private DEVICE_CLASS mDeviceClass;
    private Nav nav;
    private MENU_NAV menuNavigation;

    private String mExpansionBaseHash;
    private boolean mUsesExpansionFile;
    /**
     * putDataSource indexes data sources twice, by ID and by name, and both maps hold the same
     * objects.
     */
    private HashMap<String, DataSource> dataSourcesByID = new HashMap<String, DataSource>();
    private HashMap<String, DataSource> dataSourcesByName = new HashMap<String, DataSource>();
    private HashMap<String, Block> blocksByID = new HashMap<String,Block>();
    private HashMap<String, ESView> viewsByID = new HashMap<String,ESView>();
    /**
     * Maps a view name to its ID, so a lookup by name takes two steps: getViewIdByViewName, then
     * getViewByViewID.
     */
    private HashMap<String, String> viewIdByName = new HashMap<String, String>();
    /**
     * IDs of the first widget view and the most recent later one seen by putView; each stays null
     * until such a view is registered.
     */
    private String mWidget1ViewId;
	private String mWidget2ViewId;
    
    private int mFocusColor;
    private int mFocusCenterColor;
    private int mSelectedColor;
    private int mSelectedCenterColor;
	/**
	 * Becomes true only when an explicit focus or selection color is configured, not when the
	 * lite-app defaults are used.
	 */
	private boolean mHasRowColor = false;
    
    private int mIdleRefreshInterval;
	private String mAkamaiSalt;
    private long mAkamaiAuthWindow;
    private String mRhythmLaunchId;
	private boolean mRequestTestAds;
	
	private boolean mIsLiteApp;
	
	private DataSourcePath productIDDatasourcePath;
    private DataSourcePath productPriceDataSourcePath;
    private DataSourcePath productStateDataSourcePath;
    
    private boolean mUsesPurchase;
    
    private String mPushProtocol;
    private String mPushProjectID;
	private String mPushRegistrationUrl;

	private PUSH_TYPE mPushType;
	
	private boolean mHasStackableNotifcations;
	
	private String mPCOTRPartnerId;
	private boolean mPCOTRLocationEnabled;
	private boolean mPCOTRIsSkipImageEditing;
	private boolean mPCOTRIsSkipSmellMail;
	private String mPCOTRFacebookMSG;
	private boolean mPCOTRIsSkipMap;
	private boolean mUseCache;
	private String mGigyaProviders;
	
	public App() { 
        super();
    }

    /**
     * A null map skips parsing, so reference fields such as menuNavigation, mPushType and the
     * product DataSourcePath fields stay null.
     */
    public App(HashMap<String,String> attributesMap)  {
        this();
        if (attributesMap != null) {
        	setAttributes(attributesMap);
        }
    }
    
    /**
     * Picks the API key by build type: ad hoc builds read one private string and fall back to a
     * fixed literal when it is empty, while other builds read a different string and return it as
     * is, even if empty.
     */
    public static String getDeveloperKey() {
    	String appDev = null;
    	
    	if(AppResource.getInstance().isAdHocBuild()) {
    		appDev = Util.getESPString(ESPrivateData.ESGoogleSimpleApiKeyForAdHocBuilds);
			if(TextUtils.isEmpty(appDev)){
				appDev = "YOUR_GOOGLE_API_KEY";
			}

    	}else{
    		appDev = Util.getESPString(ESPrivateData.ESGoogleSimpleApiKey);
    	}
    	
    	return appDev;
    }
    
    /**
     * Runs once, from the map constructor; some steps depend on earlier ones, such as mIsLiteApp
     * being set before the color defaults are chosen.
     */
    private void setAttributes(HashMap<String,String> attributesMap) {
    	
version = Util.blankIfNull(attributesMap.get("version"));
build = Util.blankIfNull(attributesMap.get("build")); 
xmlVersion = Util.blankIfNull(attributesMap.get("xv"));
name = Util.blankIfNull(attributesMap.get("name"));
appID = Util.blankIfNull(attributesMap.get("id"));

mHideVersionNumber = Util.getBool(attributesMap.get("hideVersionNumber"));

mIsLiteApp = Util.getBool(attributesMap.get("lite"));

// The status bar is hidden only when defaultStatusBar equals "none", ignoring case; a missing
// value becomes blank and keeps it shown.
hideStatusBar = Util.blankIfNull(attributesMap.get("defaultStatusBar")).equalsIgnoreCase("none");
hideSettingsMenu = Util.getBool(attributesMap.get("hideSettingsMenu"));


mPCOTRPartnerId = Util.blankIfNull(attributesMap.get("pcotrPartnerId"));
mPCOTRLocationEnabled = Util.getBool(attributesMap.get("isLocationEnabled"));
mPCOTRIsSkipImageEditing = Util.getBool(attributesMap.get("isSkipImageEditing"));
mPCOTRIsSkipSmellMail = Util.getBool(attributesMap.get("isSkipSmellMail"));
mPCOTRFacebookMSG = Util.blankIfNull(attributesMap.get("pcotrFacebookMsg"));
mPCOTRIsSkipMap = Util.getBool(attributesMap.get("isSkipMap"));

String cacheValue = Util.blankIfNull(attributesMap.get("webCacheFileSystemLimit"));

// Any non-empty webCacheFileSystemLimit turns caching on; the value itself is not parsed or stored
// here.
if(cacheValue.equals("")) {
	mUseCache = false;
}else{
	mUseCache = true;
}

String nav = Util.blankIfNull(attributesMap.get("menuNavigation"));
// Matching is exact and case-sensitive: "menu", "menuview", "btab" and "ttab" pick their modes,
// and every other value, including a missing one, gives HIDE_MENU.
if (nav.equals("menu")) 
	menuNavigation = MENU_NAV.SHOW_MENU_ALWAYS;
else if (nav.equals("menuview"))
	menuNavigation = MENU_NAV.HONOR_VIEW_MENU_SETTING;
else if (nav.equals("btab"))
	menuNavigation = MENU_NAV.TAB_BOTTOM;
else if (nav.equals("ttab"))
	menuNavigation = MENU_NAV.TAB_TOP;
else
	menuNavigation = MENU_NAV.HIDE_MENU;
  
mUpdateNoticePos = Util.zeroIfNotValid(attributesMap.get(UPDATE_NOTIFICATION_POSITION));

mGigyaProviders = Util.blankIfNull(attributesMap.get("gigyaLoginProviders"));

mRequestTestAds = Util.getBool(attributesMap.get("requestTestAds"));

mRhythmLaunchId = Util.blankIfNull(attributesMap.get("rhythmLaunchId"));

// Stored as given, so it is null when the attribute is absent, unlike the fields passed through
// blankIfNull.
mAkamaiSalt = attributesMap.get("akamaiUrlSalt");

mUsesPurchase = Util.getBool(attributesMap.get("usesPurchase"));

String focusColorHex = attributesMap.get("focusColor");
// An explicit focusColor gives the parsed color plus a lighter center from getGradientColor and
// marks row colors as present; a lite app without one gets a fixed pair, and anything else leaves
// both at 0.
if (!TextUtils.isEmpty(focusColorHex))
{
    mFocusColor = Util.parseColor(focusColorHex);
    mFocusCenterColor = getGradientColor(focusColorHex);
    mHasRowColor = true;
}
else if (TextUtils.isEmpty(focusColorHex) && mIsLiteApp) {
    mFocusColor = Util.parseColor("#2731D1");
    mFocusCenterColor = Util.parseColor("#376FE8");    
}
else
{
	mFocusColor = 0;
    mFocusCenterColor = 0;
}

String selectColorHex = attributesMap.get("selectionColor");
// Same three-way choice as for the focus colors, using selectionColor and its own lite defaults.
if (!TextUtils.isEmpty(selectColorHex))
{
    mSelectedColor = Util.parseColor(selectColorHex);
    mSelectedCenterColor = getGradientColor(selectColorHex);
    mHasRowColor = true;
}
else if (TextUtils.isEmpty(selectColorHex) && mIsLiteApp) {
    mSelectedColor = Util.parseColor("#3D47FF");
    mSelectedCenterColor = Util.parseColor("#376FE8");    
} 
else
{
    mSelectedColor = 0;
    mSelectedCenterColor = 0;
}

final String akamaiWindow = attributesMap.get("akamaiUrlWindow");
// Only a non-empty, all-digit string is parsed; a missing value or one like "-5" or "10.5" gives
// the default 600. A digit string too large for a long makes parseLong throw.
if (!TextUtils.isEmpty(akamaiWindow) && TextUtils.isDigitsOnly(akamaiWindow))
{
    mAkamaiAuthWindow = Long.parseLong(akamaiWindow);
} 
else
{
    mAkamaiAuthWindow = 10 * 60;
}

// Each product path is built even when its attribute is missing, in which case DataSourcePath
// leaves all three parts null.
productIDDatasourcePath = new DataSourcePath(attributesMap.get("androidProductId"));
productStateDataSourcePath = new DataSourcePath(attributesMap.get("productState"));
productPriceDataSourcePath = new DataSourcePath(attributesMap.get("productPrice"));

mPushRegistrationUrl = Util.blankIfNull(attributesMap.get("pushRegistrationUrl"));
mHasStackableNotifcations = Util.getBool(attributesMap.get("showMultipleNotifications"));

// A non-empty gcmProjectId takes precedence and sets the protocol to "GCM"; otherwise
// ctdmSenderEmail is tried and sets "AC2DM". With neither, the project ID is blank and the
// protocol stays null.
String pushKey = Util.blankIfNull(attributesMap.get("gcmProjectId"));
if(pushKey.equals("")) {
	pushKey = Util.blankIfNull(attributesMap.get("ctdmSenderEmail"));
	
	if(!pushKey.equals("")) {
		mPushProtocol = "AC2DM";
	}
}else{
	mPushProtocol = "GCM";
}
mPushProjectID = pushKey;

final String pushProvider = attributesMap.get("pushNotificationProvider");
// A missing or empty provider means NONE, "urbanairship" in any case selects URBANAIRSHIP, and any
// other non-empty value selects EACHSCAPE.
if (TextUtils.isEmpty(pushProvider))
{
    mPushType = PUSH_TYPE.NONE;
}
else if (pushProvider.equalsIgnoreCase("urbanairship"))
{
    mPushType = PUSH_TYPE.URBANAIRSHIP;
}
else
{
    mPushType = PUSH_TYPE.EACHSCAPE;
}

//Handle Device class
String device = Util.blankIfNull(attributesMap.get("deviceClass"));
// A case-sensitive substring test, so "gtv" or "tvbox" give GTV but "TV" gives UNIVERSAL.
if(device.contains("tv")) {
	mDeviceClass = DEVICE_CLASS.GTV;
}else{				
	mDeviceClass = DEVICE_CLASS.UNIVERSAL;
}

mExpansionBaseHash = Util.blankIfNull(attributesMap.get("expansionBaseHash"));
mExpansionBaseUrl = Util.blankIfNull(attributesMap.get("expansionBaseUrl"));
mExpansionBaseSize = Util.zeroFloatIfNotValid(attributesMap.get("expansionBaseSize"));
// Initial flag from the attributes alone; it may be recomputed below from stored preferences.
mUsesExpansionFile = !TextUtils.isEmpty(mExpansionBaseUrl);

String updateUrl = Util.blankIfNull(attributesMap.get("updateUrl"));
// Expansion details are synced with preferences only when updateUrl is set: a configured hash
// saves the three values, and an empty one restores them from preferences instead.
if (!updateUrl.equals(""))
{
    if (!mExpansionBaseHash.equals(""))
    {
        DictMgr.getInstance().updatePreferenceForKey("_expansionBaseHash", mExpansionBaseHash);
        DictMgr.getInstance().updatePreferenceForKey("_expansionBaseUrl", mExpansionBaseUrl);
        // The raw size string is stored rather than the parsed float, so it is parsed again when
        // restored.
        DictMgr.getInstance().updatePreferenceForKey("_expansionBaseSize", attributesMap.get("expansionBaseSize"));
    }
    else if (mExpansionBaseHash.equals(""))
    {
        DictMgr.getInstance().loadPreferences();
        mExpansionBaseHash = DictMgr.getInstance().getDictValueForKey("_expansionBaseHash");
        mExpansionBaseUrl = DictMgr.getInstance().getDictValueForKey("_expansionBaseUrl");
        mExpansionBaseSize = Util.zeroFloatIfNotValid(DictMgr.getInstance().getDictValueForKey("_expansionBaseSize"));
        // After a restore, the expansion file counts as used only if a hash and URL were found,
        // the size parses to nonzero and the URL is non-empty.
        mUsesExpansionFile = (mExpansionBaseHash != null && mExpansionBaseUrl != null && mExpansionBaseSize != 0.0f) ? !TextUtils.isEmpty(mExpansionBaseUrl) : false;
    }
    else if (!Util.getBool(attributesMap.get("useExpansionFile")))
    {
        DictMgr.getInstance().removePreferenceForKey("_expansionBaseHash");
        DictMgr.getInstance().removePreferenceForKey("_expansionBaseUrl");
        DictMgr.getInstance().removePreferenceForKey("_expansionBaseSize");
    }
}

mIsLiteApp = Util.getBool(attributesMap.get("lite"));
mIdleRefreshInterval = Util.zeroIfNotValid(attributesMap.get("idleRefreshInterval"));
mAutoscale7InchTabletLowRes = Util.getBool(attributesMap.get("autoscale7InchTablet"));
mAudioPlaysInBackground = Util.getBool(attributesMap.get("audioPlaysInBackground"));

mShowExitDialog = Util.getBool(attributesMap.get("showExitDialog"));

// A missing or blank ignoreMenuPress gives false without calling getBool; otherwise getBool
// decides.
mIgnoreMenuPress = Util.blankIfNull(attributesMap.get("ignoreMenuPress")).equals("") ? false : Util.getBool(attributesMap.get("ignoreMenuPress"));
// The whole attribute map is passed on to AIManager as the last parsing step.
AIManager.initData(attributesMap);

    }
    
    public boolean hasRowColor(){
    	return mHasRowColor;
    }
    
    public int getIdleRefreshInterval()
    {
        // Treats the configured count as minutes and converts it to milliseconds: 5 becomes 5 *
        // 1000 * 60 = 300000.
        return mIdleRefreshInterval * 1000 * 60;
    }
    
    /**
     * Lightens a color string by scaling each channel by 1.25 and truncating: "#204060" gives 0x20
     * * 1.25 = 40 (0x28), 0x40 to 0x50 and 0x60 to 0x78, so "#285078". Strings longer than 9
     * characters return 0.
     */
    private int getGradientColor(String colorHex)
    {
    	int bColor = 0;
    	if (colorHex.length() < 9)
    	{
    		String newColor = "#";
    		int red = Integer.parseInt(colorHex.substring(1, 3), 16);
    		int gre = Integer.parseInt(colorHex.substring(3, 5), 16);
    		int blu = Integer.parseInt(colorHex.substring(5, 7), 16);
    		red = (int) ((float)red*1.25);
    		gre = (int) ((float)gre*1.25);
    		blu = (int) ((float)blu*1.25);
    		
    		String red2 = Integer.toHexString(red);
    		String gre2 = Integer.toHexString(gre);
    		String blu2 = Integer.toHexString(blu);

    		// Single-digit hex results are left-padded so each channel keeps two digits; for
    		// example, 0x08 becomes "08".
    		if (red2.length() == 1)
    			red2 = "0" + red2;
    		if (gre2.length() == 1)
    			gre2 = "0" + gre2;
    		if (blu2.length() == 1)
    			blu2 = "0" + blu2;
    		
    		// capped at white
    		if (red2.length() == 3)
    			red2 = "F" + red2.substring(2);
    		if (gre2.length() == 3)
    			gre2 = "F" + gre2.substring(2);
    		if (blu2.length() == 3)
    			blu2 = "F" + blu2.substring(2);
    		
    		newColor += red2;
    		newColor += gre2;
    		newColor += blu2;

    		bColor = Util.parseColor(newColor);
    	}
    	else if (colorHex.length() == 9)
    	{
    		String newColor = "#";
    		// In this branch the last two digits are read as alpha and written first, so the
    		// result has the form #AARRGGBB; alpha is scaled by 1.25 like the color channels.
    		int alpha = Integer.parseInt(colorHex.substring(7), 16);
    		int red = Integer.parseInt(colorHex.substring(1, 3), 16);
    		int gre = Integer.parseInt(colorHex.substring(3, 5), 16);
    		int blu = Integer.parseInt(colorHex.substring(5, 7), 16);
    		red = (int) ((float)red*1.25);
    		gre = (int) ((float)gre*1.25);
    		blu = (int) ((float)blu*1.25);
    		alpha = (int) ((float)alpha*1.25);
    		
    		String red2 = Integer.toHexString(red);
    		String gre2 = Integer.toHexString(gre);
    		String blu2 = Integer.toHexString(blu);
    		String alp2 = Integer.toHexString(alpha);
  
    		if (red2.length() == 1)
    			red2 = "0" + red2;
    		if (gre2.length() == 1)
    			gre2 = "0" + gre2;
    		if (blu2.length() == 1)
    			blu2 = "0" + blu2;
    		if (alp2.length() == 1)
    			alp2 = "0" + alp2;
    		
    		//Capped at white
    		if (red2.length() == 3)
    			red2 = "F" + red2.substring(2);
    		if (gre2.length() == 3)
    			gre2 = "F" + gre2.substring(2);
    		if (blu2.length() == 3)
    			blu2 = "F" + blu2.substring(2);
    		if (alp2.length() == 3)
    			alp2 = "F" + alp2.substring(2);
    		
    		newColor += alp2;
    		newColor += red2;
    		newColor += gre2;
    		newColor += blu2;
    		bColor = Util.parseColor(newColor);
    	}
    	return bColor;
    }
    
    public Nav getNav() {
    	return nav;
    }
	 
	public Nav getNav(HashMap<String,String> navAttrs) {
		// Creates the Nav on the first call only; later calls return the same object and ignore
		// navAttrs.
		if (nav == null) nav = new Nav(navAttrs);
	    return nav;
	}
    
    // getters and setters
	public String getVersion() {
		return version;
	}
    /**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the appID
	 */
	public String getAppID() {
		return appID;
	}
	/**
	 * @param appID the appID to set
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}
	
	/**
	 * @return the bundleIdentifier
	 */
	public String getBundleIdentifier() {
		return bundleIdentifier;
	}
	/**
	 * @param bundleIdentifier the bundleIdentifier to set
	 */
	public void setBundleIdentifier(String bundleIdentifier) {
		this.bundleIdentifier = bundleIdentifier;
	}
	/**
	 * @return the build
	 */
	public String getBuild() {
		return build;
	}
	/**
	 * @param build the build to set
	 */
	public void setBuild(String build) {
		this.build = build;
	}
	/**
	 * @return the xmlVersion
	 */
	public String getXv() {
		return xmlVersion;
	}
	/**
	 * @param xv the xmlVersion to set
	 */
	public void setXv(String xv) {
		this.xmlVersion = xv;
	}

	/**
	 * @return the hideStatusBar
	 */
	public boolean isHideStatusBar() {
		return hideStatusBar;
	}

	
	
	/**
	 * @return the hideSettingsMenu
	 */
	public boolean isHideSettingsMenu() {
		return hideSettingsMenu;
	}

	/**
	 * @return the menuNavigation
	 */
	public MENU_NAV getMenuNavigation() {
		return menuNavigation;
	}

	public int getUpdateNoticePos() {
		return mUpdateNoticePos;
	}

	
	
    public void putBlock(Block block) {
        // A block whose ID is already registered replaces the earlier one.
        blocksByID.put(block.getBlockID(), block);
    }

    public Block getBlockByBlockID(String blockID) {
        return blocksByID.get(blockID);
    }

    public Collection<Block> getBlocksByIdList() {
        return blocksByID.values();
    }

    public void putView(ESView view) {
        // Registering a view under an existing ID or name replaces the earlier entry in that map.
        viewsByID.put(view.getViewID(), view);
        viewIdByName.put(view.getName(), view.getViewID());
        // The first widget view fills slot 1, and every later widget overwrites slot 2, so with
        // three widgets the third replaces the second.
        if (view.isWidget()) {
        	if (mWidget1ViewId == null)
        		mWidget1ViewId = view.getViewID();
        	else
        		mWidget2ViewId = view.getViewID();
        }
         
    }  
    
    public ESView getWidgetView1() { 
    	// The slot holds only an ID, so the view is looked up again in viewsByID on each call.
    	return mWidget1ViewId != null ? getViewByViewID(mWidget1ViewId) : null;
    }
    
    public ESView getWidgetView2() { 
    	return mWidget2ViewId != null ? getViewByViewID(mWidget2ViewId) : null;
    }

    public ESView getViewByViewID(String viewID)  {
        return viewsByID.get(viewID);
    }

    public String getViewIdByViewName(String name)  {
        return viewIdByName.get(name);
    }

    public void putDataSource(DataSource dataSource)  {
       // Both maps are keyed from the same object, so a later source with the same ID or name
       // replaces the earlier one in that map only.
       dataSourcesByID.put(dataSource.getDataSourceID(), dataSource);
       dataSourcesByName.put(dataSource.getName(), dataSource);
    }

    public HashMap<String, DataSource> getDataSources() {
        // Returns the internal map itself, so callers that modify it change this registry, though
        // not dataSourcesByName.
        return dataSourcesByID;
    }

    public DataSource getDataSourceByDataSourceID(String dataSourceID) {
    	return dataSourcesByID.get(dataSourceID);
    }

    public DataSource getDataSourceByDataSourceName(String dataSourceName) {
		return dataSourcesByName.get(dataSourceName);
	}
    public int getSelectedColor()
    {
        return mSelectedColor;
    }

    public int getSelectedCenterColor()
    {
        return mSelectedCenterColor;
    }

    public int getFocusColor()
    {
        return mFocusColor;
    }

    public int getFocusCenterColor()
    {
        return mFocusCenterColor;
    }

    public String getAkamaiSalt()
    {
        return mAkamaiSalt;
    }

    public long getAkamaiAuthWindow()
    {
        return mAkamaiAuthWindow;
    }

    public String getRhythmLaunchId()
    {
        return mRhythmLaunchId;
    }

	@Override
	public String getDescription() {
        String strRep, retValue;
        retValue = CLASSTAG + " id=\"" + appID + "\" version=\"" + version + "\" name=\"" + name + "\" hidestatusbar=\"" + hideStatusBar;
        retValue += super.getDescription();
        retValue += nav.getDescription();

        Iterator<DataSource> iter = dataSourcesByID.values().iterator();
        DataSource dataSource = null;

        while (iter.hasNext()) {
            dataSource = iter.next();
            strRep = dataSource.getName();
            retValue += "\n" + strRep;
        }

        Iterator<String> iterator = blocksByID.keySet().iterator();
        String key = null;
        Block block = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            block = blocksByID.get(key);
            retValue += "\n" + block.getDescription();
        }

        iterator = viewsByID.keySet().iterator();
        key = null;
        ESView view = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            view = viewsByID.get(key);
            retValue += "\n" + view.getDescription();
        }

        return retValue;
	}
	
	@Override
	public String getTrackingID() {
		return "a";
	}
	@Override
	public String getTrackingType() {
		return appID;
	}
	
	public void setRequestTestAds(boolean mRequestTestAds) {
		this.mRequestTestAds = mRequestTestAds;
	}
	public boolean isRequestTestAds() {
		return mRequestTestAds;
	}

	public DataSourcePath getProductIDDatasourcePath() {
	    return productIDDatasourcePath;    
	}

	public DataSourcePath getProductStateDataSourcePath() {
		return productStateDataSourcePath;
	}
	    
	public DataSourcePath getProductPriceDataSourcePath() {
	    return productPriceDataSourcePath;
	}
	
	public boolean isInAppPurchaseEnabled() {
		return mUsesPurchase;
	}
	    
	public PUSH_TYPE getPushType() {
	    return mPushType;
	}
	    
	public boolean usesPushNotifications() {
	    // Requires API level 8 or later (SDK_INT above 7) and a push type other than NONE.
	    return Build.VERSION.SDK_INT > 7 && mPushType != PUSH_TYPE.NONE;
	}
	
	public String getPushProtocol() {
	    return mPushProtocol;
	}
	    
	public String getPushRegistrationUrl() {
	    return mPushRegistrationUrl;
	}

	public String getPushProjectID() {
	    return mPushProjectID;
	}
	
	public DEVICE_CLASS getDeviceClass() {
		return mDeviceClass;
	}
	
	public boolean hasStackedPushNotes() {
		return mHasStackableNotifcations;
	}
	
	public String getPCOTRPartnerId() {
		return mPCOTRPartnerId;
	}
	
	public boolean isPCOTRLocationEnabled() {
		return mPCOTRLocationEnabled;
	}
	
	public boolean isPCOTRSkipImageEditing() {
		return mPCOTRIsSkipImageEditing;
	}
	
	public boolean isPCOTRSkipSmellMail() {
		return mPCOTRIsSkipSmellMail;
	}
	
	public String getPCOTRFacebookMSG() {
		return mPCOTRFacebookMSG;
	}
	
	public boolean isPCOTRSkipMap() {
		return mPCOTRIsSkipMap;
	}
	
	public boolean usesExpansionFile() {
		return mUsesExpansionFile;
	}
	
	public boolean isLiteApp() {
		return mIsLiteApp;
	}
	
	public boolean usesCache() {
		return mUseCache;
	}
	
	public String getExpansionBaseUrl() {
		return mExpansionBaseUrl;
	}
	
	public float getExpansionBaseSize() {
		return mExpansionBaseSize;
	}

	public String getExpansionBaseHash() {
		return mExpansionBaseHash;
	}
	
	public boolean isAutoscale7InchTabletLowRes() {
		return mAutoscale7InchTabletLowRes;
	}
	
	public boolean isAudioPlaysInBackground() {
		return mAudioPlaysInBackground;
	}
	
	public boolean doesHideVersion() {
		return mHideVersionNumber;
	}
	
	public boolean showExit() {
		return mShowExitDialog;
	}
	
	public String gigyaProviders() {
		return mGigyaProviders;
	}
	
	public boolean ignoreMenuPress() {
		return mIgnoreMenuPress;
	}

}
