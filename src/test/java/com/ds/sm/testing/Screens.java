package com.ds.sm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ds.sm.view.ProgressLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What a user sees and does on a screen: its visible texts, its PNG under target/screens (needs
 * GraphicsMode NATIVE), a tap on a text, and waiting while the network answers. Test helper only.
 */
public final class Screens {
	private Screens() {
	}

	/** Lays the screen out and returns its visible texts, in order. */
	public static List<String> texts(Activity activity) {
		View root = layout(activity);
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	public static List<String> save(Activity activity, String name) throws IOException {
		// Needs GraphicsMode NATIVE for draw() to render pixels.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets scrolls and fades end
		View root = layout(activity);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap)); // the first frame lets a pager take its scroll's end
		root = layout(activity);
		// Clears the first frame so the second one is not drawn over it.
		bitmap.eraseColor(0);
		root.draw(new Canvas(bitmap));
		png(bitmap, name);
		return texts(activity);
	}

	/** A dialog's window at its own size: its PNG. */
	public static void save(Dialog dialog, String name) throws IOException {
		View root = dialog.getWindow().getDecorView();
		int width = root.getResources().getDisplayMetrics().widthPixels;
		// Width is capped at the display's; the height is left open so the dialog takes its own.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png(bitmap, name);
	}

	private static void png(Bitmap bitmap, String name) throws IOException {
		// Maven sets basedir; otherwise the working directory is used.
		File dir = new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/screens");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// The PNG format is lossless; the quality argument does not apply to it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps the visible view showing a text that contains {@code text}: the nearest clickable parent, or the list row. */
	public static void tap(Activity activity, String text) {
		View v = find(layout(activity), text);
		if (v == null) throw new AssertionError("no visible \"" + text + "\" in " + texts(activity));
		while (v != null) {
			// A list row gets an item click, as a tap on it would, instead of performClick.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			// Climbs to the root; if no clickable view is found on the way, the loop falls through
			// to the error.
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		throw new AssertionError("\"" + text + "\" is not clickable");
	}

	/** Runs the main looper and its clock while the network answers, until the condition holds (at most 15 s). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Up to 1500 rounds of 10 ms looper time plus 10 ms real sleep. The condition is checked
		// after each idle.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met within 15 s");
	}

	/**
	 * Waits (at most 15 s) while a thread runs the app's code or a Volley request, sleeping threads
	 * aside, and runs what they hand the main looper. A test calls it last: an answer that came after
	 * the test would else run while Robolectric sets up the next one, before its new application.
	 */
	public static void settle() throws Exception {
		try {
			// A thread counts as busy if it is not this one, has a stack, is not sleeping at its
			// top frame, and runs app or Volley toolbox code. Sleeping threads are left out so
			// polling loops do not hold the wait.
			await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
					&& e.getValue().length > 0 && !e.getValue()[0].getMethodName().equals("sleep") && Arrays.stream(e.getValue())
							.anyMatch(f -> f.getClassName().startsWith("com.ds.sm.") || f.getClassName().startsWith("com.android.volley.toolbox."))));
		} catch (AssertionError stillRunning) {
			// a thread that runs on longer is left to itself
		}
		// One final idle runs whatever the threads handed the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the intent to the running service as Android does, checks that the service asks for no
	 * restart without it, and answers the action of the first broadcast that follows.
	 */
	public static String started(Service service, Intent intent) throws Exception {
		// Cleared first, so index 0 is the first broadcast after this start.
		shadowOf(service.getApplication()).clearBroadcastIntents();
		// flags 0 and startId 1, as a first plain start would pass them.
		if (service.onStartCommand(intent, 0, 1) != Service.START_NOT_STICKY) throw new AssertionError("sticky: " + service);
		await(() -> !shadowOf(service.getApplication()).getBroadcastIntents().isEmpty());
		return shadowOf(service.getApplication()).getBroadcastIntents().get(0).getAction();
	}

	/** Waits until the screen shows a text containing each of {@code texts}. */
	public static void awaitTexts(final Activity activity, final String... texts) throws Exception {
		try {
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shows(activity, texts);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("expected " + java.util.Arrays.toString(texts) + " in " + texts(activity));
		}
	}

	public static boolean shows(Activity activity, String... texts) {
		View root = layout(activity);
		for (String t : texts) if (find(root, t) == null) return false;
		return true;
	}

	/** Whether a ProgressLayout on the screen still covers its content with its spinner. */
	public static boolean spinning(Activity activity) {
		return spinning(activity.getWindow().getDecorView());
	}

	private static boolean spinning(View v) {
		if (v.getVisibility() != View.VISIBLE) return false;
		// Only a ProgressBar whose grandparent is a ProgressLayout counts; other spinners are
		// ignored.
		if (v instanceof ProgressBar && v.getParent().getParent() instanceof ProgressLayout) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (spinning(((ViewGroup) v).getChildAt(i))) return true;
		}
		return false;
	}

	/** Volley's dispatcher threads alive now: five for each request queue started and not stopped. */
	public static long volleyThreads() {
		// Counted by class, so queues that Volley made anywhere in the process are included.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher
				|| t instanceof com.android.volley.CacheDispatcher).count();
	}

	/** Lays the screen out at the display's size, as its window would be. */
	private static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY makes the root fill the display whatever its content asks for.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		return root;
	}

	/** The list row (the child of an AdapterView) that shows a text containing {@code text}. */
	public static View row(Activity activity, String text) {
		View v = find(layout(activity), text);
		if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(activity));
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		return v;
	}

	/** The first visible view under {@code v} showing a text that contains {@code text}, or null. */
	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped here, so the list matches what a user can read.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}
}
