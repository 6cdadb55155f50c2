/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which Maven
 * Central does not serve: the player types the app's listener implements.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void cueVideo(String videoId);

	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}
}
