/*
 * Exercises the app's background parts: push delivery through the C2DM receiver service, streamed
 * app audio through a bound service, sound effects gated by a preference, broadcast receivers for
 * connectivity, media and the alarm, and the provider serving expansion zip entries. Services are
 * built with Robolectric, and their binders are registered with bindable from AppTestBase so the
 * app's bind calls reach these instances. Before anything plays, the audio tests register the data
 * source's duration with the media player shadow; wavInfo reads that duration from the file the
 * local test server serves. Order matters in the push test: pausing the home activity changes a
 * push from running the app event to posting a notification.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.other.c2dm.C2DMReceiver;
import com.ixmeto.android.americantop40.services.AppAudioService;
import com.ixmeto.android.americantop40.services.AudioPlayService;
import com.ixmeto.android.americantop40.services.ZipFileContentProvider;
import com.ixmeto.android.americantop40.util.Template;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

public class ServicesTest extends AppTestBase {

	/** Hands a C2DM message to the receiver service as the platform does. */
	private static void deliverPush(String alert) throws Exception {
		// The intent mimics a platform delivery: the C2DM action, an empty sender, the JSON
		// payload under "alert" and a marker under "extra_data" that shows up in ePush.
		Intent intent = new Intent(C2DMBaseReceiver.C2DM_INTENT);
		intent.putExtra("from", "");
		intent.putExtra("alert", alert);
		intent.putExtra("extra_data", "e-extra");
		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the 500 ms idle
		// lets the work the receiver posts finish.
		Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
		idleFor(500);
	}

	@Test
	public void pushInForegroundRunsEventAndInBackgroundNotifies() throws Exception {
		AppViewControllerActivity home = launchHome();
		deliverPush("{\"title\":\"Fore\",\"message\":\"m\"}");
		// With home in the foreground the push runs the app's push event; the value ends in a
		// blank, where the later one ends in true after a notification tap.
		assertEquals("Fore e-extra ", DictMgr.getInstance().getDictValueForKey("ePush"));

		// After onPause the app counts as in the background, so the next push posts a notification
		// and leaves ePush as it was.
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
		// Launching the splash with that intent only records the push; the app event runs when the
		// home view resumes.
		home.onResume();
		idleFor(300);
		assertEquals("Back e-extra true", DictMgr.getInstance().getDictValueForKey("ePush"));

		// a background payload without "sound" notifies too
		home.onPause();
		// Without a "sound" key the payload still posts a notification.
		deliverPush("{\"title\":\"Quiet\",\"message\":\"m\",\"notification\":true,\"vibrate\":false,\"flash\":false,\"badge\":0}");
		assertEquals("Quiet", Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	/** The playing time of a WAV file that the local server serves, which the media player stand-in then plays. */
	private static ShadowMediaPlayer.MediaInfo wavInfo(String url) throws Exception {
		// A canonical WAV header is 44 bytes. Offset 28 holds the byte rate and offset 40 the data
		// size, both little-endian. The duration in milliseconds is size × 1000 / rate, for
		// example 176 400 bytes at 88 200 bytes/s gives 2000 ms. The long multiply keeps the
		// product from overflowing an int for data over about 2 MB. Files with extra chunks before
		// the data chunk would give wrong values.
		byte[] header = new byte[44];
		try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
			in.readFully(header);
		}
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// The second MediaInfo argument is the preparation delay, 0 so preparation completes at
		// once.
		return new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 0);
	}

	@Test
	public void appAudioStreamsWithNotificationAndPlaybackEvents() throws Exception {
		AppViewControllerActivity home = launchHome();
		String url = server.getBase() + "/e-sound.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), wavInfo(url));
		// until <app> carries audioPlaysInBackground="true" (the ongoing notification rests on it)
		field(App.class, "mAudioPlaysInBackground").setBoolean(AppResource.getInstance().getApp(), true);
		// bindable maps the service intent to this instance's binder, and the binder gets
		// AudioMgr's messenger so playback events travel back to the app.
		AppAudioService service = Robolectric.buildService(AppAudioService.class).create().get();
		bindable(AudioMgr.SERVICE_INTENT, AppAudioService.class,
				service.onBind(new Intent(AudioMgr.SERVICE_INTENT).putExtra(AudioMgr.KEY_MESSENGER, AudioMgr.getMessenger())));

		runScript(home, "action", "play_app_audio", "source", url);
		// the player stand-in plays on the main looper's clock: 1.2 s more is past the first position tick
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
		assertEquals("started " + url + " 2", DictMgr.getInstance().getDictValueForKey("eAudio"));
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Masking the flags with FLAG_ONGOING_EVENT isolates that one bit, which is set while
		// playback runs.
		assertEquals(Notification.FLAG_ONGOING_EVENT, Shadows.shadowOf(nm).getNotification(AppAudioService.NOTIFICATION_ID).flags
				& Notification.FLAG_ONGOING_EVENT);
		assertTrue(AppAudioService.isPlayingAudio());

		// One more second of the main looper's clock reaches completion, which sets eAudio and
		// cancels the ongoing notification.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		assertEquals("completed", DictMgr.getInstance().getDictValueForKey("eAudio"));
		assertEquals(null, Shadows.shadowOf(nm).getNotification(AppAudioService.NOTIFICATION_ID));
	}

	@Test
	public void soundEffectsPlayOnlyWithPlaySoundsPref() throws Exception {
		AppViewControllerActivity home = launchHome();
		String url = server.getBase() + "/e-sound.wav";
		// Here the duration is keyed by the context-and-Uri form of the data source, which must
		// match the form the player receives, or the shadow cannot play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.parse(url)), wavInfo(url));
		AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
		bindable("com.ixmeto.android.americantop40.services.AUDIO_PLAY_SERVICE", AudioPlayService.class, service.onBind(null));

		// commit writes synchronously, so the preference is in place before the script reads it.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("play_sounds", false).commit();
		runScript(home, "action", "sound_play", "source", url);
		assertTrue(!service.isPlaying(url));

		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("play_sounds", true).commit();
		runScript(home, "action", "sound_play", "source", url);
		assertTrue(service.isPlaying(url));
		runScript(home, "action", "sound_stop", "source", url);
		assertTrue(!service.isPlaying(url));

		// all stopped while one is paused: the next play starts afresh
		for (String action : new String[] {"sound_play", "sound_pause", "sound_stop_all", "sound_play"}) {
			runScript(home, "action", action, "source", url);
		}
		assertTrue(service.isPlaying(url));
	}

	@Test
	public void receiversAndExpansionFileProvider() throws Exception {
		AppViewControllerActivity home = launchHome();
		Context app = RuntimeEnvironment.getApplication();

		// connection changes reach the receiver registered at launch ([[sys:networkStatus]])
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the receiver report "none"; a connected Wi-Fi network then
		// reports "wifi".
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
		assertEquals("none", Template.expand("[[sys:networkStatus]]"));
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
		assertEquals("wifi", Template.expand("[[sys:networkStatus]]"));

		// media broadcasts carry the card's file: URI
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The eject intent carries the card directory as a file: URI, as the platform's media
		// broadcasts do.
		Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory()));
		// the platform delivers it only where a registered filter matches the data too (Robolectric checks the action)
		boolean matched = false;
		// The loop succeeds if any registered card receiver's filter matches action and data.
		// match returns a negative code on no match, and "e" is only the tag for its log output.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			matched |= w.broadcastReceiver instanceof com.ixmeto.android.americantop40.util.SDCardBroadcastReceiver
					&& w.intentFilter.match(app.getContentResolver(), eject, false, "e") >= 0;
		}
		assertTrue(matched);
		app.sendBroadcast(eject);
		idleFor(100);
		assertTrue(!AppResource.getInstance().isSDCardMounted());

		// the alarm asks the downloader to start only when a download is needed (the stand-in: never)
		app.sendBroadcast(new Intent(app, ESAlarmReceiver.class));
		idleFor(100);
		assertEquals("No expansion download started for " + ESDownloaderService.class.getName(),
				ShadowLog.getLogsForTag("DownloaderClientMarshaller").get(0).msg);
		assertEquals(null, Shadows.shadowOf(home).getNextStartedService());

		// the provider serves the entries of the expansion zip where the downloader leaves it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path follows the expansion-file layout:
		// Android/obb/<package>/main.<version>.<package>.obb, with version 1 here.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName()
				+ "/main.1." + app.getPackageName() + ".obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(new ZipEntry("audio/e-clip.txt"));
			zip.write("e clip".getBytes());
		}
		// String.format puts the entry path into the provider's URI pattern.
		Uri clip = Uri.parse(String.format(ZipFileContentProvider.ZIP_FILE_CONTENT_PROVIDER, "audio/e-clip.txt"));
		// left open: closing a descriptor needs java.io opened to Robolectric's FileDescriptor interceptor
		InputStream in = app.getContentResolver().openInputStream(clip);
		assertEquals("e clip", new String(in.readAllBytes()));
		// Column 0 of the row is the entry's file name and column 1 its size, 6 bytes for "e
		// clip".
		android.database.Cursor row = app.getContentResolver().query(clip, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("e-clip.txt 6", row.getString(0) + " " + row.getLong(1));
	}
}
