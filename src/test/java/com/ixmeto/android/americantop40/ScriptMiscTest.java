/*
 * Drives script actions on one scripted view through simulated taps and checks what they leave
 * behind: dictionary values, log lines, started intents, dialogs and files, all read through
 * Robolectric shadows. Each test opens the view with openView, which runs a view_change script
 * from the home screen. It then taps labelled text blocks through tap, which finds a label by a
 * depth-first walk of the window's view tree, clicks it and idles so posted work runs. The
 * dictionary singleton keeps values between tests, so clearDictionary resets the keys these
 * scripts write before each test. Within a test the order of taps matters where a later step
 * relies on state an earlier one set, such as mounted storage or a camera feature.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.other.ESLocation;
import com.ixmeto.android.americantop40.models.other.ToDoItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Timer, analytics, calendar/to-do/location, image, purchase, Facebook, ad/beacon and control script actions, run from tap events of view 2601.
 */
public class ScriptMiscTest extends AppTestBase {

	/** The dictionary outlives a test: this view's keys are cleared. */
	@Before
	public void clearDictionary() {
		// Each key is set to the empty string rather than removed, so assertions such as the one
		// on c2Snap can compare against "" when no script wrote the key.
		for (String key : new String[] { "c2Status", "c2Image", "c2Snap", "c2Photo", "c2Back" }) {
			DictMgr.getInstance().setDictValue(key, "");
		}
	}

	private AppViewControllerActivity openView() throws Exception {
		// runScript and launchHome come from AppTestBase; the cast holds only while the view
		// change leaves an AppViewControllerActivity as the current screen.
		return (AppViewControllerActivity) runScript(launchHome(), "action", "view_change", "view", "2601");
	}

	/** Taps the text block whose label reads text, as a user would. */
	private static void tap(Activity activity, String text) throws InterruptedException {
		// Starting at the decor view covers every view in the window; the first match in
		// depth-first order wins, so two blocks with the same label resolve to the earlier one.
		View label = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no block " + text, label);
		// performClick runs the block's tap scripts, and the 300 ms idle lets work those scripts
		// post finish before the caller asserts.
		label.performClick();
		idleFor(300);
	}

	/** The text view reading text; with text null, the first web view. */
	private static View find(View v, String text) {
		// contentEquals compares the characters of whatever CharSequence getText returns, which
		// may be a Spannable rather than a String. With text null only web views match, so the
		// same walk also finds the page used for the JavaScript check.
		if (text == null ? v instanceof WebView : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Each child's subtree is searched fully before its next sibling, and the first
			// non-null result stops the loop.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void viewTimerFiresTimerExpirationUnlessCancelled() throws Exception {
		AppViewControllerActivity view = openView();
		// The cancel block starts a timer and cancels it; after 1.5 s the status still shows an
		// empty value, so the expiry script never ran.
		tap(view, "Timer start and cancel");
		idleFor(1500);
		assertTrue(screenText(view), screenText(view).contains("Status \n"));
		// Without the cancel, the same 1.5 s wait lets the timer fire and its expiry script write
		// the status.
		tap(view, "Timer start");
		idleFor(1500);
		assertTrue(screenText(view), screenText(view).contains("Status timer fired"));
	}

	@Test
	public void analyticsScriptsReachTheReportingBackEnds() throws Exception {
		AppViewControllerActivity view = openView();
		// split with limit -1 keeps trailing empty pieces, so n occurrences always give n + 1
		// pieces. Counting before the tap lets the later check require exactly one more view
		// record from it.
		int viewRecords = logs("EachscapeReportingMgr").split("view appVersion=null id=2601 name=c2 scripts", -1).length;
		tap(view, "Analytics");
		String eachscape = logs("EachscapeReportingMgr");
		assertTrue(eachscape, eachscape.contains("userEvent appVersion=null type=song value=42"));
		assertEquals(viewRecords + 1, eachscape.split("view appVersion=null id=2601 name=c2 scripts", -1).length);
		// The newline between the two records checks that the session end follows the start
		// directly.
		assertTrue(eachscape, eachscape.contains("sessionStart appVersion=null type=listener id=7\nsessionEnd"));
		assertTrue(logs("FlurryAgent"), logs("FlurryAgent").contains("would send: event c2Vote {song=42}\n"));
	}

	@Test
	public void calendarToDoAndLocationScripts() throws Exception {
		AppViewControllerActivity view = openView();
		tap(view, "Plan");
		Intent calendar = Shadows.shadowOf(view).getNextStartedActivity();
		// The calendar script hands the event to another app through an ACTION_EDIT intent with
		// event extras, not through a provider insert.
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals("Countdown", calendar.getStringExtra("title"));
		assertEquals("Studio", calendar.getStringExtra("eventLocation"));
		assertEquals("Live show", calendar.getStringExtra("description"));
		assertEquals(false, calendar.getBooleanExtra("allDay", true));
		// The begin time is parsed in the default time zone, so the comparison holds only if the
		// script reads its date in that zone too. The end is 90 minutes later: 90 × 60 000 = 5 400
		// 000 ms.
		long begin = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-19 10:00").getTime();
		assertEquals(begin, calendar.getLongExtra("beginTime", 0));
		assertEquals(begin + 90 * 60000L, calendar.getLongExtra("endTime", 0));

		StringBuilder todo = new StringBuilder();
		for (ToDoItem item : new ToDoItem().allItemsInOrder()) {
			todo.append(item.getName()).append('/').append(item.getTag()).append(' ');
		}
		// The expected string fixes both the order of the stored items and the tag of each one.
		assertEquals("milk/shop eggs/shop ", todo.toString());
		java.util.List<?> places = new ESLocation().queryByExample();
		// Exactly one location is expected, so a repeated store by the script would fail here.
		assertEquals(1, places.size());
		ESLocation place = (ESLocation) places.get(0);
		assertEquals("Studio 34.05 -118.24", place.getName() + " " + place.getLatitude() + " " + place.getLongitude());
	}

	@Test
	public void imageScriptsSnapshotSaveAndSelectPhoto() throws Exception {
		AppViewControllerActivity view = openView();
		// No card mounted: an alert, nothing saved.
		tap(view, "Snapshot");
		android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Cannot Save Image", Shadows.shadowOf(alert).getTitle().toString());
		assertEquals("", dict("c2Snap"));
		// Once storage reads as mounted, the same Snapshot tap saves a PNG under the app data tmp
		// directory, puts its path in c2Snap and sets c2Image to "saved".
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		tap(view, "Snapshot");
		idleFor(700);
		File snapshot = new File(dict("c2Snap"));
		assertEquals(new File(APP_DATA, "tmp/snapshot.png"), snapshot);
		assertTrue(snapshot.length() > 0);
		assertEquals("saved", dict("c2Image"));

		// The gallery (MediaStore) is asked for a PNG entry.
		DictMgr.getInstance().removeDictValueForKey("c2Image");
		tap(view, "Save image");
		idleFor(700);
		assertEquals("saved", dict("c2Image"));
		ShadowContentResolver gallery = Shadows.shadowOf(view.getContentResolver());
		// The shadow resolver records each insert; index 0 is the first one this test makes.
		assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
		assertEquals("image/png", gallery.getInsertStatements().get(0).getContentValues().getAsString("mime_type"));

		// No camera: photo_select goes straight to the gallery picker.
		tap(view, "Photo");
		Intent pick = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// With a camera it offers both sources first.
		Shadows.shadowOf(view.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		tap(view, "Photo");
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		// Clicking the gallery button both starts the picker intent and dismisses the choice
		// dialog, as the check after it shows.
		choice.findViewById(R.id.ButtonPhotoGallery).performClick();
		pick = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertTrue(!choice.isShowing());

		File photo = new File(APP_DATA, "picked.png");
		// A 64 × 32 bitmap written as PNG gives the picker result a real image file to point at.
		Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// receiveResult delivers the picker's answer to the activity as if the gallery had replied
		// with this file URI.
		Shadows.shadowOf(view).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idleFor(700);
		assertEquals("photo chosen", dict("c2Status"));
		// The app copies the pick to a numbered photoFromGallery PNG in its tmp directory and
		// stores that file's URI in c2Photo.
		assertTrue(dict("c2Photo"), dict("c2Photo").matches("file:///data/data/.*/tmp/photoFromGallery\\d+\\.png"));
		assertTrue(new File(Uri.parse(dict("c2Photo")).getPath()).length() > 0);

		// A pick that is no image (the decoder answers null, as a device does): the progress dialog is removed
		// (Robolectric's removeDialog only forgets it) and selectPhotoCancel runs; the key keeps the good pick.
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The good pick's URI is saved to show that the failed pick below leaves c2Photo
		// unchanged.
		String chosen = dict("c2Photo");
		File text = new File(APP_DATA, "picked.txt");
		java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
		Shadows.shadowOf(view).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		idleFor(700);
		assertNull(Shadows.shadowOf(view).getDialogById(819023));
		assertEquals("photo cancelled", dict("c2Status"));
		assertEquals(chosen, dict("c2Photo"));
	}

	@Test
	public void purchaseAnsweredUnpaidRunsNoCompletion() throws Exception {
		AppViewControllerActivity view = openView();
		// The store answers this purchase unpaid, so only a failure line is logged: no status,
		// dialog or started activity follows.
		tap(view, "Buy");
		assertTrue(logs("log_americantop40"), logs("log_americantop40").contains("purchase of c2.pro failed"));
		assertEquals("", dict("c2Status"));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(Shadows.shadowOf(view).getNextStartedActivity());

		// This block names a store the app does not support, which yields an alert instead of a
		// purchase attempt.
		tap(view, "Buy elsewhere");
		android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("This store is not supported.", Shadows.shadowOf(alert).getMessage().toString());
	}

	@Test
	public void facebookScriptsAreStubbedAndTheEventGoesOn() throws Exception {
		AppViewControllerActivity view = openView();
		tap(view, "Facebook");
		idleFor(300);
		// The status set after the sharing actions shows the event's later actions still ran,
		// while nothing was started or shown.
		assertEquals("shared", dict("c2Status"));
		assertNull(Shadows.shadowOf(view).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void interstitialAdAskedForTheUnitAndBeaconsGoOn() throws Exception {
		AppViewControllerActivity view = openView();
		tap(view, "Ads and beacons");
		// The ad request for the unit is only logged, and the status set afterwards shows the
		// beacon actions ran too.
		assertTrue(logs("PublisherInterstitialAd"), logs("PublisherInterstitialAd").contains("No interstitial for unit /c2/interstitial"));
		assertEquals("ads asked", dict("c2Status"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void controlScriptsRunNamedListBackEventJavaScriptAndRefresh() throws Exception {
		AppViewControllerActivity view = openView();
		tap(view, "Misc");
		assertTrue(screenText(view), screenText(view).contains("Status ran later"));
		assertEquals("back ran", dict("c2Back"));
		// The hooks look their method up by reflection; none by these names, so each logs and the event goes on.
		String errors = logs("log_americantop40");
		// The messages show the hook lookup form: a method of ESCustomHooks taking one Activity,
		// or a whole class looked up by name.
		assertTrue(errors, errors.contains("NoSuchMethodException: com.ixmeto.android.americantop40.models.other.scripts.ESCustomHooks.c2Missing(android.app.Activity)"));
		assertTrue(errors, errors.contains("ClassNotFoundException: com.ixmeto.android.americantop40.models.other.scripts.C2NoSuchClass"));
		// find with null returns the first WebView in the window; getLastLoadedUrl gives the last
		// URL passed to loadUrl, here the javascript: call the script built.
		WebView web = (WebView) find(view.getWindow().getDecorView(), null);
		assertEquals("javascript:showSong(1, 'Morning Light')", Shadows.shadowOf(web).getLastLoadedUrl());
	}
}
