/*
 * Builds one list group per section and asks blockView for every header and body view. refreshView
 * fills mSections from the block's settings by instance number, then either attaches the adapter
 * and expands the sections that start open, or tells the adapter the data changed. blockView keeps
 * each view in mViews under a key for its place, so the controller behind a place is built only
 * once. A repeating section has one child per row of its data source, and each row's controller is
 * pinned to that row. Other sections have one body child.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.datasource.DataSourceState;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.ExpandableListBlock;
import com.ixmeto.android.americantop40.models.other.settings.ExpandableListSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the block's sections: section i is the setting of instance i, its header block (or its
 * collapsed-state header block while collapsed) over its body block, which a repeating section
 * shows once per row of its data source. A body row tap moves that data source's cursor to the
 * row and runs the section setting's "tap".
 */
public class ExpandableListController extends BlockViewController {

	/**
	 * Made in getViewLayout. refreshView uses it without a check, so the layout must be built
	 * before the first refresh.
	 */
	private ExpandableListView mListView;
	/**
	 * The index is the group position, so group i is the i-th section found, not necessarily
	 * instance i.
	 */
	private List<ExpandableListSetting> mSections = new ArrayList<ExpandableListSetting>();
	/** The block views made so far, by their place in the list; each is made once. */
	private HashMap<String, View> mViews = new HashMap<String, View>();

	public ExpandableListController(Block block) {
		super(block);
	}

	@Override
	public ExpandableListBlock getBlock() {
		return (ExpandableListBlock) block;
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		mListView = new ExpandableListView(context);
		mListView.setDivider(new ColorDrawable(getBlock().getRowSeparatorColor()));
		mListView.setDividerHeight(1);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int group, long id) {
				// Consumed, so it stays open, when the section cannot be collapsed.
				return parent.isGroupExpanded(group) && !mSections.get(group).isCollapsable();
			}
		});
		mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int group) {
				// The exclusive flag is tested on each pass, so with it off nothing collapses.
				// With it on and three sections, expanding group 1 collapses groups 0 and 2.
				for (int i = 0; getBlock().hasExclusiveExpansion() && i < mSections.size(); i++) {
					if (i != group) {
						mListView.collapseGroup(i);
					}
				}
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				ExpandableListSetting section = mSections.get(group);
				// In a repeating section the child index is the row index, so the shared cursor
				// moves to it and listeners hear of it before the tap runs against that row.
				if (section.isRepeat()) {
					AppResource.getQueryMgrWithDataSourcePath(section.getDataSource()).getCurrentQueryResults().setCursorIndex(child);
					mContext.notifyDSCursorChanged(section.getDataSource(), child);
				}
				return section.handleEvent(mContext, "tap", v);
			}
		});
		setLayoutBackground(context, mListView, block);
		return mListView;
	}

	@Override
	public void refreshView() {
		mSections.clear();
		// For each instance 0 to sections-1, the first setting with that instance is taken and any
		// later duplicates are ignored. A missing instance is skipped: with 3 sections and
		// settings for instances 0 and 2, group 1 shows instance 2. Every setting must be an
		// ExpandableListSetting, or the cast throws.
		for (int i = 0; i < getBlock().getSections(); i++) {
			for (Setting setting : block.getSettings()) {
				if (((ExpandableListSetting) setting).getInstance() == i) {
					mSections.add((ExpandableListSetting) setting);
					break;
				}
			}
		}
		// The adapter is missing only on the first refresh, which is the only time initial
		// expansion is applied.
		if (mListView.getExpandableListAdapter() == null) {
			mListView.setAdapter(mAdapter);
			for (int i = 0; i < mSections.size(); i++) {
				if (!mSections.get(i).isInitiallyCollapsed()) {
					mListView.expandGroup(i);
				}
			}
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The view of the block at this place in the list; a row of a repeating section shows its
	 * block at that row of the data source.
	 */
	private View blockView(String place, String blockId, QueryMgr rowQueryMgr, int row) {
		// Keys such as "row 1 4" (group 1, row 4) or "header 0". The header and collapsed header
		// have separate keys, so toggling swaps between two kept views instead of rebuilding.
		View view = mViews.get(place);
		if (view == null) {
			BlockViewController controller = getBlockViewController(blockId);
			// The state pins this controller to its own row, so its block reads that row's values
			// rather than wherever the shared cursor is.
			if (rowQueryMgr != null) {
				DataSourceState state = new DataSourceState();
				state.addCursorIndex(row, rowQueryMgr);
				controller.setDataSourceState(state);
			}
			view = ListController.itemView(mContext, controller, controller.getBlock().getHeight());
			mViews.put(place, view);
		}
		return view;
	}

	/**
	 * Null marks a non-repeating section, which callers treat as a single body row.
	 */
	private QueryMgr getRowQueryMgr(int group) {
		ExpandableListSetting section = mSections.get(group);
		return section.isRepeat() ? AppResource.getQueryMgrWithDataSourcePath(section.getDataSource()) : null;
	}

	private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

		@Override
		public int getGroupCount() {
			return mSections.size();
		}

		@Override
		public int getChildrenCount(int group) {
			QueryMgr rows = getRowQueryMgr(group);
			// A repeating section with no current rows has no children.
			return rows == null ? 1 : rows.getCurrentQueryResults().getCount();
		}

		@Override
		public Object getGroup(int group) {
			return mSections.get(group);
		}

		@Override
		public Object getChild(int group, int child) {
			return mSections.get(group).getBodyBlockId();
		}

		@Override
		public long getGroupId(int group) {
			// Ids are plain positions and hasStableIds is false, so the list does not rely on them
			// across changes.
			return group;
		}

		@Override
		public long getChildId(int group, int child) {
			return child;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
			ExpandableListSetting section = mSections.get(group);
			// The collapsed-state header is used only while collapsed and only when one is named;
			// an empty id falls back to the normal header.
			if (isExpanded || section.getHeaderBlockCollapsedState().length() == 0) {
				return blockView("header " + group, section.getHeaderBlockId(), null, 0);
			}
			return blockView("collapsed " + group, section.getHeaderBlockCollapsedState(), null, 0);
		}

		@Override
		public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
			return blockView("row " + group + " " + child, mSections.get(group).getBodyBlockId(), getRowQueryMgr(group), child);
		}

		@Override
		public boolean isChildSelectable(int group, int child) {
			// Every body row is selectable, so the child click listener fires for each of them.
			return true;
		}
	};
}
