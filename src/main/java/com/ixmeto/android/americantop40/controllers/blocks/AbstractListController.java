/*
 * Shows a block's results in a ListView, or a message view when there are none. getViewLayout must
 * run first: it stores the activity, registers the controller for callbacks and builds the root
 * container that refreshView adds children to. refreshView has the subclass refresh its results,
 * then either builds the message view once or builds the list, installs a new adapter on first
 * display or hands the existing one to refreshAdapter. It then sets visibility so that one of the
 * two views shows and the other is gone. Subclasses supply the adapter and the empty text and
 * font, and can override the more-item image and top/bottom controller hooks.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ListBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.util.RenderTextUtil;

public abstract class AbstractListController extends BlockViewController {


    /**
     * Set by getViewLayout and used by refreshView and getListView, which therefore depend on
     * getViewLayout running first.
     */
    protected AppViewControllerActivity mContext;
    protected ViewGroup       mLayout;
    protected ListView        mListView;
    /**
     * Built on the first empty refresh and reused afterwards; later empty refreshes only change
     * its visibility.
     */
    protected TextView        mEmptyTextView;

    protected AbstractListController(Block block) {
        super(block);
    }

    protected abstract boolean isEmptyList();
    protected abstract void refreshAdapter(ListAdapter adapter);
    protected abstract FontSpec getEmptyResultFontSpec();
    protected abstract String getEmptyResultText();
    protected abstract void refreshResults();
    protected abstract ListAdapter getListAdapter();

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        mContext = context;
        mContext.addCallbackController(this);

        // RelativeLayout is needed when the children use bottom or centre rules. The anchor
        // check applies only to exactly ListBlock; the more-image check applies to any ListBlock.
        if (block.showsDataLoadingIndicator() ||
                (block.getClass().equals(ListBlock.class) && ((ListBlock)block).isAnchorToBottom()) ||
                (block instanceof ListBlock && ((ListBlock)block).getMoreItemImage() != null)) {
            mLayout = new RelativeLayout(context);
        } else {
            mLayout = new FrameLayout(context);
        }
        // The root fills its parent in both directions, whichever container type was chosen.
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                             FrameLayout.LayoutParams.MATCH_PARENT));
        setLayoutBackground(context, mLayout, block);
        return mLayout;
    }

    @Override
    public void refreshView() {
        refreshView(false);
    }

    /**
     * Passing true takes the list path even when isEmptyList reports no results.
     */
    protected void refreshView(boolean ignoreEmptyList) {
        refreshResults();

        final boolean displayEmptyListView = isEmptyList();
        if (displayEmptyListView && !ignoreEmptyList) {
            //
            // no results, just display a message
            //
            if (mEmptyTextView == null) {
                mEmptyTextView =  getEmptyResultsView(mContext,
                                                      block,
                                                      getEmptyResultFontSpec(),
                                                      getEmptyResultText());
                mLayout.addView(mEmptyTextView);
            }
            // mListView may still be null here; showEmptyView skips null views.
            showEmptyView(mEmptyTextView, mListView, true);
        } else {
            //
            // show the list
            //
            if (mListView == null) {
                // Any Exception or Error from setOverscrollFooter is ignored so that list setup
                // continues.
                mListView = getListView();
                try {
                    mListView.setOverscrollFooter(null);
                } catch (Exception | Error e) {
                    // ... Let nothing happen
                }
            }
            ListAdapter adapter = mListView.getAdapter();
            // A null adapter means the list is shown for the first time, so it is added to the
            // layout before the adapter is set.
            if (adapter == null) {
                // Set new adapter
                //
                if (block.getClass().equals(ListBlock.class) && ((ListBlock)block).isAnchorToBottom()) {
                    // RelativeLayout params are used here because getViewLayout chose a
                    // RelativeLayout under the same condition.
                    RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mListView.setLayoutParams(lp);
                }

                mLayout.addView(mListView);
                // Setup more item image
                if (block instanceof ListBlock && ((ListBlock) block).getMoreItemImage() != null) {
	                // Added after the list so it draws on top of it, pinned bottom-centre. The
	                // rules work because a non-null more-item image also made getViewLayout choose
	                // a RelativeLayout.
	                ImageView aboveView = getMoreItemImageView();
                    if (aboveView != null) {
                        RelativeLayout.LayoutParams  lp = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mLayout.addView(aboveView, lp);
                    }
                }
                mListView.setAdapter(getListAdapter());
                mContext.updatePopupPosition();
            } else {
                // Update existing adapter, and reselect the list item
                //
                refreshAdapter(adapter);
                // Moves the selection to the first item after any header views.
                mListView.setSelectionAfterHeaderView();
            }
            // Set mTopItemController and mBottomItemController
            setTopBottomItemControllers();

            // mEmptyTextView is null if the list was never empty; the call then only shows the
            // list.
            showEmptyView(mEmptyTextView, mListView, false);
        }
    }

    protected ImageView getMoreItemImageView() { return null; }
    protected void setMoreItemImageVisibility(int visibility) { return; }
    protected void setTopBottomItemControllers() { }

    protected ListView getListView() {
        // show the list
        ListView listView = new ListView(mContext);

        setListViewHintColor(listView); // Prevent default black background when scrolling

        return listView;
    }

    /**
     * Example: with a background image and a row colour of 0 the hint is 0. A non-zero row colour
     * is used as the hint, and otherwise the block's fill colour is used.
     */
    protected void setListViewHintColor(ListView listView) {
        // Prevent default black background when scrolling
        if ((block.getBackgroundImage() != null || block.hasAlphaFillColor()) && block.getRowBackgroundColor() == 0) {
            listView.setCacheColorHint(0);
        } else {
            if (block.getRowBackgroundColor() != 0) {
                listView.setCacheColorHint(block.getRowBackgroundColor());
            } else {
                listView.setCacheColorHint(block.getFillColor());
            }
        }
    }

    /**
     * Plain text is used when markup conversion leaves the text unchanged, and HTML otherwise. A
     * font colour of 0 becomes white, and without a font spec the default list theme style
     * applies.
     */
    protected TextView getEmptyResultsView(AppViewControllerActivity context,
                                           Block block,
                                           FontSpec fontSpec,
                                           String   emptyText) {
        TextView tv = new TextView(context);
        setLayoutBackground(context, tv, block);

        if (emptyText != null) {
            String orgText = emptyText;
            String formate = RenderTextUtil.getHtmlFromTextMarkup(emptyText);
            if (orgText.equals(formate)) {
                tv.setText(orgText);
            } else {
                tv.setText(Html.fromHtml(formate));
            }
        }
        if (fontSpec != null) {
            tv.setTextSize(fontSpec.getPointSize());
            tv.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
            tv.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE
                                                        : fontSpec.getColor());
        } else {
            tv.setTextAppearance(context, R.style.Theme_ListBlockDefault);
        }
        return tv;
    }

    @Override
    protected void showBusyView(boolean show) {

        // Only showing the busy view hides both views; nothing restores them here, and
        // showEmptyView in refreshView is what makes one of them visible again.
        if (show) {
            if (mEmptyTextView != null) {
                mEmptyTextView.setVisibility(View.GONE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        }
        super.showBusyView(show);
    }

    /**
     * Exactly one view is VISIBLE and the other GONE, and null views are skipped.
     */
    protected void showEmptyView(TextView textView, ListView listView, boolean showEmptyView) {
        int visibilityEmptyView;
        int visibilityListView;

        if (showEmptyView) {
            visibilityEmptyView = View.VISIBLE;
            visibilityListView = View.GONE;
        } else {
            visibilityEmptyView = View.GONE;
            visibilityListView = View.VISIBLE;
        }
        if (textView != null) {
            textView.setVisibility(visibilityEmptyView);
        }
        if (listView != null) {
            listView.setVisibility(visibilityListView);
        }
    }
}
