package com.ixmeto.android.americantop40.thirdparty.ai;

import android.view.KeyEvent;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.AudioPlayerController;
import com.ixmeto.android.americantop40.controllers.blocks.VideoController;

import java.util.Map;

public class AIManager
{
    /**
     * Both flags start false, so every check below reports a non-AI, non-Iris2 device until they
     * are set.
     */
    private static boolean mIsAiDevice = false;
    private static boolean mIsIris2Device = false;
    private static String mHomeScreenViewId;

    /**
     * Initialize internal data structures.
     */
    public static void initData(Map<String, String> startupMap) {}

    /**
     * Check if triggered key was on Num Pad.
     *
     * @return <code>true</code>, if Num Pad was pushed.
     */
    public static boolean handleIrisKeypadActionUp(AppViewControllerActivity activity, KeyEvent keyEvent, AudioPlayerController audioPlayer, VideoController videoController, String currentViewId)
    {
        // Only Iris2 devices report Num Pad keys on key-up. Every other device gets false here, so
        // the caller treats the key as unhandled.
        if (isAiDevice() && isIris2Device())
            return isNumPadPushed(keyEvent.getNumber());

        return false;
    }

    private static void pauseResume(AppViewControllerActivity activity, VideoController videoController, AudioPlayerController audioPlayer, String currentViewId) {}

    /**
     * React if Num Pad was pushed.
     *
     * @return <code>true</code>, if we react if Num Pad was hit.
     */
    public static boolean handleIrisKeypadActionDown(AppViewControllerActivity activity, KeyEvent keyEvent, AudioPlayerController audioPlayer, VideoController videoController)
    {
        if (isAiDevice() && !isIris2Device())
        {
            // Only AI devices other than Iris2 react here,
            // because Iris2 numpads are handled on ActionUp state
        }

        return false;
    }

    /**
     * Helper method that check if button pushed is form Num Pad (digit keys from
     * <code>0</code> to <code>9</code>, or <code>*</code> or <code>#</code>.
     *
     * @return <code>true</code>, if Num Pad key was pressed.
     */
    public static boolean isNumPadPushed(char c)
    {
        // Only the digits 0 to 9, '*' and '#' count, and only on an AI device. A key with no
        // number gives a char outside this set.
        return (isAiDevice() && (('0' <= c && c <= '9') || '*' == c || '#' == c));
    }

    public static boolean isAiDevice()
    {
        return mIsAiDevice;
    }

    public static boolean isIris2Device()
    {
        return mIsIris2Device;
    }

    public static String getHomeScreenViewId()
    {
        return mHomeScreenViewId;
    }

    public static boolean isIris2HiddenBack(AppViewControllerActivity activity, int keyCode)
    {
        // A Back press on Iris2 counts as hidden only while the activity has no recorded view
        // switch, i.e. getSwitchViewOccurredViewId() is null.
        return (isIris2Device() && keyCode == KeyEvent.KEYCODE_BACK && activity.getSwitchViewOccurredViewId() == null);
    }
}
