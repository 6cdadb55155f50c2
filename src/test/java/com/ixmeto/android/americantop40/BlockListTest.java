package com.ixmeto.android.americantop40;

import static com.ixmeto.android.americantop40.BlockTextImageTest.awaitColour;
import static com.ixmeto.android.americantop40.BlockTextImageTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.other.circularcarousel.Carousel;
import com.ixmeto.android.americantop40.views.ChartView;
import com.ixmeto.android.americantop40.views.ESImageView;
import com.ixmeto.android.americantop40.views.TouchListView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlockListTest extends AppTestBase {

	/** The texts of the list's shown rows. */
	static List<String> rows(View list) {
		List<String> texts = new ArrayList<String>();
		for (TextView t : find(list, TextView.class)) {
			texts.add(t.getText().toString());
		}
		return texts;
	}

	/** Idles until the list's rows read as expected (the feed loads in the background), then checks them. */
	static void awaitRows(View list, String expected) throws InterruptedException {
		await(() -> rows(list).toString().equals(expected));
		assertEquals(expected, rows(list).toString());
	}

	/** The first view of the class under root, once the block has made it (some do so when their data comes). */
	static <T extends View> T awaitView(View root, Class<T> cls) throws InterruptedException {
		await(() -> !find(root, cls).isEmpty());
		return find(root, cls).get(0);
	}

	static String tapped() {
		return DictMgr.getInstance().getDictValueForKey("b1Tap");
	}

	/** Taps the item at position as a finger would, after a layout pass. */
	static void tap(AbsListView list, int position) throws InterruptedException {
		idleFor(100);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idleFor(300);
	}

	@Test
	public void listGridAndFavouritesShowDataAndAnswerTaps() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "2303");

		ListView textList = (ListView) a.findViewById(5320);
		awaitRows(textList, "[Photos: 3, Songs: 3]");
		tap(textList, 1);
		assertEquals("row songs", tapped());

		// Grid cells show the feed's images and captions; a tap moves the feed's cursor, then runs
		// the block's tap: it saves the row as a favourite, which the favourites list then shows.
		AbsListView grid = awaitView(a.findViewById(5321), AbsListView.class);
		awaitRows(grid, "[Red Square, Green Field, Blue Sea]");
		View favourites = a.findViewById(5322);
		awaitRows(favourites, "[No favourites yet]");
		awaitColour(grid.getChildAt(2), Color.BLUE);
		tap(grid, 1);
		assertEquals("thumb Green Field", tapped());
		tap(grid, 2);
		ListView faveList = awaitView(favourites, ListView.class);
		awaitRows(faveList, "[Fave Green Field, Fave Blue Sea]");

		tap(faveList, 1);
		assertEquals("fave p3", tapped());
		faveList.getOnItemLongClickListener().onItemLongClick(faveList, faveList.getChildAt(0), 0, 0);
		idleFor(300);
		assertEquals("deleted", tapped());
		assertEquals("[Fave Blue Sea]", rows(faveList).toString());

		// A row dragged up one place stays where it is dropped.
		tap(grid, 0);
		tap(grid, 1);
		awaitRows(faveList, "[Fave Blue Sea, Fave Red Square, Fave Green Field]");
		((TouchListView.DropListener) field(TouchListView.class, "mDropListener").get(faveList)).drop(2, 1);
		idleFor(300);
		assertEquals("[Fave Blue Sea, Fave Green Field, Fave Red Square]", rows(faveList).toString());
	}

	/** Sends a touch gesture through the points (x, y, milliseconds) to the view. */
	static void swipe(View v, float... points) throws InterruptedException {
		for (int i = 0; i < points.length; i += 3) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, (long) points[i + 2], action, points[i], points[i + 1], 0));
		}
		idleFor(600);
	}

	@Test
	public void galleryCarouselAndCardStackShowFeedAndAnswerGestures() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "2304");

		// The gallery shows the current row; a swipe to the left shows the next one.
		ViewFlipper gallery = (ViewFlipper) a.findViewById(5330);
		awaitColour(gallery.getCurrentView(), Color.RED);
		assertTrue(rows(gallery.getCurrentView()).contains("Red Square"));
		swipe(gallery, 280, 50, 0, 180, 50, 30, 80, 50, 60, 60, 50, 70);
		awaitColour(gallery.getCurrentView(), Color.GREEN);
		assertTrue(rows(gallery.getCurrentView()).contains("Green Field"));

		// The carousel holds an image per row; tapping one runs the tap on its row and turns it to the front.
		ViewGroup carousel = awaitView(a.findViewById(5331), Carousel.class);
		await(() -> carousel.getChildCount() == 3);
		assertEquals(3, carousel.getChildCount());
		awaitColour(carousel.getChildAt(2), Color.BLUE);
		Rect blue = new Rect();
		carousel.getChildAt(2).getHitRect(blue);
		swipe(carousel, blue.centerX(), blue.centerY(), 0, blue.centerX(), blue.centerY(), 50);
		assertEquals("carousel Blue Sea", tapped());
		assertTrue(rows(a.findViewById(5331)).contains("Blue Sea"));

		// Each card is drawn by the card block for its row and answers the card block's tap.
		ViewGroup cards = (ViewGroup) a.findViewById(5332);
		awaitRows(cards, "[Card Red Square, Card Green Field, Card Blue Sea]");
		find(cards, TextView.class).get(1).performClick();
		assertEquals("card p2", tapped());
	}

	/** The texts the view draws, in drawing order. */
	static List<String> drawnTexts(View v) {
		Canvas c = new Canvas();
		v.draw(c);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(c);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void lineGraphDrawsFeedPointsAndShowsTouchedValue() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "2305");

		ChartView chart = awaitView(a.findViewById(5340), ChartView.class);
		await(() -> drawnTexts(chart).contains("Jan 1"));
		List<String> texts = drawnTexts(chart);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("10.50", "14.00", "Jan 1", "Jan 2", "Jan 3")));
		assertFalse(texts.toString(), texts.contains("2026-01-02"));

		// Touching the graph over the middle point shows that point's value and date.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
		texts = drawnTexts(chart);
		assertEquals(texts.toString(), "2026-01-02", texts.get(texts.size() - 1));
		assertEquals(texts.toString(), "14.00", texts.get(texts.size() - 2));
	}

	@Test
	public void listAndListHtmlShowFeedRowsAndAnswerTaps() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "3000");

		// A row per feed record, a line per setting, under the top item block; a tap runs the
		// block's tap on the tapped record.
		ListView list = awaitView(a.findViewById(6000), ListView.class);
		awaitRows(list, "[Top photos, Red Square\n10.50, Green Field\n14.00, Blue Sea\n12.25]");
		tap(list, 2);
		assertEquals("list p2", dict("gTap"));

		// listHtml rows render their settings' HTML.
		ListView html = awaitView(a.findViewById(6001), ListView.class);
		awaitRows(html, "[Red Square (p1), Green Field (p2), Blue Sea (p3)]");
		tap(html, 2);
		assertEquals("html Blue Sea", dict("gTap"));
	}

	@Test
	public void expandableListExpandsSectionsAndAnswersRowTaps() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "3000");

		// The first section starts open; opening the second, a row per feed record, closes it.
		ListView sections = (ListView) a.findViewById(6002);
		awaitRows(sections, "[About, Three photos, Photos]");
		tap(sections, 2);
		awaitRows(sections, "[About, Photos, Red Square, Green Field, Blue Sea]");
		tap(sections, 3);
		assertEquals("section Green Field", dict("gTap"));
	}

	@Test
	public void patternLayoutsAndTimelineShowFeedAndAnswerTaps() throws Exception {
		AppViewControllerActivity a = (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "3101");

		// The first block, then a row block per record; a tap on a row runs its tap on that record.
		View pattern = a.findViewById(6102);
		awaitRows(pattern, "[Photos, Red Square, Green Field, Blue Sea]");
		// The 4.1 layout starts at its start record.
		awaitRows(a.findViewById(6103), "[Photos, Green Field, Blue Sea]");
		find(pattern, TextView.class).get(2).performClick();
		idleFor(300);
		assertEquals("row p2", dict("hTap"));

		// Time labels under the axis, a marker per event and a range marker over 1978-1988, a third of the axis.
		View timeline = a.findViewById(6104);
		awaitRows(timeline, "[1970, 1980, 1990, 2000]");
		List<ESImageView> markers = find(timeline, ESImageView.class);
		assertEquals(4, markers.size());
		assertEquals(timeline.getWidth() / 3f, markers.get(1).getWidth(), 2);
		// A point marker takes its image's size and a year label lies inside the block.
		ESImageView first = markers.get(0);
		assertEquals(first.getDrawable().getIntrinsicHeight(), first.getHeight());
		assertEquals(first.getDrawable().getIntrinsicWidth(), first.getWidth());
		TextView label = find(timeline, TextView.class).get(0);
		Rect inBlock = new Rect();
		label.getDrawingRect(inBlock);
		((ViewGroup) timeline).offsetDescendantRectToMyCoords(label, inBlock);
		assertTrue(inBlock.toString(), inBlock.top >= 0 && inBlock.bottom <= timeline.getHeight());
		// A finger on the point marker of 1978, drawn over the 1978-1988 range and clear of the later markers, runs its record's tap.
		Rect at = new Rect();
		markers.get(2).getDrawingRect(at);
		((ViewGroup) timeline).offsetDescendantRectToMyCoords(markers.get(2), at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.exactCenterX(), at.exactCenterY(), 0));
		}
		idleFor(300);
		assertEquals("event Countdown years", dict("hTap"));
	}
}
