package com.ixmeto.android.americantop40.util;

import android.view.Gravity;

/**
 * Drawing helpers.
 */
public class GraphicUtils {

	/**
	 * Gravity for a child placed by margins, where -1 marks an unset margin. On each axis the side
	 * that alone is set wins; both set centres; none set gives the badge corner, top right.
	 * E.g. (-1, 5, -1, -1) gives TOP|RIGHT, (3, -1, -1, 4) gives BOTTOM|LEFT.
	 */
	public static int getGravity(int left, int top, int right, int bottom) {
		int horizontal;
		if (left != -1 && right != -1) {
			horizontal = Gravity.CENTER_HORIZONTAL;
		} else if (left != -1) {
			horizontal = Gravity.LEFT;
		} else {
			horizontal = Gravity.RIGHT;
		}

		int vertical;
		if (top != -1 && bottom != -1) {
			vertical = Gravity.CENTER_VERTICAL;
		} else if (bottom != -1) {
			vertical = Gravity.BOTTOM;
		} else {
			vertical = Gravity.TOP;
		}
		return horizontal | vertical;
	}
}
