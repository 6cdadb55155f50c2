/*
 * Plays the media of a video block and reports its outcome to that block as events. YouTube links
 * are handed to the standalone YouTube player activity. Other sources play in a VideoView with its
 * own control overlay. Local paths become raw-resource or content-provider URIs, and remote URLs
 * are resolved by a background task before loading. Playback starts in refreshView, continues in
 * prepareAndStartVideo once the VideoView has prepared, and ends on completion, error or the back
 * key, each of which fires block events such as playbackSuccess, playbackFailure, playbackCancel
 * and done. A Handler drives the progress refresh, control fade-out and repeated seeks. With
 * global time sync on, the current time, duration and play speed are exchanged with the activity
 * through key-value notifications.
 */
package com.ixmeto.android.americantop40.controllers.blocks;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.keyes.youtube.YouTubeUtility;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.ExpansionFileMediaCacheMgr;
import com.ixmeto.android.americantop40.managers.HttpManager;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.VideoBlock;
import com.ixmeto.android.americantop40.models.other.App;
import com.ixmeto.android.americantop40.other.VideoTimeTracker;
import com.ixmeto.android.americantop40.other.listener.OnKeyValueChangeListener;
import com.ixmeto.android.americantop40.util.AppImage;
import com.ixmeto.android.americantop40.util.ConnectionChangeReceiver;
import com.ixmeto.android.americantop40.util.Util;
import com.ixmeto.android.americantop40.util.VideoPojo;
import com.ixmeto.android.americantop40.views.AnimatedImageView;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Handles one video block. It also listens for YouTube player initialization: success cues the
 * stored video id, and failure fires the block's failure and done events.
 */
public class VideoController extends BlockViewController implements YouTubePlayer.OnInitializedListener
{
	protected static String CLASS_TAG = VideoController.class.getSimpleName();
	/**
	 * Interval in ms between repeated seek steps during synced fast forward or rewind. It also
	 * scales the reported play speed into a seek step, so speed 3 gives 600 ms per step.
	 */
	protected static final int DEFAULT_SYNC_TIME = 200;
	
	/**
	 * Scan codes checked in onKeyUp when the key code is KEYCODE_UNKNOWN. They map to play, pause,
	 * fast forward and rewind.
	 */
	public static final int KEY_PLAY = 0xCF;
	public static final int KEY_PAUSE = 0x77;
	public static final int KEY_NEXTSONG = 0xA3;
	public static final int KEY_PREVIOUSSONG = 0xA5;
	
    /**
     * Message codes for mHandler: FADE_OUT hides the controls, and SHOW_PROGRESS refreshes the bar
     * and then reschedules itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    
    /**
     * Message codes for synced seeking. arg1 carries the milliseconds to move per step, and each
     * step repeats every DEFAULT_SYNC_TIME while mIsFfRwSync is set.
     */
    private static final int REWIND_SYNC = 3;
    private static final int FF_SYNC = 4;
    
    /**
     * YouTube video id taken from the block URL. It is null for non-YouTube URLs, which selects
     * the VideoView path instead.
     */
    private String mYoutube;
	private ProgressBar mProgress;
	/**
	 * Delay in ms before shown controls fade out.
	 */
	protected static int sDefaultTimeout = 4000;
	/**
	 * view is hidden.
	 */
	private boolean mIsPaused;
	/**
	 * When set, a tap toggles the controls directly instead of first trying to remove the
	 * activity's layers.
	 */
	protected boolean mIsLayer;
	/**
	 * Set by stopVideo. While set, it suppresses the error dialog and keeps prepareAndStartVideo
	 * from starting playback.
	 */
	private boolean mIsLayerStopped;
	/**
	 * Becomes true only once prepareAndStartVideo starts playback; taps do nothing until then.
	 */
	private boolean mVideoPrepared;
	/**
	 * Armed in the constructor when the block has a rhythm app id. While it holds, onResume does
	 * nothing.
	 */
	private boolean mShouldRunRhythmPreRoll;
	
	/**
	 * While set, hideControls and the fade-out timer are skipped, so the overlay stays visible for
	 * audio.
	 */
	private boolean mIsAudioMimeType;
	protected boolean mIsM3U8Video;
	/**
	 * Boxed so that null means no quality preference has been resolved yet. It is filled lazily in
	 * prepareAndStartVideo.
	 */
	private Boolean mVideoQualityPreferenceHigh;
	private TextView mEndTime,mCurrentTime;
	protected ViewGroup mControlLayout;
	/**
	 * Id of the progress widget chosen in initControllerView: a plain bar when the scrubber is
	 * hidden, otherwise a seek bar.
	 */
	protected int mProgressId;
	private boolean mDragging,mIsShowingControl;
	/**
	 * Set by the error listener so the next pause/resume press restarts playback through onResume
	 * instead of toggling.
	 */
	private boolean mHadVideoError;

	private ImageButton mLeftImageButton;
    private ImageButton mRightImageButton;
	private ImageButton  mPauseButton;
	private ImageButton  mFfwdButton;
	private ImageButton mRewButton;
	/**
	 * mFormatter writes into this builder. stringForTime clears it before each format because
	 * Formatter appends.
	 */
	private StringBuilder mFormatBuilder;
	
	private Formatter mFormatter;
    /**
     * Optional layer shown over the video while it loads and removed once playback starts.
     */
    private String mLoadingLayerId;
	/**
	 * Built-in loading image, used for embedded videos when no loading layer is configured.
	 */
	protected AnimatedImageView  mDefaultLoader;
	
	protected static final String MIME_TYPE_M3U8 = "application/x-mpegURL";
	protected static final String CONTENT_TYPE_AUDIO = "audio";
	/**
	 * Raw-resource prefix for this package; getLocalPath appends a file name without its
	 * extension.
	 */
	protected static final String LOCAL_VIDEO_PATH = "android.resource://com.ixmeto.android.americantop40/raw/";
	
	protected RelativeLayout mRootFrame;
	protected VideoView mVideoView;
	/**
	 * Set just before setProgress publishes the time, so the next app/videoCurrentTime change
	 * received is skipped once instead of seeking.
	 */
	protected boolean mIgnoreTimeUpdate;
	/**
	 * Cached from the block in getViewLayout. When set, the progress loop runs whether or not
	 * controls are visible, and the position is published to the activity.
	 */
	protected boolean mIsGlobalTimeSync;
	/**
	 * Turned on by any play speed other than 0 or 1. REWIND_SYNC and FF_SYNC messages repeat only
	 * while it is set.
	 */
	protected boolean mIsFfRwSync;
	/**
	 * Makes the back-key exit path with its cancel tracking run only once.
	 */
	private boolean handledGoingBackToPrevious;
	private String mUrl;
	/**
	 * Playback position in ms, saved on pause or quality toggle and restored on resume or prepare.
	 * Zero means start from the beginning.
	 */
	protected int mCurrentVidPos;
	protected boolean mIsEmbeddedFullScreen;
	protected boolean mIsMediaDone;
	protected boolean mIsBackPressed;
	/**
	 * Accumulates viewing time. It is started and paused together with the VideoView so tracking
	 * calls can report seconds viewed.
	 */
	private VideoTimeTracker mTimeTracker;
	
	/**
	 * Caches per-block settings. A rhythm app id arms the pre-roll flag, which makes
	 * refreshView(false) skip playback.
	 */
	public VideoController(Block block) 
	{
		super(block);
		VideoBlock vidBlock = getBlock();
		if(vidBlock.getRhythmAppId() != null)
		{
			mShouldRunRhythmPreRoll = true;
		}
		mLoadingLayerId = vidBlock.getLoadingLayer();
		mTimeTracker = new VideoTimeTracker();
	}
	
	public VideoBlock getBlock()
	{
		return (VideoBlock)block;
	}
	
	/**
	 * Maps a block path to a raw-resource URI. A path starting with local_data_ has its first
	 * slash replaced by an underscore, then the extension is cut at the last dot. For example,
	 * local_data_x/clip.mp4 becomes the prefix plus local_data_x_clip. The path is expected to
	 * contain a dot.
	 */
	private  String getLocalPath(String path)
	{
		if(path.startsWith("local_data_"))
		{
			path = path.replaceFirst("/","_");
		}
		return LOCAL_VIDEO_PATH+path.substring(0, path.lastIndexOf("."));
	}
	
	
	/**
	 * Builds the view in one of three ways. A YouTube link launches the standalone player, and the
	 * gray message layout is returned when that player cannot be resolved. A non-empty local file
	 * URL, or any URL while online, builds the VideoView layout. Otherwise an error dialog is
	 * shown and null is returned. Playback itself starts later, from refreshView.
	 */
	@Override
	public View getViewLayout(final AppViewControllerActivity context)
	{
		View view = null;
		// Cached here because showControls, hideControls, setProgress and the handler consult it
		// on every update.
		mIsGlobalTimeSync = getBlock().isGlobalTimeSync();
		// Registers this controller with the activity; onKeyUp clears it again on back.
		context.setVideoController(this);
		String videoUrl = ((VideoBlock)block).getVideoUrl();
		
		mYoutube = YouTubeUtility.getYoutubeVideoId(videoUrl);
		if(mYoutube != null)
		{
			String developerKey = App.getDeveloperKey();
			// The activity reports the standalone player's outcome through the YOUTUBE_PLAYER key.
			// The value -1 counts as success and any other value as failure; each outcome is
			// followed by done when the block handles that event.
			mContext.addKeyChangedListener("YOUTUBE_PLAYER",new OnKeyValueChangeListener()
			{
				@Override
				public void valueChanged(int newValue,int oldState)
				{
					// -1 is reported when the standalone player finished successfully
					if(newValue == -1)
					{
						TrackingMgr.getInstance().logVideoEnd(String.format("youtube:%s",mYoutube),getBlock().getReportingValue(),-1);
						if(getBlock().handlesEvent("playbackSuccess"))
						{
							getBlock().handleEvent(mContext,"playbackSuccess",null);
						}
						if(getBlock().handlesEvent("done"))
						{
							getBlock().handleEvent(mContext,"done",null);
						}
					}
					else
					{
						TrackingMgr.getInstance().logVideoError(String.format("youtube:%s",mYoutube),getBlock().getReportingValue(),-1);
						if(getBlock().handlesEvent("playbackFailure"))
						{
							getBlock().handleEvent(mContext,"playbackFailure",null);
						}
						if(getBlock().handlesEvent("done"))
						{
							getBlock().handleEvent(mContext,"done",null);
						}
					}
				}
			});
			// Player intent that starts at 0 ms, with autoplay on and lightbox mode off.
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(mContext, developerKey, mYoutube,0,true,false);
			// Fallback intent that opens the store listing of the YouTube app, used when the
			// player intent has no handler.
			Intent upgrade = new Intent(Intent.ACTION_VIEW,Uri.parse(String.format("market://details?id=%s","com.google.android.youtube")));
			// Gray full-size layout with a centered apology text, returned when the player cannot
			// be started.
			RelativeLayout layout = new RelativeLayout(mContext);
			view = layout;
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			layout.setBackgroundColor(Color.LTGRAY);
			TextView tv = new TextView(mContext);
		    tv.setText("We are sorry it appears your device isn't capable of playing back YouTube Videos at this time");
		    tv.setTextColor(Color.BLACK);
		    tv.setBackgroundColor(Color.LTGRAY);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.setMargins(20,0,20,0);
			layout.addView(tv,lp);
			
			// Checking with the package manager first sends a missing player to the upgrade prompt
			// rather than to the exception path.
			if(canResolveIntent(intent))
			{
				try
				{
					TrackingMgr.getInstance().logVideoStart(String.format("youtube:%s",mYoutube),getBlock().getReportingValue());
					mContext.startActivityForResult(intent,60035);
				}
				catch(ActivityNotFoundException anfe)
				{
					// The launch failed even though the intent resolved. A non-cancelable dialog
					// appears whose OK logs the error and fires playbackFailure, then done. Null
					// is returned.
					AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.media_error_title)
					.setMessage(R.string.media_error_msg)
					.setNegativeButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog,int whichButton)
	                    {
			    			dialog.dismiss();
			    			TrackingMgr.getInstance().logVideoError(String.format("youtube:%s",mYoutube),getBlock().getReportingValue(),-1);
			    			boolean isHandled = block.handleEvent(context,"playbackFailure",null);
			    			if(block != null)
			    			{
			    				isHandled = block.handleEvent(context,"done",null);
			    			}
			    			if(isHandled == false && AppResource.getInstance().isAdHocBuild())
			    			{
		    					LogMgr.debug(CLASS_TAG,"Video ended but no Event occured.");
			    			}
	                    }
	                })
	                .setCancelable(false)
					.create();
					context.showDialog(123456,dialog);
					return null;
				}
				view = mRootFrame;
			}
			else if(canResolveIntent(upgrade))
			{
				// The player is unavailable but the store can open, so an upgrade is offered. The
				// gray message layout stays as the returned view.
				AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.media_error_title)
				.setMessage("To Enjoy YouTube Video playback please upgrade the YouTube App to the lastest version.  Would you like to do that now?")
				.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
		    			dialog.dismiss();
		    			try
		    			{
		    				mContext.startActivity(upgrade);
		    			}
		    			catch(ActivityNotFoundException anfe)
		    			{
		    				TrackingMgr.getInstance().logVideoError(String.format("youtube:%s",mYoutube),getBlock().getReportingValue(),-1);
		    			}
                    }
                })
                .setCancelable(true)
				.create();
				context.showDialog(123456,dialog);
			}	
		}
		else if((TextUtils.isEmpty(videoUrl) == false && Util.isLocalFileURL(videoUrl) == true) || Util.hasInternetConnection())
		{	
			context.addCallbackController(this);
			// Taps toggle the controls only after preparation. Unless this controller is a layer,
			// a tap that removes open layers does only that.
			final GestureDetector gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener()
	        {
	            @Override
	            public boolean onSingleTapUp(MotionEvent e)
	            {
	    			if(mVideoPrepared)
	    			{
	    				if(mIsLayer || !mContext.removeAllLayers())
	    				{
		    				if(mIsShowingControl)
		    				{
		    					hideControls();
		    				}
		    				else
		    				{
		    					showControls();
		    				}
	    				}
	    			}
	            	return true;
	            }
	        });
			// Subclasses may supply another layout through getVideoPlayerLayout. It must contain
			// the mediaplayer_es VideoView that createVideoView looks up.
			mRootFrame = (RelativeLayout)LayoutInflater.from(context).inflate(getVideoPlayerLayout(),null);
			setLayoutBackground(context,mRootFrame,block);
			// Every touch goes to the gesture detector and is consumed, so views below the player
			// never receive it.
			mRootFrame.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					gestureDetector.onTouchEvent(event);
					return true;
				}
			});
			// Must run after inflation, since it finds the VideoView inside mRootFrame.
			createVideoView();
			if(mIsGlobalTimeSync)
			{
    			// Incoming time is in seconds. The first change after setProgress publishes is
    			// ignored because mIgnoreTimeUpdate marks it.
    			context.addKeyChangedListener("app/videoCurrentTime",new OnKeyValueChangeListener()
    			{
    				public void valueChanged(int newValue,int state)
    				{
    					valueChanged((float)newValue,state);
    				}
    				
					public void valueChanged(float newValue,int state)
					{
						if(mVideoView != null)
						{
							if(mIgnoreTimeUpdate)
							{
								mIgnoreTimeUpdate = false;
							}
							else
							{
								// Seconds become ms and are clamped to 0..duration before seeking;
								// for example, 12.5 becomes 12500 ms and -3 becomes 0.
								float f = newValue * 1000;
								if(f < 0)
								{
									f = 0;
								}
								else if(f > mVideoView.getDuration())
								{
									f = mVideoView.getDuration();
								}
								mVideoView.seekTo((int)f);
								setProgress();
							}
						}
					}
    			});
    			// The speed is truncated to an int: 0 pauses, 1 resumes, and anything else starts
    			// repeated seeking with a step of magnitude times DEFAULT_SYNC_TIME. For example,
    			// -2 rewinds 400 ms every 200 ms, and 0.5 truncates to 0 and pauses. Pending sync
    			// and progress messages are cleared first so only one mode runs.
    			context.addKeyChangedListener("app/videoPlaySpeed",new OnKeyValueChangeListener()
    			{
    				public void valueChanged(int speed,int state)
    				{
    					valueChanged((float)speed,state);
    				}
    				
    				public void valueChanged(float speed,int state)
    				{
    					removeAllMessage();
    					switch ((int)speed)
    					{
    					case 0:
    						pauseMedia();
    						break;
    					case 1:
    						resumeMedia();
    						break;
    					default:
    						boolean isRewind = false;
    						mIsFfRwSync = true;
    						if(speed < 0)
    						{
    							isRewind = true;
    							speed = Math.abs(speed);
    						}
    						speed *= DEFAULT_SYNC_TIME;
    						if (isRewind) dispatchMsg(REWIND_SYNC,(int)speed);
    						else dispatchMsg(FF_SYNC,(int)speed);
    						break;
    					}
    				}
    				
    				// dispatchMessage handles the message synchronously, so the first step runs
    				// immediately and the handler queues the later ones.
    				private void dispatchMsg(int syncType,int time)
    				{
    					Message msg = new Message();
    					msg.what = syncType;
    					msg.arg1 = time;
    				mHandler.dispatchMessage(msg);
    				}
    			});
			}
			// Embedded videos get a black loading image on top and are wrapped in a FrameLayout;
			// the wrapper is what gets returned.
			if(isEmbeddedVideo())
			{
				mDefaultLoader = new AnimatedImageView(context);
				mDefaultLoader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				mDefaultLoader.setImageResource(R.drawable.loadingimage);
				mDefaultLoader.setBackgroundColor(Color.BLACK);
				mDefaultLoader.setScaleType(ImageView.ScaleType.CENTER); 
				mRootFrame.addView(mDefaultLoader);
				FrameLayout frame = new FrameLayout(context);
				frame.addView(mRootFrame);
				view = frame;
			}
			else
			{
				view = mRootFrame;
			}
		}
		else
		{
			// No local source and no connection. A non-cancelable dialog marks the media done,
			// logs the error, and fires playbackFailure, then done. Null is returned.
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.media_error_title)
			.setMessage(R.string.media_error_msg)
			.setNegativeButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int whichButton)
                {
                	mIsMediaDone = true;
	    			dialog.dismiss();
					TrackingMgr.getInstance().logVideoError(mUrl,getBlock().getReportingValue(),mTimeTracker.getSecondsViewed());
	    			boolean isHandled = block.handleEvent(context,"playbackFailure",null);
	    			if(block != null)
	    			{
	    				isHandled = block.handleEvent(context,"done",null);
	    			}
	    			if(isHandled == false && AppResource.getInstance().isAdHocBuild())
	    			{
    					LogMgr.debug(CLASS_TAG,"Video ended but no Event occured.");
	    			}
                }
            })
            .setCancelable(false)
			.create();
			context.showDialog(123456,dialog);
		}	 
		return view;
	}
	
	/**
	 * Overridable layout id for the player frame.
	 */
	protected int getVideoPlayerLayout()
	{
		return R.layout.mediaplayerlayout;
	}
	
	/**
	 * Clears the sync and progress messages but leaves FADE_OUT pending, so shown controls still
	 * hide on schedule.
	 */
	protected void removeAllMessage()
	{
		mHandler.removeMessages(REWIND_SYNC);
		mHandler.removeMessages(FF_SYNC);
		mHandler.removeMessages(SHOW_PROGRESS);
	}
	
	/**
	 * Pauses only if playing. Otherwise it stops the message loops and refreshes the bar once so
	 * the shown time matches the position.
	 */
	protected void pauseMedia()
	{
		if(mVideoView != null && mVideoView.isPlaying())
		{
			doPauseResume();
		}
		else
		{
			removeAllMessage();
			setProgress();
		}
		
	}
	
	/**
	 * Resumes only if stopped. If already playing, it restarts the progress loop from a cleared
	 * queue.
	 */
	protected void resumeMedia()
	{
		if(mVideoView != null && !mVideoView.isPlaying())
		{
			doPauseResume();
		}
		else
		{
			removeAllMessage();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}
	
	/**
	 * Starts or restarts playback. With ignoreAd false, the position resets to 0, and a block with
	 * a rhythm app id only clears the pre-roll flag and plays nothing. Nothing plays while the
	 * controller is paused.
	 */
	public void refreshView(boolean ignoreAd)
	{
		mIsMediaDone = false;
		if(!ignoreAd)
		{
			mCurrentVidPos=0;
		}
		if(ignoreAd == false && getBlock().getRhythmAppId() != null)
		{
			mShouldRunRhythmPreRoll = false;
		}
		else
		{
			if(mIsPaused == false)
			{
				// The loading indicator appears only over a visible VideoView, and a configured
				// layer takes precedence over the built-in image.
				if(mVideoView!=null && mVideoView.getVisibility()==View.VISIBLE)
				{
					if (mLoadingLayerId != null) 
					{	
						mContext.addLayer(mLoadingLayerId);
					}
					else if(isEmbeddedVideo())
					{
						mDefaultLoader.setVisibility(View.VISIBLE);
					}
				}
				mIsLayerStopped = false;
				// getVideoUrl also stores the URL in mUrl for later tracking calls.
				String videoUrl = getVideoUrl();
				playVideo(videoUrl);
				TrackingMgr.getInstance().logVideoStart(videoUrl,getBlock().getReportingValue());
			}
		}
	}
	
	@Override
	public void refreshView()
	{
		refreshView(false);
	}
	
	/**
	 * Re-reads the block URL on each call, so the error and end tracking report the URL last
	 * played.
	 */
	private String getVideoUrl()
	{
		mUrl = getBlock().getVideoUrl();
		return mUrl;
	}
	
	/**
	 * Marks the layer stopped even when nothing is playing. That blocks the error dialog and any
	 * later prepare from starting playback.
	 */
	public void stopVideo()
	{
		mIsLayerStopped = true;
		if (mVideoView!=null  && mVideoView.isPlaying())
		{
			mVideoView.stopPlayback();
			removeAllMessage();
		}	
	}

	public void setIsLayer(boolean isLayer)
	{
		mIsLayer = isLayer;
	}
	
	/**
	 * Saves the position for onResume and pauses the tracker. Controls are hidden either way.
	 */
	@Override
	public void onPause()
	{
		mIsPaused = true;
		if(mVideoView != null)
		{
			mCurrentVidPos = mVideoView.getCurrentPosition();
			if(mVideoView.isPlaying())
			{
				mVideoView.pause();
				mTimeTracker.pause();
				removeAllMessage();
			}
		}
		hideControls();
	}
	
	/**
	 * Stops playback and clears the message loops so the handler does not keep seeking or updating
	 * after teardown.
	 */
	@Override
	public void onDestroy()
	{
		if(mVideoView != null && mVideoView.isPlaying())
		{
			mVideoView.stopPlayback();
		}
		removeAllMessage();
	}
	
	/**
	 * Resumes only a visible, paused, non-playing VideoView, and never while the rhythm pre-roll
	 * flag is set. A saved position is sought and playback restarted directly. With no saved
	 * position it reloads through refreshView(true).
	 */
	@Override
	public void onResume()
	{
		if(!mShouldRunRhythmPreRoll)	
		{
			if(mVideoView != null && mIsPaused && mVideoView.getVisibility()==View.VISIBLE && mVideoView.isPlaying() == false)
			{
				mIsPaused = false;
				mIsLayerStopped = false;
				if(mCurrentVidPos > 0)
				{
					if(mCurrentVidPos != mVideoView.getCurrentPosition())
					{
						mVideoView.seekTo(mCurrentVidPos);
					}
					mVideoView.start();
					mTimeTracker.start();
					mHandler.sendEmptyMessage(SHOW_PROGRESS);
					// The loader is removed here only when start() already reports playing.
					if(mVideoView.isPlaying())
					{
						mContext.removeLayer(mLoadingLayerId);
						if(isEmbeddedVideo())
						{
							mDefaultLoader.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					refreshView(true);
				}
			}
		}
	}
	
	/**
	 * Subclasses return true to treat their media as audio; playVideo copies the result into
	 * mIsAudioMimeType before each load.
	 */
	protected boolean getIsAudioMimeType()
	{
		return false;
	}
	
	/**
	 * Wires the VideoView's error, completion and prepared callbacks, which drive the rest of the
	 * playback flow.
	 */
	protected void createVideoView()
	{
		mVideoView = (VideoView)mRootFrame.findViewById(R.id.mediaplayer_es);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			// Returning true marks the error as handled, so the platform shows no dialog of its
			// own and does not call the completion listener. This dialog appears only when
			// playback was not stopped on purpose.
			public boolean onError(MediaPlayer mp,int what,int extra)
			{
				mHadVideoError = true;
				if(mVideoView != null && mVideoView.isPlaying())
				{
					mVideoView.stopPlayback();
				}
				mTimeTracker.pause();
				removeAllMessage();
				if(mIsLayerStopped == false)
				{
					AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.media_error_title)
					.setMessage("There was an issue playing back the video.")
					.setNegativeButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
	                {
	                    public void onClick(DialogInterface dialog,int whichButton)
	                    {
	                    	// OK marks the media done, leaves embedded full screen, logs the
	                    	// seconds viewed, and fires playbackFailure, then done.
	                    	mIsMediaDone = true;
		    				dialog.dismiss();
	                    	revertEmbeddedFullScreen();
	            			TrackingMgr.getInstance().logVideoError(mUrl,getBlock().getReportingValue(),mTimeTracker.getSecondsViewed());
		    				boolean isHandled = block.handleEvent(mContext,"playbackFailure",null);
	    	    			if(block != null)
	    	    			{
	    	    				isHandled = block.handleEvent(mContext,"done",null);
	    	    			}
	    	    			if(isHandled == false && AppResource.getInstance().isAdHocBuild())
	    	    			{
	    						LogMgr.info(CLASS_TAG,"Video ended but no Event occured.");
	    	    			}
	                    }
	                })
	                .setCancelable(false)
	    			.create();
					mContext.showDialog(1234567,dialog);
				}
			
				return true;
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			// Natural end: marks the media done so the back-key exit skips cancel tracking, then
			// fires playbackSuccess and done.
			public void onCompletion(MediaPlayer mp)
			{
				mIsMediaDone = true;
				hideControls();
				TrackingMgr.getInstance().logVideoEnd(mUrl,getBlock().getReportingValue(),mTimeTracker.getSecondsViewed());
				if(mIsEmbeddedFullScreen)
				{
					revertEmbeddedFullScreen();
				}
				block.handleEvent(mContext,"playbackSuccess",null);
				if(block != null)
				{
					block.handleEvent(mContext,"done",null);
				}
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			// Muting is applied to the MediaPlayer passed to this callback, since VideoView offers
			// no volume control of its own.
			public void onPrepared(MediaPlayer mp)
			{
				if(getBlock().disableSound())
				{
					mp.setVolume(0,0);
				}
				prepareAndStartVideo();
			}
		});
	}
	
	/**
	 * Maps media keys to pause, play and seeks, and falls back to scan codes for unknown key
	 * codes. On back ACTION_UP it first hides the controls, then closes a layer or embedded full
	 * screen, then exits once. The exit logs a cancel and fires playbackCancel and done unless the
	 * media finished, and it finishes the activity when the media finished or no event was
	 * handled. Returns true when the key was consumed.
	 */
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				// Stop is handled like pause: playback is paused, not released.
				if(mVideoView.isPlaying())
				{
					doPauseResume();
				}
				return true;
			case KeyEvent.KEYCODE_UNKNOWN:
				switch(event.getScanCode())
				{
					// Scan-code cases return true only when they acted. Otherwise they fall
					// through to the back-key checks below and return false.
					case KEY_PLAY:
						if(mVideoView.isPlaying() == false)
						{
							doPauseResume();
							return true;
						}
						break;
					case KEY_PAUSE:
						if(mVideoView.isPlaying())
						{
							doPauseResume();
							return true;
						}
						break;
					case KEY_NEXTSONG:
						if(event.getAction() == KeyEvent.ACTION_DOWN)
						{
							fastForwardVideo();
							return true;
						}
						break;
					case KEY_PREVIOUSSONG:
						if(event.getAction() == KeyEvent.ACTION_DOWN)
						{
							rewindVideo();
							return true;
						}
						break;
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if(mVideoView.isPlaying() == false)
				{
					doPauseResume();
				}
				return true;
			// Seek keys act only on ACTION_DOWN, but every event for them is consumed.
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					fastForwardVideo();
				}
				return true;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					rewindVideo();
				}
				return true;
		}
		
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP)
		{
			if(mIsShowingControl && !mIsAudioMimeType)
			{
				hideControls();
				return true;
			}
			// In embedded full screen, back first closes the top layer if there is one.
			if(mIsEmbeddedFullScreen== true && mContext.removeLastLayer())
        	{
        		return true;
        	}
			else
			{
				if(mIsEmbeddedFullScreen)
				{
					revertEmbeddedFullScreen();
					return true;
				}
				if(!handledGoingBackToPrevious)
				{
					boolean isHandled = false;
					// Set before any event fires, so a second back press cannot repeat the
					// cancellation.
					handledGoingBackToPrevious =true;
					if(!mIsMediaDone)
					{
						TrackingMgr.getInstance().logVideoCancelled(((VideoBlock)block).getVideoUrl(),((VideoBlock)block).getReportingValue(),mTimeTracker.getSecondsViewed());
						isHandled = block.handleEvent(mContext,"playbackCancel",null);
						// done counts as handled only while the activity is not finishing.
						if(mContext!=null && !mContext.isFinishing() && block.handleEvent(mContext,"done",null))
						{
							isHandled = true;
						}
					}
					stopVideo();
					mContext.setVideoController(null);
					// For example, back during playback on a block that handles playbackCancel
					// keeps the activity and returns true. With no handler, the activity finishes
					// and false is returned.
					if(mIsMediaDone || !isHandled)
					{
						AppResource.getInstance().setCurrentActivity(null);
						mContext.finish();
					}
					return (mIsMediaDone || isHandled);
				}
			}
		}
		else if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Runs from onPrepared. It is skipped when stopped or paused, so a late prepare cannot start
	 * playback. It publishes the duration in whole seconds, restores the saved position, removes
	 * the loader, builds the controls, sets up the quality toggle, then starts playback and the
	 * tracker.
	 */
	protected void prepareAndStartVideo()
	{
		if(mIsLayerStopped == false && mIsPaused == false)
		{
			if(getBlock().isGlobalTimeSync())
			{
				mContext.notifyKeyChanged("app/videoDuration",mVideoView.getDuration()/1000);
			}
			if(mCurrentVidPos >0)
			{
				mVideoView.seekTo(mCurrentVidPos);
			}
			if(mLoadingLayerId != null)
			{	
				mContext.removeLayer(mLoadingLayerId);
			}
			else if(isEmbeddedVideo())
			{
				mDefaultLoader.setVisibility(View.GONE);
			}
			
			createControllerView();
			
			if(!getBlock().showControlsNone())
			{
				// The quality preference is resolved once: the stored dictionary value, else high
				// on a fast connection, else low.
				if(mVideoQualityPreferenceHigh == null && getBlock().shouldDisplayToggleVideoQualityButton())
				{
					String quality = DictMgr.getInstance().getDictValueForKey("vidquality");
					if(quality != null)
					{
						mVideoQualityPreferenceHigh = Util.getBool(quality);
					}
					else if(ConnectionChangeReceiver.isHighSpeedConnection())
					{
						mVideoQualityPreferenceHigh = true;
					}
					else
					{
						mVideoQualityPreferenceHigh = false;
					}
				}
				toggleVideoButton();
			}
			mVideoPrepared = true;
			mVideoView.start();
			mTimeTracker.start();
			// The controls are shown and the play event fired 50 ms after start, posted on the
			// VideoView's queue.
			mVideoView.postDelayed(new Runnable()
			{
				public void run()
				{
					showControls();
					block.handleEvent(mContext,"play",null);
				}
			},50);
		}
	}
	
	/**
	 * Inflates the control overlay at most once per controller, and only when the block allows
	 * controls. Both quality toggles share one listener.
	 */
	protected void createControllerView()
	{
		if(!getBlock().showControlsNone() && mControlLayout==null)
		{
			LayoutInflater inflator  = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			mControlLayout = (ViewGroup)inflator.inflate(getMediaControllerLayoutId(),null);
			mRootFrame.addView(mControlLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			if(getBlock().shouldDisplayToggleVideoQualityButton())
			{
				View toggleView = mControlLayout.findViewById(R.id.video_toggle_lq);
				if(toggleView != null)
				{
					toggleView.setOnClickListener(mToggleVideoListener);
					toggleView = mControlLayout.findViewById(R.id.video_toggle_hq);
					toggleView.setOnClickListener(mToggleVideoListener);
				}
			}
			initControllerView(mControlLayout);
		}
	}
	
	protected int getMediaControllerLayoutId()
	{
		return R.layout.video_controller_layout;
	}
		
	/**
	 * Loads a new source into a visible VideoView after stopping current playback; it does nothing
	 * if the view is hidden. A local file becomes a content-provider URI when cached in the
	 * expansion file, else a raw-resource URI. A remote URL may be converted to a token URL, then
	 * a background task resolves it before the URI is set.
	 */
	private void playVideo(String path)
	{
		// Keeps the unmodified path, because path itself is overwritten below.
		String localpath = path;
		if(mVideoView!=null && mVideoView.getVisibility()==View.VISIBLE)
		{
			if(mVideoView.isPlaying())
			{
				mVideoView.stopPlayback();
			}
			mIsAudioMimeType = getIsAudioMimeType();
			if(TextUtils.isEmpty(path) == false && Util.isLocalFileURL(path))
			{
				if(AppResource.getInstance().getApp().usesExpansionFile())
				{
					if(ExpansionFileMediaCacheMgr.getInstance().contains(path))
					{
						path = String.format("content://com.ixmeto.android.americantop40.services.provider.ZipFileContentProvider/%s",path);
					}
					else
					{
						path = getLocalPath(localpath);
					}
				}
				else
				{
					path = getLocalPath(localpath);
				}
				if(LogMgr.isLoggable(Log.DEBUG)) LogMgr.debug(CLASS_TAG,"Local Path: "+path);
				mVideoView.setVideoURI(Uri.parse(path));
				if(LogMgr.isLoggable(Log.INFO)) LogMgr.info(CLASS_TAG,String.format("Video Local Url requested %s",path));
			}
			else
			{
				if(getBlock().usesAkamai())
				{
					path = Util.getAkamaiTokenUrl(mContext,path);
				}
				
				if(LogMgr.isLoggable(Log.INFO)) LogMgr.info(CLASS_TAG,"Video Url Original: "+path);
				// Only a non-empty URL goes through the redirect lookup; an empty one is passed
				// straight to the VideoView.
				if(!TextUtils.isEmpty(path))
				{
					new RetrieveUrlTask().execute(path);
				}
				else
				{
					mVideoView.setVideoPath(path);
					LogMgr.warn(CLASS_TAG,String.format("Url Is empty"));
				}
			}
		}
	}
	
    /**
     * Hide the controls.
     */
   protected void hideControls() 
   {
	    // Controls are never hidden for audio. Without global sync the progress loop stops with
	    // the controls; with sync it keeps running so the shared time stays current. hideControl
	    // fires only when the overlay exists.
	    if(mIsShowingControl && !mIsAudioMimeType)	
	    {
			if(!mIsGlobalTimeSync)
			{
				mHandler.removeMessages(SHOW_PROGRESS);
			}
		    if(mControlLayout!=null)
		    {
		    	mControlLayout.setVisibility(View.GONE);
		    	block.handleEvent(mContext,"hideControl",null);
		    }
		    mIsShowingControl = false;
	    }
    }
   
   /**
    * Subclasses return true for embedded playback, which adds the loading image and the wrapper
    * frame.
    */
   protected boolean isEmbeddedVideo()
   {
	   return false;
   }
   
   /**
    * Empty hook for subclasses that leave an embedded full-screen mode. It is called on error OK,
    * on completion and on back.
    */
   protected void revertEmbeddedFullScreen()
   {
   }

	/**
	 * Uses sDefaultTimeout, 4000 ms.
	 */
	private void showControls()
	{
		showControls(sDefaultTimeout);
	}
    /**
     * Show the controls on screen. 
     * Disappear after sTimeout
     */
	private void showControls(int sTimeout)
    {
        // With global sync, the progress loop starts even when controls are disabled. Otherwise it
        // refreshes the icons, shows the overlay, starts the progress loop and re-arms the
        // fade-out after sTimeout. Audio gets no fade-out.
        if(mIsGlobalTimeSync)
        {
        	mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        if(!getBlock().showControlsNone())
        {
	        updatePausePlay();
	     	if(!mIsShowingControl)	
		    {
		    	if(mControlLayout!=null)
		    	{
		    		mControlLayout.setVisibility(View.VISIBLE);
		    		block.handleEvent(mContext,"showControl",null);
		    	}
		    	mIsShowingControl = true;
		    }
	        if(!mIsGlobalTimeSync)
	        {
	        	mHandler.sendEmptyMessage(SHOW_PROGRESS);
	        }
	        if(!mIsAudioMimeType)
	        {
				Message msg = mHandler.obtainMessage(FADE_OUT);
			    // Removing before sending leaves exactly one pending fade, so each show restarts
			    // the timeout.
			    mHandler.removeMessages(FADE_OUT);
			    mHandler.sendMessageDelayed(msg, sTimeout);
	        }
        }
    }
      
   /**
    *Intialiaze the UI based on the config of the block
    */
	protected void initControllerView(View v)
	{
		// Volume mode hides every transport button. Play-only mode hides the side and seek buttons
		// but keeps pause.
		boolean showVolume = getBlock().showControlsVolume();
		boolean showPlayOnly = getBlock().showControlsPlayOnly();

		mLeftImageButton = (ImageButton)v.findViewById(R.id.leftimage);
		if(mLeftImageButton != null)
		{
			if (showVolume || showPlayOnly)
			{
				mLeftImageButton.setVisibility(View.GONE);
			}
			else if (mLeftImageButton != null)
			{
				// A side button appears only when the block supplies an image. A tap fires tapLeft
				// or tapRight with the button view and hides the controls.
				String image = getBlock().getLeftButtonImage();
				if(image != null)
				{
					mLeftImageButton.setImageBitmap(AppImage.getImageWithPath(image));
					mLeftImageButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							getBlock().handleEvent(mContext,"tapLeft",v);
							hideControls();
						}
					});
					
				}
				else
				{
					mLeftImageButton.setVisibility(View.GONE);
				}
			}
		}
		
		mRightImageButton = (ImageButton)v.findViewById(R.id.rightimage);
		if(mRightImageButton != null)
		{
			if (showVolume || showPlayOnly)
			{
				mRightImageButton.setVisibility(View.GONE);
			}
			else if(mRightImageButton != null)
			{
				String image = getBlock().getRightButtonImage();
				if(image != null)
				{
					mRightImageButton.setImageBitmap(AppImage.getImageWithPath(image));
					mRightImageButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							getBlock().handleEvent(mContext,"tapRight",v);
							hideControls();
						}
					});
					
				}
				else
				{
					mRightImageButton.setVisibility(View.GONE);
				}
			}
		}
		
		mPauseButton = (ImageButton)v.findViewById(R.id.pause);
		if(showVolume)
		{
			mPauseButton.setVisibility(View.GONE);
		}
		else if(mPauseButton!=null)
		{
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}
		
		// A custom play image means two buttons: a separate play button shown while paused, and
		// the pause button shown while playing (see updatePausePlay).
		if(((VideoBlock)block).getPlayImgResId() > 0)
		{
			ImageButton view = (ImageButton)v.findViewById(R.id.play);
			if(view!=null)
			{
				view.setOnClickListener(mPauseListener);
				view.setBackgroundResource(((VideoBlock)block).getPlayImgResId());
			}
			if(mPauseButton!=null)
			{
				mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
			}
		}
		mFfwdButton = (ImageButton)v.findViewById(R.id.ffwd);
		if(showVolume || showPlayOnly)
		{
			mFfwdButton.setVisibility(View.GONE);
		}
		else if (mFfwdButton != null)
		{
			mFfwdButton.setOnClickListener(mFfwdListener);
		}
		
		mRewButton = (ImageButton)v.findViewById(R.id.rew);
		if(mRewButton!=null)
		{
			if(showVolume || showPlayOnly)
			{
				mRewButton.setVisibility(View.GONE);
			}
			else if (mRewButton != null)
			{
				mRewButton.setOnClickListener(mRewListener);
			}
		}
	
		// Progress runs from 0 to 1000 so setProgress can map any duration; for example, 30 s into
		// a 120 s video is 250.
		mProgressId = ((VideoBlock)block).hideProgressBarScrubber() ? R.id.mediacontroller_progressbar : R.id.mediacontroller_seekbar;
		mProgress = (ProgressBar)v.findViewById(mProgressId);
		if(mProgress != null)
		{
			mProgress.setVisibility(View.VISIBLE);
			if (mProgress instanceof SeekBar)
			{
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			mProgress.setMax(1000);
			VideoBlock block = (VideoBlock)this.block;
			int backgroundColor = block.getProgressBGColor();
			int progressColor = block.getProgressColor();
			// A nonzero progress color replaces the drawable with a mutated copy, so recoloring
			// its background and progress layers leaves other users of the resource unchanged.
			if(progressColor!=0)
			{
				mProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.audioplayer_progress).mutate());
				GradientDrawable gd = (GradientDrawable)((LayerDrawable)mProgress.getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
				gd.setColor(backgroundColor);
				ScaleDrawable sd = (ScaleDrawable)((LayerDrawable)mProgress.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
				GradientDrawable gd1 = (GradientDrawable)sd.getDrawable();
				gd1.setColor(progressColor);
			}
		}
		
		mEndTime = (TextView)v.findViewById(R.id.time);
		mCurrentTime = (TextView)v.findViewById(R.id.time_current);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder,Locale.getDefault());
		// The close button sends a synthetic back ACTION_UP, reusing the onKeyUp exit path.
		if(!((VideoBlock)block).hideMaximizeButton() && !mIsAudioMimeType)
		{
			ImageView xButton = (ImageView)mControlLayout.findViewById(R.id.video_x_button);
			if(xButton!= null)
			{
				xButton.setVisibility(View.VISIBLE);
				xButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						mContext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
					}
				});
			}
		}
		// The full-screen toggle is hidden for audio or when the maximize button is disabled.
		if(mIsAudioMimeType || ((VideoBlock)block).hideMaximizeButton())
		{
			ToggleButton button = (ToggleButton)mControlLayout.findViewById(R.id.video_toggle_fullscreen);
			if(button!=null)
			{
				button.setVisibility(View.GONE);
			}
		}
	}
		
	/**
	 * Refreshes the progress, then mirrors the playing state. With a custom play image it swaps
	 * which of the pause and play buttons is visible; otherwise it swaps the pause button's icon.
	 */
	private void updatePausePlay()
	{
		setProgress();
		if(mControlLayout != null)
		{
			ImageButton button = (ImageButton)mControlLayout.findViewById(R.id.pause);
			if(button != null)
			{
				int playId = ((VideoBlock)block).getPlayImgResId(); 
				if(mVideoView.isPlaying())
				{
					if(playId > 0)
					{
						button.setVisibility(View.VISIBLE);
						button = (ImageButton)mControlLayout.findViewById(R.id.play);
						if(button!=null)
						{
							button.setVisibility(View.GONE);
						}
					}
					else
					{
						button.setImageResource(android.R.drawable.ic_media_pause);
					}
				}
				else
				{
					if(playId > 0)
					{
						button.setVisibility(View.GONE);
						button = (ImageButton)mControlLayout.findViewById(R.id.play);
						if(button!=null)
						{
							button.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						button.setImageResource(android.R.drawable.ic_media_play);
					}
				}
			}
		}
	}

	/**
	 * While the user drags, each change seeks at once to duration*progress/1000; for example,
	 * progress 500 of a 90000 ms video seeks to 45000 ms. Touch start shows the controls for an
	 * hour so they cannot fade mid-drag, and mDragging makes setProgress skip updates until
	 * release.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() 
	{
        public void onStartTrackingTouch(SeekBar bar) 
        {
            showControls(3600000);
            duration = mVideoView.getDuration();
        }

        // Duration in ms, re-read on each user change.
        long duration;

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) 
        {
            if (!fromuser) 
            {
                return;
            }

            mDragging = true;
            duration = mVideoView.getDuration();
            long newposition = (duration * progress) / 1000L;
            mVideoView.seekTo( (int) newposition);
            if (mCurrentTime != null) 
            {
                mCurrentTime.setText( stringForTime( (int) newposition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) 
        {
        	mDragging = false;
            updatePausePlay();
            showControls();
        }      
    };
    
    /**
     * Shared by the pause button and the custom play button.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            doPauseResume();
            showControls();
        }
    };

    private View.OnClickListener mRewListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	rewindVideo();
        }
    };
    
    private View.OnClickListener mFfwdListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	fastForwardVideo();
        }
    };
    /**
     * Flips the quality preference and stores it as 1 or 0. It then updates the toggle icons,
     * which also saves the position, reloads through refreshView(true), and seeks back to the
     * saved position.
     */
    private View.OnClickListener mToggleVideoListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	mVideoQualityPreferenceHigh = !mVideoQualityPreferenceHigh;
        	DictMgr.getInstance().setDictValue("vidquality",mVideoQualityPreferenceHigh ? "1" : "0");
        	toggleVideoButton();
        	if(mVideoView != null)
        	{
	        	refreshView(true);
	        	hideControls();
	        	mVideoView.seekTo(mCurrentVidPos);
        	}
        }
    };

    /**
     * After an error, the next press takes the resume path: setting mIsPaused lets onResume
     * restart from the saved position or reload. Otherwise it toggles pause and start together
     * with the tracker and the progress loop.
     */
    public void doPauseResume() 
    {
		if(mHadVideoError)
		{
			mHadVideoError = false;
			mIsPaused = true;
			onResume();
		}
		else
		{
	        if (mVideoView.isPlaying()) 
		    {
	            mVideoView.pause();
	            mTimeTracker.pause();
	            removeAllMessage();
	        } 
		    else 
		    {
	            mVideoView.start();
	            mTimeTracker.start();
	            mHandler.sendEmptyMessage(SHOW_PROGRESS);
	        }
	        updatePausePlay();
		}
    }
    /**
     *set the progress in the seekbar base on the current 
     *position of the mediaplayer
     * @return the current position in milliseconds
     */
    protected int setProgress()
	{
		// Returns 0 without touching views before the VideoView exists or while dragging. The bar
		// shows position*1000/duration, and the buffer percent times 10 fills the secondary bar.
		// Under global sync, the position is published in whole seconds and flagged so its echo is
		// ignored.
		int position = 0;
		if(mVideoView == null || mDragging)
		{
			return position;
		}

		position = mVideoView.getCurrentPosition();
		int duration = mVideoView.getDuration();
		if (mProgress != null)
		{
			if (duration > 0)
			{
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
			int percent = mVideoView.getBufferPercentage();
			mProgress.setSecondaryProgress(percent * 10);
		}

		if (mEndTime != null)
		{
			mEndTime.setText(stringForTime(duration));
		}
		if (mCurrentTime != null)
		{
			mCurrentTime.setText(stringForTime(position));
		}
		
		if(mIsGlobalTimeSync)
		{
			int positionInSec = position / 1000;
			mIgnoreTimeUpdate = true;
			mContext.notifyKeyChanged("app/videoCurrentTime",positionInSec);
			mContext.notifyKeyChanged("mediaTimedPosition",positionInSec);
		}
		return position;
	}
    /** 
    * Converts milliseconds to time string h:mm:ss or mm:ss
    **/
    private String stringForTime(int timeMs) 
    {
        // For example, 3725000 ms gives 3725 s, which is 1 h 2 min 5 s and shows as 1:02:05, while
        // 65000 ms shows as 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
    /**
     *rewind method called by the media keys
     *or by the Rew button
     */
    public void rewindVideo() 
    {  
	    // Passing 0 selects the default 5 s step.
	    rewindVideo(0);
    }
    
    /**
     * Moves back msToRewind ms (5000 when 0), clamped at 0, then refreshes the bar and shows the
     * controls; from 3000 ms, a default rewind lands at 0.
     */
    public void rewindVideo(int msToRewind) 
    {
    	int pos = mVideoView.getCurrentPosition();
	    pos -= msToRewind == 0 ? 5000 : msToRewind; 
	    if(pos < 0)
	    {
	    	pos = 0;
	    }
	    mVideoView.seekTo(pos);
	    setProgress();
	    showControls();
    }
    /**
     *fast  forward method called by the media keys
     *or by the FFwd button
     */
    protected void fastForwardVideo() 
    {
    	fastForwardVideo(0);
    }
    
    /**
     * Seeks to the position plus msToFF (15000 when 0); for example, 10000 ms becomes 25000 ms.
     * Then it refreshes the bar and shows the controls.
     */
    public void fastForwardVideo(int msToFF) 
    {
    	int pos = mVideoView.getCurrentPosition();
        pos += msToFF == 0 ? 15000 : msToFF; 
	    mVideoView.seekTo(pos);
	    setProgress();
	    showControls();
    }
    
    /**
     * Shows at most one quality icon: hq when high is preferred, lq when low. It shows none when
     * there is no preference, the stream is M3U8, or the block hides the toggle. It also saves the
     * current position so a reload can seek back. mControlLayout must already exist.
     */
    protected void toggleVideoButton()
    {
    	VideoBlock vidBlock = getBlock();
    	int lqVisibility = View.GONE;
    	int hqVisibility = View.GONE;
    	if(mVideoQualityPreferenceHigh != null && mIsM3U8Video == false && vidBlock.shouldDisplayToggleVideoQualityButton())
    	{
    		if(mVideoView != null)
    		{
    			mCurrentVidPos = mVideoView.getCurrentPosition();
    		}
    		if(mVideoQualityPreferenceHigh)
    		{
    			hqVisibility = View.VISIBLE;
    		}
    		else
    		{
    			lqVisibility = View.VISIBLE;
    		}
    	}
    	View toggleView = mControlLayout.findViewById(R.id.video_toggle_hq);
    	
    	if(toggleView != null)
    	{
    		toggleView.setVisibility(hqVisibility);
        	mControlLayout.findViewById(R.id.video_toggle_lq).setVisibility(lqVisibility);
    	}
    }
    
    /**
     * True when at least one activity can handle the intent, according to the package manager.
     */
    private boolean canResolveIntent(Intent intent) 
    {
        List<ResolveInfo> resolveInfo = AppResource.getInstance().getBaseContext().getPackageManager().queryIntentActivities(intent,0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
    
    /**
     * Fires playbackFailure and done, each only when the block handles it.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,YouTubeInitializationResult result)
    {
		if(getBlock().handlesEvent("playbackFailure"))
		{
			getBlock().handleEvent(mContext,"playbackFailure",null);
		}
		if(getBlock().handlesEvent("done"))
		{
			getBlock().handleEvent(mContext,"done",null);
		}
    }

    public void onInitializationSuccess(YouTubePlayer.Provider provider,YouTubePlayer player,boolean wasRestored)
    {
    	player.cueVideo(mYoutube);
    }
    
   
	/**
	 * Bound to the looper of the thread that created the controller. SHOW_PROGRESS reschedules
	 * itself at the next whole second; at 12300 ms it waits 700 ms. Without sync it stops while
	 * dragging, hidden or paused. Sync messages repeat every DEFAULT_SYNC_TIME with a copy that
	 * keeps arg1.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int pos;
			switch (msg.what)
			{
				case FADE_OUT:
					hideControls();
					break;
				case SHOW_PROGRESS:
					pos = setProgress();
					if (!mIsGlobalTimeSync && (mDragging || !mIsShowingControl || !mVideoView.isPlaying()))
					{
						break;
					}
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS),1000 - (pos % 1000));
					break;
				case REWIND_SYNC:
					if (mIsFfRwSync)
					{
						rewindVideo(msg.arg1);
						sendMessageDelayed(Message.obtain(msg),
								DEFAULT_SYNC_TIME);
					}
					break;
				case FF_SYNC:
					if (mIsFfRwSync)
					{
						fastForwardVideo(msg.arg1);
						sendMessageDelayed(Message.obtain(msg),
								DEFAULT_SYNC_TIME);
					}
					break;
			}
		}
	};
	
	/**
	 * Resolves the final URL and mime type off the main thread, then applies them in
	 * onPostExecute. The mime type sets the audio and M3U8 flags before the URI is set, and
	 * nothing is applied once the activity is finishing.
	 */
	class RetrieveUrlTask extends AsyncTaskEx<String,Void,VideoPojo>
	{
		  protected VideoPojo doInBackground(String... params)
		  {
			  VideoPojo videoPojo = null;
			  String videoUrl = params[0];
			  videoPojo = HttpManager.getRedirect(mContext,videoUrl);
		      return videoPojo;
		  }
		  
		  public void onPostExecute(VideoPojo videoPojo)
		  {
			  String videoUrl = videoPojo.getUrl();
			  String mimeType = videoPojo.getMimeType();
			  // A null mime type leaves both flags unchanged.
			  if(mimeType != null)
			  {
				  // Any mime type containing audio, case-insensitively, such as audio/mpeg, counts
				  // as audio.
				  if(mimeType.toLowerCase().contains(CONTENT_TYPE_AUDIO))
				  {
					  mIsAudioMimeType = true;
					  mIsM3U8Video = false;
				  }
				  else if(mimeType.equalsIgnoreCase(MIME_TYPE_M3U8))
				  {
					  mIsM3U8Video = true;
					  mIsAudioMimeType = false;
				  }
				  else
				  {
					  mIsM3U8Video = false;
					  mIsAudioMimeType = false;
				  }
			  }
			  if(mVideoView != null && mContext!= null && !mContext.isFinishing())
			  {
				  if(TextUtils.isEmpty(videoUrl)==false)
				  {
					  mVideoView.setVideoURI(Uri.parse(videoUrl));
				  }
				  else
				  {
					  mVideoView.setVideoPath(videoUrl);
				  }
				  if(LogMgr.isLoggable(Log.INFO)) 
				  {
					  LogMgr.info(CLASS_TAG,String.format("Video Url requested %s",videoUrl));
				  }
			  }
		  }
	}

}
