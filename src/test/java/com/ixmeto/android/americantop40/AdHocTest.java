package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * An ad hoc build (adhocApp.txt among the assets, supplied here only) built more than 30 days ago. The extra
 * instrumented package only gives the test a sandbox of its own, so that the ad hoc state (statics such as the
 * LogMgr level, the splash toggle in DictMgr) stays out of other test classes.
 */
@Config(shadows = AdHocTest.AdHocAssets.class, instrumentedPackages = "com.ixmeto.android.americantop40.adhoc")
public class AdHocTest extends AppTestBase {

	/** The app's assets plus adhocApp.txt holding a build date 40 days back. */
	@Implements(AssetManager.class)
	public static class AdHocAssets extends ShadowArscAssetManager14 {
		@RealObject AssetManager real;

		@Implementation
		protected InputStream open(String fileName, int accessMode) throws IOException {
			if (AppResource.ADHOC_FILE.equals(fileName)) {
				long built = System.currentTimeMillis() - 40L * 86400000L;
				return new ByteArrayInputStream(new SimpleDateFormat("MM-dd-yyyy").format(new Date(built)).getBytes());
			}
			return reflector(Assets.class, real).open(fileName, accessMode);
		}

		@ForType(AssetManager.class)
		interface Assets {
			@Direct
			InputStream open(String fileName, int accessMode) throws IOException;
		}
	}

	@Test
	public void expiredBuildShowsMessageAndExits() throws Exception {
		SplashScreenNew splash = launchUntil(SplashScreenNew.class, 10000);
		idleFor(500);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("This test build has expired.", Shadows.shadowOf(dialog).getMessage().toString());
		assertTrue(screenText(splash), screenText(splash).contains("-10 days until expiration"));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(300);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(AppResource.getInstance().getApp());
	}
}
