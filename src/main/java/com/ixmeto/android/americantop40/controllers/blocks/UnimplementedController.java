/*
 * Stands in for blocks that have no view of their own. getViewLayout only logs the block's name
 * and ID at INFO level and returns null, and refreshView does nothing.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.util.Log;
import android.view.View;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;

public class UnimplementedController extends BlockViewController {
	private static final String CLASS_TAG = UnimplementedController.class.getSimpleName();

	public UnimplementedController(Block theBlock) {
		super(theBlock);
	}

	@Override
	public void refreshView() {
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		// The check skips building the message string when INFO logging is off.
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(CLASS_TAG, "Block not implemented: " + block.getName()
					+ " Block ID: " + block.getBlockID());
		}
		
		return null;
	}
}
