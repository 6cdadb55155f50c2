/*
 * OrientationScreen under another class name, adding no behavior of its own.
 */
package com.ixmeto.android.americantop40;

public class SplashScreen extends OrientationScreen {

}
