/*
 * Callback receiving an activity's request code, result code and returned intent.
 */
package com.ixmeto.android.americantop40.other.listener;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
