package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.VideoView;

import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.services.AppAudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class BlockMediaInputTest extends AppTestBase {
	@Before
	public void forgetB2Keys() {
		forgetDictKeys("b2");
	}

	/** The audio manager outlives a test: it drops its binding to this test's service, which stops. */
	@After
	public void unbindAudio() throws Exception {
		for (String name : new String[] {"mConnection", "mMessenger"}) {
			field(AudioMgr.class, name).set(AudioMgr.getInstance(), null);
		}
		if (audioService != null) {
			audioService.onDestroy();
		}
		forgetB2Keys();
	}

	private AppAudioService audioService;

	static Activity show(Activity from, String viewId) throws Exception {
		Activity a = runScript(from, "action", "view_change", "view", viewId, "history", "push");
		idleFor(500);
		return a;
	}

	@Test
	public void mediaBlocksPlayThroughThePlatformPlayers() throws Exception {
		Activity home = launchHome();
		// The audio service answers the app's bind as the platform would; the player stand-in knows the song.
		String song = server.getBase() + "/b2-song.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3000, 0));
		AppAudioService service = audioService = Robolectric.buildService(AppAudioService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		bindable(AudioMgr.SERVICE_INTENT, AppAudioService.class,
				service.onBind(new Intent().putExtra(AudioMgr.KEY_MESSENGER, AudioMgr.getMessenger())));

		// video: the clip's URL reaches the VideoView; prepared it plays, finished it reports success and done.
		Activity a = show(home, "2403");
		VideoView video = (VideoView) BlockLayoutTest.find(a.findViewById(5440), VideoView.class);
		ShadowVideoView player = Shadows.shadowOf(video);
		idleFor(500);
		assertEquals(server.getBase() + "/b2-clip.mp4", player.getVideoURIString());
		player.getOnPreparedListener().onPrepared(null);
		idleFor(200);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals("play", dict("b2Play"));
		// A tap on the playing video hides its controls.
		long t = android.os.SystemClock.uptimeMillis();
		a.findViewById(5440).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		a.findViewById(5440).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		idleFor(100);
		assertEquals("hidden", dict("b2Controls"));
		player.getOnCompletionListener().onCompletion(null);
		assertEquals("success", dict("b2Success"));
		assertEquals("done", dict("b2Done"));

		// A YouTube link asks the YouTube app's standalone player; its result ends the block with done.
		Intent youtube = new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START").setPackage("com.google.android.youtube");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.google.android.youtube";
		info.activityInfo.name = "StandalonePlayerActivity";
		Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(youtube, info);
		a = show(a, "2404");
		Intent started = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(youtube.getAction(), started.getAction());
		assertEquals("b2clip", started.getStringExtra("video_id"));
		Shadows.shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
		idleFor(100);
		assertEquals("done", dict("b2YouTube"));

		// video2 embeds its player; audioPlayer starts its song in the audio service; embeddedBrowser writes a page per row.
		a = show(a, "2405");
		idleFor(500);
		video = (VideoView) BlockLayoutTest.find(a.findViewById(5442), VideoView.class);
		assertEquals(server.getBase() + "/b2-clip.mp4", Shadows.shadowOf(video).getVideoURIString());
		assertTrue(AppAudioService.isPlayingAudio());
		View playPause = ((android.view.ViewGroup) a.findViewById(5443)).getChildAt(1);
		assertEquals(android.R.drawable.ic_media_pause, Shadows.shadowOf(((android.widget.ImageButton) playPause).getDrawable()).getCreatedFromResId());
		playPause.performClick();
		idleFor(300);
		assertFalse(AppAudioService.isPlayingAudio());
		String page = Shadows.shadowOf((android.webkit.WebView) a.findViewById(5444)).getLastLoadDataWithBaseURL().data;
		assertEquals("<h1>Chart</h1><li>Morning Light</li><li>Paper Streets</li><li>Slow River</li>", page);
	}

	@Test
	public void adsShowNothingWithoutAnAd() throws Exception {
		Activity home = launchHome();
		// Without Google Play services no ad view is built.
		Activity a = show(home, "2406");
		assertNull(BlockLayoutTest.find(a.getWindow().getDecorView(), com.google.android.gms.ads.doubleclick.PublisherAdView.class));
		assertTrue(screenText(a).contains("Under the ads"));

		// With them, both blocks ask the ad stand-in, hear "no fill" and hide their slots.
		android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
		gms.packageName = "com.google.android.gms";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		a = show(a, "2406");
		for (int id : new int[] {5445, 5446}) {
			View slot = a.findViewById(id);
			assertTrue(BlockLayoutTest.find(slot, com.google.android.gms.ads.doubleclick.PublisherAdView.class) != null);
			assertEquals(View.GONE, ((View) BlockLayoutTest.find(slot, com.google.android.gms.ads.doubleclick.PublisherAdView.class).getParent()).getVisibility());
		}
		assertTrue(screenText(a).contains("Under the ads"));
	}

	@Test
	public void inputAndDeviceBlocksStoreWhatTheUserGives() throws Exception {
		int system = android.provider.Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
		Activity a = show(launchHome(), "2407");
		android.widget.EditText name = (android.widget.EditText) BlockLayoutTest.find(a.findViewById(5447), android.widget.EditText.class);
		assertEquals("Your name", name.getHint().toString());
		name.setText("Ann");
		assertEquals("changed", dict("b2Changed"));
		name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		idleFor(100);
		assertEquals("Ann", dict("b2Name"));
		assertEquals("Ann", dict("b2DoneName"));
		// The enter key submits too, once for its press and release.
		name.setText("Bo");
		name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		idleFor(100);
		assertEquals("AnnBo", dict("b2DoneName"));
		assertTrue(BlockLayoutTest.find(a.findViewById(5448), android.widget.EditText.class) != null);

		// phoneSettings: shown, the bar leaves both brightnesses alone; moved, it sets the window's and the system's.
		assertTrue(screenText(a).contains("Brightness"));
		android.widget.SeekBar bar = (android.widget.SeekBar) BlockLayoutTest.find(a.findViewById(5449), android.widget.SeekBar.class);
		assertEquals(android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(system, android.provider.Settings.System.getInt(a.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1));
		bar.setProgress(50);
		assertEquals(0.575f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(127, android.provider.Settings.System.getInt(a.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS));

		// unimplemented is skipped; the blocks after it show.
		assertNull(a.findViewById(5450));
		assertTrue(screenText(a).contains("After the skipped block"));
	}

	@Test
	public void sliderAndTimeSynchronizerFollowTheirValues() throws Exception {
		forgetDictKeys("f_");
		AppViewControllerActivity a = BlockLayoutTest.show("2901");
		// sliderV2 from 10 to 110 at 40; a move writes the value to its dictionary key.
		android.widget.SeekBar slider = (android.widget.SeekBar) BlockLayoutTest.find(a.findViewById(5905), android.widget.SeekBar.class);
		assertEquals(100, slider.getMax());
		assertEquals(30, slider.getProgress());
		slider.setProgress(50);
		assertEquals("60", dict("f_slider"));
		// Bound to a property, it follows the property and writes its moves to it.
		android.widget.SeekBar bound = (android.widget.SeekBar) BlockLayoutTest.find(a.findViewById(5906), android.widget.SeekBar.class);
		a.notifyKeyChanged("f/level", 25);
		assertEquals(25, bound.getProgress());
		bound.setProgress(70);
		assertEquals(70, com.ixmeto.android.americantop40.managers.KeyValueChangeMgr.getKeyValue("f/level"));

		// timeSynchronizer: its block shows from the first song's position (1 s) to 3 s of the audio timeline.
		for (int[] time : new int[][] {{0, 0}, {2, 1}, {4, 0}}) {
			a.notifyKeyChanged("app/audioCurrentTime", time[0]);
			assertEquals(time[1] == 1, screenText(a).contains("In sync"));
		}
		// Following no timeline, it shows nothing.
		assertFalse(screenText(a).contains("Never shown"));
		forgetDictKeys("f_");
	}
}
