/*
 * Shows a block's saved favorites as a reorderable list, drawing each row with the block that the
 * favorite's data-source setting chooses. getViewLayout builds a frame that holds the list and
 * registers a toggle that switches rows between normal and edit blocks. refreshView then rebuilds
 * the data-source index, queries the favorites and either installs the adapter or shows an
 * empty-state block. The list, the tap handler and the adapter share mItems and
 * mDataSourceToPosition, so refreshView must run before the adapter draws any rows. A drop
 * rewrites one favorite's orderingIndex and a remove deletes one favorite; each is followed by
 * another refresh.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.datasource.FavoriteQueryMgr;
import com.ixmeto.android.americantop40.datasource.local.LocalDataObject;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.FavoritesListLayoutBlock;
import com.ixmeto.android.americantop40.models.blocks.ImageBlock;
import com.ixmeto.android.americantop40.models.other.Favorite;
import com.ixmeto.android.americantop40.models.other.settings.FavoritesListLayoutSetting;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.other.settings.StaticLayoutSetting;
import com.ixmeto.android.americantop40.other.FavoriteDatabaseInfo;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.util.Util;
import com.ixmeto.android.americantop40.views.TouchListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FavoritesListLayoutController extends BlockViewController {
	
	private static final String TAG = FavoritesListLayoutController.class.getSimpleName();
	/**
	 * Event name fired on the block after each deletion, so settings can react to a removed
	 * favorite.
	 */
	public static String FAVORITE_DELETE = "AfterDelete";
	
	/**
	 * Set false whenever the delete dialog opens.
	 */
	protected boolean mLongPressed;

	/**
	 * Equals the number of settings and is reported as the adapter's view type count; each row's
	 * type is its data source's settings index, so types fall in the range 0 to count minus 1.
	 */
	protected int mViewTypeCount;

	private List<Setting> mSettings;
	/**
	 * Maps each setting's database name to that setting's index in mSettings; rebuilt on every
	 * refreshView.
	 */
	private Map<String, Integer> mDataSourceToPosition;
	/**
	 * Favorites from the last query; the adapter is built on this same list, so adapter insert and
	 * remove reorder it too.
	 */
	private ArrayList<LocalDataObject> mItems;

	private AppViewControllerActivity mContext;
	private TouchListView mListView;
	private FrameLayout mFrameLayout;
	/**
	 * False until the first refreshView, which sets it and refreshes once more.
	 */
	private boolean mFirst;
	private View mEmptyView;
	private List<FavoriteDatabaseInfo> mFavoriteDBInfoList;
	private FavoritesListLayoutAdapter mAdapter;

	/**
	 * The favorite being moved by the latest drop.
	 */
	private LocalDataObject mItem;

	/**
	 * True while rows use each setting's edit block instead of its normal block.
	 */
	private boolean editView;

	private static final int DIALOG_ALERT = 400;


	public FavoritesListLayoutController(Block block) {
		super(block);
	}

	@Override
	public FavoritesListLayoutBlock getBlock() {
		return (FavoritesListLayoutBlock) super.getBlock();
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {

		// Stored for later dialogs, views and UI-thread posts.
		mContext = context;

		editView = false;

		// Only values 0 and 1 switch the mode; any other value is ignored and causes no refresh.
		context.addKeyChangedListener("block/toggleEdit", new OnKeyValueChangeListener() {

			@Override
			public void valueChanged(int newValue, int range) {
				if (newValue == 0){
					editView=false;
					refresh();
				}

				if (newValue == 1){
					editView=true;
					refresh();
				}
			}
		});

		mFrameLayout = new FrameLayout(context);
		mListView = new TouchListView(mContext, null, 0, getBlock());
		mFrameLayout.addView(mListView);
		mListView.setDivider(new ColorDrawable(getBlock().getRowSeparatorColor()));
		mListView.setDividerHeight(1);

		// The setting count fixes the adapter's view type count, so the settings must be read
		// before the adapter exists.
		mSettings = getBlock().getSettings();
		mViewTypeCount = mSettings.size();

		setLayoutBackground(context, mFrameLayout, block);
		mFirst = false;
		return mFrameLayout;
	}

	@Override
	public void refreshView() {

		// Rebuilt from the current settings each time; with settings for database names A and B, A
		// maps to 0 and B to 1. A repeated name keeps only its later index.
		mFavoriteDBInfoList = new ArrayList<FavoriteDatabaseInfo>();
		mDataSourceToPosition = new HashMap<String, Integer>();



		int count = 0;
		boolean hasTapEvent = false;
		for (Setting setting : mSettings) {
			FavoritesListLayoutSetting s = (FavoritesListLayoutSetting) setting;

			FavoriteDatabaseInfo dbi = new FavoriteDatabaseInfo(s.getDataSource());
			mFavoriteDBInfoList.add(dbi);
			mDataSourceToPosition.put(dbi.getObjectForKey("database_name"), count++);

			// Once any setting handles tap, later settings are not checked, and the row click
			// listener is installed.
			if (!hasTapEvent) {
				hasTapEvent = setting.handlesEvent("tap");
			}
		}
		
		mListView.setOnItemLongClickListener(onItemLongClickListener);
		
		if (hasTapEvent) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
					// The tapped favorite's database name selects the setting that handles the
					// tap; the favorite is recorded as current first so the handler can read it.
					Favorite fav = (Favorite) mItems.get(position);
					final int type = mDataSourceToPosition.get(fav.getDatabaseName());
					Favorite.addCurrentFavorite(fav, position);

					mSettings.get(type).handleEvent(mContext, "tap", v);
				}
			});
		}

		Favorite fav = new Favorite();
		// Queries favorites from all configured data sources, ordered by the block's sort column.
		mItems = fav.queryByExample(mFavoriteDBInfoList, getBlock().getSortColumn());

		if (!mItems.isEmpty()) {

			// When the block allows it, each favorite is refreshed through the query manager
			// before display.
			if (getBlock().canRefresh()) {
				for (LocalDataObject localDataObject : mItems) {
					Favorite tempFave = (Favorite) localDataObject;
					FavoriteQueryMgr fQm = new FavoriteQueryMgr();
					fQm.refreshFavorite(tempFave);
				}	
			}

			// The adapter, drop listener and remove listener are attached only once; later passes
			// just notify the existing adapter.
			if (mListView.getAdapter()==null){
				toggleEmptyView(mEmptyView, mListView, false);
				mAdapter = new FavoritesListLayoutAdapter();
				mListView.setAdapter(mAdapter);
				mListView.setDropListener(onDrop);
				mListView.setRemoveListener(onRemove);

			} else {
				toggleEmptyView(mEmptyView, mListView, false);
				((FavoritesListLayoutAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}


		} else {
			// The empty block is built lazily on the first empty result.
			if (mEmptyView == null) {
				setEmptyBlock(mListView);
			}
			toggleEmptyView(mEmptyView, mListView, true);
		}


		// Refresh once more on the first pass so the list reaches its correct state
		if(!mFirst) {
			mFirst = true;
			refresh();
		}
	}

	/**
	 * Builds the empty-state view once from the block's configured empty block, fills the frame
	 * with it and gives it the same background. If no controller matches, mEmptyView stays null
	 * and later calls try again.
	 */
	private void setEmptyBlock(ListView list) {
		if (mEmptyView == null){
			Block emptyBlock = AppResource.getInstance().getBlockWithID(getBlock().getEmptyBlock());
			BlockViewController emptyController = BlockViewController.getControllerWithBlock(emptyBlock);
			if (emptyController != null) {
				mEmptyView = emptyController.getView(mContext);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mEmptyView.setLayoutParams(params);
				setLayoutBackground(mContext, mEmptyView, this.getBlock());
				mFrameLayout.addView(mEmptyView);
			}
		}
	}
	

	/**
	 * Shows exactly one of the empty view and the list, skipping any null view; with showEmptyView
	 * false the empty view is hidden and the list shown.
	 */
	protected void toggleEmptyView(View emptyView, ListView listView, boolean showEmptyView) {
		if (mEmptyView == null){
			setEmptyBlock(mListView);
		}

		int visibilityEmptyView = View.GONE;
		int visibilityListView = View.VISIBLE;

		if (showEmptyView) {
			visibilityEmptyView = View.VISIBLE;
			visibilityListView = View.GONE;
		}

		if (emptyView != null) emptyView.setVisibility(visibilityEmptyView);
		if (listView != null) listView.setVisibility(visibilityListView);
	}

	/**
	 * Asks for confirmation using the block's dialog text; only OK deletes the favorite at
	 * position, while Cancel just closes the dialog.
	 */
	protected void showDeleteDialog(final int position){
		mLongPressed=false;
		AlertDialog alert = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.alert_title_delete).
				setMessage(getBlock().getDialogText())
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteFavorite(position);								
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				})
				.create();
		showDialog(mContext, DIALOG_ALERT, alert);
	}

	/**
	 * Drag-and-drop hands the positions to updateFavorite with the target first.
	 */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener(){
		@Override
		public void drop(int from, int to) {

			updateFavorite(to, from);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * A swipe or drag removal goes through the dialog when the block asks for one, and otherwise
	 * deletes at once.
	 */
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener(){
		@Override
		public void remove(int which){

			if (getBlock().showsDialog()){
				showDeleteDialog(which);
			}
			else {
				deleteFavorite(which);
			}
		}
	};

	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, final View view, final int position, long id) {
			if (getBlock().showsDialog()){
				showDeleteDialog(position);
			}
			else{
				deleteFavorite(position);
			}

			return true;
		}
	};
	
	/**
	 * Moves the item in the adapter, then gives the moved favorite an orderingIndex between its
	 * new neighbours and saves it. Because the adapter shares mItems, the reads after insert see
	 * the reordered list.
	 */
	private void updateFavorite(final int to, final int from){
		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mItem = mAdapter.getItem(from);
				mAdapter.remove(mItem);
				mAdapter.insert(mItem, to);
				Favorite current = (Favorite) mItems.get(from);
				float top = Util.zeroFloatIfNotValid(((Favorite) mItems.get(to)).getObjectForKey("orderingIndex"));

				// Target 0 halves the index of the favorite now at position 0, so 4.0 becomes 2.0.
				if (to == 0){
					float bottom = Util.zeroFloatIfNotValid(((Favorite) mItems.get(to)).getObjectForKey("orderingIndex"));
					float newSort = (bottom)/(2.0f);
					current.setObject("orderingIndex", newSort + "");
				}
				else if (to>0 && to<mItems.size()-1){
					if (from > to) {
						top = Util.zeroFloatIfNotValid(((Favorite) mItems.get(to-1)).getObjectForKey("orderingIndex"));
					}
					float bottom = Util.zeroFloatIfNotValid(((Favorite) mItems.get(from > to ? to : to+1)).getObjectForKey("orderingIndex"));
					float newSort = (bottom-top)/2.0f + top;
					current.setObject("orderingIndex", newSort + "");
				}
				else if (to == mItems.size()-1) {
					top += 1.0f;
					current.setObject("orderingIndex", top + "");
				}
				// Saved after whichever branch ran, then the list is requeried.
				current.save();
				
				refresh();
			}

		});
	}
	
	/**
	 * Posted to the UI thread; deletes the favorite at the position, requeries, then fires the
	 * AfterDelete event on the block with the list view.
	 */
	private void deleteFavorite(int position){
		final int pos=position;
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run(){

				Favorite fav = (Favorite) mItems.get(pos);
				fav.delete();
				refresh();
				getBlock().handleEvent(mContext, FAVORITE_DELETE, mListView);
				
			}

		});
	}

	/**
	 * Adapter backed directly by mItems; each row is drawn by another block's controller, chosen
	 * by the favorite's data source and the edit mode.
	 */
	public class FavoritesListLayoutAdapter extends ArrayAdapter<LocalDataObject> {

		private int rowHeight;
		
		public FavoritesListLayoutAdapter() {
			// getView is overridden to build each row, so ArrayAdapter's default inflation of
			// resource -1 does not run for rows.
			super(mContext, -1, mItems);
			rowHeight = getBlock().getRowHeight();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public LocalDataObject getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * Also records the favorite as current; the id is the item's hash code.
		 */
		@Override
		public long getItemId(int position) {
			Favorite fav = (Favorite) getItem(position);
			Favorite.addCurrentFavorite(fav, position);
			return mItems.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Favorite fav = (Favorite) getItem(position);
			Favorite.addCurrentFavorite(fav, position);

			// For a new row, builds a controller for the chosen block and stores it as the view's
			// tag, so a recycled view can be matched later.
			if (convertView == null) {
				String db = fav.getDatabaseName();
				int type = mDataSourceToPosition.get(db);
				FavoritesListLayoutSetting setting = (FavoritesListLayoutSetting) mSettings.get(type);
				String blockId;

				if (!editView){
					blockId = setting.getBlockId();
				}
				else{
					blockId = setting.getEditBlockId();
				}


				Block block = AppResource.getInstance().getBlockWithID(blockId);
				// A missing block is logged and yields a blank row.
				if (block == null) {
					LogMgr.error(TAG, "BLOCK SHOULD NOT BE NULL: " + blockId);
					return new View(mContext);
				}

				BlockViewController controller = BlockViewController.getControllerWithBlock(block);

				if (null != controller) {
					// The listener keeps a row position that getView updates, so a recycled view
					// reports the favorite it now shows.
					EventListener listener = new EventListener() {
						@Override
						public void eventTriggered() {
							// pos follows the row the recycled view currently shows
							Favorite fav = (Favorite) FavoritesListLayoutAdapter.this.getItem(pos);
							Favorite.addCurrentFavorite(fav, pos);
						}

					};
					controller.setEventListener(listener);
					listener.setCurrentPosition(position);
					convertView = controller.getView(mContext);
					if (convertView != null) {
						convertView.setTag(controller);
					} else {
						convertView = new View(mContext);
					}
				}
			} else {

				// For a recycled row whose controller shows the wanted block, the controller is
				// repositioned and refreshed; otherwise a new controller and view replace it. An
				// untagged view is kept as it is.
				Object obj = convertView.getTag();
				if (obj != null) {
					String db = fav.getDatabaseName();
					int type = mDataSourceToPosition.get(db);
					FavoritesListLayoutSetting setting = (FavoritesListLayoutSetting) mSettings.get(type);
					String blockId;
					if (!editView){
						blockId = setting.getBlockId();
					}
					else{
						blockId = setting.getEditBlockId();
					}
					if (blockId.equals(((BlockViewController) obj).getBlock().getBlockID())){
						if ((BlockViewController) obj != null) {
							BlockViewController.EventListener listener = ((BlockViewController) obj).getEventListener();
							listener.setCurrentPosition(position);
							((BlockViewController) obj).refresh();
						}
					}

					else {

						Block block = AppResource.getInstance().getBlockWithID(blockId);
						if (block == null) {
							LogMgr.error(TAG, "BLOCK SHOULD NOT BE NULL: " + blockId);
							return new View(mContext);
						}

						BlockViewController controller = BlockViewController.getControllerWithBlock(block);

						if (null != controller) {
							EventListener listener = new EventListener() {
								@Override
								public void eventTriggered() {
									Favorite fav = (Favorite) FavoritesListLayoutAdapter.this.getItem(pos);
									Favorite.addCurrentFavorite(fav, pos);
								}

							};
							controller.setEventListener(listener);
							listener.setCurrentPosition(position);
							convertView = controller.getView(mContext);
							if (convertView != null) {
								convertView.setTag(controller);
							} else {
								convertView = new View(mContext);
							}
						}

					}
				}
			}

			if (convertView == null) {
				convertView = new View(mContext);
			}
			// Every row gets full width and the block's row height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
			BlockViewController blockController = (BlockViewController) convertView.getTag();
			
			// When the row itself carries no controller, the first child's tag is used instead; a
			// plain view that is not a group is returned unchanged.
			if (blockController == null) {
				if (!(convertView instanceof ViewGroup)) {
					return convertView;
				}
				blockController = (BlockViewController) ((ViewGroup) convertView).getChildAt(0).getTag();
			}
			
			LinkedList<Setting> tempSetting = blockController.getBlock().getSettings();

			// In a static layout, any child whose image source equals the block's delete image
			// becomes a delete button for this row, following the same dialog rule as a long
			// press.
			for (Setting i : tempSetting) {
				if (blockController.getBlock().getType().equals("staticLayout")) {
					StaticLayoutSetting j = (StaticLayoutSetting) i;
					Block b = AppResource.getInstance().getBlockWithID(j.getBlockId());
					if (b.getType().equals("image")) {

						String s = getBlock().deleteImage();

						if (s.equals(((ImageBlock) b).getImageSource("0"))) {
							int index = j.getInstance();
							((ViewGroup) convertView).getChildAt(index).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (getBlock().showsDialog()) {
										showDeleteDialog(position);
									}

									else{
										deleteFavorite(position);
									}
								}
							});
						}
					}
				}
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return mViewTypeCount;
		}

		/**
		 * Returns the settings index of the favorite's database name; a name absent from the map
		 * yields null, which fails when unboxed to int.
		 */
		@Override
		public int getItemViewType(int position) {
			String dbName = ((Favorite) mItems.get(position)).getObjectForKey("database_name");
			Favorite fav = (Favorite) getItem(position);
			Favorite.addCurrentFavorite(fav, position);
			return mDataSourceToPosition.get(dbName);
		}
	}
}
