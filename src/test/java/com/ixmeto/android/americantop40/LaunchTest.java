/*
 * Launches the app and checks that home opens view 2001 and shows the top song, the countdown
 * notice and a song line from local data.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
	@Test
	public void launchShowsHomeViewWithLocalData() throws Exception {
		AppViewControllerActivity home = launchHome();
		assertEquals("2001", home.getIntent().getStringExtra("view"));
		String text = screenText(home);
		assertTrue(text, text.contains("#1 Morning Light"));
		assertTrue(text, text.contains("Countdown starts Saturday"));
		assertTrue(text, text.contains("Morning Light - The Harbours"));
	}
}
