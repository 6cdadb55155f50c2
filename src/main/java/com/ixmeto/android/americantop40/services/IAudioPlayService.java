/*
 * Declares play, pause and stop controls for an audio player.
 */
package com.ixmeto.android.americantop40.services;

public interface IAudioPlayService
{
	void play();
	void pause();
	void stop();
}
