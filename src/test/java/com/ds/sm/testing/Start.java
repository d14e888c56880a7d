package com.ds.sm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ds.covestro.R;
import com.ds.sm.activity.GuideActivity;
import com.ds.sm.activity.WelcomeActivity;
import com.ds.sm.util.SPUtils;

import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README, "Start"): starts the backend stand-in, launches WelcomeActivity and
 * follows every activity that is started, building each as Android would, while the main looper
 * runs so that network answers arrive. Each screen's class and visible texts are printed and its
 * PNG saved under target/screens. On a fresh install it goes Welcome, Guide (its pages turned),
 * Login; with {@code -Dstart.signedIn=true} a colleague is signed in first and it reaches the main
 * tabs. Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Group.class,
		TabHostShadows.Tabs.class, TabHostShadows.Manager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubBackend.start();
		// Boolean.getBoolean reads a system property, false when unset.
		if (Boolean.getBoolean("start.signedIn")) {
			signIn(RuntimeEnvironment.getApplication());
		}
		run(System.out);
	}

	/** Signs colleague Tang Lu in as a returning user of this version: past the guide, with a CWID. */
	public static String signIn(Context context) throws Exception {
		return signIn(context, "u-start-tang", "Tang Lu", "CW1025", "lu.tang@corp.example");
	}

	/** Signs this colleague in as a returning user of this version (see Accounts.signIn). */
	public static String signIn(Context context, String unionid, String nickname, String cwid, String email) throws Exception {
		String userId = Accounts.signIn(context, unionid, nickname, cwid, email);
		// The same versionCode is stored under both keys, so the user counts as returning on this
		// version.
		int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		SPUtils.put(context, "cwid", cwid);
		SPUtils.put(context, "isFirstUSE", false);
		SPUtils.put(context, "my_versionCode", version);
		SPUtils.put(context, "current_version", version);
		return userId;
	}

	/** Launches the app and follows it until no further activity starts; returns the last screen. */
	public static Activity run(PrintStream out) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent that the home screen sends.
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
		ActivityController<? extends Activity> shown = null;
		for (int n = 1; next != null; n++) {
			// The new screen is opened before the previous one is closed, as Android starts the
			// next activity before stopping the last.
			ActivityController<? extends Activity> opened = open(next);
			if (shown != null) {
				close(shown);
			}
			shown = opened;
			Activity screen = shown.get();
			// A screen that starts nothing within 3 s ends the run, except for the guide below.
			next = awaitNext(app, Duration.ofSeconds(3));
			show(out, screen, n);
			// The guide waits for taps, so its pages are turned only when it started nothing by
			// itself.
			if (next == null && screen instanceof GuideActivity) {
				next = turnPages(app, screen);
			}
		}
		return shown.get();
	}

	/** Builds the started activity as Android would: created, and unless it finished there, started, resumed and shown. */
	public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		// An activity that finished in onCreate is not started, resumed or shown.
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		return controller;
	}

	/** The screen left behind goes to the background, or away if it finished. */
	private static void close(ActivityController<? extends Activity> left) {
		Activity activity = left.get();
		if (!activity.isFinishing()) {
			// An unfinished screen goes to the background and is kept.
			left.pause().stop();
		} else if (!activity.isDestroyed()) {
			left.pause().stop().destroy();
		}
	}

	/** Runs the main looper and its clock, with time for the network, until an activity is started or the time is up. */
	private static Intent awaitNext(Application app, Duration time) throws InterruptedException {
		// Each round is 10 ms of looper time plus 10 ms of sleep, so 3 s is 150 rounds.
		for (long waited = 0; waited < time.toMillis(); waited += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** The user turns the guide's pages until it goes on. */
	private static Intent turnPages(Application app, Activity guide) throws InterruptedException {
		// At most 5 taps, stopping once the guide finishes.
		for (int page = 0; page < 5 && !guide.isFinishing(); page++) {
			guide.findViewById(R.id.guide_next).performClick();
			Intent next = awaitNext(app, Duration.ofMillis(500));
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private static void show(PrintStream out, Activity screen, int n) throws Exception {
		String name = screen.getClass().getSimpleName();
		if (screen instanceof TabActivity) {
			Activity tab = ((TabActivity) screen).getCurrentActivity();
			// A TabActivity is named with its current tab, e.g. "MainTabs+HomeActivity".
			name += tab == null ? "" : "+" + tab.getClass().getSimpleName();
		}
		// An activity that finished before it was shown has no window to save.
		if (!screen.getWindow().getDecorView().isAttachedToWindow()) {
			out.println(n + ". " + screen.getClass().getName() + " (finished before it was shown)");
			return;
		}
		// Files are named like "start-2-GuideActivity.png".
		out.println(n + ". " + screen.getClass().getName() + " " + Screens.save(screen, "start-" + n + "-" + name));
	}
}
