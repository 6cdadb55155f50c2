package com.ixmeto.android.americantop40.models.other;

import com.ixmeto.android.americantop40.models.blocks.Block;

import java.util.ArrayList;

/**
 * The blocks of one anchor ("top", "middle" or "bottom") of a view, in document order.
 */
public class Segment {
	private String mAnchor;
	private ArrayList<Block> mBlocks = new ArrayList<Block>();

	public Segment(String anchor) {
		mAnchor = anchor;
	}

	public void addBlock(Block block) {
		mBlocks.add(block);
	}

	/**
	 * The live list, not a copy.
	 */
	public ArrayList<Block> getBlocks() {
		return mBlocks;
	}

	/**
	 * Debug text, e.g. Segment anchor="top" blocks=4001,4002.
	 */
	public String getDescription() {
		StringBuilder desc = new StringBuilder(getClass().getSimpleName()).append(" anchor=\"").append(mAnchor).append("\" blocks=");
		for (int i = 0; i < mBlocks.size(); i++) {
			desc.append(i > 0 ? "," : "").append(mBlocks.get(i).getBlockID());
		}
		return desc.toString();
	}
}
