/*
 * Robolectric tests that open screens 2302, 2301 and 3101 through the app's view-change script and
 * check what their blocks show and how they answer touches. Image blocks load bitmaps from a URL,
 * from the documents folder and from a drawable, store taps in the dictionary, and zoom on a
 * double tap and on a pinch. Text blocks fill in record data and styled markup, the html block
 * loads markup and routes links, and the galleries flip by swipe. The static helpers walk the view
 * tree, read a bitmap's centre pixel and parse Robolectric's text description of a canvas.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixmeto.android.americantop40.managers.DictMgr;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockTextImageTest extends AppTestBase {

	/** The shown views of a class under root, in view order. */
	static <T extends View> List<T> find(View root, Class<T> cls) {
		// Depth-first with the parent before its children, so the list keeps view order; an
		// INVISIBLE or GONE view is skipped with its whole subtree, even where a child is visible.
		List<T> found = new ArrayList<T>();
		if (root.getVisibility() == View.VISIBLE) {
			if (cls.isInstance(root)) {
				found.add(cls.cast(root));
			}
			if (root instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
					found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
				}
			}
		}
		return found;
	}

	/** The colour at the centre of the bitmap an image view shows, or 0. */
	static int shownColour(View block) {
		// Only the first shown image view counts; get(0) throws IndexOutOfBoundsException when the
		// block has none.
		Drawable d = find(block, ImageView.class).get(0).getDrawable();
		// A null drawable, or any drawable that is not a BitmapDrawable, gives no bitmap and so 0,
		// which equals Color.TRANSPARENT; a transparent centre looks the same as an empty view.
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// Integer division picks the centre, e.g. a 9 by 6 bitmap is read at (4, 3).
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Idles until the block's image view shows the colour, or fails after a few seconds. */
	static void awaitColour(View block, int colour) throws InterruptedException {
		await(() -> shownColour(block) == colour);
		// Comparing hex strings makes a failure readable, e.g. ffff0000 for red.
		assertEquals(Integer.toHexString(colour), Integer.toHexString(shownColour(block)));
	}

	/** What the view draws, as Robolectric describes it. */
	static String drawn(View v) {
		// The Canvas has no bitmap: Robolectric's shadow records the draw calls as text instead of
		// pixels.
		Canvas c = new Canvas();
		v.draw(c);
		return Shadows.shadowOf(c).getDescription();
	}

	static float drawnScale(String drawn) {
		// Takes the x factor of the first "scaled by (x, y)" in the description, e.g. "scaled by
		// (0.5, 0.5)" gives 0.5; with no match the assertion fails, showing the whole description.
		Matcher m = Pattern.compile("scaled by \\(([\\d.]+),").matcher(drawn);
		assertTrue(drawn, m.find());
		return Float.parseFloat(m.group(1));
	}

	@Test
	public void imageBlocksShowUrlStoredAndDrawableImagesAndAnswerTaps() throws Exception {
		AppViewControllerActivity home = launchHome();
		// An image file the app keeps in its documents folder.
		Files.copy(new File("stubs/localserver/files/b1-green.png").toPath(), new File(AppResource.getDocumentsAppPathForFile("b1-stored.png")).toPath());
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(home, "action", "view_change", "view", "2302");

		View image = a.findViewById(5310);
		awaitColour(image, Color.RED);
		assertTrue(screenText(a), screenText(a).contains("Red Square"));
		// The tap stores the block's value under b1Tap, which the next image block's tap
		// overwrites.
		find(image, ImageView.class).get(0).performClick();
		assertEquals("image p1", DictMgr.getInstance().getDictValueForKey("b1Tap"));

		View imageV4 = a.findViewById(5311);
		awaitColour(imageV4, Color.GREEN);
		find(imageV4, ImageView.class).get(0).performClick();
		assertEquals("imageV4.01", DictMgr.getInstance().getDictValueForKey("b1Tap"));

		// The drawable fits the zoomable view; a double tap zooms it in to the maximum scale.
		View zoomable = a.findViewById(5312);
		// The fitted drawing is the baseline that the zoomed scale is divided by.
		String fitted = drawn(zoomable);
		assertTrue(fitted, fitted.contains("icon"));
		// Two down/up pairs at the same time and place make a double tap.
		for (int i = 0; i < 2; i++) {
			zoomable.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			zoomable.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		// A ratio makes the fitted scale irrelevant: fitted 0.5 and zoomed 2.0 give 4.
		assertEquals(4, drawnScale(drawn(zoomable)) / drawnScale(fitted), 0.01);

		// enablePinchToZoom: two fingers spreading apart enlarge the image.
		View pinchable = a.findViewById(5313);
		awaitColour(pinchable, Color.BLUE);
		ImageView pinched = find(pinchable, ImageView.class).get(0);
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = at[i].y = 40;
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
		}
		// Pointer count 1, so only the first entries of the arrays are read.
		pinched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The second finger's index is shifted into the action bits, making this a pointer-down
		// for pointer 1.
		pinched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// Moving the fingers to (0, 0) and (80, 80) grows their distance from 0 to about 113
		// pixels, which a scale gesture reads as spreading.
		at[0].x = at[0].y = 0;
		at[1].x = at[1].y = 80;
		pinched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		float[] values = new float[9];
		pinched.getImageMatrix().getValues(values);
		// An X scale above 1 means the image matrix now enlarges the picture; the whole matrix is
		// printed on failure.
		assertTrue(java.util.Arrays.toString(values), values[android.graphics.Matrix.MSCALE_X] > 1);
	}

	@Test
	public void textBlocksShowDataAndMarkupAndAnswerTap() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "2301");
		TextView plain = (TextView) a.findViewById(5301);
		assertEquals("Now: Morning Light", plain.getText().toString());
		plain.performClick();
		assertEquals("text The Harbours", DictMgr.getInstance().getDictValueForKey("b1Tap"));

		TextView marked = (TextView) a.findViewById(5302);
		// The markup becomes a Spanned: "Top" (chars 0 to 3) is bold and the "1" at index 4 is
		// opaque red, 0xFFFF0000.
		assertEquals("Top 1\nx < y", marked.getText().toString());
		Spanned sp = (Spanned) marked.getText();
		StyleSpan bold = sp.getSpans(0, 3, StyleSpan.class)[0];
		assertEquals(Typeface.BOLD, bold.getStyle());
		assertEquals(0xFFFF0000, sp.getSpans(4, 5, ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void htmlPageAndAdGalleriesShowTheirFeed() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "3101");
		// The html block writes its markup for the current record. A link the page follows goes to
		// the dictionary under the hyperlink key and runs the tap; a media link, the play.
		WebView web = (WebView) a.findViewById(6101);
		// The page may load after the view change, so the test waits for it.
		await(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Red Square</h1>"));
		WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
		// True means the app takes the link itself instead of letting the WebView follow it.
		assertTrue(client.shouldOverrideUrlLoading(web, server.getBase() + "/h-events.xml"));
		assertEquals("link " + server.getBase() + "/h-events.xml", dict("hTap"));
		assertTrue(client.shouldOverrideUrlLoading(web, server.getBase() + "/b2-clip.mp4"));
		assertEquals("play " + server.getBase() + "/b2-clip.mp4", dict("hTap"));

		// Both ad galleries show the feed's pictures; the next picture asks the ad stand-in for an interstitial.
		ViewFlipper rhythm = (ViewFlipper) a.findViewById(6106);
		awaitColour(rhythm.getCurrentView(), Color.RED);
		ViewFlipper gallery = (ViewFlipper) a.findViewById(6105);
		awaitColour(gallery.getCurrentView(), Color.RED);
		BlockListTest.swipe(gallery, 280, 30, 0, 180, 30, 30, 80, 30, 60, 60, 30, 70);
		awaitColour(gallery.getCurrentView(), Color.GREEN);
		assertTrue(logs("PublisherInterstitialAd"), logs("PublisherInterstitialAd").contains("/hpub/hsite"));
	}
}
