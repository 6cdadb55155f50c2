package com.ixmeto.android.americantop40.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Preference row that only shows its title and summary text. Its dialogTitle attribute carries a
 * value for the click listener (e.g. a view id to open), so a click opens no dialog.
 */
public class TextViewPreference extends DialogPreference {

    public TextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // No dialog: the preference's click listener handles the tap.
    }
}
