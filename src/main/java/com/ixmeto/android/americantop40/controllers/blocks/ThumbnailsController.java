/*
 * Shows a data source's current query results as a grid of thumbnails and keeps the grid's
 * selection in step with the data source's cursor. getViewLayout returns an empty frame and
 * registers a cursor listener. refreshView fetches the latest results and, the first time they are
 * non-empty, creates the GridView, attaches the adapter and adds the grid to the frame. Later
 * refreshes hand new results to the existing adapter, and taps move the cursor and fire the
 * block's "tap" event.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ThumbnailsBlock;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.views.ThumbnailsAdapter;

public class ThumbnailsController extends BlockViewController {

    ThumbnailsBlock mBlock; 
    AppViewControllerActivity mContext;
    ViewGroup mLayout;
    GridView mGridView;
    QueryResults mQueryResults;

	public ThumbnailsController(Block block) {
		super(block);
        mBlock = (ThumbnailsBlock) block;
	}

	@Override
    public View getViewLayout(AppViewControllerActivity context) {
        mContext = context;
        mLayout = new FrameLayout(context);
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
        setLayoutBackground(context, mLayout, block);

        // When the cursor moves, the grid selects the new row; the comparison skips setSelection
        // when the grid already has that row selected.
        context.addDSCursorChangedListener(mBlock.getDataSource(), new OnKeyValueChangeListener() {
        	@Override
        	public void valueChanged(int newValue, int range) {
                if (mGridView != null) {
                	if (mGridView.getSelectedItemPosition() != newValue) {
                    	mGridView.setSelection(newValue);
                	}
                }
        	}
        });

        return mLayout;
	}

	@Override
	public void refreshView() {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource());
        //get the latest query results
        mQueryResults = queryMgr.getCurrentQueryResults();
        // Empty or missing results leave the view as it is: no grid on the first refresh, or the
        // previous rows if a grid already exists.
        if (!isEmptyList()) {
            if (mGridView == null) {
            	mGridView = getGridView();
            }

        	ListAdapter adapter = mGridView.getAdapter();
            // A null adapter marks the first population, so the grid is added to the frame only
            // once, here.
            if (adapter == null) {

                mGridView.setAdapter(new ThumbnailsAdapter(mContext, mQueryResults, mBlock));
                mLayout.addView(mGridView);
                
            } else {
            	((ThumbnailsAdapter)adapter).refresh(mQueryResults);
                ((ThumbnailsAdapter)adapter).notifyDataSetChanged();
                // Later refreshes return the selection to the first item.
                mGridView.requestFocusFromTouch();
                mGridView.setSelection(0);
            }
        }
		
	}

	
	@Override
	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults) {
        // Only appends from this block's own data source are handled; refresh is posted with
        // runOnUiThread so the view changes run on the UI thread.
        if (queryMgr.equals(AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource()))) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refresh();
                }
            });
        }
	}


    private boolean isEmptyList() {
        return mQueryResults == null || mQueryResults.getCount() == 0;
    }

    private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The cursor is moved and other listeners notified before the tap event, so the cursor
            // already points at the tapped item when the event is handled.
            mQueryResults.setCursorIndex(pos);
            mContext.notifyDSCursorChanged(mBlock.getDataSource(), pos);
            mBlock.handleEvent(mContext, "tap", view);
        }
    };

    private GridView getGridView() {
        GridView gridView = new GridView(mContext);

        gridView.setOnItemClickListener(onItemClickededListener);

        // Columns come from the block's image count across, and its margin sets both horizontal
        // and vertical spacing.
        gridView.setNumColumns(mBlock.getImageAcross());
        gridView.setHorizontalSpacing(mBlock.getMargin());
        gridView.setVerticalSpacing(mBlock.getMargin());

        return gridView;
    }
}
