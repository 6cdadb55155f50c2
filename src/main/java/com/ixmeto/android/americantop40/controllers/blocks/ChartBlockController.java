/*
 * Builds a chart view from a chart block's image paths and the current results of the block's
 * feed. getViewLayout creates the holding RelativeLayout, so it must run before refreshView. Each
 * refreshView throws away the previous ChartView and builds a fresh one. It loads its bitmaps and
 * either hands it the results or shows an alert when the feed has no rows. The new chart is then
 * added to the layout in every case.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ChartBlock;
import com.ixmeto.android.americantop40.views.ChartView;

public class ChartBlockController extends BlockViewController {

    private RelativeLayout mLayout;
    private ChartView mChartView;
    private QueryMgr mQueryMgr;
    private QueryResults mQueryResults;
    private boolean debug = false;

    public ChartBlockController(Block block) {
        super(block);
    }

    @Override
    public ChartBlock getBlock() {
        // Narrows the base block to ChartBlock and throws ClassCastException for any other type.
        return (ChartBlock) super.getBlock();
    }

    @Override
    public void refreshView() {

        // prepare the loading of new elements
        if(mLayout.getChildCount() > 0) {
            // Clearing first keeps exactly one ChartView in the layout after each refresh.
            mLayout.removeAllViews();
        }

        mChartView = new ChartView(mContext, getBlock());
        // manage bitmap caches
        mChartView.addBitmap(getBlock().getOverLineImage(), ChartView.backgroundImg);
        mChartView.addBitmap(getBlock().getUnderLineImage(), ChartView.underlineImg);
        mChartView.addBitmap(getBlock().getCompareOverLineImage(), ChartView.selectedBack);
        mChartView.addBitmap(getBlock().getCompareUnderLineImage(), ChartView.selectedImg);
        mChartView.addBitmap(getBlock().getMarkerHeadImagePath(), ChartView.markerHead);
        mChartView.addBitmap(getBlock().getDialogBackground(), ChartView.dialog);
        mChartView.addBitmap(getBlock().getMarkerTopperBackgroundPath(), ChartView.markerTopper);

        mChartView.clearData();

        mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(getBlock()
                .getFeed());
        // Without a query manager, the chart is still added below but has no stock and no data.
        if (mQueryMgr != null) {
            mQueryResults = mQueryMgr.getCurrentQueryResults();
            mChartView.setStock(getBlock().getStock(), getBlock()
                    .getDescription());
            // With zero rows the alert replaces setQueryResults, so the chart added afterwards
            // stays empty.
            if (mQueryResults.getCount() <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setMessage(
                                "Data is momentarily unavailable. Please check back soon.")
                        .setPositiveButton("OK", null);
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface d) {
                    }
                });

                dialog.show();
            } else {
                mChartView.setQueryResults(mQueryResults);
            }
        }

        // add the chart view, everything is ready to see
        mLayout.addView(mChartView, new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        // The context is stored before the layout is built from it.
        this.mContext = context;
        mLayout = new RelativeLayout(mContext);
        mLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        return mLayout;
    }

}
