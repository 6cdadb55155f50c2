/*
 * Stand-in for Google Play services ads (com.google.android.gms.ads), which Maven Central does not
 * serve: an ad size in dp (-1 width = full width, -2 height = automatic).
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
