/*
 * Plays one video URI in a VideoView that fills a black frame, and reports to TrackingMgr once at
 * the start and once at the end. The end report is whichever comes first: completion, an error, or
 * the activity finishing early. mIsDone is the flag the three end paths share, so only one of them
 * ever reports.
 */
package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixmeto.android.americantop40.managers.TrackingMgr;

/**
 * Plays the "source" extra full screen with the platform's controls, then closes. Start, end,
 * error and leaving early are reported with the "Reporting Value" extra.
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private VideoView mVideoView;
	private String mSource;
	private String mReportingValue;
	/**
	 * Set once the end or an error was reported, so leaving is not reported as cancelled too.
	 */
	private boolean mIsDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSource = getIntent().getStringExtra("source");
		mReportingValue = getIntent().getStringExtra("Reporting Value");
		// With no source nothing plays and nothing is reported. Marking it done also keeps onPause
		// from reading the position of a video view that was never made.
		if (TextUtils.isEmpty(mSource)) {
			mIsDone = true;
			finish();
			return;
		}

		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(this);
		frame.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(frame);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setVideoURI(Uri.parse(mSource));
		mVideoView.start();
		TrackingMgr.getInstance().logVideoStart(mSource, mReportingValue);
	}

	/**
	 * Whole seconds played, truncated: 2999 ms gives 2.
	 */
	private int getSeconds() {
		return mVideoView.getCurrentPosition() / 1000;
	}

	public void onCompletion(MediaPlayer mp) {
		mIsDone = true;
		TrackingMgr.getInstance().logVideoEnd(mSource, mReportingValue, getSeconds());
		finish();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		mIsDone = true;
		TrackingMgr.getInstance().logVideoError(mSource, mReportingValue, getSeconds());
		finish();
		// Returning true marks the error as handled, so VideoView shows no error dialog of its
		// own.
		return true;
	}

	@Override
	protected void onPause() {
		// Only a real exit counts as cancelled. A pause for another app or a screen turning off
		// does not, because isFinishing is false then.
		if (isFinishing() && !mIsDone) {
			mIsDone = true;
			TrackingMgr.getInstance().logVideoCancelled(mSource, mReportingValue, getSeconds());
		}
		super.onPause();
	}
}
