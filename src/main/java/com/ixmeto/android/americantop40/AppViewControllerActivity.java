/*
 * Shows one app screen built from an ESView description and lets further views be stacked on it as
 * layers. loadView builds a vertical LinearLayout from the view's top, middle and bottom segments
 * of block controllers and sets it inside a root FrameLayout. Layers are kept by view id in
 * mLayersByViewId, and their on-screen order is kept in mLayersViewIdList. Lifecycle, back-key and
 * activity-result callbacks go to an AppViewWrapper and to the controllers registered per view id
 * through addCallbackController, with the main view first and then each layer. A Handler lets
 * other code post view events, app events, a low-memory dialog or a restart to the splash screen
 * onto this activity's thread.
 */
package com.ixmeto.android.americantop40;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.ixmeto.android.americantop40.controllers.blocks.AudioPlayerController;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.controllers.blocks.ContainerController;
import com.ixmeto.android.americantop40.controllers.blocks.UnimplementedController;
import com.ixmeto.android.americantop40.controllers.blocks.VerticalSizerController;
import com.ixmeto.android.americantop40.controllers.blocks.VideoController;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.KeyValueChangeMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.VerticalSizerBlock;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.ESView;
import com.ixmeto.android.americantop40.models.other.Segment;
import com.ixmeto.android.americantop40.models.other.scripts.Script;
import com.ixmeto.android.americantop40.models.other.scripts.SelectPhotoScript;
import com.ixmeto.android.americantop40.models.other.scripts.SendPostCardScript;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.other.listener.OnActivityResultListener;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.thirdparty.ai.AIManager;
import com.ixmeto.android.americantop40.util.AnimUtils;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.ImageCache;
import com.ixmeto.android.americantop40.util.ScalingBackgroundBitmapDrawable;
import com.ixmeto.android.americantop40.util.TemplateExpander;
import com.ixmeto.android.americantop40.util.Util;
import com.ixmeto.android.americantop40.views.ESImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppViewControllerActivity extends FragmentActivity
{
    /**
     * Each of these codes is used twice: as a Message.what value, and through String.valueOf as
     * the Bundle key that holds the event name. For example, a message with what 9098800 must
     * carry its event string under the key "9098800".
     */
    public static final int EVENT = 9098800;
    public static final int APP_EVENT = 9098801;
    /**
     * Id given to the root FrameLayout that holds the main view layout and any layers added to it.
     */
    public static final int MAIN_VIEW_ID = 398049;
    /**
     * onActivityResult checks these request codes. Gallery and camera results go to the script
     * last passed to setResultsHandleScript, which must be a SendPostCardScript for those codes.
     */
    public static final int PHOTO_SOURCE_CAMERA = 50001;
    public static final int PHOTO_SOURCE_FACEBOOK = 50002;
    public static final int PHOTO_SOURCE_GALLERY = 50003;

    private static final String CLASS_TAG = AppViewControllerActivity.class.getSimpleName();

    /**
     * Serves both as the handler message code and as the dialog id passed to showDialog when the
     * low-memory alert is built.
     */
    protected static final int DIALOG_LOW_MEMORY = 1242342;

    /**
     * Message code that, when sent through sendHandleWhat, clears navigation history and replaces
     * this activity with the splash screen.
     */
    private static final int LAUNCH_INT = 9098809;

    /**
     * Set to true by onRestoreInstanceState. onResume then rebuilds the view from the restored
     * viewId instead of the intent extra, and sets it back to false.
     */
    protected boolean redraw = false;
    /**
     * Id of the main view. It comes from saved state or from the "view" intent extra, and it is
     * the key for the main view's entries in mLayersByViewId and mCallbackControllersByViewId.
     */
    protected String viewId;
    private ESView esView;
    protected App app;
    private AppViewWrapper appViewWrapper;
    private FrameLayout container;
    /**
     * Maps a view id to its AppViewLayer, for the main view and for each layer. Once an id is
     * present, getLayerLayout returns null for it unless mARCreateNewLayers is set, so a layout is
     * built only once per id.
     */
    private HashMap<String, AppViewLayer> mLayersByViewId;
    /**
     * Layer ids in the order they were added. The last entry is the one removeLastLayer tries
     * first. A copy-on-write list is used, so the lifecycle loops keep iterating over a snapshot
     * even if removeLayer changes the list meanwhile.
     */
    private CopyOnWriteArrayList<String> mLayersViewIdList;
    /**
     * Non-null only while addLayer is building a layer layout. During that time
     * addCallbackController files controllers under this id and marks media controllers as layers,
     * and setBackBlock ignores its calls.
     */
    private String mAddingLayerViewId;

    /**
     * Stays false until loadView has set the root container as content. Before that, addLayer only
     * records the id, and loadView adds each recorded layer once the main layout is in place.
     */
    private boolean mIsContainerSet;
    private HashMap<Integer, Dialog> mDialogMap;
    /**
     * Once true, every later back key-up is swallowed. It is set whenever a back press has started
     * finishing the activity or has been handed to the view or the back block.
     */
    private boolean mIgnoreBack;
    /**
     * Ensures the view's own "back" event is fired at most once for this activity.
     */
    private boolean mIgnoreViewBack;
    private boolean mGoToHomePage;
    /**
     * Block whose "back" or "tapLeft" event handles the back key. setBackBlock only sets it for
     * the main view, never while a layer is being built.
     */
    private Block mBackBlock;
    /**
     * Content view set through setContentView when it is not the root container. addLayer and
     * removeLayer then work inside this group instead of the root.
     */
    private ViewGroup mCurrentContainer;
    private boolean mIsLandscape;
    /**
     * These three fields drive the orientation listener. The event is wanted only if the view
     * handles "orientationChange". The rotation is read once at load as the baseline. The handled
     * flag allows one event and is cleared again when the user returns here with back.
     */
    private boolean mHandlesOrientationChangeEvent;
    private int mCurrentRotation;
    private boolean mOrientationHandled;
    private OrientationEventListener mOrientationEventListener;
    private VideoController mVideoController;
    private AudioPlayerController mAudioPlayerController;
    private HashMap<String, String> mFailedContainers;
    /**
     * When true, getLayerLayout builds a fresh layout and controllers even if a layer for the id
     * already exists.
     */
    private boolean mARCreateNewLayers;
    /**
     * These three sets collect bitmaps, image views and scaling drawables during the activity's
     * life. onDestroy releases and discards them.
     */
    private HashSet<Bitmap> mBitmapToRecycleList;
    private HashSet<ESImageView> mESImageViewToRecycleList;
    private HashSet<ScalingBackgroundBitmapDrawable> mScalingBitmapDrawableToRecycleList;
    private KeyValueChangeMgr mKeyValueChangeMgr;

    /**
     * Image cache bus key, opened lazily by getImageCacheBusKey. The receiver in mOnCache is
     * closed in onDestroy.
     */
    private String mBusKey;
    private AbstractBus.Receiver<ThumbnailMessage> mOnCache;
    private boolean mIsFacebookAuthorization;

    /**
     * Listeners that receive results for request code 60035. When none are registered,
     * onActivityResult reports the outcome as a YOUTUBE_PLAYER key change instead.
     */
    private Set<OnActivityResultListener> mYouTubeOnActivityResultListenerList;

    /**
     * Controllers that want lifecycle, back-key and activity-result callbacks, grouped under the
     * view id that was being built when they registered.
     */
    private HashMap<String, List<BlockViewController>> mCallbackControllersByViewId;

    /**
     * Script that consumes photo results. onActivityResult casts it to SelectPhotoScript or to
     * SendPostCardScript depending on the request code, so the caller must set a script of the
     * matching type before starting the picker.
     */
    private Script mResultsHandleScript;

    /**
     * The Handler is created while the activity is constructed, so it binds to that thread's
     * Looper. Messages sent from other threads are therefore handled on the activity's own thread.
     */
    private final Handler handler = new Handler()
    {
        AppViewControllerActivity activity = AppViewControllerActivity.this;
        @Override
        public void handleMessage(Message msg)
        {
            //this is for exiting app and returning to splash screen
            if(msg.what == LAUNCH_INT)
            {
                // History and the current-activity reference are cleared before the splash screen
                // starts, so the new flow begins with no back stack. finish then closes this
                // screen.
                AppResource.getInstance().clearHistory();
                AppResource.getInstance().setCurrentActivity(null);
                activity.startActivity(new Intent(activity, SplashScreen.class));
                activity.finish();
            }
            else if(msg.what == DIALOG_LOW_MEMORY)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("low memory warning")
                        .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                // Goes through showDialog(int, Dialog), which hands the dialog to the wrapper
                // under the DIALOG_LOW_MEMORY id.
                activity.showDialog(DIALOG_LOW_MEMORY, builder.create());
            }
            else if(msg.what == EVENT)
            {
                // The event name is read from the Bundle under the key String.valueOf(EVENT),
                // matching how senders are expected to fill the message.
                Bundle b = msg.getData();
                activity.handleESViewEvent(b.getString(String.valueOf(EVENT)));
            }
            else if(msg.what == APP_EVENT)
            {
                Bundle b = msg.getData();
                activity.handleAppEvent(b.getString(String.valueOf(APP_EVENT)));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = AppResource.getInstance().getApp();
        // Without an App loaded in AppResource there is nothing to draw. History is cleared, the
        // splash screen is started, and the return skips the rest of setup, so fields such as
        // container and appViewWrapper stay unset for this instance.
        if(app == null)
        {
            AppResource.getInstance().clearHistory();
            startActivity(new Intent(this, SplashScreen.class));
            AppResource.getInstance().setCurrentActivity(null);
            finish();
            return;
        }
        // The root container is created here but is only set as content in loadView, after the
        // view's layout has been added to it.
        container = new FrameLayout(this);
        container.setId(MAIN_VIEW_ID);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(mLayersByViewId == null)
        {
            mLayersByViewId = new HashMap<String, AppViewLayer>();
        }
        // Restoring viewId here does not by itself trigger a rebuild. onRestoreInstanceState sets
        // redraw, which makes onResume reload the view.
        if(savedInstanceState != null)
        {
            // This is not the initial open of the app, but just a state recovery.
            viewId = savedInstanceState.getString("view");
        }
        if(null == appViewWrapper)
        {
            appViewWrapper = new AppViewWrapper();
        }
        appViewWrapper.onCreate();
        // Each activity gets its own key/value change manager. Listeners added through
        // addKeyChangedListener and addDSCursorChangedListener live only until onDestroy clears
        // them.
        mKeyValueChangeMgr = new KeyValueChangeMgr();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        appViewWrapper.onStart(this);

        // Only the main view's controllers get onStart. Layer controllers are not started here.
        if (mCallbackControllersByViewId != null)
        {
            List<BlockViewController> tmpList = mCallbackControllersByViewId.get(viewId);
            if (tmpList != null)
            {
                for (BlockViewController controller : tmpList)
                {
                    controller.onStart();
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        appViewWrapper.onStop(this);
        if (mCallbackControllersByViewId != null)
        {
            List<BlockViewController> tmpList = mCallbackControllersByViewId.get(viewId);
            if (tmpList != null)
            {
                for (BlockViewController controller : tmpList)
                {
                    // An AudioPlayerController is left running when AIManager.isIris2Device() is
                    // true. Every other controller is stopped.
                    if(controller instanceof AudioPlayerController)
                    {
                        if(!AIManager.isIris2Device())
                        {
                            controller.onStop();
                        }
                    }
                    else
                    {
                        controller.onStop();
                    }
                }
            }
        }
    }

    public boolean isPaused()
    {
        return appViewWrapper.isPaused();
    }

    /**
     * Uses getBlockControllersAll, so every layer, including hidden ones and the main view, has
     * its query delegates removed, together with one level of sub-controllers.
     */
    public void removeAllQueryDelegates()
    {
        //go through each view and remove query delegates
        List<BlockViewController> blocks = getBlockControllersAll();
        for(BlockViewController b : blocks)
        {
            b.removeQueryDelegates();
        }
    }

    @Override
    protected void onResume()
    {
        // The wrapper and AppResource are resumed, and this activity is registered as current,
        // before any view is drawn, so blocks built during loadView can reach it.
        appViewWrapper.onResume(this);
        AppResource.getInstance().onResume();
        AppResource.getInstance().setCurrentActivity(this);
        // The view is built only on the first resume, when viewId is still null, or after a state
        // restore. Otherwise the existing layout is kept and only the back-return handling below
        // runs.
        if (viewId == null || redraw)
        {
            // On a redraw the restored viewId is kept. Otherwise the id comes from the intent's
            // "view" extra.
            if (!redraw && getIntent() != null)
            {
                viewId = getIntent().getStringExtra("view");
            }

            if (viewId != null)
            {
                // The flag is cleared so that addLayer calls made while loadView is building only
                // record their ids. loadView adds them after the main layout is set.
                mIsContainerSet = false;
                loadView(viewId);
            }
            else
            {
                // With no view id to show, the app restarts from the splash screen with empty
                // history.
                AppResource.getInstance().clearHistory();
                startActivity(new Intent(this, SplashScreen.class));
                finish();
            }
            // A view hit is logged only for a fresh load, not for a rebuild after a state restore.
            if (!redraw)
            {
                if (esView != null)
                {
                    TrackingMgr.getInstance().logView(esView);
                }
            }
            else
            {
                redraw = false;
            }
            if (AppResource.getInstance().isFromBackButton())
            {
                if (esView != null)
                    TrackingMgr.getInstance().logBack(esView);
                AppResource.getInstance().setIsFromBackButton(false);
                appViewWrapper.setSwitchViewOccurredViewId(null);
            }
        }
        else if (AppResource.getInstance().isFromBackButton())
        {
            AppResource.getInstance().decrementHistoryStackCounter();
            TrackingMgr.getInstance().logBack(esView);
            AppResource.getInstance().setIsFromBackButton(false);
            mOrientationHandled = false;
            appViewWrapper.setSwitchViewOccurredViewId(null);
        }

        // 1 for portrait, 0 for landscape
        int val = 1;
        if(mIsLandscape)
        {
            val = 0;
        }
        DictMgr.getInstance().setDictValue("_currentViewOrientation", val);
        // Listeners are registered before super.onResume. The orientation listener is enabled
        // again on every resume because onPause disables it.
        registerListeners();
        super.onResume();

        // Visits the main view first and then each layer id in mLayersViewIdList. For example,
        // with viewId "10" and layers ["20","30"], controllers are resumed for 10, then 20, then
        // 30. The loop ends when the iterator runs out, or after one pass when there are no
        // layers.
        if (mCallbackControllersByViewId != null)
        {
            boolean layerIsProcessed = false;
            Iterator<String> layersIterator = null;
            String curViewId = viewId;
            do
            {
                List<BlockViewController> tmpList = mCallbackControllersByViewId.get(curViewId);
                if (tmpList != null)
                {
                    for (BlockViewController controller : tmpList)
                    {
                        controller.onResume();
                    }
                }

                if (mLayersViewIdList != null && mLayersViewIdList.size() > 0)
                {
                    if (layersIterator == null)
                    {
                        layersIterator = mLayersViewIdList.iterator();
                    }
                    layerIsProcessed = layersIterator.hasNext();
                    if (layerIsProcessed)
                    {
                        curViewId = layersIterator.next();
                    }
                }
            } while (layerIsProcessed);
        }

        // Pending post-switch scripts run only if their postSwitchView attribute equals this
        // viewId or is "Back" in any case. Afterwards the whole list is cleared, so scripts for
        // other views are dropped. Each script must have that attribute, because its value is
        // dereferenced.
        ArrayList<Script> scripts = AppResource.getInstance().getPostSwitchViewScripts(true);
        if (scripts != null && scripts.size() > 0)
        {
            for (Script script : scripts)
            {
                // Execute only the scripts that is scheduled to run for this view.
                String targetView = script.getAttribute("postSwitchView");
                if (targetView.equals(viewId) || targetView.equalsIgnoreCase("Back"))
                {
                    script.execIfEnabled(this, null);
                }
            }
            scripts.clear();
        }
        // A pending push is delivered as the "pushNotification" app event, and the flag is then
        // cleared so it is handled only once.
        if (AppResource.getInstance().hasPushEvent())
        {
            handleAppEvent("pushNotification");
            AppResource.getInstance().setHasPushEvent(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved under "view", the same key that onCreate and onRestoreInstanceState read back.
        outState.putString("view", viewId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if(viewId == null)
        {
            viewId = savedInstanceState.getString("view");
        }
        // Makes the next onResume rebuild the layout for the restored view id.
        redraw = true;
    }

    @Override
    protected void onPause()
    {
        // The wrapper is paused and the orientation listener is disabled before the controllers
        // are paused.
        appViewWrapper.onPause();
        //Need to unregister listeners that perpetually check state of app
        unregisterListners();

        //add transition animation if click from back button
        if(AppResource.getInstance().isFromBackButton())
        {
            // The back transition is read from the intent extras. When extras exist,
            // "transitionOutBack" must be present as an Integer, because it is unboxed directly.
            Bundle b = getIntent().getExtras();
            if(b != null)
            {
                overridePendingTransition(b.getInt("transitionInBack"), ((Integer) b.get("transitionOutBack")).intValue());
            }
        }
        if (mCallbackControllersByViewId != null)
        {
            boolean layerIsProcessed = false;
            Iterator<String> layersIterator = null;
            String curViewId = viewId;
            do
            {
                List<BlockViewController> tmpList = mCallbackControllersByViewId.get(curViewId);
                if (tmpList != null)
                {
                    // The loop runs over a copy, so changes to the stored list made while
                    // controllers pause do not disturb it. The traversal order is the same as in
                    // onResume: the main view, then each layer.
                    List<BlockViewController> listCopy = new ArrayList<BlockViewController>(tmpList);
                    for (BlockViewController controller : listCopy)
                    {
                        if(controller instanceof AudioPlayerController)
                        {
                            if(!AIManager.isIris2Device())
                            {
                                controller.onPause();
                            }
                        }
                        else
                        {
                            controller.onPause();
                        }
                    }
                }

                if (mLayersViewIdList != null && mLayersViewIdList.size() > 0)
                {
                    if (layersIterator == null)
                    {
                        layersIterator = mLayersViewIdList.iterator();
                    }
                    layerIsProcessed = layersIterator.hasNext();
                    if (layerIsProcessed)
                    {
                        curViewId = layersIterator.next();
                    }
                }
            }
            while(layerIsProcessed);
        }
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        return appViewWrapper.onCreateDialog(id);
    }

    public void setSwitchViewOccurredViewId(String id)
    {
        appViewWrapper.setSwitchViewOccurredViewId(id);
    }

    public String getSwitchViewOccurredViewId()
    {
        return appViewWrapper.getSwitchViewOccurredViewId();
    }

    public boolean isViewInLandscapeMode()
    {
        return mIsLandscape;
    }

    public String getReportingName()
    {
        return esView != null?esView.getReportingName():"";
    }

    /**
     * Dialog
     * @param id Dialog Id
     * @param dialog Dialog
     */
    public void showDialog(int id, Dialog dialog)
    {
        appViewWrapper.showDialog(this, id, dialog);
    }

    /**
     * Stores whether a Facebook authorization took place
     * @param result The result you get from Facebook Authorization
     */
    public void setIsFacebookLogin(boolean result)
    {
        mIsFacebookAuthorization = result;
    }

    public void addActivityResultListenerForYouTube(OnActivityResultListener listener)
    {
        if (mYouTubeOnActivityResultListenerList == null)
        {
            mYouTubeOnActivityResultListenerList = new HashSet<OnActivityResultListener>();
        }
        mYouTubeOnActivityResultListenerList.add(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The SMS and email results become view events. The photo results go to the current
        // SelectPhotoScript, and a camera capture is passed on even when data is null.
        if(Script.SEND_SMS_RESULT == requestCode)
        {
            // Both message results are turned into view events, so the view's own scripts decide
            // what happens next.
            handleESViewEvent("textMessageWindowClosed");
        }
        else if(Script.EMAIL_RESULT == requestCode)
        {
            handleESViewEvent("emailWindowClosed");
        }
        else if(Script.SELECT_PHOTO_RESULT == requestCode || Script.CAPTURE_PICTURE_RESULT == requestCode)
        {
            if(data != null || Script.CAPTURE_PICTURE_RESULT == requestCode)
            {
                ((SelectPhotoScript)mResultsHandleScript).saveImage(data, requestCode);
            }
        }
        else if(requestCode == PHOTO_SOURCE_GALLERY || requestCode == PHOTO_SOURCE_CAMERA)
        {
            if(data != null && requestCode == PHOTO_SOURCE_GALLERY)
            {
                Uri selectedImage = data.getData();
                ((SendPostCardScript)mResultsHandleScript).launchPostcardLibrary(selectedImage.toString());
            }

            if(requestCode == PHOTO_SOURCE_CAMERA)
            {
                ((SendPostCardScript)mResultsHandleScript).saveImage(data, Script.CAPTURE_PICTURE_RESULT);
            }
        }
        else if(requestCode == 60035)
        {
            if (mYouTubeOnActivityResultListenerList != null)
            {
                for (OnActivityResultListener mYouTubeOnStartActivityListener : mYouTubeOnActivityResultListenerList)
                {
                    mYouTubeOnStartActivityListener.onActivityResult(requestCode, resultCode, data);
                }
            }
            else
            {
                if(resultCode != RESULT_OK)
                {
                    notifyKeyChanged("YOUTUBE_PLAYER", 100);
                }
                else
                {
                    notifyKeyChanged("YOUTUBE_PLAYER", -1);
                }
            }
        }
        else
        {
            // All other request codes go to the main view's controllers only. Layer controllers do
            // not receive them.
            if (mCallbackControllersByViewId != null)
            {
                List<BlockViewController> tmpList = mCallbackControllersByViewId.get(viewId);
                if (tmpList != null)
                {
                    for (BlockViewController controller : tmpList)
                    {
                        controller.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // App navigation appears in the menu unless the mode is HIDE_MENU, TAB_BOTTOM or TAB_TOP,
        // or the mode is HONOR_VIEW_MENU_SETTING and the view does not opt in. For example,
        // HONOR_VIEW_MENU_SETTING with isShowAppNav() true shows it.
        boolean isShowAppNav = false;
        if(esView == null)
        {
            return false;
        }
        // check for menu view override

        if(app.getMenuNavigation() != App.MENU_NAV.HIDE_MENU &&
                app.getMenuNavigation() != App.MENU_NAV.TAB_BOTTOM &&
                app.getMenuNavigation() != App.MENU_NAV.TAB_TOP &&
                (app.getMenuNavigation() != App.MENU_NAV.HONOR_VIEW_MENU_SETTING ||
                        esView.isShowAppNav()))
        {
            isShowAppNav = true;
        }

        boolean dontShowMenu = false;
        // A menu is considered only if the view has extra items, app navigation is shown, or push
        // notifications are used, and the app does not ignore menu presses. The flag from
        // Util.setMenuItems is returned as is, and Android shows the menu only when this method
        // returns true.
        if((esView.hasMenuExtraItems() || isShowAppNav ||
                AppResource.getInstance().getApp().usesPushNotifications()) &&
                app.ignoreMenuPress() == false)
        {
            dontShowMenu = Util.setMenuItems(menu, getResources(),
                    app.getNav().getNavOrderByViewId(viewId), (esView.hasMenuExtraItems()?esView.getSettings():null), isShowAppNav);
            super.onCreateOptionsMenu(menu);
            //If menu config for view is empty, do NOT show menu and return false
            return dontShowMenu;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return appViewWrapper.onOptionsItemSelected(this, item);
    }

    public boolean showStatusBar()
    {
        // Unlike showsStatusBar, this requires esView to be set.
        return esView.showStatusBar();
    }

    public void loadView(String viewID)
    {
        // An unknown id is logged, and the method returns before anything is set as content, so
        // the screen stays empty.
        esView = app.getViewByViewID(viewID);
        if (esView == null)
        {
            LogMgr.warn(CLASS_TAG, String.format("View Id: [%s] DOES NOT EXIST! Make sure the View wasn't deleted or the correct platform for tablet is selected.",
                    viewId));
            return;
        }
        // A landscape view sets mIsLandscape, which onResume publishes as
        // "_currentViewOrientation" and the orientation listener uses to choose its angle range.
        if(esView.isLandscape())
        {
            mIsLandscape = true;
            if(!AppResource.DEVICE_DIMENSIONS_SET)
            {
                TemplateExpander.sys(TemplateExpander.DEVICE_LANDSCAPE_WIDTH);
            }
        }
        else
        {
            mIsLandscape = false;
        }

        // These are read once per load. Whether the view wants "orientationChange", and the
        // display rotation at this moment, form the baseline that onOrientationChanged compares
        // against.
        mHandlesOrientationChangeEvent = esView.handlesEvent("orientationChange");
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mCurrentRotation = display.getRotation();
        setLayoutBackground(container, esView);
        if(!showStatusBar())
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // "beforeDraw" fires before any block controller is created, so scripts it runs act before
        // the layout exists.
        handleESViewEvent("beforeDraw");

        // getViewLayout returns null if the view is unknown or already has a layer in
        // mLayersByViewId. In that case nothing new is added to the container.
        LinearLayout layout = getViewLayout(viewID);
        if(layout != null)
        {
            container.addView(layout);
        }
        // setContentView(container) also resets mCurrentContainer to null, so later layers go into
        // the root container.
        mIsContainerSet = true;
        setContentView(container);
        // Replays every recorded layer id through addLayer. This covers layers requested before
        // the container was set and, on a rebuild, layers that were showing before.
        if(mLayersViewIdList != null && mLayersViewIdList.size() > 0)
        {
            for(String id : mLayersViewIdList)
            {
                addLayer(id);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Listeners are cleared first, so no key change reaches controllers that are about to be
        // destroyed.
        if (mKeyValueChangeMgr != null)
        {
            mKeyValueChangeMgr.clearListeners();
        }
        // Recursively drops image and background drawables from the whole root view tree before
        // the bitmaps behind them are recycled.
        cleanupView(container);
        //clean up bitmaps
        if(mScalingBitmapDrawableToRecycleList != null)
        {
            for(ScalingBackgroundBitmapDrawable sb : mScalingBitmapDrawableToRecycleList)
            {
                if(sb != null)
                {
                    sb.recycleBitmap();
                }
            }
            mScalingBitmapDrawableToRecycleList.clear();
            mScalingBitmapDrawableToRecycleList = null;
        }

        if(mESImageViewToRecycleList != null)
        {
            for(ESImageView i : mESImageViewToRecycleList)
            {
                if(i != null)
                {
                    i.recycle();
                }
            }
            mESImageViewToRecycleList.clear();
            mESImageViewToRecycleList = null;
        }

        // Every controller under every view id, main view and layers, gets onDestroy. The lists
        // and the map are then emptied and the field set to null.
        if (mCallbackControllersByViewId != null)
        {
            for (String key : mCallbackControllersByViewId.keySet())
            {
                List<BlockViewController> tmpList = mCallbackControllersByViewId.get(key);
                for (BlockViewController controller : tmpList)
                {
                    controller.onDestroy();
                }
                tmpList.clear();
            }
            mCallbackControllersByViewId.clear();
            mCallbackControllersByViewId = null;
        }

        if (mDialogMap != null)
        {
            mDialogMap.clear();
        }

        if (mDialogMap != null)
        {
            mDialogMap.clear();
        }

        // mOnCache is only set when getImageCacheBusKey was called, so the cache is closed only if
        // it was opened.
        if (mOnCache != null)
        {
            ImageCache.closeCache(mOnCache);

        }

        // Bitmaps collected through addBitmapToRecycleList are recycled off the main thread, each
        // at most once, since already recycled ones are skipped.
        new Thread(new Runnable()
        {
            public void run()
            {
                if(mBitmapToRecycleList != null)
                {
                    for(Bitmap b : mBitmapToRecycleList)
                    {
                        if(b != null && !b.isRecycled())
                        {
                            b.recycle();
                        }
                    }
                    mBitmapToRecycleList.clear();
                    mBitmapToRecycleList = null;
                }
                System.gc();
            }
        }).start();
        super.onDestroy();
        // After the activity is torn down, the wrapper decides whether the whole app should exit.
        if (appViewWrapper != null && appViewWrapper.exitApp())
        {
            AppResource.exitApp();
        }
    }

    public String getCurrentViewReportingName()
    {
        return esView != null? esView.getReportingName() : "";
    }

    public String getCurrentLayerOrViewReportingName()
    {
        // Walks the layers from the most recently added down and takes the first whose view has
        // trackLayer set. For example, with layers ["20","30"] where only 20 is tracked, 20's name
        // is used. If none qualifies, the main view's name is returned, or "" if no view is
        // loaded.
        String layerReportingName = null;

        if(mLayersViewIdList != null)
        {
            int l = mLayersViewIdList.size();
            for(int i = l - 1; i >= 0; i--)
            {
                ESView ev = AppResource.getInstance().getViewWithId(mLayersViewIdList.get(i));
                if(ev != null && ev.trackLayer() == true)
                {
                    layerReportingName = ev.getReportingName();
                    break;
                }
            }
        }
        if(layerReportingName == null)
        {
            layerReportingName = getCurrentViewReportingName();
        }
        return layerReportingName;
    }

    public boolean isGoToHomePage()
    {
        return mGoToHomePage;
    }

    public boolean removeLastLayer()
    {
        // Only the most recently added layer is considered. It is removed only if its view allows
        // the user to cancel it, and true is returned in that case whatever removeLayer reports.
        if(mLayersViewIdList != null && mLayersViewIdList.size() > 0)
        {
            String layerViewIdToRemove = mLayersViewIdList.get(mLayersViewIdList.size() - 1);
            ESView ev = app.getViewByViewID(layerViewIdToRemove);
            if(ev != null && ev.userCanCancel())
            {
                removeLayer(layerViewIdToRemove);
                return true;
            }
        }
        return false;
    }

    public void finish()
    {
        // Every finish path, including the back-key ones, drops the query delegates of all
        // controllers before the activity closes.
        removeAllQueryDelegates();
        super.finish();
    }

    public void setVideoController(VideoController video)
    {
        mVideoController = video;
    }

    public void setAudioController(AudioPlayerController audio)
    {
        mAudioPlayerController = audio;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Keypad handling in AIManager takes precedence over every key, including back.
        if(AIManager.handleIrisKeypadActionUp(this, event, mAudioPlayerController, mVideoController, viewId))
        {
            handled = true;
        }
        else if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            if (mIgnoreBack)
            {
                handled = true;
            }
            else
            {
                // Every controller under every view id is offered the back press, even after one
                // has handled it. If any of them handles it, the key is consumed and nothing else
                // happens.
                if (mCallbackControllersByViewId != null)
                {
                    Iterator<String> iterator = mCallbackControllersByViewId.keySet().iterator();
                    while (iterator.hasNext())
                    {
                        String key = iterator.next();
                        List<BlockViewController> tmpList = mCallbackControllersByViewId.get(key);
                        for (BlockViewController controller : tmpList)
                        {
                            boolean isBackPressedHandled = controller.onBackPressed();
                            if (!handled && isBackPressedHandled)
                            {
                                handled = true;
                            }
                        }
                    }
                    if (handled)
                    {
                        return true;
                    }
                }

                // A cancellable top layer takes the back press before any navigation happens.
                if (removeLastLayer())
                {
                    handled = true;
                }
                else
                {
                    final AppResource appRes = AppResource.getInstance();
                    // With no history on a device where AIManager.isAiDevice() is true, the press
                    // is consumed and nothing happens.
                    if (!appRes.hasHistory() && AIManager.isAiDevice())
                    {
                        handled = true;
                    }
                    else
                    {
                        // Marks the navigation as coming from back. onPause uses this to play the
                        // back transition, and onResume uses it to log the back and adjust
                        // history.
                        appRes.setIsFromBackButton(true);

                        // let the view handle its own back event once
                        if(!mIgnoreViewBack && handlesESViewEvent("back"))
                        {
                            // After firing the view's own back event, further back presses are
                            // ignored, so the view's handling is not interrupted by repeats.
                            if (!mIgnoreBack)
                            {
                                mIgnoreViewBack = true;
                                handleESViewEvent("back");
                                mIgnoreBack = true;
                                return true;
                            }
                        }
                        else
                        {
                            // At the root of history on a page other than the home page, if the
                            // first navigation setting handles "switch", the app switches to the
                            // home page instead of exiting. With tab navigation, tab 0 is selected
                            // first. Otherwise the exit dialog or an immediate exit follows the
                            // app's showExit setting.
                            if (!appRes.hasHistory())
                            {
                                if (viewId != null && !viewId.equals(appRes.getHomePageViewId()))
                                {
                                    final ArrayList<Setting> settings = app.getNav(null).getSettings();
                                    if (settings.size() > 0 && settings.get(0).handlesEvent("switch"))
                                    {
                                        mGoToHomePage = true;
                                        if (app.getMenuNavigation() == App.MENU_NAV.TAB_BOTTOM
                                                || app.getMenuNavigation() == App.MENU_NAV.TAB_TOP)
                                        {
                                            AppResource.getInstance().setCurrentSelectedNav(0);
                                        }
                                        mIgnoreBack = true;
                                        // switch to the home page and close this view shortly after
                                        container.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                settings.get(0).handleEvent(AppViewControllerActivity.this, "switch", null);
                                                if (!isFinishing())
                                                {
                                                    finish();
                                                }
                                            }
                                        }, 170L);
                                    }
                                    else
                                    {
                                        if (app.showExit())
                                        {
                                            showExitDialog();
                                        }
                                        else
                                        {
                                            exitApp();
                                        }
                                    }
                                    return true;
                                }
                                else
                                {
                                    if (app.showExit())
                                    {
                                        showExitDialog();
                                    }
                                    else
                                    {
                                        exitApp();
                                    }
                                    return true;
                                }
                            }
                            // The back block gets "back" and, failing that, "tapLeft". If neither
                            // is handled, the activity finishes. Either way, later back presses
                            // are ignored.
                            if (mBackBlock != null)
                            {
                                if (!mBackBlock.handleEvent(this, "back", null) && !mBackBlock.handleEvent(this, "tapLeft", null))
                                {
                                    mIgnoreBack = true;
                                    AppResource.getInstance().setCurrentActivity(null);
                                    finish();
                                    handled = true;
                                }
                                else
                                {
                                    mIgnoreBack = true;
                                    handled = true;
                                }
                            }
                            else if (handled == false)
                            {
                                // With no back block, a video controller may consume the key. If
                                // it declines, the activity finishes. An audio controller is
                                // handed the back once, and the field is cleared first, so the
                                // next back press skips it.
                                if (mVideoController != null)
                                {
                                    if (mVideoController.onKeyUp(keyCode, event))
                                    {
                                        return true;
                                    }
                                }
                                else if (mAudioPlayerController != null)
                                {
                                    final AudioPlayerController audioController = mAudioPlayerController;
                                    mAudioPlayerController = null;
                                    return audioController.handleBackHit();
                                }
                                mIgnoreBack = true;
                                AppResource.getInstance().setCurrentActivity(null);
                                finish();
                                handled = true;
                            }
                        }
                    }
                }
            }
        }
        else if(KeyEvent.KEYCODE_SEARCH == keyCode)
        {
            // The search key becomes the app's "search" event only when the view has search
            // disabled and the app handles that event. Otherwise default handling applies.
            if(esView != null && !esView.isSearchEnabled() && handleAppEvent("search"))
            {
                handled = true;
            }
            else
            {
                handled = super.onKeyUp(keyCode, event);
            }
        }
        else
        {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(AIManager.handleIrisKeypadActionDown(this, event, mAudioPlayerController, mVideoController))
        {
            return true;
        }
        else if(KeyEvent.KEYCODE_BACK == keyCode)
        {
            // Back key-downs are always consumed, so all back handling happens in onKeyUp.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp()
    {
        appViewWrapper.exitApp(this);
    }

    private void showExitDialog()
    {
        appViewWrapper.showExitDialog(this);
    }

    public void setBackBlock(Block block)
    {
        // Calls made while a layer is being built are ignored, so only the main view's blocks can
        // set the back block.
        if(mAddingLayerViewId == null)
        {
            mBackBlock = block;
        }
    }

    public void setContentView(ViewGroup view)
    {
        super.setContentView(view);
        // Any content group other than the root container becomes the target for addLayer and
        // removeLayer. Setting the root container, or null, clears it.
        if(view != null && view != container)
        {
            mCurrentContainer = view;
        }
        else
        {
            mCurrentContainer = null;
        }
    }

    public void restoreRootContentView()
    {
        setContentView(container);
    }

    public String getImageCacheBusKey()
    {
        // The first call creates the key and opens the cache receiver. Later calls return the same
        // key, and onDestroy closes the receiver.
        if(mBusKey == null)
        {
            mBusKey = ImageCache.getBusKey(this);
            mOnCache = ImageCache.openCache(mBusKey, this);
        }
        return mBusKey;
    }

    public boolean showsStatusBar()
    {
        return esView != null && esView.showStatusBar();
    }

    public void setResultsHandleScript(Script script)
    {
        mResultsHandleScript = script;
    }

    public void removeLayerByBlock(Block block)
    {
        // Searches every entry in mLayersByViewId, the main view included, for a top-level
        // controller whose block equals the given one, and removes that entry's layer at the first
        // match. Sub-controllers are not searched.
        if(mLayersViewIdList != null && mLayersViewIdList.size() > 0)
        {
            for(String s : mLayersByViewId.keySet())
            {
                AppViewLayer v = mLayersByViewId.get(s);
                for(BlockViewController c : v.mBlockControllers)
                {
                    if(c.getBlock().equals(block))
                    {
                        removeLayer(s);
                        return;
                    }
                }
            }
        }
    }

    public void toggleLayer(String viewId)
    {
        // A layer with no entry yet is built and added. An existing one is looked up in the root
        // container by its numeric id and its visibility is flipped.
        if(mLayersByViewId.get(viewId) == null)
        {
            addLayer(viewId);
        }
        else
        {
            View v = container.findViewById(Integer.parseInt(viewId));
            if(v != null)
            {
                if(v.getVisibility() == View.GONE)
                {
                    //re draw any video controllers if they exist for this view id
                    List<BlockViewController> controllerList = mLayersByViewId.get(viewId).mBlockControllers;
                    for(BlockViewController con : controllerList)
                    {
                        List<BlockViewController> controllers = con.getSubBlockControllers();
                        for(BlockViewController b : controllers)
                        {
                            b.getBlock().handleEvent(this, "beforeDraw", null);
                        }
                        con.refresh();
                    }
                    v.setVisibility(View.VISIBLE);
                    TrackingMgr.getInstance().logLayer(app.getViewByViewID(viewId));
                }
                else
                {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public void addLayer(String viewId, String transition)
    {
        if(mIsContainerSet)
        {
            // The adding id is set only around the build, so controllers registered during
            // getLayerLayout are filed under this layer and media controllers are marked as
            // layers.
            mAddingLayerViewId = viewId;
            // Returns null when this id has already been built. The else branch then shows the
            // existing view again instead of creating a second copy.
            View layer = getLayerLayout(viewId);
            mAddingLayerViewId = null;

            ViewGroup containerLocal;
            if(mCurrentContainer == null)
            {
                containerLocal = container;
            }
            else
            {
                containerLocal = mCurrentContainer;
            }
            ESView ev = app.getViewByViewID(viewId);

            if(layer != null)
            {
                // Inside a RelativeLayout, the layer fills and centres in its parent. Other parent
                // types keep the layout's own parameters.
                if(containerLocal instanceof RelativeLayout)
                {
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layer.setLayoutParams(params2);
                }

                // A layer with a fill color gets that background and an empty click listener. The
                // listener makes the layer clickable, so taps on its background stop there instead
                // of reaching views below.
                if(ev.getFillColor() != 0)
                {
                    layer.setBackgroundColor(ev.getFillColor());
                    layer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                }

                // Sub-blocks get "beforeDraw" here because getLayerLayout skips that step for
                // layer views.
                List<BlockViewController> controllerList = mLayersByViewId.get(viewId).mBlockControllers;
                for(BlockViewController con : controllerList)
                {
                    List<BlockViewController> controllers = con.getSubBlockControllers();
                    for(BlockViewController b : controllers)
                    {
                        b.getBlock().handleEvent(this, "beforeDraw", null);
                    }
                }

                containerLocal.addView(layer);
            }

            else
            {
                View v = containerLocal.findViewById(Integer.parseInt(viewId));
                if(v != null)
                {
                    //re draw any video controllers if they exist for this view id
                    List<BlockViewController> controllerList = mLayersByViewId.get(viewId).mBlockControllers;
                    for(BlockViewController con : controllerList)
                    {
                        List<BlockViewController> controllers = con.getSubBlockControllers();
                        for(BlockViewController b : controllers)
                        {
                            b.getBlock().handleEvent(this, "beforeDraw", null);
                        }
                        con.refresh();
                    }
                    v.setVisibility(View.VISIBLE);
                    // An animation runs only for a transition name that is non-empty and not
                    // "none". bringToFront then puts the reshown layer above its siblings.
                    if(transition != null && !transition.equals("") && !transition.equals("none"))
                    {
                        v.startAnimation(AnimUtils.getLayerInAnimation(transition));
                    }
                    v.bringToFront();
                }
            }
            TrackingMgr.getInstance().logLayer(ev);
        }

        // The id is recorded even when the container is not set yet, and never twice. This list is
        // what loadView replays and what lifecycle callbacks and removeLastLayer walk.
        if(mLayersViewIdList == null)
        {
            mLayersViewIdList = new CopyOnWriteArrayList<String>();
        }
        if(!mLayersViewIdList.contains(viewId))
        {
            mLayersViewIdList.add(viewId);
        }
    }

    public void addLayer(String viewId)
    {
        addLayer(viewId, null);
    }

    public boolean removeLayer(String viewId, String transition)
    {
        // Layer view ids are parsed as integers, so a layer's id must be a numeric string. An
        // empty id returns false at once.
        if(!TextUtils.isEmpty(viewId))
        {
            ViewGroup containerLocal;
            if(mCurrentContainer == null)
            {
                containerLocal = container;
            }
            else
            {
                containerLocal = mCurrentContainer;
            }
            View v = containerLocal.findViewById(Integer.parseInt(viewId));
            if(v != null)
            {
                // Only a visible layer is removed. The view is hidden, not detached, so a later
                // addLayer can show it again without rebuilding it.
                if(v.getVisibility() != View.GONE)
                {
                    if(transition != null && !transition.equals("none") && !transition.equals(""))
                    {
                        v.startAnimation(AnimUtils.getLayerOutAnimation(transition));
                    }
                    v.setVisibility(View.GONE);

                    // The id leaves the order list, and the layer's media controllers are stopped.
                    // If a VideoController is met, the method returns right after stopping it, so
                    // controllers after it in that list are not visited.
                    if(mLayersViewIdList != null)
                    {
                        mLayersViewIdList.remove(viewId);
                        if (mCallbackControllersByViewId != null)
                        {
                            List<BlockViewController> tmpList = mCallbackControllersByViewId.get(viewId);
                            if (tmpList != null)
                            {
                                for (BlockViewController controller : tmpList)
                                {
                                    if (controller instanceof VideoController)
                                    {
                                        ((VideoController) controller).stopVideo();
                                        return true;
                                    }
                                    if(controller instanceof AudioPlayerController)
                                    {
                                        ((AudioPlayerController) controller).stopLayer();
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
            }
        }
        // Returned when the id is empty, the view is not found, the layer is already hidden, or no
        // layer list exists.
        return false;
    }

    public boolean removeLayer(String viewId)
    {
        return removeLayer(viewId, null);
    }

    public boolean removeAllLayers()
    {
        boolean removedLayer = false;
        if(mLayersViewIdList != null && mLayersViewIdList.size() != 0)
        {
            // Tries every built layer except the one keyed by the current view id, and reports
            // true if at least one was hidden.
            for(String s : mLayersByViewId.keySet())
            {
                //skip current view, we only want to remove layers
                if(s != viewId)
                {
                    if(removeLayer(s))
                    {
                        removedLayer = true;
                    }
                }
            }
        }
        return removedLayer;
    }

    public void addBitmapToRecycleList(Bitmap bmp)
    {
        // Each recycle set is created on first use, and null arguments are ignored. Because these
        // are sets, adding the same object twice keeps one entry.
        if(mBitmapToRecycleList == null)
        {
            mBitmapToRecycleList = new HashSet<Bitmap>();
        }
        if(bmp != null)
        {
            mBitmapToRecycleList.add(bmp);
        }
    }

    public void addESImageViewToRecycleList(ESImageView iv)
    {
        if(mESImageViewToRecycleList == null)
        {
            mESImageViewToRecycleList = new HashSet<ESImageView>();
        }
        if(iv != null)
        {
            mESImageViewToRecycleList.add(iv);
        }
    }

    public void addScalingBackgroundDrawableToRecycleList(Drawable scale)
    {
        if(mScalingBitmapDrawableToRecycleList == null)
        {
            mScalingBitmapDrawableToRecycleList = new HashSet<ScalingBackgroundBitmapDrawable>();
        }
        // Only objects whose class is exactly ScalingBackgroundBitmapDrawable are kept. Subclasses
        // and other drawables are ignored.
        if(scale != null && scale.getClass().equals(ScalingBackgroundBitmapDrawable.class))
        {
            mScalingBitmapDrawableToRecycleList.add(((ScalingBackgroundBitmapDrawable)scale));
        }
    }

    public void addCallbackController(BlockViewController controller)
    {
        if (mCallbackControllersByViewId == null)
        {
            mCallbackControllersByViewId = new HashMap<String, List<BlockViewController>>();
        }
        // Controllers created while a layer is being built go under that layer's id, and all
        // others under the main viewId. For example, a controller registered during addLayer("20")
        // lands in the "20" list and is paused with that layer.
        String id = mAddingLayerViewId == null? viewId: mAddingLayerViewId;

        if(mAddingLayerViewId != null && controller instanceof VideoController)
        {
            ((VideoController)controller).setIsLayer(true);
        }
        else if(mAddingLayerViewId != null && controller instanceof AudioPlayerController)
        {
            ((AudioPlayerController)controller).setIsLayer(true);
        }

        List<BlockViewController> tmpList = mCallbackControllersByViewId.get(id);
        if (tmpList == null)
        {
            tmpList = new ArrayList<BlockViewController>();
            mCallbackControllersByViewId.put(id, tmpList);
        }
        tmpList.add(controller);
    }

    private LinearLayout getViewLayout(String viewId)
    {
        // Builds the main view. Passing true stores its layer in mLayersByViewId, and isLayerView
        // stays false, so setLayoutBySegment fires "beforeDraw" for sub-blocks itself.
        return getLayerLayout(null, viewId, true);
    }

    private LinearLayout getLayerLayout(String viewId)
    {
        // Builds a layer view. isLayerView is true because addLayer fires "beforeDraw" for
        // sub-blocks itself just before attaching the layout.
        return getLayerLayout(null, viewId, true, true);
    }

    /* app mgr layer get / set*/
    public LinearLayout getLayerLayout(AppViewLayer layer, String viewId, boolean addToLayersList)
    {
        return getLayerLayout(layer, viewId, addToLayersList, false);
    }

    /**
     * Returns a new vertical layout for the view, or null when the view is unknown or already
     * built, unless mARCreateNewLayers is set. The view id becomes the layout's numeric Android
     * id.
     */
    public LinearLayout getLayerLayout(AppViewLayer layer, String viewId, boolean addToLayersList, boolean isLayerView)
    {
        ESView ev = AppResource.getInstance().getViewWithId(viewId);
        LinearLayout layout = null;

        if(ev != null)
        {
            if(mLayersByViewId.get(viewId) == null || mARCreateNewLayers)
            {
                layout = new LinearLayout(this);
                layout.setId(Integer.parseInt(viewId));
                layout.setOrientation(LinearLayout.VERTICAL);
                //if layer is null then we need to create a new layer
                if(null == layer)
                {
                    layer = new AppViewLayer();
                }

                Segment topSegment = ev.getSegmentByAnchor("top");
                Segment middleSegment = ev.getSegmentByAnchor("middle");
                Segment bottomSegment = ev.getSegmentByAnchor("bottom");

                //first create the controllers, then the views
                ArrayList<BlockViewController> topControllers = layer.createControllersForSegment(topSegment);
                ArrayList<BlockViewController> middleControllers = layer.createControllersForSegment(middleSegment);
                ArrayList<BlockViewController> bottomControllers = layer.createControllersForSegment(bottomSegment);

                //store the layer by its view id
                if(addToLayersList && mLayersByViewId.get(viewId) == null)
                {
                    mLayersByViewId.put(viewId, layer);
                }

                // The top segment is appended with fixed heights. The middle segment is then
                // inserted right after the top views with weight-based heights, and the bottom
                // segment is appended with fixed heights.
                setLayoutBySegment(layer, layout, topControllers, true, -1, isLayerView);
                //handle situation in which the middle section has 0 blocks
                //add a fake view in place of view so top and
                //bottom segments free up proportionally to number of blocks
                if(middleControllers.size() > 0)
                {
                    setLayoutBySegment(layer, layout, middleControllers, false, topControllers.size(), isLayerView);

                    setLayoutBySegment(layer, layout, bottomControllers, true, -1, isLayerView);
                }
                else
                {
                    setLayoutBySegment(layer, layout, bottomControllers, true, -1, isLayerView);
                    // With no middle blocks, a weight-1 empty FrameLayout takes the free space
                    // between the top and bottom views. For example, with 2 top and 1 bottom
                    // block, the children [t1,t2,b1] become [t1,t2,spacer,b1]. The index is capped
                    // at the child count.
                    int index = 0;
                    if (topControllers.size() > 0)
                    {
                        index = topControllers.size();
                    }
                    int ccount = layout.getChildCount();
                    
                    if(index > ccount)
                    {
                        index = ccount;
                    }
                    layout.addView(new FrameLayout(this), index, new LinearLayout.LayoutParams(0, 0, 1));
                }
            }
        }
        return layout;
    }

    /**
     * These three popup methods delegate to the wrapper, which holds the popup state.
     */
    public void showPopup(View anchor, View popup, boolean setTransparentBackground)
    {
        appViewWrapper.showPopup(anchor, popup, setTransparentBackground);
    }

    public void updatePopupPosition()
    {
        appViewWrapper.updatePopupPosition();
    }

    public void dismissPopup()
    {
        appViewWrapper.dismissPopup();
    }

    public void refresh()
    {
        // Covers the main view and the layers still listed in mLayersViewIdList. Sub-controllers
        // are not refreshed directly.
        ArrayList<BlockViewController> controllers = getBlockControllersTopLevel();
        for(BlockViewController con : controllers)
        {
            con.refreshHard();
        }
    }

    public void refreshBlock(String blockID, Animation animation)
    {
        // Every controller whose block id matches, in any layer and including one level of
        // sub-controllers, is refreshed with the animation. The block lookups serve only the debug
        // logging.
        List<BlockViewController> controllers = getControllersForBlock(blockID);
        if(LogMgr.isLoggable(Log.DEBUG))
        {
            Block b = AppResource.getInstance().getBlockWithID(blockID);
            if (b != null)
            {
                LogMgr.debug("Block To Refresh: ", String.format("[(%s)%s]", blockID, b.getName()));
            }
        }
        for(BlockViewController con : controllers)
        {
            con.refresh(animation, true);
            if(LogMgr.isLoggable(Log.DEBUG))
            {
                Block b = AppResource.getInstance().getBlockWithID(blockID);
                if (b != null)
                {
                    LogMgr.debug("Block Refreshed: ", String.format("[(%s)%s]", blockID, b.getName()));
                }
            }
        }
    }

    public List<BlockViewController> getControllersForBlock(String blockID)
    {
        // May return several controllers when the same block appears in more than one layer, and
        // an empty list when none match.
        List<BlockViewController> list = new ArrayList<BlockViewController>();
        List<BlockViewController> controllers = getBlockControllersAll();
        for(BlockViewController b : controllers)
        {
            if(b.getBlock().getBlockID().equals(blockID))
            {
                list.add(b);
            }
        }
        return list;
    }

    public BlockViewController getControllerForBlock(String blockID)
    {
        // Returns the first match, or null. Layers are read from a HashMap, so when several
        // controllers match, which one comes back is not fixed.
        List<BlockViewController> controllers = getBlockControllersAll();
        for(BlockViewController b : controllers)
        {
            if(b.getBlock().getBlockID().equals(blockID))
            {
                return b;
            }
        }
        return null;
    }

    public void replaceBlockInContainer(String containerID, String blockID)
    {
        // The container is found by its numeric id in the root container only. Its controller is
        // taken from the container_tagid tag, or from the first child's plain tag, and must be a
        // ContainerController.
        View v = container.findViewById(Integer.parseInt(containerID));
        if(v == null)
        {
            LogMgr.warn(CLASS_TAG, String.format("Container Block Missing: %s", containerID));
            if(mFailedContainers == null)
            {
                mFailedContainers = new HashMap<String, String>();
            }
        }
        else
        {
            Object t = v.getTag(R.string.container_tagid);
            if(t == null)
            {
                // fall back to the tag of the first child
                v = ((ViewGroup)v).getChildAt(0);
                if(v == null)
                {
                    LogMgr.warn(CLASS_TAG, String.format("Container Block Controller Missing: %s", containerID));
                    if(mFailedContainers == null)
                    {
                        mFailedContainers = new HashMap<String, String>();
                    }
                    return;
                }
                t = v.getTag();
            }
            if(t == null)
            {
                LogMgr.warn(CLASS_TAG, String.format("Container Block Controller Missing2: %s", containerID));
                if(mFailedContainers == null)
                {
                    mFailedContainers = new HashMap<String, String>();
                }
            }
            else
            {
                ContainerController controller = (ContainerController)t;
                controller.replaceBlock(blockID);
            }
        }
    }

    public void adjustVerticalSizer(VerticalSizerController controller, int pixels)
    {
        // The sizer's parent block must sit strictly between two top-level blocks of its layer.
        // The block above and the block below are resized by the same amount in opposite
        // directions, and the parent is shifted with the boundary.
        AppViewLayer layer = getLayerForController(controller);
        if (layer != null)
        {
            VerticalSizerBlock block = (VerticalSizerBlock)controller.getBlock();
            BlockViewController parentController = getControllerForBlock(block.getParentBlockId());
            int parentIndex = layer.mBlockControllers.indexOf(parentController);
            if (parentIndex > 0 && parentIndex != layer.mBlockControllers.size() - 1)
            {
                // Resize two sibling blocks that this sizer sits between
                BlockViewController topController = layer.mBlockControllers.get(parentIndex - 1);
                BlockViewController bottomController = layer.mBlockControllers.get(parentIndex + 1);
                View topView = container.findViewById(Integer.parseInt(topController.getBlock().getBlockID()));
                View bottomView = container.findViewById(Integer.parseInt(bottomController.getBlock().getBlockID()));
                View parentView = container.findViewById(Integer.parseInt(parentController.getBlock().getBlockID()));

                // Do not allow the resizes to be too little
                if (pixels > 0)
                {
                    pixels = Math.min(pixels, bottomView.getHeight() - 10);
                    if (pixels <= 0)
                    {
                        return;
                    }
                }
                else
                {
                    pixels = Math.max(pixels, 10 - topView.getHeight());
                    if (pixels >= 0)
                    {
                        return;
                    }
                }

                ViewGroup.LayoutParams params = topView.getLayoutParams();
                params.height += pixels;
                topView.setLayoutParams(params);

                // Ensure that the parent block is placed appropriately
                parentView.layout(parentView.getLeft(), parentView.getTop() + pixels,
                        parentView.getRight(), parentView.getBottom() + pixels);

                params = bottomView.getLayoutParams();
                params.height -= pixels;
                bottomView.setLayoutParams(params);
            }
        }
    }

    public void setBackEventHandled(boolean result)
    {
    }
    
    public boolean handlesESViewEvent(String eventType)
    {
        // Both methods return false when no view is loaded. handleESViewEvent also reports whether
        // the view handled the event.
        return esView != null ? esView.handlesEvent(eventType) : false;
    }
    
    public boolean handleESViewEvent(String eventType)
    {
        return esView != null ? esView.handleEvent(this, eventType, null) : false;
    }

    public List<Setting> getViewCustomMenus()
    {
        return esView != null ? esView.getSettings() : null;
    }

    public boolean handleAppEvent(String eventType)
    {
        return appViewWrapper.handleAppEvent(this, eventType);
    }

    /*
     * returns list of all block view controllers
     */
    private ArrayList<BlockViewController> getBlockControllersAll()
    {
        ArrayList<BlockViewController> blockControllers = new ArrayList<BlockViewController>();
        if(mLayersByViewId != null)
        {
            for(AppViewLayer av : mLayersByViewId.values())
            {
                blockControllers.addAll(av.mBlockControllers);
                for(BlockViewController c : av.mBlockControllers )
                {
                    ArrayList<BlockViewController> subBlocks = c.getSubBlockControllers();
                    if(subBlocks != null)
                    {
                        blockControllers.addAll(subBlocks);
                    }
                }
            }
        }
        return blockControllers;
    }

    /*
     * only get top level controllers
     */
    private ArrayList<BlockViewController> getBlockControllersTopLevel()
    {
        ArrayList<BlockViewController> blockControllers = new ArrayList<BlockViewController>();

        //main view
        AppViewLayer av = mLayersByViewId.get(viewId);
        if(av != null)
        {
            blockControllers.addAll(av.mBlockControllers);
        }
        //add other layers
        if(mLayersViewIdList != null)
        {
            for(String layerViewId : mLayersViewIdList)
            {
                AppViewLayer a = mLayersByViewId.get(layerViewId);
                if(a != null)
                {
                    blockControllers.addAll(a.mBlockControllers);
                }
            }
        }
        return blockControllers;
    }

    /**
     * Holds the controllers built for one view. getLayerLayout creates it, and mLayersByViewId
     * keeps it under the view's id.
     */
    public class AppViewLayer
    {
        AppViewControllerActivity activity = AppViewControllerActivity.this;

        ArrayList<BlockViewController> mBlockControllers;
        /**
         * Vertical sizer controllers keyed by their parent block id. setLayoutBySegment uses this
         * map to place a sizer beside its parent's view, and getLayerForController searches it.
         */
        HashMap<String, BlockViewController> mSizerControllersByParentBlockId;

        public AppViewLayer()
        {
            mBlockControllers = new ArrayList<BlockViewController>();
            mSizerControllersByParentBlockId = new HashMap<String, BlockViewController>();
        }

        /**
         * A null segment yields an empty list. Controllers that are null or of exactly
         * UnimplementedController class are skipped. Sizer blocks go only into the sizer map, and
         * all other controllers are appended to mBlockControllers and returned.
         */
        public ArrayList<BlockViewController> createControllersForSegment(Segment segment)
        {
            ArrayList<BlockViewController> controllers = new ArrayList<BlockViewController>();
            if(segment != null)
            {
                //create the block controller
                for(Block b : segment.getBlocks())
                {
                    BlockViewController c = BlockViewController.getControllerWithBlock(b);
                    if(c != null && !c.getClass().equals(UnimplementedController.class))
                    {
                        // Do not automatically add vertical sizers to the controllers list,
                        // because they need special processing.
                        if (b.getClass().equals(VerticalSizerBlock.class))
                        {
                            VerticalSizerBlock vertBlock = (VerticalSizerBlock)b;
                            mSizerControllersByParentBlockId.put(vertBlock.getParentBlockId(), c);
                        }
                        else
                        {
                            controllers.add(c);
                        }
                    }
                }
            }
            mBlockControllers.addAll(controllers);
            return controllers;
        }

        public List<BlockViewController> getBlockViewControllers()
        {
            return mBlockControllers;
        }
    }

    private void registerListeners()
    {
        // The listeners are set up on the calling thread, and the orientation listener is
        // enabled only when the sensor can report orientation.
        //need to listen for orientation changes
        initOrientationEventListener();
        // The listener is created only once, but it is enabled again on every resume when the
        // sensor can report orientation.
        if(mOrientationEventListener.canDetectOrientation())
        {
            mOrientationEventListener.enable();
        }
        appViewWrapper.registerListeners(this);
    }

    private void unregisterListners()
    {
        // Only the orientation listener is disabled here. It stops sensor callbacks while the
        // activity is paused.
        if(mOrientationEventListener != null)
        {
            mOrientationEventListener.disable();
        }
    }

    private AppViewLayer getLayerForController(BlockViewController controller)
    {
        // Returns the first layer holding the controller as a top-level or sizer controller, or
        // null. Sub-controllers are not searched.
        Collection<AppViewLayer> layers = mLayersByViewId.values();
        for (AppViewLayer layer: layers)
        {
           if (layer.mBlockControllers.contains(controller) ||
                   layer.mSizerControllersByParentBlockId.values().contains(controller))
           {
               return layer;
           }
        }
        return null;
    }

    private void setLayoutBackground(ViewGroup layout, ESView view)
    {
        if(view != null)
        {
            // set fill color
            if(view.getFillColor() != 0)
            {
                layout.setBackgroundColor(view.getFillColor());
            }

            // set background image if it exists
            if(!TextUtils.isEmpty(view.getBackgroundImage()))
            {
                ImageView iv = new ImageView(this);
                AppImage.setCropGravity(iv, view.getBackgroundImage(), view.getBackgroundImageCrop(), view.getBackgroundImageGravity());
                layout.addView(iv);
            }
        }
    }

    private int setLayoutBySegment(AppViewLayer layer, LinearLayout layout, ArrayList<BlockViewController> controllers, boolean addHeight, int addIndex, boolean isLayer)
    {
        // Each controller with a non-null view is added to the layout. Blocks anchored at the top
        // or bottom get their own height, or the default height when it is 0. Middle blocks get
        // weight 1 and share the space that is left. The sum of the fixed heights is returned; for
        // example, heights 80 and 0 with a default of 50 give 130.
        int segmentHeight = 0;
        for(BlockViewController c : controllers)
        {
            View tempView = c.getView(this);
            if(tempView != null)
            {
                Block b = c.getBlock();
                if(!isLayer)
                {
                    List<BlockViewController> subControllers = c.getSubBlockControllers();
                    if (subControllers != null)
                    {
                        for (BlockViewController controller : subControllers)
                        {
                            controller.getBlock().handleEvent(this, "beforeDraw", null);
                        }
                    }
                }
                // A block that has a sizer is wrapped in a horizontal row. The block's view takes
                // weight 1 and the sizer gets its fixed width, and the block's horizontal padding
                // is dropped so the two meet.
                VerticalSizerController verticalSizerController = (VerticalSizerController)layer.mSizerControllersByParentBlockId.get(b.getBlockID());
                if (verticalSizerController != null)
                {
                    LinearLayout sizerLayout = new LinearLayout(this);
                    sizerLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    sizerLayout.addView(tempView, params);
                    sizerLayout.addView(verticalSizerController.getView(this), new LinearLayout.LayoutParams(verticalSizerController.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                    tempView.setPadding(0, tempView.getPaddingTop(), 0, tempView.getPaddingBottom());
                    tempView = sizerLayout;
                }
                // The block id becomes the view's numeric Android id. This is what
                // adjustVerticalSizer and replaceBlockInContainer use to find it.
                tempView.setId(Integer.parseInt(b.getBlockID()));

                LinearLayout.LayoutParams params;
                if(addHeight)
                {
                    // these are blocks that add to the height of the view because they are anchored either top or bottom
                    int height = b.getHeight();
                    if(height == 0)
                    {
                        height = b.getDefaultHeight();
                    }
                    segmentHeight += height;

                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                }
                else
                {
                    // these blocks are proportionally based on the remaining pixels after the top and bottom blocks add to the height of the view
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                }

                // With -1 the view is appended. Otherwise it is inserted at addIndex, which is
                // capped at the child count and moves up with each insert so the segment keeps its
                // order.
                if(addIndex == -1)
                {
                    layout.addView(tempView, params);
                }
                else
                {
                    int cc = layout.getChildCount();
                    if(cc < addIndex)
                    {
                        addIndex = cc;
                    }
                    layout.addView(tempView, addIndex++, params);
                }
            }
        }
        return segmentHeight;
    }

    private void initOrientationEventListener()
    {
        if(mOrientationEventListener == null)
        {
            mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
            {
                // The ESView is captured when the listener is first created and is not updated by
                // later loadView calls.
                ESView esViewRef = esView;
                AppViewControllerActivity activity = AppViewControllerActivity.this;

                private void handleOrientationEvent()
                {
                    mOrientationHandled = true;
                    if (esViewRef != null)
                    {
                        esViewRef.handleEvent(activity, "orientationChange", null);
                    }
                }

                @Override
                public void onOrientationChanged(int orientation)
                {
                    // The raw angle is published as "_orientation" on every callback, whether or
                    // not an event fires.
                    DictMgr.getInstance().setDictValue("_orientation", orientation, false);
                    if(mHandlesOrientationChangeEvent && !mOrientationHandled )
                    {
                        // With the display at rotation 0, a landscape view fires when the angle is
                        // between 55 and 130, and a portrait view fires when it is above 230 and
                        // up to 305. Any other rotation fires near upright, that is above 325 or
                        // below 40. An angle of -1, reported when the device lies flat, matches
                        // none of these ranges.
                        if(mCurrentRotation == Surface.ROTATION_0)
                        {
                            if(mIsLandscape)
                            {
                                // orientation = 0 to 359
                                if(55 < orientation && orientation < 130)
                                {
                                    handleOrientationEvent();
                                }
                            }
                            else
                            {
                                // orientation = 0 to 359
                                if(230 < orientation && orientation <= 305)
                                {
                                    handleOrientationEvent();
                                }
                            }
                        }
                        else
                        {
                            if(325 < orientation && orientation < 360 || (orientation >= 0 && orientation < 40))
                            {
                                handleOrientationEvent();
                            }
                        }

                    }
                }
            };
        }
    }

    //--------------------------------------------------------------------------------------------
    // *********************************************
    // Handle Methods called from inside blocks and other classes
    // *********************************************

    public void sendHandleWhat(int what)
    {
        // Both methods queue onto the handler, so the work runs on the activity's thread. For
        // EVENT and APP_EVENT the message must carry the event name in its Bundle.
        handler.sendEmptyMessage(what);
    }

    public void sendHandleMsg(Message msg)
    {
        handler.sendMessage(msg);
    }

    public String getCurrentViewId()
    {
        // Taken from the loaded ESView, or null when no view is loaded.
        return esView != null? esView.getViewID() : null;
    }

    public ESView getCurrentESView()
    {
        return esView;
    }

    public void notifyDSCursorChanged(DataSourcePath path, int cursorValue)
    {
        // A null path is ignored. The manager then tells the listeners registered through
        // addDSCursorChangedListener.
        if (path != null)
        {
            mKeyValueChangeMgr.notifyDSCursorChanged(path, cursorValue);
        }
    }

    public void notifyDSCursorChanged(DataSourcePath path, int cursorValue, int blockGroup)
    {
        if (path != null)
        {
            mKeyValueChangeMgr.notifyDSCursorChanged(path, cursorValue, blockGroup);
        }
    }

    public void addDSCursorChangedListener(DataSourcePath path, OnKeyValueChangeListener listener)
    {
        if (path != null)
        {
            mKeyValueChangeMgr.addDSCursorChangedListener(path, listener);
        }
    }

    public void addKeyChangedListener(String key, OnKeyValueChangeListener listener)
    {
        // A null key is ignored here. The notifyKeyChanged methods below pass their key to the
        // manager without that check.
        if (key != null)
        {
            mKeyValueChangeMgr.addOnKeyValueChangeListener(key, listener);
        }
    }

    public void notifyKeyChanged(String key, String value)
    {
        mKeyValueChangeMgr.notifyValueChanged(key, value);
    }

    public void notifyKeyChanged(String key, int value)
    {
        mKeyValueChangeMgr.notifyValueChanged(key, value);
    }

    public void notifyKeyChanged(String key, float value)
    {
        mKeyValueChangeMgr.notifyValueChanged(key, value);
    }

    protected boolean isRouteDisplayed()
    {
        return false;
    }

    // Memory cleanup before closing activity
    public static final void cleanupView(View view)
    {
        // Works depth first over the whole tree. Image drawables are cleared for image views and
        // background drawables for every view.
        if (view != null)
        {
            if (view instanceof ImageButton)
            {
                ImageButton ib = (ImageButton)view;
                ib.setImageDrawable(null);
            }
            else if (view instanceof ImageView)
            {
                ImageView iv = (ImageView)view;
                iv.setImageDrawable(null);
            }
            view.setBackgroundDrawable(null);

            if (view instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup)view;
                int length = vg.getChildCount();
                for (int i = 0; i < length; i++)
                {
                    cleanupView(vg.getChildAt(i));
                }
            }
        }
    }

    public boolean isPlayingMedia()
    {
        // Reports whether a video or audio controller has been set through the setters, not
        // whether playback is running. The audio controller field is cleared when it is handed a
        // back press.
        return mVideoController != null || mAudioPlayerController != null;
    }
}
