/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which Maven
 * Central does not serve: the outcome of a player initialization.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING
}
