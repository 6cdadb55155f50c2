/*
 * Plays, pauses and stops named audio sources through a locally bound AudioPlayService, but only
 * while the "play_sounds" preference (default true) is on. startAudioService must come first: it
 * sets mContext, which the pause and stop calls read. Its first call binds and starts the service
 * and plays the source once connected, and later starts play directly through mService. pauseAll
 * and stopAll skip the preference check.
 */
package com.ixmeto.android.americantop40.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.services.AudioPlayService;

public class AudioServiceManager {
	
    private static AudioServiceManager mInstance;
 
    private AudioPlayService mService = null;
    private AudioPlayService.AudioServiceBinder mBinder = null;
    private ServiceConnection mConnection = null;
    private Context mContext = null;

    /**
     * Set true when binding is requested, not when the connection completes, so it only guards
     * against binding twice.
     */
    private boolean mIsAudioServiceConnected = false;
    
    public static AudioServiceManager getInstance(){
    	if(mInstance == null)
    		mInstance = new AudioServiceManager();
    	
    	return mInstance;
    }
  
    public void startAudioService(final String source){
         
    	mContext = AppResource.getInstance().getApplicationContext();
    	
          SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
          boolean isSoundPlay = sharedPref.getBoolean("play_sounds", true);
          
           if (isSoundPlay) {
                 // While a bind is pending, mConnection is set but mService is null, so neither
                 // branch runs and the requested source is not played.
                 if (mService == null && mConnection == null) {
                     Intent intent = new Intent("com.ixmeto.android.americantop40.services.AUDIO_PLAY_SERVICE");
                     intent.setPackage(mContext.getPackageName());
                       
                       if(!mIsAudioServiceConnected){
                    	  mIsAudioServiceConnected = true;
                           mConnection = new ServiceConnection() {
     
                               @Override
                               public void onServiceDisconnected(ComponentName name) {
                                   LogMgr.info(AppResource.class.getSimpleName(), "Service Unbound ");
                               }
     
                               @Override
                               public void onServiceConnected(ComponentName name, IBinder service) {
                                   // The cast works only when the service runs in this process and
                                   // returns its AudioServiceBinder.
                                   mBinder = (AudioPlayService.AudioServiceBinder) service;
                                   mService = mBinder.getService();
                                   // Plays the source from the first call; starts made before this
                                   // point were not queued.
                                   mService.playAudioStream(source);
                               }
                           };
                           mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                           // also start the service so that the audio stream
                           // keeps playing in the background
                           mContext.startService(intent);
                       } 
                 }else if (mService != null) {
                	 mService.playAudioStream(source);
                 }
             }
          
    }
    
    public void pauseAudioService(String source) {

    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    	boolean isSoundPlay = sharedPref.getBoolean("play_sounds", true);
    	if(isSoundPlay){
    		
    		// Acts only once a connection exists; before that the call does nothing.
    		if (mService != null  && mConnection != null && mIsAudioServiceConnected) {
   		     mService.pauseAudioStream(source);
    		}
    		
    	} else {
    		LogMgr.info("AudioPlayServiceManager", "AudioPlayService could not be found");
        }
    }
    
    public void stopAudioService(String source) {
    	
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    	boolean isSoundPlay = sharedPref.getBoolean("play_sounds", true);
        if (isSoundPlay) {
		  if (mService  != null  && mConnection != null && mIsAudioServiceConnected) {
			  // Stops the source only if the service reports it as playing.
			  if(mService.isPlaying(source)){
				  mService.stopAudioStream(source);
			  } 
		   }	
        }
    } 
    
    /**
     * Ignores the play_sounds preference and does nothing before the service has connected.
     */
    public void pauseAllAudioService(){
    	if(mService != null)
    		mService.pauseAllStreams();
    }
    
    public void stopAllAudioService(){
    	if(mService != null)
    		mService.stopAllStreams();
    }
}
