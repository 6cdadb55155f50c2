/*
 * Stand-in for the keyes YouTube helper (com.keyes.youtube), which no repository serves: extracts
 * the video id from a YouTube URL.
 */
package com.keyes.youtube;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeUtility {

	/** youtube.com/watch?...v=ID, youtube.com/embed/ID, youtube.com/v/ID, youtu.be/ID */
	private static final Pattern VIDEO_URL = Pattern.compile(
			"^(?:https?://)?(?:www\\.|m\\.)?(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:[^#]*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]+)",
			Pattern.CASE_INSENSITIVE);

	/** The video id of a YouTube URL, or null when url is not one. */
	public static String getYoutubeVideoId(String url) {
		if (url == null) {
			return null;
		}
		Matcher m = VIDEO_URL.matcher(url.trim());
		return m.find() ? m.group(1) : null;
	}
}
