package com.ixmeto.android.americantop40;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeto.android.americantop40.managers.AudioMgr;
import com.ixmeto.android.americantop40.managers.AudioServiceManager;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.ExpansionFileMediaCacheMgr;
import com.ixmeto.android.americantop40.managers.ProductMgr;
import com.ixmeto.android.americantop40.managers.SqlUpdateMgr;
import com.ixmeto.android.americantop40.managers.UpdateMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.io.File;

import localserver.LocalServer;

/**
 * Starts the app as the launcher does, with the local server standing in for the remote hosts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	protected static final File APP_DATA = new File("/data/data/com.ixmeto.android.americantop40");
	protected LocalServer server;

	/** Lets the framework's own TabHost run: Robolectric's stand-in keeps the tabs out of the view tree. */
	@org.robolectric.annotation.Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Before
	public void startServer() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		deleteTree(APP_DATA);
		server = new LocalServer(new File("stubs/localserver/files"));
		// Singletons outlive one test in the same sandbox: the app starts with fresh ones, as in a new process.
		DictMgr.getInstance().removeDictValueForKey(DictMgr.SPLASH_SCREEN_STARTED);
		for (Class<?> singleton : new Class<?>[] { AudioMgr.class, AudioServiceManager.class, UpdateMgr.class,
				SqlUpdateMgr.class, ProductMgr.class, ExpansionFileMediaCacheMgr.class }) {
			for (java.lang.reflect.Field f : singleton.getDeclaredFields()) {
				if (f.getType() == singleton && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		DictMgr.getInstance().setDictValue("serverBase", server.getBase());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The texts that the activity's window shows, in view order. */
	protected static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	/** The texts shown under root, in view order. */
	protected static String screenText(View root) {
		StringBuilder sb = new StringBuilder();
		collectText(root, sb);
		return sb.toString();
	}

	protected static void collectText(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** A value of the app's dictionary. */
	protected static String dict(String key) {
		return DictMgr.getInstance().getDictValueForKey(key);
	}

	/** Drops the dictionary values whose keys start with prefix: the dictionary outlives a test. */
	protected static void forgetDictKeys(String prefix) {
		for (String key : new java.util.ArrayList<String>(DictMgr.getInstance().getDictKeys())) {
			if (key.startsWith(prefix)) {
				DictMgr.getInstance().removeDictValueForKey(key);
			}
		}
	}

	/** The messages logged under tag, one a line (the analytics stand-ins log what they would send). */
	protected static String logs(String tag) {
		StringBuilder sb = new StringBuilder();
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/** Attribute pairs (name, value, ...) as a map. */
	protected static java.util.HashMap<String, String> attributes(String... pairs) {
		java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** Lets the app's bindService for the action reach the given service, as the platform connects it (Robolectric starts none). */
	protected static void bindable(String action, Class<?> cls, android.os.IBinder binder) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage(app.getPackageName()), new android.content.ComponentName(app, cls), binder);
	}

	/** The declared field, made accessible, for reaching into the app where no accessor exists. */
	protected static java.lang.reflect.Field field(Class<?> cls, String name) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** Runs the main looper, with real time passing for the app's timers and threads. */
	protected static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Idles until done holds, for at most five seconds; the caller checks what it waited for. */
	protected static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			idleFor(100);
		}
	}

	/** Follows the activities that each started one starts, until one of the wanted class shows. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launchUntil(Class<T> wanted, long timeoutMillis) throws Exception {
		Activity current = Robolectric.buildActivity(SplashScreen.class).setup().get();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idleFor(50);
			Activity next = follow(current);
			if (next != current) {
				current = next;
				if (wanted.isInstance(current)) {
					return (T) current;
				}
			}
		}
		throw new AssertionError("no " + wanted.getSimpleName() + " started; last was " + current);
	}

	/** Cold start through the launcher activity up to the launch view. */
	protected static AppViewControllerActivity launchHome() throws Exception {
		AppViewControllerActivity home = launchUntil(AppViewControllerActivity.class, 30000);
		idleFor(500);
		return home;
	}

	/** Lets the app launch again as a new process would, on the data the last launch left. */
	protected static void allowRelaunch() {
		AppResource.getInstance().mLaunchStatus = AppResource.LaunchStatus.NOT_STARTED;
		AppResource.getInstance().setLaunch(true);
		DictMgr.getInstance().removeDictValueForKey(DictMgr.SPLASH_SCREEN_STARTED);
	}

	/** Launches again as a new process would, on the data the last launch left. */
	protected static AppViewControllerActivity relaunch() throws Exception {
		allowRelaunch();
		return launchHome();
	}

	/** Follows started activities from the given one until a view shows. */
	protected static Activity untilHome(Activity current) throws Exception {
		for (int i = 0; i < 400 && !(current instanceof AppViewControllerActivity); i++) {
			idleFor(50);
			current = follow(current);
		}
		idleFor(500);
		return current;
	}

	/** Starts the activity that the given one asked for, if any; else gives the given one. */
	@SuppressWarnings("unchecked")
	protected static Activity follow(Activity current) throws Exception {
		Intent next = Shadows.shadowOf(current).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return current;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Runs one script made from attribute pairs (action first) the way an event runs it, then follows any started activity. */
	protected static Activity runScript(Activity activity, String... attributes) throws Exception {
		com.ixmeto.android.americantop40.models.other.scripts.Script.getScriptWithDict(attributes(attributes)).exec(activity, null);
		idleFor(300);
		return follow(activity);
	}
}
