/*
 * Guards use of StrictMode: loading the class runs a check that android.os.StrictMode exists and
 * fails with an error if not, and setThreadPolicyPermitAll installs a thread policy permitting
 * everything.
 */
package com.ixmeto.android.americantop40.other;

import android.os.StrictMode;

public class WrapStrictMode {

    static {
        try {
            Class.forName("android.os.StrictMode");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Has no body; calling it only forces class initialization and thus the static check.
     */
    public static void checkAvailable() {
    }

    public static void setThreadPolicyPermitAll() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

}
