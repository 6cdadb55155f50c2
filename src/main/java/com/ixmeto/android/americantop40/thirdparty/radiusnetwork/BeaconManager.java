/*
 * Static hooks for beacon monitoring, paired with activity resume and pause. In the code shown
 * each method does nothing, verifyBluetooth returns false and getBeaconPropValue returns null.
 */
package com.ixmeto.android.americantop40.thirdparty.radiusnetwork;

public class BeaconManager
{
    protected static final String TAG = BeaconManager.class.getSimpleName();

    public static void onResume() {}

    public static void onPause() {}

    public static synchronized void stopMonitor() {}

    public static synchronized void startMonitoring(String uuid) {}

    private static boolean verifyBluetooth()
    {
       return false;
    }

    public static String getBeaconPropValue(String key)
    {
        return null;
    }
}
