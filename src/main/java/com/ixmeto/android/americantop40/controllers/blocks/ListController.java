package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ListBlock;
import com.ixmeto.android.americantop40.models.other.FontSpec;
import com.ixmeto.android.americantop40.models.other.settings.ListSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.views.ESArrayListAdapter;
import com.ixmeto.android.americantop40.views.ESImageView;

import java.util.List;

/**
 * Lists the rows of a list or listHtml block's feed. Each row shows the settings' items, one line
 * each in the setting's font (as HTML where the setting enables it), between the block's left and
 * right images. A row tap moves the feed's cursor to the row and runs the block's "tap".
 */
public class ListController extends AbstractListController {

	private QueryMgr mQueryMgr;
	private QueryResults mQueryResults;
	private RowAdapter mAdapter;
	private ImageView mMoreItemImageView;
	private BlockViewController mTopItemController;
	private BlockViewController mBottomItemController;

	public ListController(Block block) {
		super(block);
	}

	@Override
	public ListBlock getBlock() {
		return (ListBlock) block;
	}

	@Override
	protected boolean isEmptyList() {
		return mQueryResults == null || mQueryResults.getCount() == 0;
	}

	@Override
	protected void refreshResults() {
		mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(getBlock().getFeed());
		mQueryResults = mQueryMgr == null ? null : mQueryMgr.getCurrentQueryResults();
		setMoreItemImageVisibility(mQueryMgr != null && mQueryMgr.hasMoreResults() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void refreshAdapter(ListAdapter adapter) {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected FontSpec getEmptyResultFontSpec() {
		return getBlock().getEmptyResultFontSpec();
	}

	@Override
	protected String getEmptyResultText() {
		return getBlock().getEmptyResultText();
	}

	@Override
	protected ListAdapter getListAdapter() {
		mAdapter = new RowAdapter();
		return mAdapter;
	}

	@Override
	protected ListView getListView() {
		final ListView listView = super.getListView();
		ListBlock block = getBlock();
		listView.setDivider(new ColorDrawable(block.getRowSeparatorColor()));
		listView.setDividerHeight(1);
		if (block.getHighlightedBackgroundColor() != 0) {
			listView.setSelector(new ColorDrawable(block.getHighlightedBackgroundColor()));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int row = position - listView.getHeaderViewsCount();
				mQueryResults.setCursorIndex(row);
				mContext.notifyDSCursorChanged(getBlock().getFeed(), row);
				getBlock().handleEvent(mContext, "tap", view);
				// A row the tap marked visited shows its colour at once.
				mAdapter.notifyDataSetChanged();
			}
		});
		return listView;
	}

	@Override
	protected ImageView getMoreItemImageView() {
		ListBlock block = getBlock();
		mMoreItemImageView = new ImageView(mContext);
		AppImage.setCropGravity(mMoreItemImageView, block.getMoreItemImage(), block.getMoreItemImageCrop(), block.getMoreItemImageGravity());
		mMoreItemImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQueryMgr.fetchMoreResults();
			}
		});
		mMoreItemImageView.setVisibility(mQueryMgr.hasMoreResults() ? View.VISIBLE : View.GONE);
		return mMoreItemImageView;
	}

	@Override
	protected void setMoreItemImageVisibility(int visibility) {
		if (mMoreItemImageView != null) {
			mMoreItemImageView.setVisibility(visibility);
		}
	}

	/**
	 * The top and bottom item blocks are made once, as the list's first and last items.
	 */
	@Override
	protected void setTopBottomItemControllers() {
		ListBlock block = getBlock();
		if (mTopItemController == null && block.topItemBlockExists()) {
			mTopItemController = getBlockViewController(block.getTopItemBlockId());
			mListView.addHeaderView(itemView(mContext, mTopItemController, block.getTopItemBlockHeight()), null, false);
		}
		if (mBottomItemController == null && block.bottomItemBlockExists()) {
			mBottomItemController = getBlockViewController(block.getBottomItemBlockId());
			mListView.addFooterView(itemView(mContext, mBottomItemController, block.getBottomItemBlockHeight()), null, false);
		}
	}

	/**
	 * The controller's view as a list item of the given height; a height of 0 leaves the view its
	 * own.
	 */
	static View itemView(AppViewControllerActivity context, BlockViewController controller, int height) {
		View view = controller.getView(context);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				height > 0 ? height : AbsListView.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults) {
		if (queryMgr.equals(mQueryMgr)) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	/**
	 * The text of the row under the cursor: each setting's item on a line of its own.
	 */
	private CharSequence rowText() {
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (Setting setting : block.getSettings()) {
			ListSetting line = (ListSetting) setting;
			SpannableString item = new SpannableString(line.isHtmlEnabled() ? Html.fromHtml(line.getItem()) : line.getItem());
			if (line.createLinks()) {
				Linkify.addLinks(item, Linkify.ALL);
			}
			FontSpec font = line.getFontSpec();
			item.setSpan(new AbsoluteSizeSpan(font.getPointSize(), true), 0, item.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			item.setSpan(new StyleSpan(font.getStyle()), 0, item.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (font.getColor() != 0) {
				item.setSpan(new ForegroundColorSpan(font.getColor()), 0, item.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			text.append(text.length() > 0 ? "\n" : "").append(item);
		}
		return text;
	}

	/**
	 * One ArrayListCell per row of the feed; its templates are read with the feed's cursor on the
	 * row. The images have no taps of their own: a tap anywhere on the row is the row tap.
	 */
	private class RowAdapter extends ESArrayListAdapter {

		private CharSequence mRowText;

		RowAdapter() {
			super(mContext, getBlock());
		}

		@Override
		public int getCount() {
			return isEmptyList() ? 0 : mQueryResults.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mQueryResults.getRowAtIndex(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListBlock block = getBlock();
			int cursor = mQueryResults.getCursorIndex();
			mQueryResults.setCursorIndex(position);
			mRowText = rowText();
			View row = super.getView(position, convertView, parent);
			((TextView) row.findViewById(R.id.textlist_label)).setText(mRowText);
			((ESImageView) row.findViewById(R.id.textlist_left_imgview)).setLoadingImagePath(block.getLeftLoadingImage(),
					block.getLeftLoadingImageCrop(), block.getLeftLoadingImageGravity());
			((ESImageView) row.findViewById(R.id.textlist_right_imgview)).setLoadingImagePath(block.getRightLoadingImage(),
					block.getRightLoadingImageCrop(), block.getRightLoadingImageGravity());
			row.setBackgroundColor(mQueryMgr.getVisitedColor(position) != -1 ? block.getRowVisitedBackgroundColor()
					: block.getRowBackgroundColor());
			mQueryResults.setCursorIndex(cursor);
			return row;
		}

		@Override
		protected String getDisclosureIndicatorImage() {
			return getBlock().getDisclosureIndicatorImage();
		}

		/**
		 * None for the whole row: each line carries its setting's font.
		 */
		@Override
		protected FontSpec getFontSpec() {
			return null;
		}

		@Override
		protected String getLabelText(int position) {
			return mRowText.toString();
		}

		/**
		 * Unused: the rows are the feed's, counted by getCount.
		 */
		@Override
		protected List getList() {
			return null;
		}

		@Override
		protected boolean hasDisclosureIndicators() {
			return getBlock().hasDisclosureIndicators();
		}

		/**
		 * The placeholder stands in when the row's left image is empty.
		 */
		@Override
		protected String getLeftImg(int position) {
			ListBlock block = getBlock();
			if (!block.hasLeftImages()) {
				return null;
			}
			return block.getLeftImage().length() > 0 ? block.getLeftImage() : block.getLeftPlaceHolderImage();
		}

		@Override
		protected String getRightImg(int position) {
			return getBlock().hasRightImages() ? getBlock().getRightImage() : null;
		}

		@Override
		protected List<Setting> getSettings() {
			return null;
		}

		@Override
		protected int getMaxLines() {
			int lines = 0;
			for (Setting setting : block.getSettings()) {
				lines += ((ListSetting) setting).getMaxLines();
			}
			return lines;
		}
	}
}
