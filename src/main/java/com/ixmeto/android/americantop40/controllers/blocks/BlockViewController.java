package com.ixmeto.android.americantop40.controllers.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.DataSourceState;
import com.ixmeto.android.americantop40.datasource.QueryDelegate;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ImageGalleryBlock;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.BitmapUtil;
import com.ixmeto.android.americantop40.util.ScalingBackgroundBitmapDrawable;
import com.ixmeto.android.americantop40.util.Util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Model-View-Controller's controller.  Represents the business logic behind a given <code>Block</code>.
 * Sub-classes override behavior relating to block types and data.
 *
 */
public abstract class BlockViewController implements QueryDelegate {

    private static final String CLASS_TAG = BlockViewController.class.getSimpleName();
    /**
     * Message code that didFailUpdateWithError posts and the busy-view handler matches. It only
     * needs to differ from any other message sent to that handler.
     */
    private static final int ERROR_DOWNLOADING = 5132;

    /**
     * Registered controller classes, keyed by block type
     */
    private static HashMap<String, Class> controllerClassesByBlockType = new HashMap<String, Class>();

    /**
     * Registers a controller class for a given block type.
     *
     * @param controllerClassName the name of the controller class.
     */
    public static void registerController(String blockType, String controllerClassName) {
        // If the class cannot be loaded, the block type keeps whatever mapping it had before, and
        // getControllerWithBlock yields null for an unmapped type. The failure is logged only on
        // ad hoc builds.
        try {
            //Class.forName will throw if controller class does not exists
            controllerClassesByBlockType.put(blockType, Class.forName(controllerClassName));
        } catch (Exception e) {
            if (AppResource.getInstance().isAdHocBuild()) {
                LogMgr.info(CLASS_TAG, String.format("Class does not exist: %s:%s", blockType, controllerClassName));
            }
        }
    }

    /**
     * The block associate with this controller
     */
    protected Block block;

    /**
     * The event listener for this controller
     */
    protected EventListener mEventListener;

    /**
     * Reference to state data source for this controller
     */
    protected DataSourceState mDataSourceState;

    /**
     * Flag for whether the view has be created and bound for this controller yet
     */
    protected boolean mIsViewLoaded;

    /**
     * Query results collected per query manager
     */
    protected HashMap<QueryMgr, QueryResults> mQueryResultsByQueryMgr;

    // Busy view related variables

    private View mLayout; // Actual view or wrapper for default busy view.
    protected View mBusyView; // Default busy view
    private View mLayoutOfContent;  // the actual layout that this block controller holds, used for showing busy view.
    protected TextView mErrorMsgView;
    private Handler mHandler; // handler to communicate error when fetching data.

    /**
     * Activity hosting this controller's view
     */
    protected AppViewControllerActivity mContext;

    /**
     * Constructor
     */
    public BlockViewController(Block block) {
        this.block = block;
        mQueryResultsByQueryMgr = new HashMap<QueryMgr, QueryResults>();
    }

    /**
     * Getter for block
     */
    public Block getBlock() {
        return this.block;
    }

    /**
     * Pauses the processing of the controller. No-ops by default.
     */
    public void onPause() {
    }

    /**
     * Resumes the processing of the controller. No-ops by default.
     */
    public void onResume() {
    }

    /**
     * Destroys the controller. No-ops by default.
     */
    public void onDestroy() {
    }

    /**
     * Stops the controller. No-ops by default.
     */
    public void onStop() {
    }

    /**
     * Starts the controller. No-ops by default.
     */
    public void onStart() {
    }

    /**
     * Restarts the controller. No-ops by default.
     */
    public void onRestart() {
    }

    /**
     * Handle when launched activity returns. No-ops by default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Handles the back button; returns whether it was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Refresh the data source for this view controller.  Implemented by sub-classes as appropriate.
     */
    public String pullToRefreshDataSource() {
        String result = "";

        // An override of getSubBlockControllers may return null. In that case only this
        // controller's query managers are refreshed.
        ArrayList<BlockViewController> subControllers = getSubBlockControllers();
        if (subControllers == null) {
            subControllers = new ArrayList<BlockViewController>();
            subControllers.add(this);
        }

        // Collected into a set so that a manager shared by several sub-controllers is refreshed
        // once.
        Set<QueryMgr> queryMgrs = new HashSet<QueryMgr>();
        for (BlockViewController subController : subControllers) {
            queryMgrs.addAll(subController.getQueryMgrs());
        }
        // The result is the date-time of the last remote manager reached, or "" if none is remote.
        // Set iteration order is not fixed, so with several remote managers it is not determined
        // which one wins.
        for (QueryMgr qm : queryMgrs) {
            qm.refresh();
            if (qm instanceof RemoteQueryMgr) {
                result = ((RemoteQueryMgr) qm).getDateTime();
            }

        }

        return result;
    }

    /**
     * Helper method for animating the unloading of views.  No-ops by default.  Implemented by
     * sub-classes as appropriate.
     */
    public void onHide() {
    }

    /**
     * Set the <code>DataSourceState</code> for this view controller.
     */
    public void setDataSourceState(DataSourceState ds) {
        mDataSourceState = ds;
    }

    /**
     * Blanks out data from fields of view before new data is valid
     */
    public void blankDataOnScroll() {
        //by default, refresh the view
        refreshViewAndExtra();
    }

    /**
     * Returns the default typeface
     */
    public static Typeface getDefaultHeadlineListTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * Get class related to this view controller
     *
     * @return Class related to this view controller
     */
    @Deprecated
    public Class getBlockClass() {
        return null;
    }

    /**
     * Gets an event <code>BlockViewController</code> with <code>Block</code>
     *
     * @param block the <code>Block</code> that the view controller contains
     * @return A new view controller related to the <code>Block</code>
     */
    public static BlockViewController getControllerWithBlock(Block block) {
        BlockViewController blockViewController = null;
        Constructor c;

        if (block != null) {
            Class clazz = null;
            // Image gallery blocks that show interstitial ads are looked up under their own
            // registry keys instead of the block type. The cast assumes every "imageGallery" block
            // is an ImageGalleryBlock.
            if (block.getType().equals("imageGallery")
                    && ((ImageGalleryBlock) block).showsInterstitialAds()) {

                if (((ImageGalleryBlock) block).isRhythmInterstitialAd()) {
                    clazz = controllerClassesByBlockType.get("ImageGalleryRhythm");
                } else {
                    clazz = controllerClassesByBlockType.get("ImageGalleryInterstitial");
                }
            } else {
                clazz = controllerClassesByBlockType.get(block.getType());
            }
            if (clazz != null) {
                try {
                    // A registered class must have a public constructor taking a Block. Otherwise
                    // the exception is logged and null is returned.
                    c = clazz.getConstructor(Block.class);
                    blockViewController = (BlockViewController) c.newInstance(block);
                } catch (Exception e) {
                    LogMgr.error(CLASS_TAG, e);
                }
            }
        } else {
            LogMgr.info(CLASS_TAG, "Null block");
        }

        // Null when the block is null, its type is unregistered, or construction failed.
        return blockViewController;
    }

    /**
     * Rebuild view and associated views (subviews and buttons) Usually called after refreshing the
     * query mgr
     */
    public void refreshViewHard() {
        refreshView();
    }

    /**
     * Rebuild view and associated views (subviews and buttons) Usually called after refreshing the
     * query mgr
     */
    public abstract void refreshView();

    /**
     * Setter for the <code>BlockViewController</code>'s <code>EventListener</code>
     */
    public void setEventListener(EventListener el) {
        this.mEventListener = el;
    }

    /**
     * Getter for the <code>BlockViewController</code>'s <code>EventListener</code>
     */
    public EventListener getEventListener() {
        return mEventListener;
    }

    /**
     * Gets the <code>BlockViewController</code> by a certain block ID
     *
     * @param blockID the blockID to grab <code>BlockViewController</code> instance from
     */
    public static BlockViewController getBlockViewController(String blockID) {
        BlockViewController viewController = null;
        Block block = AppResource.getInstance().getBlockWithID(blockID);

        if (block != null) {
            viewController = getControllerWithBlock(block);
        }
        return viewController;
    }

    /**
     * Handle a event triggering on this <code>BlockViewController</code>
     */
    protected void eventTriggered() {
        // The data source state is bound only for the duration of the listener call, as in
        // refreshViewAndExtra.
        if (mDataSourceState != null) {
            mDataSourceState.bind();
        }
        if (mEventListener != null) {
            mEventListener.eventTriggered();
        }
        if (mDataSourceState != null) {
            mDataSourceState.unbind();
        }
    }

    /**
     * Reinitializes the <code>QueryMgr</code> that needs to be refreshed
     *
     * @param queryMgr the query manager to refresh
     */
    public void refreshQueryMgr(QueryMgr queryMgr) {
    }

    /**
     * The default list holds just this controller, so the null fallback in pullToRefreshDataSource
     * applies only to overrides.
     */
    public ArrayList<BlockViewController> getSubBlockControllers() {
        ArrayList<BlockViewController> result = new ArrayList<BlockViewController>();
        result.add(this);
        return result;
    }

    /**
     * Basic refresh queries and view
     */
    public void refresh() {
        refresh(null, false);
    }

    /**
     * Rebuild the view and associated views (subviews and buttons)
     */
    public void refreshHard() {
        refresh(null, true);
    }

    /**
     * Removes any QueryDelegate
     */
    public void removeQueryDelegates() {
        if (mQueryResultsByQueryMgr != null) {
            for (QueryMgr query : mQueryResultsByQueryMgr.keySet()) {
                query.removeDelegate(this);
            }
        }
    }

    /**
     * Refresh query and redraw the view
     */
    public void refresh(Animation animation, boolean hard) {
        // No-op until getView has produced a layout.
        if (mIsViewLoaded) {
            // Delegates must be removed before the map is cleared. removeQueryDelegates walks the
            // map's keys, so clearing first would leave this controller registered on the old
            // managers.
            removeQueryDelegates();
            mQueryResultsByQueryMgr.clear();
            //add query managers and query results
            for (QueryMgr queryMgr : this.getQueryMgrs()) {
                addQueryMgr(queryMgr);
            }
            // Redraws only when every manager already has results. Otherwise
            // didFinishUpdateWithResults redraws once the last result arrives.
            if (hasAllQueryResults()) {
                showBusyView(false);
                refreshViewAndExtra(hard);

                if (animation != null && mLayout != null) {
                    mLayout.startAnimation(animation);
                }
            }
        }
    }

    public boolean hasAllQueryResultsGetView() {

        return hasAllQueryResults();
    }

    /**
     * Determines if the query returns non null results
     */
    public boolean hasAllQueryResults() {
        // An empty map counts as complete, so a block with no data source paths draws at once.
        boolean hasAll = true;
        for (QueryResults queryResults : mQueryResultsByQueryMgr.values()) {
            if (queryResults == null) {
                hasAll = false;
                break;
            }
        }
        return hasAll;
    }

    public void setQueryResults(QueryMgr queryMgr, QueryResults queryResults) {
        mQueryResultsByQueryMgr.put(queryMgr, queryResults);
    }

    public QueryResults getQueryResultsForQueryMgr(QueryMgr queryMgr) {
        return mQueryResultsByQueryMgr.get(queryMgr);
    }

    public void addQueryMgr(QueryMgr queryMgr) {
        refreshQueryMgr(queryMgr);

        // Whatever addDelegate returns is stored, including null. A null entry keeps
        // hasAllQueryResults false until didFinishUpdateWithResults fills it.
        QueryResults queryResults = queryMgr.addDelegate(this);
        setQueryResults(queryMgr, queryResults);
    }

    // from interface QueryDelegate
    public void queryMgrDidBeginUpdate(QueryMgr queryMgr) {
        // Only blocks that show the loading indicator have a busy view. The UI change is posted to
        // the activity's UI thread.
        if (block.showsDataLoadingIndicator()) {
            mContext.runOnUiThread(new Runnable() {

                public void run() {
                    showBusyView(true);
                }

            });
        }
    }

    public void didFinishUpdateWithResults(QueryMgr qm, QueryResults results) {
        // Results are stored on the calling thread. Only the view work is posted to the UI thread.
        setQueryResults(qm, results);
        if (hasAllQueryResults()) {

            if(LogMgr.isLoggable(Log.DEBUG)){
            LogMgr.debug(CLASS_TAG, "All Results Retrieved for block: " + block.getBlockID() + ":" + block.getName());
            }
            mContext.runOnUiThread(new Runnable() {

                public void run() {
                    showBusyView(false);
                    refreshViewAndExtra();
                }

            });
        }
    }

    public void queryMgrDidBeginAppend(QueryMgr queryMgr) {
    }

    public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults results) {
    }

    public void didFailAppendWithError(QueryMgr queryMgr, String errorMessage) {
    }


    public void didFailUpdateWithError(QueryMgr qm, Exception exception) {
        LogMgr.error(CLASS_TAG, "Remote data retrieval failed: " + exception);
        // mHandler exists only after setBusyView has run, which happens only for blocks showing
        // the loading indicator. For other blocks a failure is only logged.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(ERROR_DOWNLOADING);
        }
    }

    public String getDelegateId() {
        return this.getBlock().getBlockID();
    }

    public View getView(AppViewControllerActivity context, boolean showSeperator) {
        // Must be set before setAutoPropListeners and the query callbacks, which use mContext.
        mContext = context;
        mLayout = getViewLayout(context, showSeperator);

        if (mLayout != null) {
            setAutoPropListeners();
            // Set before the managers are added, so refresh() works from here on.
            mIsViewLoaded = true;

            if (block.showsDataLoadingIndicator()) {
                RelativeLayout layout;
                // Exact class comparison, so subclasses of RelativeLayout are wrapped too.
                if (mLayout.getClass().equals(RelativeLayout.class)) {
                    layout = (RelativeLayout) mLayout;
                } else {
                    // Need to wrap the content view with a RelativeLayout so we can insert busy view
                    // in between.
                    layout = new RelativeLayout(context);
                    // -1 is MATCH_PARENT for both width and height.
                    layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    layout.addView(mLayout);
                    // mLayoutOfContent is set only when wrapping. showBusyView then hides the
                    // content while busy. An unwrapped RelativeLayout keeps its content visible
                    // under the busy view.
                    mLayoutOfContent = mLayout;
                    mLayout = layout;
                }

                setBusyView(context, layout);
            }

            // get results
            for (QueryMgr queryMgr : this.getQueryMgrs()) {
                addQueryMgr(queryMgr);
            }

            if (hasAllQueryResultsGetView()) {
                showBusyView(false);
                refreshViewAndExtra();

            }
        }

        return mLayout;
    }

    public View getView(AppViewControllerActivity context) {
        return getView(context, false);
    }

    /**
     * Gets a new view to display on screen
     *
     * @param context views context
     * @return a view to display on screen
     */
    protected abstract View getViewLayout(AppViewControllerActivity context);

    protected View getViewLayout(AppViewControllerActivity context, boolean showSeperator) {
        return getViewLayout(context);
    }

    /**
     * Get the active graphic in the view
     */
    public Bitmap getCurrentImage() {
        return null;
    }

    protected Bitmap getBitmapFromLayout(View v) {

        Bitmap bitmap = null;

        if (v == null) {
            bitmap = null;
        } else {

            // The view needs a non-zero laid-out size. Bitmap.createBitmap rejects a width or
            // height of 0.
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
        }

        return bitmap;
    }

    protected String getCurrentPositionFromEventListener() {

        String selectedPosition = null;
        // Null unless both a listener and a data source state are set.
        if (mEventListener != null && mDataSourceState != null) {
            selectedPosition = mEventListener.getCurrentPosition();
        }

        return selectedPosition;
    }

    public static int getDefaultHeight() {
        // Sizes are given in unscaled units and converted by getScaledDimension.
        return AppResource.getInstance().getScaledDimension(44);
    }

    public static int getDefaultTextBoxHeight() {
        return AppResource.getInstance().getScaledDimension(38);
    }

    public static int getDefaultTextBoxTextHeight() {
        // Two less than the scaled text box height, e.g. 38 scaled to 76 gives 74.
        return getDefaultTextBoxHeight() - 2;
    }

    public static int getMaxButtonWidth() {
        return AppResource.getInstance().getScaledDimension(176);
    }

    /**
     * Padding is always applied. Returns true only if a background was set, otherwise the existing
     * background is left unchanged.
     */
    public boolean setLayoutBackground(AppViewControllerActivity context, View layout, Block block) {

        boolean result = false;
        Drawable background = null;
        layout.setPadding(block.getPaddingLeft(), block.getPaddingTop(), block.getPaddingRight(), block.getPaddingBottom());
        Integer fillColor = null;

        // A fill color of 0 means no fill, so fully transparent black cannot be requested.
        if (block.getFillColor() != 0) {
            fillColor = block.getFillColor();
        }
        if (block.getBackgroundImage() != null && !"".equals(block.getBackgroundImage().trim())) {
            String backgroundFilePath = block.getBackgroundImage();
            if (!TextUtils.isEmpty(backgroundFilePath)) {
                Drawable backgroundDrawable = null;
                // ".animated" anywhere in the path selects an animation drawable instead of a
                // bitmap.
                if (backgroundFilePath.lastIndexOf(".animated") != -1) {
                    backgroundDrawable = BitmapUtil.getAnimationDrawableFromPath(context, backgroundFilePath);
                } else {
                    Bitmap backgroundBitmap = AppImage.getImageWithPath(block.getBackgroundImage());
                    if (backgroundBitmap != null) {
                        backgroundDrawable = new ScalingBackgroundBitmapDrawable(layout, backgroundBitmap, block.getBackgroundImageCrop(), block.getBackgroundImageGravity(), false);
                        // Handed to the activity so it can recycle the drawable later.
                        context.addScalingBackgroundDrawableToRecycleList(backgroundDrawable);
                    }
                }
                if (backgroundDrawable != null) {
                    if (fillColor != null) {
                        // The fill color is drawn beneath the image.
                        Drawable[] layers = new Drawable[2];
                        layers[0] = new ColorDrawable(block.getFillColor());
                        layers[1] = backgroundDrawable;
                        background = new LayerDrawable(layers);
                    } else {
                        background = backgroundDrawable;
                    }
                }
            }
        }

        // A highlight applies only to blocks that handle "tap" and have a non-zero highlight
        // color. The same highlight gradient is passed for both non-normal states.
        if (block.handlesEvent("tap") && block.getHighlightFillColor() != 0) {
            // have a highlight color, needs a state list drawable.
            int highlightColor = block.getHighlightFillColor();
            if (background != null) {
                layout.setBackgroundDrawable(AppImage.getStateListDrawableForList(
                        background,
                        AppImage.getGradientDrawableFromSelectedColor(highlightColor, highlightColor),
                        AppImage.getGradientDrawableFromSelectedColor(highlightColor, highlightColor)));
                result = true;
            } else if (fillColor != null) {
                Drawable normal = AppImage.getGradientDrawableFromSelectedColor(fillColor, fillColor);
                layout.setBackgroundDrawable(AppImage.getStateListDrawableForList(
                        normal,
                        AppImage.getGradientDrawableFromSelectedColor(highlightColor, highlightColor),
                        AppImage.getGradientDrawableFromSelectedColor(highlightColor, highlightColor)));
                result = true;
            }
        } else {
            if (background != null) {
                layout.setBackgroundDrawable(background);
                result = true;
            } else if (fillColor != null) {
                layout.setBackgroundColor(fillColor);
                result = true;
            }
        }
        return result;
    }

    protected void showDialog(Activity context, int id, Dialog dialog) {
        Util.showDialog(context, id, dialog);
    }

    private void setBusyView(Context c, RelativeLayout layout) {
        // Centered over the content, and added after it so it draws on top.
        mBusyView = LayoutInflater.from(c).inflate(R.layout.loading_layout, null);
        RelativeLayout.LayoutParams busyViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        busyViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBusyView.setLayoutParams(busyViewLayoutParams);
        layout.addView(mBusyView);

        mErrorMsgView = new TextView(c);
        mErrorMsgView.setTextAppearance(c, R.style.Theme_TitleBarSubTitleTextAppearance);
        // Hidden until an ERROR_DOWNLOADING message arrives.
        mErrorMsgView.setVisibility(View.GONE);
        mErrorMsgView.setPadding(5, 10, 5, 5);
        mErrorMsgView.setText(R.string.rds_error_msg);
        layout.addView(mErrorMsgView);

        // One handler per controller, created on the first setBusyView call.
        if (mHandler == null) {
            // new Handler() binds to the current thread's Looper, so one is prepared when the
            // thread has none.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                Looper.prepare();
            }
            mHandler = new Handler() {

                public void handleMessage(Message msg) {
                    if (msg.what == ERROR_DOWNLOADING) {
                        showBusyView(false);
                        mErrorMsgView.setVisibility(View.VISIBLE);
                    }
                }

            };
            if (looper == null) {
                Looper.loop(); // start message loop
            }
        }
    }

    /**
     * No-op when there is no busy view. Showing it also hides the error text, but hiding it does
     * not bring the error text back.
     */
    protected void showBusyView(boolean show) {
        if (mBusyView != null) {
            if (show) {
                if (mLayoutOfContent != null) {
                    mLayoutOfContent.setVisibility(View.GONE);
                }
                mBusyView.setVisibility(View.VISIBLE);
                mErrorMsgView.setVisibility(View.GONE);
            } else {
                mBusyView.setVisibility(View.GONE);
                if (mLayoutOfContent != null) {
                    mLayoutOfContent.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    protected ArrayList<QueryMgr> getQueryMgrs() {
        ArrayList<QueryMgr> qms = new ArrayList<QueryMgr>();

        for (String dspString : block.getDataSourcePaths()) {
            // Empty paths are skipped, and paths with no matching manager are dropped silently.
            if(!TextUtils.isEmpty(dspString)) {
                QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath(dspString));
                if (qm != null) {
                    qms.add(qm);
                }
            }
        }

        return qms;
    }

    protected void setAutoPropListeners() {
        // for each bound property path, set a listener up that refreshes the view
        for (String propertyPath : block.getBoundPropertyPaths()) {
            OnKeyValueChangeListener listener = new OnKeyValueChangeListener() {
                @Override
                public void valueChanged(int newValue, int previousValue) {
                    // Refreshes only while the layout is shown. A hidden block keeps its old
                    // content until the next refresh.
                    if (mLayout != null && mLayout.isShown()) {
                        refreshView();
                    }
                }
            };

            mContext.addKeyChangedListener(propertyPath, listener);
        }

    }

    private void refreshViewAndExtra() {
        refreshViewAndExtra(false);
    }

    private void refreshViewAndExtra(boolean hard) {
        if (mDataSourceState != null) {
            mDataSourceState.bind();
        }

        if (hard) {
            refreshViewHard();
        } else {
            refreshView();
        }

        if (mDataSourceState != null) {
            mDataSourceState.unbind();
        }
    }

    /**
     * Delegate to handle <code>Block</code> events
     *
     */
    public abstract class EventListener {
        /**
         * Generic event trigger.
         */
        public abstract void eventTriggered();

        /**
         * Starts at 0 until setCurrentPosition is called.
         */
        protected int pos;

        /**
         * Getter for current position
         */
        public String getCurrentPosition() {
            return String.valueOf(pos);
        }

        /**
         * Getter for integer value of current position
         */
        public int getCurrentIntPosition() {
            return pos;
        }

        /**
         * Setter for current position
         */
        public void setCurrentPosition(int position) {
            this.pos = position;
        }

        public void setCurrentGroupPosition(int categoryPosition) {
            // by default, do nothing
        }
        public int getCurrentGroupPosition(){return 0;}
    }


}
