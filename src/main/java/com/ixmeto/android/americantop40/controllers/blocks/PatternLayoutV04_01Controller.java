package com.ixmeto.android.americantop40.controllers.blocks;

import android.view.ViewGroup.LayoutParams;

import com.ixmeto.android.americantop40.models.blocks.Block;

/**
 * The pattern layout for patternLayoutV4.1, whose block gives -1 for no first block extent: the
 * first block then takes its own size.
 */
public class PatternLayoutV04_01Controller extends PatternLayoutController {

	public PatternLayoutV04_01Controller(Block block) {
		super(block);
	}

	@Override
	protected int getFirstBlockExtent() {
		int extent = super.getFirstBlockExtent();
		return extent == -1 ? LayoutParams.WRAP_CONTENT : extent;
	}
}
