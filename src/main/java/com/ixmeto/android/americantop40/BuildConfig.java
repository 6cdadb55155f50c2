package com.ixmeto.android.americantop40;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
