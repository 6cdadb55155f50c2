/*
 * Shows the rows of a data source's current query results as a stack of cards, each drawn by a
 * controller built from a separate display block. getViewLayout must run before refreshView,
 * because refreshView attaches the adapter to the CardStackView created there. Each refresh looks
 * up the query manager, publishes the row count under a key, and attaches the adapter once or
 * notifies it afterwards. The adapter, card event listeners and the click listener all move the
 * one shared cursor of the query results, so a card controller reads whichever row the cursor was
 * last set to.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.CardStackBlock;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.views.CardStackView;

import java.util.ArrayList;
import java.util.List;

public class CardStackController extends BlockViewController {

    /**
     * Key under which refreshView publishes the row count through the activity's notifyKeyChanged.
     */
    private String MAX_CARD_INDEX = "cardStackMaxIndex";
    /**
     * Scaled once per controller. It is used as the shadow's corner radius, as the card's left
     * inset, and is also passed to the CardStackView.
     */
    private int shadowRadius = AppResource.getInstance().getScaledDimension(7);
    protected RelativeLayout mPaginationItemActivityIndicatorView;


    private QueryMgr mQueryMgr;
    private QueryResults mQueryResults;
    private CardStackView mListView;
    private CardStackBlock mBlock;
    private int mCardOffset;
    private int mCardWidth, mCardHeight;
    private Block mDisplayBlock;
    private Boolean mAdapterInit = false;

    protected boolean mUpdateImages;
    protected ImageView mMoreItemImageView;
    protected boolean mDisplayPaginationLoading, mDisplayTopItemController;
    protected boolean mPullDownToRefreshEnabled;
    protected BlockViewController mTopItemController;
    protected BlockViewController mBottomItemController;

    private List<Setting> mSettingsList;
    private ArrayList<BlockViewController> mBlockViewControllerList;


    // In this case mDisplayController refers to the controller for the Card Display Block.
    private BlockViewController mDisplayController;
    /**
     * Holds the row count from the last refresh, not the highest index: 40 rows publish 40.
     */
    private int MAX_INDEX;
    /**
     * Reads mQueryResults at call time, so it always reflects the results set by the latest
     * refreshView. It reports 0 rows while no results exist.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mQueryResults == null ? 0 : mQueryResults.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mQueryResults == null ? null : mQueryResults.getRowAtIndex(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // set index before every time a view is created/refreshed.
            mQueryResults.setCursorIndex(position);

            // A new view gets its own card controller. A recycled view reuses the controller
            // stored in its tag.
            if (convertView == null) {

                mDisplayController = BlockViewController.getControllerWithBlock(mDisplayBlock);
                // Each listener keeps its card's own position. When the card fires an event, the
                // shared cursor is moved back to that row, because later getView calls may have
                // moved it elsewhere.
                BlockViewController.EventListener listener = new BlockViewController.EventListener() {
                    protected int pos;

                    @Override
                    public void eventTriggered() {
                        mQueryResults.setCursorIndex(pos);
                    }


                    @Override
                    public String getCurrentPosition() {
                        return String.valueOf(pos);
                    }

                    @Override
                    public void setCurrentPosition(int position) {
                        pos = position;
                    }
                };
                listener.setCurrentPosition(position);
                mDisplayController.setEventListener(listener);



                View child = mDisplayController.getView(mContext);

                convertView = new RelativeLayout(mContext);
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                // The tag is how the recycled branch below gets this card's controller back.
                convertView.setTag(mDisplayController);

                // Black gradient running left to right from alpha 100 to alpha 175, drawn behind
                // the card.
                int shadowColorEnd = Color.argb(175, 0, 0, 0);
                int shadowColorStart = Color.argb(100, 0, 0, 0);
                GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {shadowColorStart, shadowColorEnd});
                shadowDrawable.setShape(GradientDrawable.RECTANGLE);
                shadowDrawable.setCornerRadius(shadowRadius);
                convertView.setBackgroundDrawable(shadowDrawable);

                // the left margin leaves the shadow visible beside the card
                RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                childParams.setMargins(shadowRadius, 0, 0, 0);
                ((RelativeLayout)convertView).addView(child, childParams);
            } else {
                // Recycling rebinds the card by updating its listener's position. refresh then
                // reads the row the cursor was set to at the top of getView.
                mDisplayController = (BlockViewController) convertView.getTag();
                BlockViewController.EventListener listener = mDisplayController.getEventListener();
                if(listener != null) {
                    listener.setCurrentPosition(position);
                }
                mDisplayController.refresh();
            }
            return convertView;


        }
    };

    public CardStackController(Block block) {
        super(block);
        // Throws ClassCastException unless the block is a CardStackBlock.
        mBlock = (CardStackBlock) block;
        mSettingsList = block.getSettings();

        mBlockViewControllerList = new ArrayList<BlockViewController>();

    }

    @Override
    public void onResume() {

    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        // The display block id and the card geometry are read from the block each time the layout
        // is built.
        mDisplayBlock = AppResource.getInstance().getBlockWithID(mBlock.getCardBlock());
        mCardOffset = mBlock.getCardBlockOffset();

        mCardWidth = mBlock.getCardWidth();
        mCardHeight = mBlock.getCardHeight();


        mListView = new CardStackView(mContext, null, mCardOffset, mCardWidth, mCardHeight, shadowRadius);
        // A tap only moves the shared cursor to the tapped row.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mQueryResults.setCursorIndex(position);
            }
        });
        return mListView;
    }

    @Override
    public void refreshView() {
        // The data source is looked up on every refresh. With no manager, the view is left as it
        // was.
        mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(((CardStackBlock) block).getDataSource());

        if (mQueryMgr != null) {
            this.mQueryResults = mQueryMgr.getCurrentQueryResults();
            MAX_INDEX = mQueryResults.getCount();
            mContext.notifyKeyChanged(MAX_CARD_INDEX, MAX_INDEX); // Set max index

            // The adapter is attached only on the first refresh that finds a query manager; later
            // refreshes refresh the listed sub-controllers and notify the adapter instead.
            if(!mAdapterInit) {
                mListView.setAdapter(mAdapter);
                mAdapterInit = true;
            } else {
                for (BlockViewController controller : mBlockViewControllerList) {
                    controller.refresh();
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
