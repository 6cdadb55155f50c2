package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.PatternLayoutBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.PatternLayoutSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.views.ESImageView;
import com.ixmeto.android.americantop40.views.ESScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a PatternLayoutBlock vertically or horizontally in a scroll view: its first block at the
 * first block extent, then, from the start record on, one row block per record of the data source.
 * The settings are the pattern's cells, taken in turn, each at its offsets and size; the pattern
 * repeats along the direction, less the overlap. With no record the empty result text shows; while
 * the data source has more results, the more-items image fetches them when tapped. Centring centres
 * the rows in the block; paging stops a scroll at a whole page. A tap on a row moves the data source
 * to its record (as CardStackController's cards do); tracking the data source position scrolls to
 * the record under the cursor, and a page moves the cursor to its first record.
 */
public class PatternLayoutController extends BlockViewController {

	private PatternLayoutBlock mBlock;
	private FrameLayout mScrollView;
	private LinearLayout mContent;
	private QueryResults mResults;
	private List<BlockViewController> mRowControllers = new ArrayList<BlockViewController>();
	/** The row views from the start record on, in record order. */
	private List<View> mRows = new ArrayList<View>();

	public PatternLayoutController(Block block) {
		super(block);
		mBlock = (PatternLayoutBlock) block;
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		boolean vertical = mBlock.isVerticalLayout();
		mScrollView = vertical ? new ESScrollView(context) : new HorizontalScrollView(context);
		mContent = new LinearLayout(context);
		mContent.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		mScrollView.addView(mContent, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				mBlock.isCentered() ? Gravity.CENTER : Gravity.NO_GRAVITY));
		if (mBlock.isPagingEnabled()) {
			mScrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mScrollView.post(new Runnable() {
							public void run() {
								turnPage();
							}
						});
					}
					return false;
				}
			});
		}
		setLayoutBackground(context, mScrollView, mBlock);
		return mScrollView;
	}

	@Override
	public void refreshView() {
		for (BlockViewController controller : mRowControllers) {
			controller.removeQueryDelegates();
		}
		mRowControllers.clear();
		mRows.clear();
		mContent.removeAllViews();
		boolean vertical = mBlock.isVerticalLayout();

		View first = rowView(AppResource.getInstance().getBlockWithID(mBlock.getFirstBlockID()), -1);
		if (first != null) {
			int extent = getFirstBlockExtent();
			mContent.addView(first, new LinearLayout.LayoutParams(vertical ? LayoutParams.MATCH_PARENT : extent,
					vertical ? extent : LayoutParams.MATCH_PARENT));
		}

		QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource());
		mResults = qm == null ? null : qm.getCurrentQueryResults();
		int start = mBlock.getDataSourceStartRecord();
		int count = mResults == null ? 0 : mResults.getCount();
		List<PatternLayoutSetting> cells = new ArrayList<PatternLayoutSetting>();
		int patternExtent = 0;
		for (Setting setting : mBlock.getSettings()) {
			PatternLayoutSetting cell = (PatternLayoutSetting) setting;
			cells.add(cell);
			patternExtent = Math.max(patternExtent, vertical ? cell.getTopOffset() + cell.getHeight() : cell.getLeftOffset() + cell.getWidth());
		}
		if (count <= start || cells.isEmpty()) {
			TextView empty = new TextView(mContext);
			empty.setText(mBlock.getEmptyResultText());
			FontSpec font = mBlock.getEmptyResultFontSpec();
			if (font != null) {
				if (font.getColor() != 0) {
					empty.setTextColor(font.getColor());
				}
				empty.setTextSize(font.getPointSize());
				empty.setTypeface(font.getTypeface(), font.getStyle());
			}
			mContent.addView(empty);
		} else {
			FrameLayout pattern = new FrameLayout(mContext);
			int cursor = mResults.getCursorIndex();
			for (int i = start; i < count; i++) {
				PatternLayoutSetting cell = cells.get((i - start) % cells.size());
				int along = (i - start) / cells.size() * (patternExtent - mBlock.getLayoutOverLap());
				View row = rowView(AppResource.getInstance().getBlockWithID(cell.getBlock()), i);
				if (row != null) {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cell.getWidth(), cell.getHeight());
					lp.leftMargin = cell.getLeftOffset() + (vertical ? 0 : along);
					lp.topMargin = cell.getTopOffset() + (vertical ? along : 0);
					pattern.addView(row, lp);
				}
				mRows.add(row);
			}
			mResults.setCursorIndex(cursor);
			mContent.addView(pattern);
			if (mBlock.doesTrackDataSourcePosition() && cursor >= start && mRows.get(cursor - start) != null) {
				final View current = mRows.get(cursor - start);
				mScrollView.post(new Runnable() {
					public void run() {
						scrollTo(((View) current.getParent()).getLeft() + current.getLeft(), ((View) current.getParent()).getTop() + current.getTop());
					}
				});
			}
		}

		if (qm != null && qm.hasMoreResults() && mBlock.getMoreItemImage() != null) {
			final QueryMgr more = qm;
			ESImageView moreItem = new ESImageView(mContext, mBlock.getMoreItemImage(), mBlock.getMoreItemImageCrop(), mBlock.getMoreItemImageGravity());
			moreItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					more.fetchMoreResults();
				}
			});
			mContent.addView(moreItem);
		}
	}

	/**
	 * The size of the first block along the layout direction.
	 */
	protected int getFirstBlockExtent() {
		return mBlock.getFirstBlockExtent();
	}

	/**
	 * The view of a row block's controller, drawn for the record (none for -1); a tap on it moves
	 * the data source to that record.
	 */
	private View rowView(Block rowBlock, int record) {
		BlockViewController controller = BlockViewController.getControllerWithBlock(rowBlock);
		if (controller == null) {
			return null;
		}
		if (record != -1) {
			mResults.setCursorIndex(record);
			EventListener listener = new EventListener() {
				@Override
				public void eventTriggered() {
					mResults.setCursorIndex(pos);
				}
			};
			listener.setCurrentPosition(record);
			controller.setEventListener(listener);
		}
		mRowControllers.add(controller);
		return controller.getView(mContext);
	}

	/**
	 * Scrolls to the nearest whole page; when tracking, the cursor moves to the page's first record.
	 */
	private void turnPage() {
		boolean vertical = mBlock.isVerticalLayout();
		int page = vertical ? mScrollView.getHeight() : mScrollView.getWidth();
		int at = Math.round((float) (vertical ? mScrollView.getScrollY() : mScrollView.getScrollX()) / page) * page;
		scrollTo(at, at);
		if (mBlock.doesTrackDataSourcePosition()) {
			for (int i = 0; i < mRows.size(); i++) {
				View row = mRows.get(i);
				if (row != null && (vertical ? ((View) row.getParent()).getTop() + row.getTop() : ((View) row.getParent()).getLeft() + row.getLeft()) >= at) {
					mResults.setCursorIndex(mBlock.getDataSourceStartRecord() + i);
					break;
				}
			}
		}
	}

	/**
	 * Smoothly scrolls the layout to x or y, whichever lies along its direction.
	 */
	private void scrollTo(int x, int y) {
		if (mScrollView instanceof ScrollView) {
			((ScrollView) mScrollView).smoothScrollTo(0, y);
		} else {
			((HorizontalScrollView) mScrollView).smoothScrollTo(x, 0);
		}
	}
}
