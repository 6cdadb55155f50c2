package com.ixmeto.android.americantop40.util;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;

/**
 * Maps the transition names of the app definition ("transition" of view_change and block_refresh,
 * "layer_transition" of the layer scripts) to animations. Known names, in any letter case:
 * "slideLeft" (the new content enters from the right and the old leaves to the left),
 * "slideRight" (the reverse) and "fade". "none", blank and unknown names mean no animation.
 */
public class AnimUtils {

	/**
	 * Animation ids of one view switch: forward in/out, then the in/out used when going back.
	 * An id of 0 means no animation.
	 */
	public static class Transition {
		private final int[] mIds;

		private Transition(int[] ids) {
			mIds = ids;
		}

		public int getTransitionIn() { return mIds[0]; }
		public int getTransitionOut() { return mIds[1]; }
		public int getTransitionInBack() { return mIds[2]; }
		public int getTransitionOutBack() { return mIds[3]; }
	}

	/**
	 * Returns {in, out, inBack, outBack} for the name, or null when the name maps to no animation.
	 */
	private static int[] getIds(String name) {
		if ("slideLeft".equalsIgnoreCase(name)) {
			return new int[] { R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right };
		} else if ("slideRight".equalsIgnoreCase(name)) {
			return new int[] { R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left };
		} else if ("fade".equalsIgnoreCase(name)) {
			return new int[] { android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out };
		}
		return null;
	}

	public static Transition getTransition(String name) {
		int[] ids = getIds(name);
		return new Transition(ids == null ? new int[4] : ids);
	}

	/**
	 * The animation a layer is shown with. Unknown names fall back to a fade, because the caller
	 * starts the animation without a null check.
	 */
	public static Animation getLayerInAnimation(String name) {
		int[] ids = getIds(name);
		return load(ids == null ? android.R.anim.fade_in : ids[0]);
	}

	/**
	 * The animation a layer is hidden with. Unknown names fall back to a fade.
	 */
	public static Animation getLayerOutAnimation(String name) {
		int[] ids = getIds(name);
		return load(ids == null ? android.R.anim.fade_out : ids[1]);
	}

	/**
	 * The animation a refreshed block enters with, or null when the name maps to none.
	 */
	public static Animation getTransitionAnimation(String name) {
		int[] ids = getIds(name);
		return ids == null ? null : load(ids[0]);
	}

	private static Animation load(int id) {
		return AnimationUtils.loadAnimation(AppResource.getInstance(), id);
	}
}
