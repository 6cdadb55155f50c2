/*
 * AppViewControllerActivity under another class name, adding no behavior or state of its own.
 */
package com.ixmeto.android.americantop40;

public class AppViewControllerActivityLandscape extends AppViewControllerActivity {
	
}
