/*
 * Turns the tab bar into app navigation by setting isTabsController, which enables the lite layout
 * in the parent class. The selected tab is kept in AppResource so it carries across screens. When
 * the user changes tabs, it logs the navigation, clears history, lets the setting handle "tap" and
 * finishes the current activity if the setting handled it.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.widget.TabHost.OnTabChangeListener;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.TabsBlock;
import com.ixmeto.android.americantop40.models.other.settings.TabSetting;

public class TabsController extends TabBarController{

    public TabsController(Block block) {
        super(block);
        isTabsController = true;
    }

	@Override
	public TabsBlock getBlock() {
		return (TabsBlock) block;
	}

	@Override
	public void refreshView() {
		TabsBlock tabsBlock = getBlock();
		// AppResource may have stored a selected state for button
		int selectedButton = AppResource.getInstance().getCurrentSelectedNav()+1;
        boolean setNav = false;

        if (selectedButton == 0) {
            selectedButton = tabsBlock.getSelectedButton();
            setNav = true;
        }
		if (selectedButton != 0) {
			mInitialTabChange = true;
			mCurrentSelectedTab = selectedButton - 1;
		} else {
			mCurrentSelectedTab = 0;
		}

		tabHost.setCurrentTab(mCurrentSelectedTab);
		mInitialTabChange = false;

        // The shared state is written only when the selection came from the block and not from
        // AppResource.
        if (setNav) {
		    AppResource.getInstance().setCurrentSelectedNav(mCurrentSelectedTab);
        }

		TabSetting tabSetting = (TabSetting) block.getSettings().get(mCurrentSelectedTab);
		TrackingMgr.getInstance().logNavigation(tabSetting.getTextLabel(), mCurrentSelectedTab);
	}

	@Override
	protected OnTabChangeListener getTabChangeListener() {
		if (tabChangeListener == null) {
			tabChangeListener = new OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					if (mInitialTabChange) {
						mInitialTabChange = false;
					} else {
						boolean handledAction = true;
						int tabNumber = Integer.parseInt(tabId);
						// The new tab is stored before the event runs, so the next screen's
						// refreshView selects it.
						AppResource.getInstance().setCurrentSelectedNav(tabNumber);
						TabSetting tabSetting = (TabSetting) getBlock().getSettings().get(tabNumber);
						// log navigation action
						TrackingMgr.getInstance().logNavigation(tabSetting.getTextLabel(), tabNumber);

						AppResource.getInstance().clearHistory();

						// let the {@link TabSetting} handle tapping its tab
						if (!tabSetting.handleEvent(mContext, "tap", tabHost.getCurrentTabView())) {
							handledAction = false;
						}

						// only finish if the setting handled the tap
						// and the activity is not already finishing
						if (handledAction && !mContext.isFinishing()) {
							mContext.finish();
						}
					}
				}
			};
		}
		return tabChangeListener;
	}
}
