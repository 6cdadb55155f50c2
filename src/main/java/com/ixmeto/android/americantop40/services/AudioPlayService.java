/*
 * Plays short audio clips, each under a caller-given key, with one MediaPlayer per key kept in a
 * Hashtable. Bound clients call playAudioStream, which builds the key's player through
 * addAudioStream on first use. Otherwise it turns the key into a data source: an expansion content
 * URI, a raw resource URI, or a remote URL with spaces encoded. Preparation is asynchronous, the
 * prepared listener starts playback, and completion asks the service to stop. One mIsPaused flag
 * is shared by all keys.
 */
package com.ixmeto.android.americantop40.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.thirdparty.ai.AIManager;
import com.ixmeto.android.americantop40.util.Util;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class AudioPlayService extends Service {
		
	private static final String CLASS_TAG = AudioPlayService.class.getSimpleName();
	
	private static final String LOCAL_AUDIO_PATH = "android.resource://com.ixmeto.android.americantop40/raw/";
	
	/**
	 * Created in onCreate; each key maps to its own player.
	 */
	private Hashtable<String, MediaPlayer> mMediaPlayerMap;
	
	/**
	 * Shared by every key: pausing any stream sets it, and each play path clears it.
	 */
	private boolean mIsPaused = false;
	
	private int mCurrentPos = 0;
	
	private AudioServiceBinder mBinder = new AudioServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mMediaPlayerMap = new Hashtable<String, MediaPlayer>();
	}

	/**
	 * Releases every player; the map itself is not cleared.
	 */
	@Override
	public void onDestroy() {
		if (mMediaPlayerMap != null) {
			for (MediaPlayer mediaPlayer : mMediaPlayerMap.values()) {
				mediaPlayer.release();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {}

	public void addAudioStream(String key) {
		
		MediaPlayer mediaPlayer = getMediaPlayer(key);

		// When any clip finishes, the service asks to stop.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				AudioPlayService.this.stopSelf();
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});

		mMediaPlayerMap.put(key, mediaPlayer);

		mIsPaused = false;
		playAudioStream(key);
	}

	public void playAudioStream(String key) {
		
		String keyPath = key;
		
		if (mMediaPlayerMap.containsKey(keyPath)) {

			MediaPlayer mediaPlayer = mMediaPlayerMap.get(keyPath);

			// Not playing and not paused means a fresh load.
			if (!mediaPlayer.isPlaying() && !mIsPaused) {

				try {
					// on Iris2 devices the player was created from the packaged resource in /raw (see getMediaPlayer)
					if (AIManager.isIris2Device()) {

						// MediaPlayer.create returns an already prepared player, so it can start
						// without a source or prepare step.
						mediaPlayer.start();

					} else {

						if (!TextUtils.isEmpty(keyPath) && Util.isLocalFileURL(keyPath)) {
							
							if(AppResource.getInstance().getApp().usesExpansionFile()) {
								
								keyPath = String.format(ZipFileContentProvider.ZIP_FILE_CONTENT_PROVIDER, keyPath);
								
							} else {
								
								if (keyPath.startsWith("local_data_")) {
									keyPath = keyPath.replaceFirst("/", "_");
								}
								
								keyPath = LOCAL_AUDIO_PATH + keyPath.substring(0, keyPath.lastIndexOf("."));
							}

							if (LogMgr.isLoggable(Log.DEBUG)) {
								LogMgr.debug(CLASS_TAG, "Local Path: " + keyPath);
							}
							
							// reset returns the player to idle so it can take a new source.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(AppResource.getInstance(), Uri.parse(keyPath));
							
							if (LogMgr.isLoggable(Log.INFO)) {
								LogMgr.info(CLASS_TAG, String.format("Audio Local Url requested %s", keyPath));
							}
							
						} else {
							
							if (LogMgr.isLoggable(Log.INFO)) {
								LogMgr.info(CLASS_TAG, "Audio Url Original: " + keyPath);
							}

							// Only spaces are encoded; for example, "my song.mp3" becomes
							// "my%20song.mp3".
							keyPath = keyPath.replace(" ", "%20");
							mediaPlayer.reset();
							mediaPlayer.setDataSource(AppResource.getInstance(), Uri.parse(keyPath));
						}

						mIsPaused = false;
						// The prepared listener set in addAudioStream starts playback.
						mediaPlayer.prepareAsync();
					}
				} catch (Exception e) {
					LogMgr.error(CLASS_TAG, e);
				}

			} else if (mIsPaused && !mediaPlayer.isPlaying() && mCurrentPos == 0) {
				mIsPaused = false;
				mediaPlayer.start();
				
			} else if (mIsPaused && !mediaPlayer.isPlaying() && mCurrentPos != 0) {
				mIsPaused = false;
				mediaPlayer.start();
				
			} else if (mediaPlayer.isPlaying()){
				stopAudioStream(keyPath);
				playAudioStream(keyPath);
			}
			
		} else {
			addAudioStream(keyPath);
		}
	}

	public void pauseAudioStream(String key) {
		
		// Unknown keys are ignored.
		MediaPlayer mediaPlayer = mMediaPlayerMap.get(key);
		
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mIsPaused = true;
			mediaPlayer.pause();
		}
	}

	public void stopAudioStream(String key) {

		MediaPlayer mediaPlayer = mMediaPlayerMap.get(key);
		
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.reset();
			mediaPlayer.release();
			// Removing the key makes the next play build a new player.
			mMediaPlayerMap.remove(key);
		}
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class AudioServiceBinder extends Binder {
		public AudioPlayService getService() {
			return AudioPlayService.this;
		}
	}

	public boolean isPlaying(String key) {
		
		MediaPlayer mediaPlayer = mMediaPlayerMap.get(key);
		
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}

		return false;
	}

	public void stopAllStreams() {

		for (MediaPlayer mediaPlayer : mMediaPlayerMap.values()) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
			}
		}
		mMediaPlayerMap.clear();
	}

	public void pauseAllStreams() {
		for (String key : mMediaPlayerMap.keySet()) {
			pauseAudioStream(key);
		}
	}

	/**
	 * On those devices, local non-expansion keys map to an R.raw field by reflection, using the
	 * same name rule as playAudioStream. If lookup fails, the error is logged and a blank player
	 * is returned.
	 */
	private MediaPlayer getMediaPlayer(String src) {

		if (AIManager.isIris2Device()) {
			try {
				if (!TextUtils.isEmpty(src) && Util.isLocalFileURL(src) 
						&& !AppResource.getInstance().getApp().usesExpansionFile()) {
					
					if (src.startsWith("local_data_")) {
						src = src.replaceFirst("/", "_");
					}
					
					Field res = R.raw.class
							.getDeclaredField(src.substring(0, src.lastIndexOf(".")));
					int id = res.getInt(null);

					return MediaPlayer.create(AppResource.getInstance().getApplicationContext(),
							id);
				}

			} catch (Exception e) {
				LogMgr.error(CLASS_TAG, e);
			}
		}

		return new MediaPlayer();
	}

}
