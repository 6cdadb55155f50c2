package com.ixmeto.android.americantop40.other.listener;

/**
 * listener for any layout changes
 *
 */
public interface LayoutListener {
	
	/**
	 * Reports only horizontal bounds, as left and right.
	 */
	public void measure(int left, int right);

}
