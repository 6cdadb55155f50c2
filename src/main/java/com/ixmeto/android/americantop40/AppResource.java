/*
 * Serves as the process-wide Application singleton that drives startup and holds state shared by
 * activities. The public startApp classifies the launch as new, updated or normal from a version
 * marker file, parses the app definition, then hands off to the private startApp. Unless an
 * expansion file check stops it there, that method walks a chain of stages: required downloads,
 * required updates, SQL updates and a failure check, each polled by a 100 ms timer until its
 * manager goes idle. The chain ends in launchApp, which reports FINISHED to the splash screen
 * handler. Alongside this it keeps an activity history stack paired with query manager state
 * pushes and pops, background timers that end the session or exit the process, display scaling for
 * small tablets, file path helpers and data source lookups.
 */
package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource;
import com.ixmeto.android.americantop40.datasource.local.LocalQueryMgr;
import com.ixmeto.android.americantop40.datasource.remote.RemoteDataSource;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryMgr;
import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.ExpansionFileMediaCacheMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.PowerMgr;
import com.ixmeto.android.americantop40.managers.ProductMgr;
import com.ixmeto.android.americantop40.managers.SqlUpdateMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.managers.UpdateMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.ESView;
import com.ixmeto.android.americantop40.models.other.Nav;
import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.models.other.scripts.SwitchViewScript;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.parsers.AppParser;
import com.ixmeto.android.americantop40.other.WrapStrictMode;
import com.ixmeto.android.americantop40.services.AppAudioService;
import com.ixmeto.android.americantop40.thirdparty.ai.AIManager;
import com.ixmeto.android.americantop40.thirdparty.radiusnetwork.BeaconManager;
import com.ixmeto.android.americantop40.util.ConnectionChangeReceiver;
import com.ixmeto.android.americantop40.util.Constants;
import com.ixmeto.android.americantop40.util.CustomImageDownloader;
import com.ixmeto.android.americantop40.util.SDCardBroadcastReceiver;
import com.ixmeto.android.americantop40.util.ShakeListener;
import com.ixmeto.android.americantop40.util.Util;
import com.ixmeto.android.americantop40.util.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.cookie.DateUtils;

public class AppResource extends Application {

	private static final String CLASS_TAG = AppResource.class.getSimpleName();

	/**
	 * Set in onCreate; getInstance and checkInstance throw until then.
	 */
	private static AppResource instance = null;
	/**
	 * Built lazily by getApp(HashMap) and cleared by resetApp; many getters below call methods on
	 * it directly, so they require it to be built.
	 */
	private App app = null;

    /**
     * Only whether this asset opens matters to setIsAdHoc, not its contents; its presence marks an
     * ad hoc build.
     */
    public static final String ADHOC_FILE = "adhocApp.txt";

	/**
	 * Set in onCreate from the secure ANDROID_ID, or to "simulator" when that is null.
	 */
	public static String DEVICE_ID;

    private ThumbnailBus mBus = new ThumbnailBus();
    private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> mImageCache;
	private boolean mIsLaunch = false;
	private boolean mSupportsAccelerometer = true;
	private String homePageViewId;
	private boolean mIsSDCardMounted = false;
	private boolean mIsOutOfSpace;
	private boolean mIsAdHoc;
	private boolean mIsFromBackButton;
	private Handler mSplashScreenHandler;
	private Timer mTimer = null;
	private TimerTask mViewTimerTask = null;
	private ScheduledExecutorService scheduleTaskExecutor;
	/**
	 * These four futures are scheduled together by startAppCloseTimerTask when the app is
	 * backgrounded and cancelled together by cancelAppCloseTimerTask.
	 */
	private ScheduledFuture mAppCloseRunnable = null;
	private ScheduledFuture mIdleRefreshRunnable = null;
	private ScheduledFuture mSessionExpireRunnable = null;
    private ScheduledFuture mWebServerCloseRunnable = null;
	/**
	 * Polling timer of the current startup update stage; createUpdateTimer replaces it and the
	 * stage's callback cancels and nulls it once its manager is idle.
	 */
	private Timer mUpdateTimer;
	/**
	 * Reset to -1 on each public startApp call.
	 */
	private int mCurrentSelectedNav;
	/**
	 * True between onResume and onPause; startAppCloseTimerTask returns without scheduling
	 * anything while it is true.
	 */
	private boolean mIsResumed;
	/**
	 * Set by the idle-refresh future while backgrounded and consumed by onResume, which sends one
	 * idleRefresh event and clears it; onPause also clears it, so only an interval that elapses
	 * within one background stay counts.
	 */
	private boolean mTriggerIdleRefreshIntervalEvent;

	/* keyboard */
	private static boolean mHasPhysicalKeyboard;

	public LaunchStatus mLaunchStatus;

	private Activity mCurrentActivity = null;
	/**
	 * Each push and pop here also pushes or pops query manager state, except for activities whose
	 * class is exactly Settings.
	 */
	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	/* app launch type */
	private AppLaunchType mLaunchType;

    /**
     * Computed once at class load from the external storage directory; clearTmpDir empties it
     * along with the internal tmp directory.
     */
    public static final String SD_CARD_TMP_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/.eachscape_tmp/com.ixmeto.android.americantop40";

    /* small tablet display metrics */
    private boolean mIsSmallTablet;
    private int mDensityDpi;
    /**
     * Set together with mIsSmallTablet and mDensityDpi by getScale's 7-inch branch; while true,
     * every getScale call writes the overridden density values into the resources' DisplayMetrics.
     */
    private boolean mIsUpdatedDisplayMetrics;

	/* connection change receiver */
	private static BroadcastReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
    private static BroadcastReceiver mSDCardReceiver = new SDCardBroadcastReceiver();

    /* app enter background quit sessionTimeout after 10 mins */
    private static final long SESSION_TIMEOUT = 1000 * 60 * 10;

	/**
	 * Chosen by the public startApp: New when the Version directory is missing, Updated when the
	 * marker name differs from the package version name, Normal otherwise.
	 */
	public enum AppLaunchType {
		AppLaunchTypeNew,
		AppLaunchTypeUpdated,
		AppLaunchTypeNormal
	};

	/**
	 * Set to NOT_STARTED in onCreate and to FINISHED in launchApp.
	 */
	public enum LaunchStatus {
		NOT_STARTED,
		RUNNING,
		FINISHED
	}

    public static boolean DEVICE_DIMENSIONS_SET = false;

	/**
	 * Passed to ProductMgr.start when in-app purchases are enabled and exposed through getHandler;
	 * it overrides nothing and is bound to the looper of the thread that constructs the
	 * application.
	 */
	private final Handler mHandler = new Handler() {
	};
    public static int DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /* push stacks */
	private ArrayList<Script> mPostSwitchViewScripts;
	private String mPushProtocol;
	private boolean mHasPushEvents;
	/**
	 * Zero means not yet computed; getScale fills it on first use and keeps it for the life of the
	 * process.
	 */
	private float scale;

    /* external storage */
    public static String OBB_PATH;
    public static final int LOW_MEMORY = 1242342;

    /* parse strict mode */
    private static boolean mHasStrictMode;
    public static final String SOUND_TRACK = "track";

    public static Long mDimTimerStart;

	/**
	 * Ejection rule for the image disk cache: a file goes once its last-modified time is more than
	 * SESSION_TIMEOUT (600,000 ms) old, e.g. a file written 11 minutes ago has age 660,000 and is
	 * ejected.
	 */
	private final CacheBase.DiskCachePolicy policy = new CacheBase.DiskCachePolicy() {
		@Override
		public boolean eject(File f) {
			long age = System.currentTimeMillis()
					- f.lastModified();

			return (age > SESSION_TIMEOUT);
		}
	};


	static {
		// Catching Throwable means even an Error from checkAvailable only leaves mHasStrictMode
		// false; the private startApp reads the flag before touching the thread policy.
		try {
			WrapStrictMode.checkAvailable();
			mHasStrictMode = true;
		} catch (Throwable ignore) { mHasStrictMode = false; }
	}

	/*
	 * Singleton instance method
	 */
	public static AppResource getInstance() {
		// Throws IllegalStateException if called before onCreate has stored the instance.
		checkInstance();
		return instance;
	}

    public ThumbnailBus getBus() {
        if (mBus==null) {
            mBus=new ThumbnailBus();
        }

        return mBus;
    }

	public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getCache() {
        if (mImageCache==null) {
            // Created on first use in the app's cache directory, with the age-based policy above
            // deciding ejection and the shared bus handed to the cache.
            mImageCache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(getCacheDir(), policy, 101, getBus());
        }

		return mImageCache;
	}

	/*
	 * Create / Get Instance methods
	 */
	public App getApp(HashMap<String, String> dataSourcePaths) {
		// Only the first call builds the App from the given data source paths and initializes
		// PowerMgr; later calls ignore the argument and return the same instance until resetApp
		// clears it.
		if (app == null) {
			checkInstance();
			// new app instance
			app = new App(dataSourcePaths);

			// init charging class
			PowerMgr.init();
		}
		return app;
	}

	/**
	 * Returns null before the first getApp(HashMap) call or after resetApp.
	 */
	public App getApp() {
		return app;
	}

	/*
	 * App API MEthods
	 */
	private static void checkInstance() {
		if (instance == null) {
			throw new IllegalStateException("Application not created yet!!");
		}
	}

	public boolean hasHistory() {
		if (mActivityStack.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the live stack, so callers that change it bypass the query state pairing done by the
	 * increment and decrement methods.
	 */
	public Stack<Activity> getHistory() {
		return mActivityStack;
	}

	/**
	 * Finishes every tracked activity from the top down, then clears the query state stacks of all
	 * query managers in every data source at once, so both kinds of stack end empty together.
	 */
	public void clearHistory() {
		while (!mActivityStack.empty()) {
			Activity activity = mActivityStack.pop();
			activity.finish();
		}

		// clear qmgr history
		App _app = this.getApp();
		// Skipped when no App exists.
		if (_app != null) {
			Collection<DataSource> dataSources = _app.getDataSources().values();
			for (DataSource ds : dataSources) {
				List<QueryMgr> queryMgrs = ds.getAllQueryMgrs();
				for (QueryMgr qmgr : queryMgrs) {
					if (qmgr != null) {
						qmgr.clearQueryStateStack();
					}
				}
			}
		}
	}

	/**
	 * Pushes the activity and, unless its class is exactly Settings, pushes the state of every
	 * query manager; decrementHistoryStackCounter applies the same class test on pop, keeping the
	 * query stacks paired with non-Settings history entries.
	 */
	public void incrementHistoryStackCounter(Activity activity) {
		mActivityStack.push(activity);

		if (!(activity.getClass().equals(Settings.class))) {
			this.pushQueryMgrState();
		}
	}

	public void decrementHistoryStackCounter() {
		// Does nothing on an empty stack, so extra calls cannot pop query state that was never
		// pushed.
		if (!mActivityStack.empty()) {
			Activity activity = mActivityStack.pop();

			if (!(activity.getClass().equals(Settings.class))) {
				this.popQueryMgrState();
			}
		}
	}

	/**
	 * The next getApp(HashMap) call builds a fresh App and initializes PowerMgr again.
	 */
	public void resetApp() {
		app = null;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public boolean hasPhysicalKeyboard() {
		return mHasPhysicalKeyboard;
	}

	/**
	 * These accessors call straight through to the App and so need it to exist.
	 */
	public String getAppID() {
		return this.getApp().getAppID();
	}

	public String getAppVersion() {
		return this.getApp().getVersion();
	}

	public String getAppBuild() {
		return this.getApp().getBuild();
	}

	public ESView getViewWithId(String viewID) {
		return this.getApp().getViewByViewID(viewID);
	}

	public String getViewIdByViewName(String viewName) {
		return this.getApp().getViewIdByViewName(viewName);
	}

	public Block getBlockWithID(String blockID) {
		return this.getApp().getBlockByBlockID(blockID);
	}

	/**
	 * Linear scan over all blocks; returns the first whose name equals the argument exactly,
	 * case-sensitive, or null when none does.
	 */
	public Block getBlockWithName(String viewname) {
		Block result = null;
		Block tmp;
		Collection<Block> blocks = this.getApp().getBlocksByIdList();

		for (Iterator<Block> itr = blocks.iterator(); itr.hasNext(); ) {
			tmp = itr.next();
			if (tmp.getName().equals(viewname)) {
				result = tmp;
				break;
			}
		}

		return result;
	}

	public boolean isLaunch() {
		return this.mIsLaunch;
	}

    public String getHomePageViewId() {
		return this.homePageViewId;
	}

	/**
	 * Scales a dimension with rounding to nearest: with scale 1.5, 25 becomes (int)(37.5 + 0.5) =
	 * 38; with scale 1 the value comes back unchanged.
	 */
	public int getScaledDimension(int dimension) {
        // Makes sure scale is computed before it is compared with 1 below.
        if (scale == 0) {
            getScale();
        }

		return (scale == 1) ? dimension : (int)(((float)dimension * getScale()) + 0.5f);
	}

	// Screen Size
	@SuppressWarnings("deprecation")
	public float getScale() {
		// The detection runs once per process; later calls skip straight to the metrics override
		// below.
		if (scale == 0) {
			// Check, if Scale is not set
			scale = getResources().getDisplayMetrics().density;

			// Check, if the App is Running on Google TV
			if( app.getDeviceClass() == App.DEVICE_CLASS.GTV) {
    			/* GTV Hack : the density is off (x2) and dpi doesnt match actual size */
				if (scale == 2) {
					// On Google TV a reported density of 2 is treated as 1.5 and any other density
					// as 1.
					scale = 1.5f;
				} else {
					scale = 1;
				}
			} else {
				// Load the Screen Size
                int w = getWidth();
                int h = getHeight();

                // bound is the shorter screen side in pixels; dividing it by xdpi gives that side
                // in inches, e.g. 600 px at 160 xdpi is 3.75.
                int bound = (w < h) ? w : h ;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float dpi = metrics.xdpi;
                float sizeDiagonal = bound/dpi;

				// Only with the app's autoscale option on, a short side strictly between 3.5 and 4
				// inches and a reported 160 dpi does the device count as a small tablet; 3.75
				// inches at 160 qualifies, giving density 1.5 and densityDpi 240.
				if (getApp().isAutoscale7InchTabletLowRes() && sizeDiagonal > 3.5f && sizeDiagonal < 4f && metrics.densityDpi == 160 ) {
					/* hack for 7 inch */
                    mIsSmallTablet=true;
						mIsUpdatedDisplayMetrics=true;
						mDensityDpi=240;
						scale = 1.5f;
				}
			}
		}

		// HACK for density and xlayouts in 7in tablet ..
		if (mIsUpdatedDisplayMetrics) {
			// Runs on every call, cached scale or not, so any of the three metrics found differing
			// from the override is set back to it.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (metrics.density != scale) {
                metrics.density = scale;
            }

            if (metrics.scaledDensity != scale) {
                metrics.scaledDensity = scale;
            }

            if (metrics.densityDpi != mDensityDpi) {
                metrics.densityDpi = mDensityDpi;
            }
		}

		return scale;
	}

    public boolean isSmallTablet() {
        return mIsSmallTablet;
    }

	public boolean getSupportsAccelerometer() {
		return mSupportsAccelerometer;
	}

	public void setSupportAccelerometer(boolean supports) {
		this.mSupportsAccelerometer = supports;
	}

	public void setLaunch(boolean isLaunch) {
		// Whether true or false is passed, all tracked history is finished and cleared.
		getInstance().mIsLaunch = isLaunch;
		clearHistory();
	}

	public void addPostSwitchViewScript(Script script) {
		// Scripts accumulate in arrival order until getPostSwitchViewScripts is called with clear
		// set.
		if (mPostSwitchViewScripts == null) {
			mPostSwitchViewScripts = new ArrayList<Script>();
		}
		mPostSwitchViewScripts.add(script);
	}

	/**
	 * Returns the queued list itself, or null when nothing is queued; with clear set the field is
	 * dropped, so later additions start a new list and do not show up in the returned one.
	 */
	public ArrayList<Script> getPostSwitchViewScripts(boolean clear) {
		ArrayList<Script> tmp = null;
		if (mPostSwitchViewScripts != null) {
			tmp = mPostSwitchViewScripts;
			if (clear) {
				mPostSwitchViewScripts = null;
			}
		}
		return tmp;
	}

	public String getDocumentsDir() {
        return "/data/data/com.ixmeto.android.americantop40/";
	}

	public void setHasPushEvent(boolean hasPushEvents) {
		this.mHasPushEvents = hasPushEvents;
	}

	public boolean hasPushEvent() {
		return this.mHasPushEvents;
	}

	/*
	 * Static Class Methods
	 */
	public static void exitApp() {

		// terminate
		getInstance().onTerminate();
		// onTerminate has already logged termination and stopped the audio service; history is
		// cleared and in-app purchase handling released next, since nothing runs after
		// killProcess.
		getInstance().clearHistory();

		// shutdown in-app
		App app = getInstance().getApp();
		if (app != null) {
			if (app.isInAppPurchaseEnabled()) {
				ProductMgr.unregisterProductPurchaseObserver();
				ProductMgr.getInstance().unbindService();
			}
		}

		// exit process
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Registers the connectivity receiver and the SD card mount/eject receiver on the application;
	 * launchApp calls this as its first step.
	 */
	public static void enableBroadcastReceivers() {
		getInstance().registerReceiver(mConnectionChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // sd card mounting and ejecting (media broadcasts carry a file: URI, so the filter names the scheme)
        IntentFilter sdCardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        sdCardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        sdCardFilter.addDataScheme("file");
        getInstance().registerReceiver(mSDCardReceiver, sdCardFilter);

	}

	public static String getDocumentsAppDir() {
		return "/data/data/com.ixmeto.android.americantop40/databases/app/";
	}

    public static String getDefaultDatabasePathForFile(String fileName) {
        return "/data/data/com.ixmeto.android.americantop40/databases/" + fileName;
    }

	/**
	 * Creates the directory on demand on each call, so paths from getTempPathForFile can be
	 * written without a separate mkdirs.
	 */
	public static String getTempDir() {
		String tmpDir = "/data/data/com.ixmeto.android.americantop40/tmp/";
		File file = new File(tmpDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return tmpDir;
	}

    public static String getTempDirSDCard() {
        return SD_CARD_TMP_PATH;
    }

	public static String getTempPathForFile(String fileName) {
		return getTempDir() + fileName;
	}

	public static String getDocumentsPathForFile(String fileName) {
		String documentsDir = "/data/data/com.ixmeto.android.americantop40/";
		return documentsDir + fileName;
	}

	public static String getDocumentsPathForVersion(String fileName) {
		String documentsDir = "/data/data/com.ixmeto.android.americantop40/Version/";
		return documentsDir + fileName;
	}

	public static String getDocumentsAppPathForFile(String fileName) {
		String documentsDir = getDocumentsAppDir();
		return documentsDir + fileName;
	}

	public static String getDatabaseNameForDataSourcePath(DataSourcePath dataSourcePath) {

		// use the data source name if the database ID matches a data source
		String databaseName = null;
		// The path's database field may hold a data source ID; if one matches, that data source's
		// name is returned, otherwise the field itself is returned unchanged.
		DataSource ds = AppResource.getInstance().getApp().getDataSourceByDataSourceID(dataSourcePath.getDatabase());
		databaseName = (ds == null) ? dataSourcePath.getDatabase() : ds.getName();
		return databaseName;
	}

	/**
	 * Returns null when no data source matches the path's database by ID or by name; otherwise
	 * that data source picks the query manager for the path's table.
	 */
	public static QueryMgr getQueryMgrWithDataSourcePath(DataSourcePath dataSourcePath) {
		QueryMgr ret = null;
		DataSource ds = getDataSourceWithDataSourcePath(dataSourcePath);

		if (ds == null) {
			ret = null;
		} else {
			ret = ds.getQueryMgrWithTableName(dataSourcePath.getTable());
		}

		return ret;
	}

	public static LocalQueryMgr getLocalQueryMgrWithDataSourcePath(DataSourcePath dsPath) {
		LocalQueryMgr ret = null;

		QueryMgr qmgr = getQueryMgrWithDataSourcePath(dsPath);

		// The exact class test means a query manager of a LocalQueryMgr subclass yields null here.
		if (qmgr != null && qmgr.getClass().equals(LocalQueryMgr.class)) {
			ret = (LocalQueryMgr)qmgr;
		}
		return ret;
	}

	public static RemoteQueryMgr getRemoteQueryMgrWithDataSourcePath(DataSourcePath dsPath) {
		RemoteQueryMgr ret = null;

		QueryMgr qmgr = getQueryMgrWithDataSourcePath(dsPath);

		// The exact class test means a query manager of a RemoteQueryMgr subclass yields null
		// here.
		if (qmgr != null && qmgr.getClass().equals(RemoteQueryMgr.class)) {
			ret = (RemoteQueryMgr)qmgr;
		}
		return ret;
	}

	public static ArrayList<LocalDataSource> getLocalDataSources() {
		ArrayList<LocalDataSource> ret = new ArrayList<LocalDataSource>();

		App app = AppResource.getInstance().getApp();
		Collection<DataSource> datasources = app.getDataSources().values();

		for (DataSource ds : datasources) {
			// Exact class match, unlike the instanceof test in getRemoteDataSource, so
			// LocalDataSource subclasses are left out.
			if (ds.getClass().equals(LocalDataSource.class)) {
				ret.add((LocalDataSource)ds);
			}
		}

		return ret;
	}

	public static ArrayList<RemoteDataSource> getRemoteDataSource() {
		ArrayList<RemoteDataSource> ret = new ArrayList<RemoteDataSource>();

		App app = AppResource.getInstance().getApp();
		Collection<DataSource> datasources = app.getDataSources().values();

		for (DataSource ds : datasources) {
			// instanceof, so subclasses of RemoteDataSource are included.
			if (ds instanceof RemoteDataSource) {
				ret.add((RemoteDataSource) ds);
			}
		}

		return ret;
	}

	public static DataSource getDataSourceByID(String dataSourceID) {
		DataSource dataSource = null;
		App app = AppResource.getInstance().getApp();
		dataSource = app.getDataSourceByDataSourceID(dataSourceID);

		return dataSource;
	}

	public static DataSource getDataSourceByName(String dataSourceName) {
		DataSource dataSource = null;
		App app = AppResource.getInstance().getApp();
		dataSource = app.getDataSourceByDataSourceName(dataSourceName);

		return dataSource;
	}

	public static LocalDataSource getLocalDataSourceByID(String dataSourceID) {
		LocalDataSource ret = null;

		DataSource ds = getDataSourceByID(dataSourceID);

		// Exact class match, so a LocalDataSource subclass yields null.
		if (ds != null && ds.getClass().equals(LocalDataSource.class)) {
			ret = (LocalDataSource)ds;
		}

		return ret;
	}

	/**
	 * Resolves the path's database field first as a data source ID and, failing that, as a data
	 * source name compared case-insensitively; the first name match in the map's iteration order
	 * wins.
	 */
	public static DataSource getDataSourceWithDataSourcePath(DataSourcePath dataSourcePath) {
		DataSource ret = null;

		String dsId = dataSourcePath.getDatabase();

		// A null database is only logged, and the method returns null.
		if (dsId == null) {
			LogMgr.warn(CLASS_TAG, String.format("Database does not exist: [Database: %s] [Table: %s]",
					dataSourcePath.getDatabase(), dataSourcePath.getTable()));
		} else {
			ret = getDataSourceByID(dsId);

			if (ret == null) {
				// try finding DataSource by name
				Collection<DataSource> dataSources =  AppResource.getInstance().getApp().getDataSources().values();
				for (DataSource ds : dataSources) {
					if (ds.getName().equalsIgnoreCase(dsId)) {
						ret = ds;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Runs on the view Timer thread; the event is forwarded to the current activity's handler
	 * instead of being handled here.
	 */
	public void viewTimerFired() {
		handleViewEventUsingHandler("timerExpiration");
	}

	/**
	 * Deletes only the direct entries of the internal and SD card tmp directories; File.delete
	 * fails on non-empty subdirectories, so those stay, and a missing directory lists as null and
	 * is skipped.
	 */
	public void clearTmpDir() {
        // internal tmp
        File[] filelist = new File(AppResource.getTempDir()).listFiles();

        if (filelist!=null) {
            for (File file : filelist) {
                file.delete();
            }
        }

        // sd card tmp
        filelist = new File(AppResource.getTempDirSDCard()).listFiles();

        if (filelist!=null) {
            for (File file : filelist) {
                file.delete();
            }
        }
	}

	public void startAppCloseTimerTask() {
        // Returns at once while the app is in the foreground or audio is playing, so no exit or
        // session end is scheduled during background playback.
        if (mIsResumed || AppAudioService.isPlayingAudio()) {
            return;
        }

		// Cancelling first leaves only one set of pending futures however often this runs.
		cancelAppCloseTimerTask();

		// lazy load executor
		if (scheduleTaskExecutor == null) {
			// Built on first need and reused afterwards; up to five tasks can run at once.
			this.scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
		}

		// close app in 2hours
		final long close_app_milliseconds = 2 * 60 * 60 * 1000;
		this.mAppCloseRunnable = scheduleTaskExecutor.schedule(new Runnable() {
			public void run() {
				AppResource.exitApp();
			}
		}, close_app_milliseconds, TimeUnit.MILLISECONDS);


        // web server stop 10 mins
        if (this.isAdHocBuild()) {
            // 600 * 1000 = 600,000 ms, the same ten minutes as SESSION_TIMEOUT; only ad hoc builds
            // run the web server.
            final long close_webserver_milliseconds = 600 * 1000;
            this.mWebServerCloseRunnable = scheduleTaskExecutor.schedule(new Runnable() {
                public void run() {
                    WebServer.getInstance().stop();
                }
            }, close_webserver_milliseconds, TimeUnit.MILLISECONDS);
        }


        // session expire 10 mins
        this.mSessionExpireRunnable = scheduleTaskExecutor.schedule(new Runnable() {
            // Logs the session end after SESSION_TIMEOUT in the background; onResume cancels it if
            // the user returns sooner.
            public void run() {
                 TrackingMgr.getInstance().logSessionEnd();
            }
         }, SESSION_TIMEOUT, TimeUnit.MILLISECONDS);


        // add idle refresh timer
        App app = getApp();
        if (app != null) {
            // The interval is used as milliseconds, and zero or a negative value disables idle
            // refresh; the task only sets a flag, which onResume turns into an idleRefresh app
            // event.
            int idleInterval = app.getIdleRefreshInterval();

            if (idleInterval > 0) {
                mIdleRefreshRunnable = scheduleTaskExecutor.schedule(new Runnable() {
                    public void run() {
                        mTriggerIdleRefreshIntervalEvent = true;
                    }
                }, idleInterval, TimeUnit.MILLISECONDS);
            }
        }
	}

	/**
	 * cancel(true) also interrupts a task that is already running; futures that have already run
	 * are unaffected.
	 */
	private void cancelAppCloseTimerTask() {
		if (mAppCloseRunnable != null) mAppCloseRunnable.cancel(true);
        if (mWebServerCloseRunnable != null) mWebServerCloseRunnable.cancel(true);
		if (mSessionExpireRunnable != null) mSessionExpireRunnable.cancel(true);
		if (mIdleRefreshRunnable != null) mIdleRefreshRunnable.cancel(true);
	}

	/**
	 * Replaces any pending view timer with one that fires once after the given seconds, e.g. 5
	 * gives 5,000 ms; mTimer is created in onCreate, so this must not run before it.
	 */
	public void startViewTimer(long seconds) {
		cancelViewTimer();
		mViewTimerTask = new TimerTask() {
			@Override
			public void run() {
	            viewTimerFired();
	        }
		};
		mTimer.schedule(mViewTimerTask, 1000 * seconds);
	}

	public void cancelViewTimer() {
		if (mViewTimerTask != null)
			mViewTimerTask.cancel();
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public Activity getCurrentAppViewControllerActivity() {
		Activity avc = mCurrentActivity;

		return avc;
	}

	public void setCurrentActivity(Activity mCurrentAppViewControllerActivity) {
		this.mCurrentActivity = mCurrentAppViewControllerActivity;
	}

	public void handleAppEventUsingHandler(String appEvent) {
        // App and view events differ only in the type code passed on.
        handleEventUsingHandler(appEvent, 9098801);
	}

	public void handleViewEventUsingHandler(String viewEvent) {
        handleEventUsingHandler(viewEvent, 9098800);
	}

    /**
     * Builds a Message whose what is the type code and whose bundle maps that code, as a string,
     * to the event name. Only AppViewControllerActivity and Settings accept it; any other activity
     * logs a warning, and with no current activity the event is dropped.
     */
    private void handleEventUsingHandler(String event, int type) {
        if (mCurrentActivity != null) {
            Bundle messageData = new Bundle();
            messageData.putString(String.valueOf(type), event);
            Message message = new Message();
            message.what = type;
            message.setData(messageData);

            if (mCurrentActivity instanceof AppViewControllerActivity) {
                AppViewControllerActivity avcActivity = ((AppViewControllerActivity) mCurrentActivity);
                avcActivity.sendHandleMsg(message);
            } else if (mCurrentActivity instanceof Settings) {
                ((Settings) mCurrentActivity).sendHandleMsg(message);
            } else {
                Log.w(CLASS_TAG, String.format("Can't handle event [%s] for current activity [%s]",
                        event, mCurrentActivity));
            }
        }
    }

    /**
     * The instance is stored first so getInstance works for everything after it, and the ad hoc
     * check runs before the image loader is configured because it decides whether the loader logs
     * debug output.
     */
    @Override
	public void onCreate() {

		// assign instance
		instance = this;

        /* check if application is adhoc */
        setIsAdHoc();

		this.mIsLaunch = true;
		this.mLaunchStatus = LaunchStatus.NOT_STARTED;

		// assign timer instance
		this.mTimer = new Timer();

		// Device ID
		DEVICE_ID = android.provider.Settings.Secure.getString(instance.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID is replaced with a fixed string so the dictionary value below is
		// never null.
		if (DEVICE_ID == null) {
			DEVICE_ID = "simulator";
		}

        /* check if sd card is mounted */
        if (Util.hasStorage(true)) {
            mIsSDCardMounted = true;
        }

		// add some app resource to DictMgr
		DictMgr dictMgr = DictMgr.getInstance();
		// Device values go under reserved underscore keys; launchApp adds the app identifier,
		// version and build the same way.
		dictMgr.setDictValue("_deviceIdentifier", DEVICE_ID);
		dictMgr.setDictValue("_os", "android");

        // init image loader
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .memoryCacheSizePercentage(15)
                .discCacheSize(30 * 1024 * 1024) // 30 MB
                .imageDownloader(new CustomImageDownloader(this));

        // Ad hoc builds also get the image loader's debug logging; the 30 MB disc cache and 15
        // percent memory cache apply to every build.
        if (this.mIsAdHoc) {
            builder.writeDebugLogs();
        }

        ImageLoader.getInstance().init(builder.build());
	}

	@Override
	public void onLowMemory() {
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "low memory warning");
		}

		TrackingMgr.getInstance().logMemoryWarning();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
        // exitApp calls this directly before killing the process; it logs termination, stops the
        // audio notification and stops the audio service.
        TrackingMgr.getInstance().logTerminate();
        AudioMgr.getInstance().stopAudioNotification();

        Intent service = new Intent(AppResource.getInstance(), AppAudioService.class);
        AppResource.getInstance().stopService(service);

		super.onTerminate();
	}

	public static int getWidth() {
        // Raw width of the default display in pixels through the deprecated Display.getWidth.
        return ((WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Display height minus status bar space: 48 scaled units on tablets and Google TV, 25 on
     * phones only when the current AppViewControllerActivity shows the status bar. With scale 1.5
     * on a tablet, 48 becomes 72 px.
     */
    public int getHeight() {
        // NOTE!!! getHeight requires status bar visibility. if device doesn't show status bar,
        // must manually update to correctly calculate device height.

        /* get display height */
        int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        /* if device is tablet or gtv, hide status bar */
        if (Util.isTablet() || Util.isGoogleTV()) {
            height -= this.getScaledDimension(48);

        /* handle showsStatusBar for phones */
        } else {
            if (mCurrentActivity != null && mCurrentActivity instanceof AppViewControllerActivity) {
                AppViewControllerActivity a = ((AppViewControllerActivity) mCurrentActivity);
                if (a.showsStatusBar()) {
                    height -= this.getScaledDimension(25);
                }
            }
        }

        return height;
	}

	public void setIsFromBackButton(boolean fromBackButton) {
		mIsFromBackButton = fromBackButton;
	}

	public boolean isFromBackButton() {
		return mIsFromBackButton;
	}

	/**
	 * Second half of startup, run after the public startApp has parsed the app JSON. It clears
	 * temp files, parses the app XML, checks the expansion file, updates the splash screen,
	 * records version state and opens existing local databases, then enters the update chain that
	 * ends in launchApp or a failure code for the splash handler. It returns before that chain if
	 * the expansion file cannot be located or is missing or the wrong size.
	 */
	private void startApp(Handler splashScreenHandler) throws IOException {
		clearTmpDir();

		// New and updated launches start with a cleared cache and make sure the databases
		// directory exists before the XML parse.
		if (mLaunchType != AppLaunchType.AppLaunchTypeNormal) {
			Util.clearCache();

			File appDataDir = new File("/data/data/com.ixmeto.android.americantop40/databases/");
			if (!appDataDir.exists()) {
				appDataDir.mkdir();
			}
		}

		AppParser.parseXML(AppResource.getInstance());

		//for external storage expansion
		if (app != null && app.usesExpansionFile()){
			File file;
			// The path is built only once per process and kept in OBB_PATH: with versionCode 7 it
			// is <external>/Android/obb/<package>/main.7.<package>.obb.
			if(OBB_PATH == null){
				//get the version code from the manifest
				int versionCode;
				try {
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (Exception e) {
		        	// Without a version code the expansion path cannot be built, so startup stops
		        	// after reporting EXTERNAL_OBB_DOWNLOAD_ERROR to the splash screen.
		        	LogMgr.error(AppResource.class.getSimpleName(), e);
		        	Message m = new Message();
					Bundle data = new Bundle();
					data.putString(SplashScreenNew.MSG, "Problem getting Manifest Version Code");
					m.setData(data);
					m.what = SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_ERROR;
					splashScreenHandler.sendMessage(m);
		        	return;
				}

				//check the external storage for the main obb file
				File externalStorage = Environment.getExternalStorageDirectory();
				file = new File(externalStorage.toString() + "/Android/obb/" + getPackageName() + File.separator +
						"main." + versionCode + "." + getPackageName() + ".obb");
				//store the path in OBB_PATH
				OBB_PATH = file.getAbsolutePath();
			}else{
				//if its been set just create the file for checking size
				file = new File(OBB_PATH);
			}

			/* now check if the obb file can be accessed or is corrupt */
			if( !file.exists() || file.length() != app.getExpansionBaseSize() ){
				//see if the external storage is available
				if ( Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) )
				{

					file.mkdirs();
					// delDir is the directory holding the expansion file, found by cutting
					// OBB_PATH at its last separator.
					File delDir = new File(OBB_PATH.substring(0,OBB_PATH.lastIndexOf(File.separator)));
					//remove corrupt obb
					for(File toDelete : delDir.listFiles()){
						toDelete.delete();
					}
				}
				// This is reached when the expansion file is missing or its length differs from
				// getExpansionBaseSize(). Every file in its directory is deleted first if storage
				// is mounted. Startup stops here after EXTERNAL_OBB_DOWNLOAD is sent, so loadApp and
				// the update chain do not run.
				Message m = new Message();
				m.what = SplashScreenNew.EXTERNAL_OBB_DOWNLOAD;
				splashScreenHandler.sendMessage(m);
				return;
			}else{
				// An expansion file of the expected length lets the media cache manager be created
				// before startup continues.
				ExpansionFileMediaCacheMgr.getInstance();
			}
		}


		// Tells the splash screen to show the version, then the loading display with the update
		// notice position from the app definition.
		if (app != null) {
			Bundle data = new Bundle();
			Message m = new Message();
			m.what = SplashScreenNew.SET_VERSION;
			splashScreenHandler.sendMessage(m);
			data = new Bundle();
			data.putInt("updateNoticePosition", app.getUpdateNoticePos());
			m = new Message();
			m.what = SplashScreenNew.DISPLAY_LOADING;
			m.setData(data);
			splashScreenHandler.sendMessage(m);
		}

		// Check if Accelerometer is supported
		SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Without an accelerometer mSupportsAccelerometer becomes false, which
		// getSupportsAccelerometer then reports.
		List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensorMgr == null || sensors.size() == 0) {
			mSupportsAccelerometer = false;

			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(ShakeListener.class.getSimpleName(), "Sensors not supported");
			}
		}

		// New or updated launches show a busy view, run UpdateMgr's version update and write the
		// new version marker, so the next start is classified Normal; normal launches only install
		// optional updates.
		if (mLaunchType != AppLaunchType.AppLaunchTypeNormal) {
			this.createAndShowBusyView("Initializing...", null);
			UpdateMgr.getInstance().updateVersion();
			this.updateVersion();
		} else {
			/* check for optional updates on launch */
			UpdateMgr.getInstance().installOptionalUpdates();
		}

		// Load the app
		loadApp();

		// open local databases that exist
		ArrayList<LocalDataSource> localDataSources = getLocalDataSources();
		// Only databases whose file is already on disk are opened here; the rest stay closed.
		for (LocalDataSource ds : localDataSources) {
			File dbFile = new File(ds.getDatabasePath());
			if (dbFile.exists()) {
				ds.openDatabase();
			}
		}

		// check for required downloads, launches app on failure
		checkForRequiredDownloads();

		// Runs after the update chain has started on its timers; the first argument tells
		// ProductMgr whether this is a new install.
		if (getInstance().getApp().isInAppPurchaseEnabled()) {
			// lets start in app
			ProductMgr.getInstance().start(mLaunchType == AppLaunchType.AppLaunchTypeNew, mHandler);
		}


        if (isAdHocBuild()) {
            WebServer.getInstance().start();
        }


		// With StrictMode available, non-ad hoc builds relax the thread policy to permit
		// everything; ad hoc builds keep theirs.
		if (mHasStrictMode) {
			if (!isAdHocBuild()) {
				WrapStrictMode.setThreadPolicyPermitAll();
			}
		}
	}

	/**
	 * Entry point from the splash screen: records the activity, classifies the launch from the
	 * version marker, clears old documents on new or updated launches, parses the app JSON and
	 * then runs the private startApp with the same splash handler.
	 */
	public void startApp(Activity activity, Handler splashScreenHandler) throws IOException {
		this.setCurrentActivity(activity);

		/* check if application launch, with special considerations for updates */
		if (!(new File(getDocumentsPathForVersion("")).exists())) {
			// No Version directory means no earlier launch was recorded; a marker named 1.2 while
			// the package version name is 1.3 gives Updated.
			mLaunchType = AppLaunchType.AppLaunchTypeNew;
		} else if (!(AppResource.getOldVersionFileName().equals(AppResource.getNewVersionFileName()))) {
			mLaunchType = AppLaunchType.AppLaunchTypeUpdated;
		} else {
			mLaunchType = AppLaunchType.AppLaunchTypeNormal;
		}

		/* clear old docs on update or new */
		if (mLaunchType != AppLaunchType.AppLaunchTypeNormal) {
			AppParser.clearOldDocs();
		}

		this.mSplashScreenHandler = splashScreenHandler;
		// -1 means no navigation item is selected yet.
		this.mCurrentSelectedNav = -1;

        // log start
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "startup at " + DateUtils.formatDate(Calendar.getInstance().getTime(), Constants.METADATA_DATE_FORMATS[0]));
		}

		boolean checkUpdate = false;
		if (getInstance().isAdHocBuild() && !TextUtils.isEmpty("")) {
			checkUpdate = AppParser.checkIfNewUpdateOnServer();

            displayLoading(splashScreenHandler);

			if (checkUpdate) {
				// ask if they want to update app
				Looper.prepare();
				final Context thisContext = activity;
				final Handler sHandler = splashScreenHandler;
				AlertDialog alert = new AlertDialog.Builder(thisContext).setTitle("New Update Available")
						.setMessage("Would you like to update to latest changes?")
						.setPositiveButton("Update", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface db, int button) {
								db.dismiss();
								new Thread(new Runnable() {
									public void run() {
										try {
											AppParser.parseAppJson((true));
											AppResource.getInstance().startApp(sHandler);
										} catch(Exception e) {
                                            LogMgr.error(CLASS_TAG, e);
										}
									}
								}).start();

							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface db, int button) {
								db.dismiss();
								new Thread(new Runnable() {
									public void run() {
										try {
											AppParser.parseAppJson((false));
											AppResource.getInstance().startApp(sHandler);
										} catch(Exception e) {
                                            LogMgr.error(CLASS_TAG, e);
										}
									}
								}).start();
							}
						}).create();
				Util.showDialog(thisContext, 14461543, alert);
				Looper.loop();
			} else {
				AppParser.parseAppJson(checkUpdate);
				this.startApp(splashScreenHandler);
			}
		} else {
			// Parses the app JSON with checkUpdate false, then continues startup on this same
			// thread.
			AppParser.parseAppJson(checkUpdate);
			this.startApp(splashScreenHandler);
		}

	}

    /**
     * Sends DISPLAY_LOADING with no data, unlike the private startApp, which adds the update
     * notice position.
     */
    private void displayLoading(Handler splashScreenHandler) {
        Message m = new Message();
        m.what = SplashScreenNew.DISPLAY_LOADING;
        splashScreenHandler.sendMessage(m);
    }

	/**
	 * Validates the parsed app: a missing app, an XML version differing from the app_xml_version
	 * resource, a parse error or no launch event that switches view is each logged as an error;
	 * none of them stops startup here.
	 */
	public void loadApp() {
		if (this.getApp() == null) {
            LogMgr.error(CLASS_TAG, "The application could not be created.");
		}

		if (!this.getApp().getXv().equals(getString(R.string.app_xml_version))) {
            LogMgr.error(CLASS_TAG, "The application version is invalid. " + this.getApp().getXv());
		}

		if (AppParser.hadParseError()) {
            LogMgr.error(CLASS_TAG, "The application format is invalid. " + AppParser.getErrorLineNumber());
		}

		if (!this.getApp().handlesEvent("launch", SwitchViewScript.class)) {
            LogMgr.error(CLASS_TAG, "The application has no initial view.");
		}

	}

	/**
	 * Third stage of the update chain: queued SQL updates get a busy view, the first update and a
	 * 100 ms poll that runs sqlUpdateTimerFired; with nothing queued it goes straight to the
	 * failure check.
	 */
	public void checkForSqlUpdates() {
		if (SqlUpdateMgr.getInstance().queueUpdates()) {
			this.createAndShowBusyView("Downloading updates...", null);
			SqlUpdateMgr.getInstance().startNextUpdate();

			// start update timer
			this.createUpdateTimer(new TimerTask() {
				public void run() {
					sqlUpdateTimerFired();
					}
				});
		} else {
			this.checkForFailedUpdates();
		}
	}

	/**
	 * Final check before launch: the first local data source with a problem decides the code sent
	 * to the splash handler. Out of space on either status beats a failure on that source, and a
	 * failed update beats a failed SQL update, e.g. updateStatus FAILED with sqlUpdateStatus
	 * OUTOFSPACE sends 82. -11 marks that nothing failed, and only then is the app launched.
	 */
	public void checkForFailedUpdates() {

		int failId = -11;
		ArrayList<LocalDataSource> localDataSources = getLocalDataSources();
		for (LocalDataSource ds : localDataSources) {
			LocalDataSource.DataSourceUpdateStatus updateStatus  = ds.getUpdateStatus();
			LocalDataSource.DataSourceUpdateStatus sqlUpdateStatus = ds.getSqlUpdateStatus();

			if (sqlUpdateStatus == LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE || updateStatus == LocalDataSource.DataSourceUpdateStatus.OUTOFSPACE) {
				failId = 82;
				break;
			} else if (updateStatus == LocalDataSource.DataSourceUpdateStatus.FAILED) {
				failId =  8;
				break;
			} else if (sqlUpdateStatus == LocalDataSource.DataSourceUpdateStatus.FAILED) {
				failId =  7;
				break;
			}
		}

		if (failId != -11) {
			mSplashScreenHandler.sendEmptyMessage(failId);
		} else {
			// no failed updates, launch the app
			this.launchApp();
		}
	}

	/**
	 * Sends title and message in a bundle with the message type left at its default of 0, using
	 * the progress_dialog_msg resource for a null msg. Needs mSplashScreenHandler, which startApp
	 * sets and launchApp clears.
	 */
	public void createAndShowBusyView(String title, String msg) {
		if (msg == null) {
			msg = getString(R.string.progress_dialog_msg);
		}

		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("msg", msg);
		Message m = new Message();
		m.setData(data);
		mSplashScreenHandler.sendMessage(m);

	}

	/**
	 * One-shot read: New or Updated is returned once and then reset to Normal, so only the first
	 * caller after startup sees it; the private startApp reads the field directly and is
	 * unaffected.
	 */
	public AppLaunchType getLaunchType() {
		AppLaunchType tmpLaunchType = mLaunchType;

		if (mLaunchType == AppLaunchType.AppLaunchTypeNew ||
			mLaunchType == AppLaunchType.AppLaunchTypeUpdated) {
			mLaunchType = AppLaunchType.AppLaunchTypeNormal;
		}

		return tmpLaunchType;
	}

	public void setIsOutOfSpace(boolean isOutOfSpace) {
		mIsOutOfSpace = isOutOfSpace;
	}

	public void alertViewDelegate(int alertCode) {

		// REQUIRED_DOWNLOAD_FAIL restarts the required-download polling. SQL_UPDATE_FAIL and
		// REQUIRED_UPDATE_FAIL launch the app despite the failed update.
		if (alertCode == SplashScreenNew.REQUIRED_DOWNLOAD_FAIL) {
			// retry the required downloads
			UpdateMgr.getInstance().startNextUpdate();

			// start update timer
			this.createUpdateTimer(new TimerTask() {
				public void run() {
					requiredDownloadTimerFired();
				}
			});
		} else if (alertCode == SplashScreenNew.SQL_UPDATE_FAIL || alertCode == SplashScreenNew.REQUIRED_UPDATE_FAIL) {
			this.launchApp();
		}

	}

    /**
     * Any exception while opening the asset, a missing file included, marks a regular build; the
     * stream is closed at once.
     */
    private void setIsAdHoc() {
        try {
            InputStream stream = getAssets().open(ADHOC_FILE);
            stream.close();
            mIsAdHoc = true;
        } catch (Exception e) {
            mIsAdHoc = false;
        }
    }

    public boolean isAdHocBuild() {
        return this.mIsAdHoc;
    }

    /**
     * A mounted state sets the flag, but an unmounted one does not clear it; only
     * setIsSDCardMounted(false) does, so the result can stay true after removal.
     */
    public boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mIsSDCardMounted = true;
        }

        return mIsSDCardMounted;
    }

	public void setIsSDCardMounted(boolean mounted) {
		this.mIsSDCardMounted = mounted;
	}

	/**
	 * Empty string unless the current activity is an AppViewControllerActivity; the same holds for
	 * the layer variant below.
	 */
	public String getCurrentViewReportingName() {
		String reportingName = "";
		if (mCurrentActivity != null && mCurrentActivity instanceof AppViewControllerActivity) {
			AppViewControllerActivity avc = (AppViewControllerActivity) mCurrentActivity;
			return avc.getCurrentViewReportingName();
		}

        return reportingName;
	}

	public String getCurrentLayerOrViewReportingName() {
		String reportingName = "";
		if (mCurrentActivity != null  && mCurrentActivity instanceof AppViewControllerActivity) {
			AppViewControllerActivity avc = (AppViewControllerActivity) mCurrentActivity;
			return avc.getCurrentLayerOrViewReportingName();
		}

        return reportingName;
	}

	public String getPushProtocol() {
		return this.getApp().getPushProtocol();
	}

	public DataSourcePath getProductIDDataSourcePath() {
		return this.getApp().getProductIDDatasourcePath();
	}

	public DataSourcePath getProductStateDataSourcePath() {
		return this.getApp().getProductStateDataSourcePath();
	}

	public DataSourcePath getProductPriceDataSourcePath() {
		return this.getApp().getProductPriceDataSourcePath();
	}

	/**
	 * Marks the app backgrounded and clears any pending idle refresh trigger, then, when an App
	 * exists and the device is not an AI device, starts the exit, session, web server and idle
	 * timers.
	 */
	public void onPause() {
        System.gc();

        /* app is backgrounded */
		this.mIsResumed = false;
        this.mTriggerIdleRefreshIntervalEvent = false;

        /* adhoc servers will be closed */
        if (app != null) {
            if (!AIManager.isAiDevice()) {
                /* start app closer */
                this.startAppCloseTimerTask();
            }
        }

        /** BEACON **/
        BeaconManager.onPause();
	}

	/**
	 * Reverses onPause: cancels every background timer, turns an idle interval that elapsed while
	 * away into one idleRefresh app event, and restarts the ad hoc web server.
	 */
	public void onResume() {

        System.gc();

		/* app is foregrounded */
		this.mIsResumed = true;

        /* close timers */
        this.cancelAppCloseTimerTask();

        /* handle idle refresh */
        if (this.mTriggerIdleRefreshIntervalEvent) {
            /* reset trigger refresh */
            this.mTriggerIdleRefreshIntervalEvent = false;

            /* send idleRefresh app event */
            this.handleAppEventUsingHandler("idleRefresh");
        }

        /* if adhoc, server is restarted */
        if (this.isAdHocBuild()) {
            WebServer.getInstance().start();
        }

        /** BEACON **/
        BeaconManager.onResume();
	}

	public boolean isAppPaused() {
		return !this.mIsResumed;
	}

	public void setCurrentSelectedNav(int nav) {
		this.mCurrentSelectedNav = nav;
	}

	public int getCurrentSelectedNav() {
		return this.mCurrentSelectedNav;
	}

	/**
	 * Only an AppViewControllerActivity receives the badge change; the value is unboxed, so it
	 * must not be null.
	 */
	public void setUpdatedBadge(String badge, Integer value) {
		if (mCurrentActivity != null && mCurrentActivity instanceof AppViewControllerActivity) {
			((AppViewControllerActivity) mCurrentActivity).notifyKeyChanged(badge, value.intValue());
		}
	}

	/**
	 * First stage of the update chain: queued required downloads get a busy view, the first
	 * download and a 100 ms poll that runs requiredDownloadTimerFired; otherwise the chain moves
	 * on to required updates.
	 */
	private void checkForRequiredDownloads() {
		// check if there are downloads to process
		if (UpdateMgr.getInstance().queueRequiredDownloads()) {
			// queue these downloads and start first
			this.createAndShowBusyView("Downloading updates...", getString(R.string.progress_dialog_msg));
			UpdateMgr.getInstance().startNextUpdate();

			// start update timer
			this.createUpdateTimer(new TimerTask() {
				public void run() {
					AppResource.getInstance().requiredDownloadTimerFired();
					}
				});
		} else {
			// check for required updates
			checkForRequiredUpdates();
		}

	}

	/**
	 * Second stage, same pattern: queued required updates are started and polled by
	 * requiredUpdateTimerFired; with none queued the SQL update stage follows.
	 */
	private void checkForRequiredUpdates() {

		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "checking for required updates");
		}

		// check if there are updates to process
		if (UpdateMgr.getInstance().queueRequiredUpdates()) {
			// queue these updates and start first
			this.createAndShowBusyView("Downloading updates...", null);
			UpdateMgr.getInstance().startNextUpdate();

			// start update timer
			this.createUpdateTimer(new TimerTask() {
				public void run() {
					requiredUpdateTimerFired();
					}
				});
		} else {
			// check for Sql updates
			checkForSqlUpdates();
		}
	}

	/**
	 * Keeps a single marker file in the Version directory named after the package version name:
	 * creates the directory if needed, otherwise deletes the first listed file, then creates the
	 * new marker. Errors are only logged.
	 */
	private void updateVersion() {
		try {
			File versionDir = new File(getDocumentsPathForVersion(""));
			if (!versionDir.exists()) {
				versionDir.mkdir();
			} else {
				File[] files = versionDir.listFiles();
				if (files.length > 0) {
					files[0].delete();
				}
			}

			// get app version from apk and create a file with this name
			File verionFile = new File(getDocumentsPathForVersion(getNewVersionFileName()));
			verionFile.createNewFile();
		} catch (Exception e) {
            LogMgr.error(CLASS_TAG, e.toString());
		}
	}

	/**
	 * Package versionName, or VERSION_FAILED when it cannot be read, so a failed read still yields
	 * a name that can be compared and written.
	 */
	public static String getNewVersionFileName() {
		String versionName = null;

		try {
			AppResource context = AppResource.getInstance();
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
            LogMgr.error(CLASS_TAG, e.toString());

			versionName = "VERSION_FAILED";
		}

		return versionName;
	}

	/**
	 * Name of the first file the Version directory lists, or an empty string when the directory is
	 * missing or empty; the listing is not sorted.
	 */
	public static String getOldVersionFileName() {
		String fileName = "";

		File versionDir = new File(getDocumentsPathForVersion(""));
		if (versionDir.exists()) {
			String filelist[] = versionDir.list();
			if (filelist.length > 0)
				fileName = filelist[0];
		}

		return fileName;
	}

	/**
	 * Starts a fresh Timer that runs the task at once and then every 100 ms at a fixed rate, and
	 * stores it in mUpdateTimer so the task can cancel it; each stage creates its own.
	 */
	private Timer createUpdateTimer(TimerTask timerTask) {
		Timer updateTimer = new Timer();
		mUpdateTimer = updateTimer;
		updateTimer.scheduleAtFixedRate(timerTask, 0, 100);
		return updateTimer;
	}

	/**
	 * Polled by the update timer and does nothing while UpdateMgr is busy; once idle it stops the
	 * timer, installs what was downloaded and re-queues to see whether any download is still
	 * outstanding.
	 */
	public void requiredDownloadTimerFired() {
		if (UpdateMgr.getInstance().isActive() == false) {
			mUpdateTimer.cancel();
			mUpdateTimer.purge();
			mUpdateTimer = null;

			// SUCCESS: install required updates, else show fail and prompt
			UpdateMgr.getInstance().installRequiredUpdates();

			// If downloads are still queued after installing, the outcome is reported:
			// REQUIRED_UPDATE_OUT_OF_SPACE, NO_INTERNET, or else REQUIRED_DOWNLOAD_FAIL, which
			// alertViewDelegate retries.
			if (UpdateMgr.getInstance().queueRequiredDownloads()) {
				if (mIsOutOfSpace) {
					mSplashScreenHandler.sendEmptyMessage(SplashScreenNew.REQUIRED_UPDATE_OUT_OF_SPACE);
				} else if (!Util.hasInternetConnection()) {
                    mSplashScreenHandler.sendEmptyMessage(SplashScreenNew.NO_INTERNET);
                } else {
					mSplashScreenHandler.sendEmptyMessage(SplashScreenNew.REQUIRED_DOWNLOAD_FAIL);
				}
			} else {
				this.checkForRequiredUpdates();
			}
		}
	}

	/**
	 * Once UpdateMgr is idle, stops polling, installs the required updates and moves on to the SQL
	 * stage.
	 */
	private void requiredUpdateTimerFired() {
		if (UpdateMgr.getInstance().isActive() == false) {
			if (mUpdateTimer != null) {
				mUpdateTimer.cancel();
				mUpdateTimer.purge();
				mUpdateTimer = null;
			}

			// install required updates
			UpdateMgr.getInstance().installRequiredUpdates();

			// check for Sql updates
			this.checkForSqlUpdates();
		}
	}

	/**
	 * Once SqlUpdateMgr is idle, stops polling and runs the failure check, which either reports a
	 * code or launches the app.
	 */
	private void sqlUpdateTimerFired() {
		if (SqlUpdateMgr.getInstance().isActive() == false) {
			if (mUpdateTimer != null) {
				mUpdateTimer.cancel();
				mUpdateTimer.purge();
				mUpdateTimer = null;
			}

			this.checkForFailedUpdates();
		}
	}

	/**
	 * Pushes state on every query manager of every data source, skipping null entries; unlike
	 * clearHistory it requires an App to exist.
	 */
	private void pushQueryMgrState() {
		App _app = this.getApp();
		Collection<DataSource> dataSources = _app.getDataSources().values();
		for (DataSource ds : dataSources) {
			List<QueryMgr> queryMgrs = ds.getAllQueryMgrs();
			for (QueryMgr qmgr : queryMgrs) {
				if (qmgr != null) {
					qmgr.pushQueryState();
				}
			}
		}
	}

	/**
	 * Counterpart of pushQueryMgrState, called when a non-Settings activity leaves the history.
	 */
	private void popQueryMgrState() {
		App _app = this.getApp();
		Collection<DataSource> dataSources = _app.getDataSources().values();
		for (DataSource ds : dataSources) {
			List<QueryMgr> queryMgrs = ds.getAllQueryMgrs();
			for (QueryMgr qmgr : queryMgrs) {
				if (qmgr != null) {
					qmgr.popQueryState();
				}
			}
		}
	}

	/**
	 * End of the startup chain: registers receivers, stores app identifiers in DictMgr, records
	 * whether a physical keyboard exists, finds the home page view, marks the launch FINISHED,
	 * tells the splash screen and starts the optional update timer.
	 */
	private void launchApp() {
		// get ready for broadcast
		AppResource.enableBroadcastReceivers();

		// collect some data to be stored to the DictMgr
		DictMgr dictMgr = DictMgr.getInstance();
		dictMgr.loadPreferences();
		dictMgr.setDictValue("_appIdentifier", this.getAppID());
		dictMgr.setDictValue("_appVersion", this.getAppVersion());
		dictMgr.setDictValue("_appBuild", this.getAppBuild());

		// get ready for a possible physical keyboard
		int keyboardState = getResources().getConfiguration().keyboard;
		// Any keyboard type other than KEYBOARD_NOKEYS counts as physical.
		mHasPhysicalKeyboard = (keyboardState != Configuration.KEYBOARD_NOKEYS);

		// get home page view: attempt to cache homepage using switchview script ending up on action view_change
		if (homePageViewId == null && app != null) {
			// Looked up only while homePageViewId is null: the first setting of the default nav is
			// read, and the first script under its switch event whose action is view_change
			// supplies the view.
			Nav nav = app.getNav(null);
			if (nav != null) {
				ArrayList<Setting> setList = nav.getSettings();
				if (setList != null && setList.size() > 0) {
					// setting eventmap should contain individual scripts
					Setting settings = setList.get(0);
					ArrayList<Script> scripts = settings.getEventMap().get("switch");
					if (scripts != null) {
						for (Script script : scripts) {
							if (script.getAttribute("action").equals("view_change")) {
								homePageViewId = script.getAttribute("view");
								break;
							}
						}
					}
				}
			}
		}

		// we are all set
		AppResource.getInstance().mLaunchStatus = LaunchStatus.FINISHED;
		mSplashScreenHandler.sendEmptyMessage(SplashScreenNew.FINISHED);
		TrackingMgr.getInstance().logLaunch();

		// start update timer
		UpdateMgr.getInstance().startOptionalUpdateTimer();
		// After FINISHED the splash handler reference is released; createAndShowBusyView and
		// checkForFailedUpdates need it set again by startApp.
		mSplashScreenHandler = null;
	}


}
