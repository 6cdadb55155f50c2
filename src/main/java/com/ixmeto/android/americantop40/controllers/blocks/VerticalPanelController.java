/*
 * Builds a vertical stack of child block views from this panel block's settings. Each setting
 * names a child block by id and gives it a height. getViewLayout clears its state and resolves the
 * settings into controllers through initSettingsData. It then creates a vertical LinearLayout,
 * wrapped in an ESScrollView when the block is scrollable, and fills it through
 * addSubControllerToLayout. mBlockControllers, mHeights and mCurrentBlockIds are parallel lists
 * filled together, so index i in each describes the same child. refreshView rebuilds the children
 * inside the existing layout but skips the first call after a layout is built.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.VerticalPanelBlock;
import com.ixmeto.android.americantop40.models.other.settings.Setting;
import com.ixmeto.android.americantop40.models.other.settings.VerticalPanelSetting;
import com.ixmeto.android.americantop40.views.ESScrollView;

import java.util.ArrayList;
import java.util.List;

public class VerticalPanelController extends BlockViewController {
	private LinearLayout layout;
	/**
	 * Index-aligned with mHeights: addSubControllerToLayout reads the height for each controller
	 * by the same position.
	 */
	List<BlockViewController> mBlockControllers = new ArrayList<BlockViewController>();
    private List<Integer> mHeights = new ArrayList<Integer>();
    private VerticalPanelBlock mBlock;
    private List<String> mCurrentBlockIds = new ArrayList<String>();
    private boolean usedInListContainer;
    /**
     * Set when a layout is built so that the next refreshView does nothing, because the children
     * were just added.
     */
    private boolean isFirst;
	
	public VerticalPanelController(Block block) {
		super(block);
        mBlock = (VerticalPanelBlock) block;
	}
	
	@Override
	protected View getViewLayout(final AppViewControllerActivity context) {
		return getViewLayout(context, false);
	}
	
	@Override
	public View getViewLayout(final AppViewControllerActivity context, boolean usedInListContainer) {
		this.usedInListContainer = usedInListContainer;

		ViewGroup toReturn = null;
		mBlockControllers.clear();
		mCurrentBlockIds.clear();
		mHeights.clear();
		
		initSettingsData(mBlock.getSettings());

        // If no setting resolved to a controller, no layout is built and null is returned.
        if (mBlockControllers.size() != 0) {
            isFirst = true;
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            // When scrolling, the scroll view becomes the returned root and receives the
            // background; otherwise the linear layout itself does.
            if (mBlock.isScrollable()) {
                ESScrollView scrollView = new ESScrollView(context);
                scrollView.addView(layout);
                toReturn = scrollView;
            }
            addSubControllerToLayout();

            if (toReturn != null) {
                setLayoutBackground(context, toReturn, mBlock);
            }
            else {
                setLayoutBackground(context, layout, mBlock);
                toReturn = layout;
            }
        }
		
		return toReturn;
	}
	
	@Override
	public void refreshView() {
        // If no layout was ever built, the lists are still refilled, but addSubControllerToLayout
        // returns without adding views.
        if (!isFirst) {
            List<Setting> settings = mBlock.getSettings();
            mBlockControllers.clear();
            mCurrentBlockIds.clear();
            mHeights.clear();

            initSettingsData(settings);

            addSubControllerToLayout();
        } else {
            isFirst = false;
        }
	}
	
	@Override
	public ArrayList<BlockViewController> getSubBlockControllers() {
		ArrayList<BlockViewController> subControllers = new ArrayList<BlockViewController>();
		for (BlockViewController controller : mBlockControllers) {
			List<BlockViewController> subSubControllers =  controller.getSubBlockControllers();
			if (subSubControllers != null) {
				subControllers.addAll(subSubControllers);
			}
			else {
				subControllers.add(controller);
			}
		}
		subControllers.add(this);
		return subControllers;
	}
	
	private void initSettingsData(List<Setting> settings) {
		for (Setting setting : settings) {
			// Every setting is cast to VerticalPanelSetting, so any other Setting type throws
			// ClassCastException.
			String blockId = ((VerticalPanelSetting)setting).getBlock();
			Block block = AppResource.getInstance().getBlockWithID(blockId);
			BlockViewController controller = BlockViewController.getControllerWithBlock(block);
			// Blocks with no controller are skipped and leave no entry in any of the three
			// parallel lists.
			if (controller != null) {
				controller.setEventListener(mEventListener);
				controller.setDataSourceState(mDataSourceState);
				mBlockControllers.add(controller);
				int height = ((VerticalPanelSetting)setting).getHeight();
				// A setting height of 0 falls back to the block's own height and then to its
				// default height, but only in scrollable panels. In a non-scrollable panel 0 stays
				// 0, and the child later gets a weighted share of the space.
				if (mBlock.isScrollable() && height == 0) {
					height = block.getHeight();
					if (height == 0) {
						height = block.getDefaultHeight();
					}
				}
				mHeights.add(height);
				mCurrentBlockIds.add(blockId);
			}
		}
	}
	
	private void addSubControllerToLayout() {
		if (layout == null) {
			return;
		}
		layout.removeAllViews();

		int pos = 0;
		for (BlockViewController blockController : mBlockControllers) {
			int height = mHeights.get(pos++);
			blockController.setEventListener(mEventListener);
			// Views are created with the usedInListContainer flag saved by the latest
			// getViewLayout call.
			View view = blockController.getView(mContext, usedInListContainer);
			if (view != null) {
				// Positive heights are fixed sizes. Any other height is passed as given with
				// weight 1, so such children split the leftover space equally. For example,
				// heights 100, 0 and 0 give the first child 100 pixels and the other two half of
				// the rest each.
				if (height > 0) {
					layout.addView(view, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, height));
				}
				else {
					layout.addView(view, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, height, 1.0f));
				}
			}
		}
	}
}
