package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import com.google.android.c2dm.C2DMBaseReceiver;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.other.c2dm.C2DMReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class ServicesTest extends AppTestBase {

	/** Hands a C2DM message to the receiver service as the platform does. */
	private static void deliverPush(String alert) throws Exception {
		Intent intent = new Intent(C2DMBaseReceiver.C2DM_INTENT);
		intent.putExtra("from", "");
		intent.putExtra("alert", alert);
		intent.putExtra("extra_data", "e-extra");
		Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
		idleFor(500);
	}

	@Test
	public void pushInForegroundRunsEventAndInBackgroundNotifies() throws Exception {
		AppViewControllerActivity home = launchHome();
		deliverPush("{\"title\":\"Fore\",\"message\":\"m\"}");
		assertEquals("Fore e-extra ", DictMgr.getInstance().getDictValueForKey("ePush"));

		home.onPause();
		deliverPush("{\"title\":\"Back\",\"message\":\"New chart\",\"sound\":\"\",\"notification\":true,"
				+ "\"vibrate\":false,\"flash\":false,\"badge\":2}");
		assertEquals("Fore e-extra ", DictMgr.getInstance().getDictValueForKey("ePush"));
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Back", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New chart", n.extras.getString(Notification.EXTRA_TEXT));

		// tapping it opens the app with the push extras; back on the view the app event runs
		Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("New chart", open.getStringExtra("pushNotificationEvent"));
		Robolectric.buildActivity(SplashScreenNew.class, open).setup();
		idleFor(300);
		home.onResume();
		idleFor(300);
		assertEquals("Back e-extra true", DictMgr.getInstance().getDictValueForKey("ePush"));
	}
}
