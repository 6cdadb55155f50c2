/*
 * Runs the alert, action-sheet, communication, shutdown and media scripts of view 2500 by tapping
 * its text views through ScriptDataTest.tap, then checks what they left in Robolectric's shadows:
 * the latest alert and popup window, the activities and services started, the recorded process
 * kill and the media players created. URLs the scripts use are checked against server.getBase().
 * For media, the services are set up by hand and made bindable before the taps, because the
 * scripts reach them through binding.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.widget.ListView;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.services.AppAudioService;
import com.ixmeto.android.americantop40.services.AudioPlayService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowProcess;

/** Alert, sheet, communication and media scripts run from tap events of view 2500. */
public class ScriptCommTest extends AppTestBase {

	@Test
	public void alertAndActionSheet() throws Exception {
		Activity view = ScriptDataTest.openScriptsView();
		ScriptDataTest.tap(view, "alert");
		// The alert text fills in the current song title.
		assertEquals("Now: Morning Light", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ScriptDataTest.tap(view, "sheet");
		// The sheet shows as a popup window whose ListView holds two choices and Cancel last.
		ListView sheet = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(3, sheet.getAdapter().getCount());
		assertEquals("Cancel", sheet.getAdapter().getItem(2));
		// Picking position 1, the second choice, stores B in c1Picked.
		sheet.performItemClick(null, 1, 1);
		idleFor(100);
		assertEquals("B", DictMgr.getInstance().getDictValueForKey("c1Picked"));
	}

	@Test
	public void communicationIntents() throws Exception {
		Activity view = ScriptDataTest.openScriptsView();
		ScriptDataTest.tap(view, "comm");
		idleFor(300);
		// Robolectric gives the latest first
		java.util.LinkedList<Intent> started = new java.util.LinkedList<Intent>();
		// Reading stops at null, once every started activity has been taken.
		for (Intent i = shadowOf(view).getNextStartedActivity(); i != null; i = shadowOf(view).getNextStartedActivity()) {
			started.addFirst(i);
		}
		// After the reversal the queue holds the intents in start order: email, SMS, call, share,
		// browser, then the app launch.
		Intent email = started.poll();
		// Email and share go through a chooser, and the real intent is the chooser's EXTRA_INTENT.
		Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		assertEquals("fan@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Top song", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hear Morning Light", mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent sms = started.poll();
		// The SMS intent carries the number and text in the address and sms_body extras.
		assertEquals("5551234", sms.getStringExtra("address"));
		assertEquals("Hear Morning Light", sms.getStringExtra("sms_body"));
		Intent call = started.poll();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		Intent share = started.poll();
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Share song", share.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("The Harbours", text.getStringExtra(Intent.EXTRA_TEXT));
		Intent browser = started.poll();
		assertEquals(server.getBase() + "/c1-page.html", browser.getDataString());
		Intent launch = started.poll();
		assertEquals(new ComponentName("com.example.player", "com.example.player.Main"), launch.getComponent());
		// The comm scripts also made a request for c1-ping.txt on the test server.
		assertTrue(server.requests.toString(), server.requests.toString().contains("c1-ping.txt"));
		// app_launch without an identifier opens this app's own splash
		com.ixmeto.android.americantop40.models.other.scripts.Script.getScriptWithDict(attributes("action", "app_launch")).exec(view, null);
		assertEquals(new ComponentName(view, SplashScreen.class), shadowOf(view).getNextStartedActivity().getComponent());
		// an html mail gives each img tag's src, unquoted or with an unclosed quote
		com.ixmeto.android.americantop40.models.other.scripts.Script.getScriptWithDict(attributes("action", "email", "html", "true",
				"body", "See <img src=b.png> now <img src=\"a.png>x")).exec(view, null);
		Intent html = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The unquoted src=b.png gives b.png; src="a.png, whose quote never closes, gives a.png,
		// and the x after the tag stays, so the text ends a.pngx.
		assertEquals("See b.png now a.pngx", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void shutdownFinishesTheAppWithoutEndingTheRun() throws Exception {
		Activity home = launchHome();
		// Pushed onto history, so home stays open until quit finishes the history.
		Activity view = runScript(home, "action", "view_change", "view", "2500", "history", "push");
		assertTrue(!home.isFinishing());
		ScriptDataTest.tap(view, "quit");
		// the history is finished; the shown view goes with the process
		assertTrue(home.isFinishing());
		// Robolectric only records the kill
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void mediaAndSoundScripts() throws Exception {
		Activity view = ScriptDataTest.openScriptsView();
		Application app = RuntimeEnvironment.getApplication();
		String beep = server.getBase() + "/c1-beep.mp3";
		String live = server.getBase() + "/c1-live.mp3";
		// Each URL gets a MediaInfo of 1000 ms and no preparation delay, which ShadowMediaPlayer
		// needs before it prepares or plays that source; beep is registered by Uri and live by
		// string, and the live check below compares against the string form.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(beep)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is collected, so the test can count them and read
		// their data source.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Robolectric starts no service on a bind: it hands over the binders of the real services set up here.
		bindable(AudioMgr.SERVICE_INTENT, AppAudioService.class,
				Robolectric.setupService(AppAudioService.class).onBind(new Intent(AudioMgr.SERVICE_INTENT).setPackage(app.getPackageName())));
		// AudioPlayService is kept so the test can ask it directly which sound is playing.
		AudioPlayService sounds = Robolectric.setupService(AudioPlayService.class);
		bindable("com.ixmeto.android.americantop40.services.AUDIO_PLAY_SERVICE", AudioPlayService.class, sounds.onBind(null));

		// One tap runs the med row's scripts: the video player activity, the audio service start
		// and one playing MediaPlayer for the live stream.
		String text = ScriptDataTest.tap(view, "med ");
		Intent video = shadowOf(view).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals(server.getBase() + "/c1-clip.mp4", video.getStringExtra("source"));
		assertTrue(text, text.contains("med " + server.getBase() + "/c1-live.mp3"));
		assertEquals(AudioMgr.SERVICE_INTENT, shadowOf(app).getNextStartedService().getAction());
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(live), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());

		// Play, pause, play, stop, then play and stop-all: the beep plays only after each play.
		ScriptDataTest.tap(view, "snd play");
		assertTrue(sounds.isPlaying(beep));
		ScriptDataTest.tap(view, "snd pause");
		assertFalse(sounds.isPlaying(beep));
		ScriptDataTest.tap(view, "snd play");
		assertTrue(sounds.isPlaying(beep));
		ScriptDataTest.tap(view, "snd stop");
		assertFalse(sounds.isPlaying(beep));
		ScriptDataTest.tap(view, "snd play");
		ScriptDataTest.tap(view, "snd all");
		assertFalse(sounds.isPlaying(beep));
	}
}
