/*
 * Callback receiving a width and a height as two ints.
 */
package com.ixmeto.android.americantop40.other.listener;

public interface OnMeasureListener {
    void onMeasure(int width, int height);
}
