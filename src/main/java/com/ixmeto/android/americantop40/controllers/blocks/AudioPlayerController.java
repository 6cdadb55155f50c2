/*
 * Builds the controls for one audio block and keeps them in step with playback that runs
 * elsewhere. Buttons and bars send commands to AudioMgr. Three key listeners take the speed,
 * duration and position that AudioMgr reports back into mPlaying, mDuration and mPosition, then
 * redraw. refreshView starts the source. The lifecycle hooks pause, resume or stop it, depending
 * on whether the block may play in the background. mStartedSource remembers what was last started,
 * so a refresh does not restart it.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.models.blocks.AudioBlock;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;

/**
 * Player for an AudioBlock. The audio plays in AppAudioService through AudioMgr, which reports
 * speed, duration and position back as app/audio keys; those drive the controls. The block's
 * control style picks them: Normal (rewind, play/pause, forward, times and seek bar), Reduced
 * (play/pause), Play Only (play), Volume (play/pause and a volume bar) or None. Playback starts
 * when the view is first filled.
 */
public class AudioPlayerController extends BlockViewController {

    /**
     * Seconds jumped by the rewind and forward buttons.
     */
    private static final int SKIP_SECONDS = 15;

    private ImageButton mPlayButton;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private boolean mIsLayer;
    /**
     * Mirrors the last reported speed; true only for speed 1.
     */
    private boolean mPlaying;
    /**
     * Set only when onPause paused the audio. onResume then restarts what the activity stopped,
     * and never audio the user paused.
     */
    private boolean mPausedByActivity;
    /**
     * True while the user drags the seek bar, so position reports do not move the thumb under
     * their finger.
     */
    private boolean mDragging;
    /**
     * Seconds, as last reported; 0 until the first report.
     */
    private int mDuration;
    private int mPosition;
    /**
     * Null until play runs, and null again after stop.
     */
    private String mStartedSource;

    public AudioPlayerController(Block block) {
        super(block);
    }

    @Override
    public AudioBlock getBlock() {
        return (AudioBlock) block;
    }

    @Override
    protected View getViewLayout(final AppViewControllerActivity context) {
        final AudioBlock block = getBlock();
        context.setAudioController(this);
        context.addCallbackController(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // In the None style no controls exist, so mPlayButton, mSeekBar and the time views stay
        // null. The key listeners below are still added.
        if (!block.showControlsNone()) {
            if (block.showControlsAll()) {
                layout.addView(newSkipButton(context, android.R.drawable.ic_media_rew, -SKIP_SECONDS));
            }
            mPlayButton = new ImageButton(context);
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the Play Only style a tap while playing goes to play(), which resumes the
                    // same source rather than pausing it.
                    if (mPlaying && !block.showControlsPlayOnly()) {
                        AudioMgr.getInstance().setAudioPlaySpeed(mContext, 0);
                    } else {
                        play();
                    }
                }
            });
            layout.addView(mPlayButton);
            // Only the Normal style creates the time views, so updateProgress and mSeekListener
            // can rely on them only there.
            if (block.showControlsAll()) {
                layout.addView(newSkipButton(context, android.R.drawable.ic_media_ff, SKIP_SECONDS));
                mCurrentTime = new TextView(context);
                layout.addView(mCurrentTime);
                mSeekBar = new SeekBar(context);
                mSeekBar.setOnSeekBarChangeListener(mSeekListener);
                mEndTime = new TextView(context);
            } else if (block.showControlsVolume()) {
                mSeekBar = newVolumeBar(context);
            }
            if (mSeekBar != null) {
                colorProgress(context, mSeekBar);
                // Width 0 with weight 1 lets the bar take whatever width the buttons and times
                // leave.
                layout.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            if (mEndTime != null) {
                layout.addView(mEndTime);
            }
            // Shows the play image at first, since mPlaying stays false until a speed report
            // arrives.
            updatePlayButton();
        }

        context.addKeyChangedListener("app/audio/playbackSpeed", new OnKeyValueChangeListener() {
            @Override
            public void valueChanged(int speed, int msgType) {
                // Any speed other than 1, such as the 0 sent to pause, counts as not playing.
                mPlaying = speed == 1;
                updatePlayButton();
            }
        });
        context.addKeyChangedListener("app/audio/playbackDuration", new OnKeyValueChangeListener() {
            @Override
            public void valueChanged(int seconds, int msgType) {
                mDuration = seconds;
                // With global time sync the duration is passed on under app/audioDuration for
                // other content to use.
                if (block.isGlobalTimeSync()) {
                    mContext.notifyKeyChanged("app/audioDuration", seconds);
                }
                updateProgress();
            }
        });
        context.addKeyChangedListener("app/audio/playbackPosition", new OnKeyValueChangeListener() {
            @Override
            public void valueChanged(int seconds, int msgType) {
                mPosition = seconds;
                // Shares the position with timed content, as the video player does.
                if (block.isGlobalTimeSync()) {
                    mContext.notifyKeyChanged("app/audioCurrentTime", seconds);
                    mContext.notifyKeyChanged("mediaTimedPosition", seconds);
                }
                updateProgress();
            }
        });

        setLayoutBackground(context, layout, block);
        return layout;
    }

    /**
     * Starts the block's source the first time, and again whenever the source changes.
     */
    @Override
    public void refreshView() {
        String source = getBlock().getSource();
        // mStartedSource is null after stop, so a refresh after a stop starts the source again.
        if (!TextUtils.isEmpty(source) && !source.equals(mStartedSource)) {
            play();
        }
    }

    /**
     * Back leaves the view: the audio stops unless it plays in the background.
     */
    public boolean handleBackHit() {
        // A block that plays in the background keeps its audio going after Back.
        if (!getBlock().playInBackground()) {
            stop();
        }
        AppResource.getInstance().setCurrentActivity(null);
        mContext.finish();
        return true;
    }

    /**
     * Called when the layer holding this player is removed.
     */
    public void stopLayer() {
        // Does nothing unless setIsLayer(true) was called.
        if (mIsLayer) {
            stop();
        }
    }

    public void setIsLayer(boolean isLayer) {
        mIsLayer = isLayer;
    }

    @Override
    public void onPause() {
        // Pauses only when audio is playing and the block may not play in the background.
        if (mPlaying && !getBlock().playInBackground()) {
            mPausedByActivity = true;
            AudioMgr.getInstance().setAudioPlaySpeed(mContext, 0);
        }
    }

    @Override
    public void onResume() {
        if (mPausedByActivity) {
            mPausedByActivity = false;
            AudioMgr.getInstance().setAudioPlaySpeed(mContext, 1);
        }
    }

    @Override
    public void onDestroy() {
        if (!getBlock().playInBackground()) {
            stop();
        }
    }

    private void play() {
        // Recorded before the call, so a later refreshView sees this source as already started.
        mStartedSource = getBlock().getSource();
        // The same URL as the current one resumes it rather than reloading.
        AudioMgr.getInstance().playAudio(mContext, mStartedSource);
    }

    private void stop() {
        // Clearing it lets the next refreshView start the source again.
        mStartedSource = null;
        AudioMgr.getInstance().stopAudio(mContext, getBlock().getSource());
    }

    private ImageButton newSkipButton(Context context, int icon, final int seconds) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped to 0 and, once the duration is known, to the duration. At 10 s, rewind
                // gives max(0, -5) = 0. At 290 s of 300, forward gives min(305, 300) = 300. With a
                // duration of 0 only the lower bound applies.
                int target = Math.max(0, mPosition + seconds);
                AudioMgr.getInstance().setAudioPlayPosition(mContext, mDuration > 0 ? Math.min(target, mDuration) : target);
            }
        });
        return button;
    }

    private SeekBar newVolumeBar(Context context) {
        final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = new SeekBar(context);
        // The bar runs over the music stream's own volume steps and starts at the current level.
        bar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        bar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's own touches change the volume; setProgress at creation does not.
                // Flags 0 shows no system volume panel.
                if (fromUser) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    /**
     * Custom colours only when a progress colour is set. The casts depend on audioplayer_progress
     * having a GradientDrawable background layer and a ScaleDrawable-wrapped GradientDrawable
     * progress layer.
     */
    private void colorProgress(Context context, SeekBar bar) {
        AudioBlock block = getBlock();
        // A progress colour of 0 keeps the default drawable.
        if (block.getProgressColor() != 0) {
            // mutate gives this bar its own drawable state, so recolouring it leaves other uses of
            // the resource unchanged.
            bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.audioplayer_progress).mutate());
            LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
            ((GradientDrawable) layers.findDrawableByLayerId(android.R.id.background)).setColor(block.getProgressBGColor());
            ScaleDrawable sd = (ScaleDrawable) layers.findDrawableByLayerId(android.R.id.progress);
            ((GradientDrawable) sd.getDrawable()).setColor(block.getProgressColor());
        }
    }

    private void updatePlayButton() {
        if (mPlayButton != null) {
            int playImage = getBlock().getPlayImgResId();
            // In the Play Only style the button keeps the play image even while playing.
            if (mPlaying && !getBlock().showControlsPlayOnly()) {
                mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                // A block image id above 0 replaces the platform play icon.
                mPlayButton.setImageResource(playImage > 0 ? playImage : android.R.drawable.ic_media_play);
            }
        }
    }

    /**
     * Only the Normal style shows progress; the seek bar counts seconds.
     */
    private void updateProgress() {
        // mCurrentTime is set only in the Normal style, where mEndTime and mSeekBar exist too. In
        // the Volume style, returning here keeps the volume bar from being overwritten with
        // playback seconds.
        if (mCurrentTime == null) {
            return;
        }
        mCurrentTime.setText(formatTime(mPosition));
        mEndTime.setText(formatTime(mDuration));
        if (!mDragging) {
            // The max is the duration in seconds, so progress and position share one unit.
            mSeekBar.setMax(mDuration);
            mSeekBar.setProgress(mPosition);
        }
    }

    /**
     * 75 seconds gives 1:15, 3725 gives 1:02:05.
     */
    private static String formatTime(int seconds) {
        // Hours appear only from 3600 seconds on. Minutes are taken mod 60 only in that case, so
        // 3599 gives 59:59.
        int hours = seconds / 3600;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, only the shown time follows the thumb. Playback seeks once, at
            // release.
            if (fromUser) {
                mCurrentTime.setText(formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            // The progress is in seconds, since the max was set to the duration in seconds.
            AudioMgr.getInstance().setAudioPlayPosition(mContext, seekBar.getProgress());
        }
    };
}
