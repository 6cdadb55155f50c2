package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import android.content.ComponentName;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.other.c2dm.C2DMReceiver;
import com.ixmeto.android.americantop40.services.AppAudioService;
import com.ixmeto.android.americantop40.services.AudioPlayService;

import java.io.DataInputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ServicesTest extends AppTestBase {

	/** The splash toggle outlives a launch in the shared sandbox; a cold start begins without it. */
	@Before
	public void coldStart() {
		DictMgr.getInstance().removeDictValueForKey("_splashScreenStarted");
	}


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

	/** The playing time of a WAV file that the local server serves, which the media player stand-in then plays. */
	private static ShadowMediaPlayer.MediaInfo wavInfo(String url) throws Exception {
		byte[] header = new byte[44];
		try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
			in.readFully(header);
		}
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 0);
	}

	/** Lets the app's bindService for the action reach the given service, as the platform connects it. */
	private static void bindable(String action, Class<?> cls, android.os.IBinder binder) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName()), new ComponentName(RuntimeEnvironment.getApplication(), cls), binder);
	}

	@Test
	public void appAudioStreamsWithNotificationAndPlaybackEvents() throws Exception {
		AppViewControllerActivity home = launchHome();
		String url = server.getBase() + "/e-sound.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), wavInfo(url));
		// until <app> carries audioPlaysInBackground="true" (the ongoing notification rests on it)
		java.lang.reflect.Field f = App.class.getDeclaredField("mAudioPlaysInBackground");
		f.setAccessible(true);
		f.setBoolean(AppResource.getInstance().getApp(), true);
		AppAudioService service = Robolectric.buildService(AppAudioService.class).create().get();
		bindable(AudioMgr.SERVICE_INTENT, AppAudioService.class,
				service.onBind(new Intent(AudioMgr.SERVICE_INTENT).putExtra(AudioMgr.KEY_MESSENGER, AudioMgr.getMessenger())));

		runScript(home, "action", "play_app_audio", "source", url);
		idleFor(1300);
		assertEquals("started " + url + " 2", DictMgr.getInstance().getDictValueForKey("eAudio"));
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(Notification.FLAG_ONGOING_EVENT, Shadows.shadowOf(nm).getNotification(AppAudioService.NOTIFICATION_ID).flags
				& Notification.FLAG_ONGOING_EVENT);
		assertTrue(AppAudioService.isPlayingAudio());

		idleFor(1200);
		assertEquals("completed", DictMgr.getInstance().getDictValueForKey("eAudio"));
		assertEquals(null, Shadows.shadowOf(nm).getNotification(AppAudioService.NOTIFICATION_ID));
	}

	@Test
	public void soundEffectsPlayOnlyWithPlaySoundsPref() throws Exception {
		AppViewControllerActivity home = launchHome();
		String url = server.getBase() + "/e-sound.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.parse(url)), wavInfo(url));
		AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
		bindable("com.ixmeto.android.americantop40.services.AUDIO_PLAY_SERVICE", AudioPlayService.class, service.onBind(null));

		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("play_sounds", false).commit();
		runScript(home, "action", "sound_play", "source", url);
		assertTrue(!service.isPlaying(url));

		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("play_sounds", true).commit();
		runScript(home, "action", "sound_play", "source", url);
		assertTrue(service.isPlaying(url));
		runScript(home, "action", "sound_stop", "source", url);
		assertTrue(!service.isPlaying(url));
	}
}
