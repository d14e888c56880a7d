/*
 * Robolectric tests that drive the app's custom views the way a user would and check what they
 * report or draw. The `drag` helper fakes a slow vertical finger drag, and `turn` converts a count
 * of wheel items into drag pixels. The `recorder` and `drawn` helpers capture draw calls as short
 * strings that tests can compare. Each test builds its views on the activity of its own test
 * instance. `open` shows a dialog and idles the main looper before any of its views are looked up.
 */
package com.ds.sm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.adapter.CervixHistoryAdapter;
import com.ds.sm.adapter.TabAdapter;
import com.ds.sm.cartogram.ChartView;
import com.ds.sm.entity.CervixHistoryInfo;
import com.ds.sm.util.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The picker wheels and the paged list, driven by touch as a user would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh activity that has been
	 * created, started and resumed.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A vertical drag on v by dy pixels (negative is up), held still before release: no fling. */
	private static void drag(View v, float dy) {
		// The ten moves are 100 ms apart, and the up event comes 2 s after the last move at the
		// same point, so any velocity tracking sees a finger at rest.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 100, 0));
		for (int i = 1; i <= 10; i++) {
			// Each move adds a tenth of dy, so a dy of 300 gives y values of 130, 160 and so on up
			// to 400.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 60, 100 + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 60, 100 + dy, 0));
	}

	/** Drags a wheel by whole items: positive moves to later items. */
	private static void turn(WheelView wheel, int items) {
		// A spec of 0 means unspecified, so the wheel reports its natural height. One item is
		// taken as a fifth of that height, and the sign is flipped so that a positive count drags
		// upward.
		wheel.measure(0, 0);
		drag(wheel, -items * wheel.getMeasuredHeight() / 5f);
	}

	@Test
	public void dateWheelsGiveTheDaysOfTheChosenMonth() {
		WheelView year = new WheelView(activity), month = new WheelView(activity), day = new WheelView(activity);
		WheelMain main = new WheelMain(year, month, day);
		// Month index 1 is February, as the expected 20160229 shows.
		main.initDateTimePicker(2016, 1, 29);
		assertEquals("20160229", main.getBirth());

		// 2015 has no 29 February, so the day drops to 28.
		turn(year, -1);
		assertEquals("20150228", main.getBirth());
		turn(month, 2);
		assertEquals("20150428", main.getBirth());
		turn(day, 2);
		assertEquals("20150430", main.getBirth());
		// April has 30 days, so one more step wraps the day round to 01.
		turn(day, 1);
		assertEquals("the day wheel goes round", "20150401", main.getBirth());
		turn(month, 8);
		assertEquals("20151201", main.getBirth());
		// One step past December wraps round to January without changing the year.
		turn(month, 1);
		assertEquals("20150101", main.getBirth());
	}

	/** A canvas that records the circles, arcs and path bounds drawn on it, with their colours. */
	private static Canvas recorder(final List<String> out) {
		// Coordinates are cut to ints and colours are written in hex, so opaque white reads as
		// ffffffff.
		return new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float r, Paint p) {
				out.add("circle " + (int) cx + " " + (int) cy + " " + (int) r + " " + Integer.toHexString(p.getColor()));
			}

			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean center, Paint p) {
				out.add("arc " + (int) start + " " + (int) sweep + " " + Integer.toHexString(p.getColor()));
			}

			@Override
			public void drawPath(Path path, Paint p) {
				RectF b = new RectF();
				path.computeBounds(b, true);
				out.add("path " + (int) b.left + " " + (int) b.top + " " + (int) b.right + " " + (int) b.bottom);
			}
		};
	}

	/**
	 * Only circles, arcs and paths are recorded; all other draw calls leave no entry.
	 */
	private static List<String> drawn(View v) {
		List<String> out = new ArrayList<String>();
		v.draw(recorder(out));
		return out;
	}

	/**
	 * Native graphics are needed so that `Path.computeBounds` returns real bounds.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ringsChartsAndProgressDrawWhatTheyAreGiven() {
		Circle circle = new Circle(activity);
		circle.layout(0, 0, 400, 400);
		List<String> first = drawn(circle);
		assertEquals("a redraw gives the same rings", first, drawn(circle));
		assertTrue("white marks", first.contains("arc 343 1 ffffffff"));
		// The last entry holds left, top, right and bottom. A left and top both above 200 in a
		// 400-pixel square place the shape past the centre.
		String region = first.get(first.size() - 1);
		String[] b = region.split(" ");
		assertTrue("the region is a small sector below right of the centre: " + region,
				Integer.parseInt(b[1]) > 200 && Integer.parseInt(b[2]) > 200);
		List<String> test = new ArrayList<String>();
		circle.SetTestValue(recorder(test), 2, 3);
		assertTrue("the test values are drawn: " + test, !test.get(0).equals("path 0 0 0 0"));

		ProgressBarCover progress = new ProgressBarCover(activity, null);
		progress.layout(0, 0, 300, 300);
		// The test expects progress 50 to draw a half-turn arc from 180 degrees in the
		// selected-tab colour.
		progress.setProgress(50, null);
		assertTrue(drawn(progress).contains("arc 180 180 " + Integer.toHexString(activity.getResources().getColor(R.color.tab_text_selected))));

		PanelDountChart panel = new PanelDountChart(activity); // as code makes it
		panel.layout(0, 0, 300, 300);
		// Five values give five dots, plus the polygon drawn twice, for seven recorded entries.
		panel.fillCircle(50, 60, 70, 80, 90);
		assertEquals("five dots and the polygon twice", 7, drawn(panel).size());

		final String[] chosen = new String[1];
		ChartView chart = new ChartView(activity);
		chart.initChartViewByDefault(480, 800);
		chart.setxScaleLabels(new String[] { "2026-01", "2026-02", "2026-03" });
		chart.setValue(new String[] { "1", "3", "2" }, 2);
		chart.setTouchCallback(new com.ds.sm.cartogram.OnChartViewListener() {
			@Override
			public void setChoosePoint(String xVal, int color) {
				chosen[0] = xVal;
			}
		});
		chart.layout(0, 0, 480, 600);
		String[] point = null;
		// The first circle drawn is taken as the first data point, and its truncated centre
		// becomes the tap position.
		for (String d : drawn(chart)) if (point == null && d.startsWith("circle")) point = d.split(" ");
		long t = SystemClock.uptimeMillis();
		float x = Float.parseFloat(point[1]), y = Float.parseFloat(point[2]);
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 50 ms apart at the same point make a tap rather than a drag.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("a tap on the first point chooses it", "1", chosen[0]);
		// With no values, this only checks that drawing does not throw.
		chart.setValue(new String[0], -1);
		drawn(chart); // no values: the grid only
	}

	@Test
	public void timeWheelsGiveTheDaysOfTheChosenMonthAndKeepTheHours() {
		WheelView months = new WheelView(activity), days = new WheelView(activity);
		WheelView hours = new WheelView(activity), minutes = new WheelView(activity);
		// Month index 0 with day 31 and time 10:30.
		new WheelMain(months, days, hours, minutes).initDateTimePicker(0, 31, 10, 30); // 31 January, 10:30
		turn(months, -2);
		// Two steps back from January wraps round to November, which clamps day 31 to 30, the
		// zero-based item 29.
		assertEquals("30 November", 29, days.getCurrentItem());
		turn(days, -1);
		// Item 25 wraps round to 1, so the hour wheel holds 24 items.
		hours.setCurrentItem(25);
		assertEquals("the hour wheel goes round 24 hours", 1, hours.getCurrentItem());
	}

	/**
	 * Only the two-argument callback records the chosen value. Idling lets the dialog finish its
	 * posted work before its wheels are looked up.
	 */
	private SelectValue open(int flag, final String[] chosen) {
		SelectValue dialog = new SelectValue(activity, null, flag);
		dialog.setListener(new SelectValue.SelectDialogItemListener() {
			@Override
			public void OnSelectDialogListener() {
			}

			@Override
			public void OnSelectDialogListener(int flag, String value) {
				chosen[0] = value;
			}
		});
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void pickerDialogStoresTheChosenPositions() {
		String[] chosen = new String[1];
		// Both wheels open on item 20, as 22 − 2 and 17 + 3 show. Stored item 22 gives 162cm and
		// stored item 17 gives 47kg.
		SelectValue height = open(2, chosen);
		turn((WheelView) height.findViewById(R.id.select_value_wheel), 2);
		height.findViewById(R.id.ok).performClick();
		assertEquals("162cm", chosen[0]);
		assertEquals(22, SPUtils.get(activity, "heightCurrentItem", 0));

		SelectValue weight = open(3, chosen);
		turn((WheelView) weight.findViewById(R.id.select_value_wheel), -3);
		weight.findViewById(R.id.ok).performClick();
		assertEquals("47kg", chosen[0]);
		assertEquals(17, SPUtils.get(activity, "weightCurrentItem", 0));
		// Pressing OK without turning reads back the stored item 17.
		open(3, chosen).findViewById(R.id.ok).performClick();
		assertEquals("the wheel opens where it was left", "47kg", chosen[0]);

		SelectValue birthday = open(4, chosen);
		turn((WheelView) birthday.findViewById(R.id.dialog_select_wv_year), 1);
		turn((WheelView) birthday.findViewById(R.id.dialog_select_wv_month), 1);
		turn((WheelView) birthday.findViewById(R.id.dialog_select_wv_day), -1);
		birthday.findViewById(R.id.ok).performClick();
		assertEquals("19810228", chosen[0]);
		// The birthday is stored as the full date string, not as an item index.
		assertEquals("19810228", SPUtils.get(activity, "birthdayCurrentItem", ""));
		open(4, chosen).findViewById(R.id.ok).performClick();
		assertEquals("the wheels open on the stored birthday", "19810228", chosen[0]);
	}

	@Test
	public void pagedListRefreshesOnPullAndLoadsMoreAtTheEnd() {
		// Slot 0 counts refreshes and slot 1 counts load-mores.
		final int[] calls = new int[2];
		final int[] clicked = new int[1];
		XListView list = new XListView(activity, null);
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls[0]++;
			}

			@Override
			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		// Attaching the list to the activity lets the looper idle lay it out.
		activity.setContentView(list);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			items.add("item " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(getContext());
				view.setText(getItem(position));
				view.setHeight(100);
				return view;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		// A 40-pixel pull stays below the distance that starts a refresh.
		drag(list, 40);
		assertEquals("a short pull does not refresh", 0, calls[0]);
		drag(list, 300);
		assertEquals(1, calls[0]);
		drag(list, 300);
		assertEquals("no second refresh while one runs", 1, calls[0]);
		list.stopRefresh();
		shadowOf(Looper.getMainLooper()).idle();

		// Child 0 of the list holds the columns. Column 1's first row is item 1, and it reports
		// position 2 because the header takes position 0.
		ViewGroup columns = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		((ViewGroup) columns.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("item 1 is the second row after the header", 2, clicked[0]);

		assertEquals(0, calls[1]);
		// Thirty rows of 100 pixels need several upward drags to reach the end. Load-more fires
		// once and does not fire again while it runs.
		for (int i = 0; i < 5; i++) {
			drag(list, -300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, calls[1]);
		list.stopLoadMore();
		// After `stopLoadMore`, moving down and back up to the end starts a second load, and the
		// pull down here does not refresh.
		drag(list, 300);
		drag(list, -300);
		assertEquals(2, calls[1]);
		assertEquals(1, calls[0]);
	}

	@Test
	public void courseCoverRecycledFromTheDownloadShowsItsPictureAgain() {
		FrameLayout parent = new FrameLayout(activity);
		TabAdapter covers = new TabAdapter(activity, 3, new int[] { R.drawable.ic_play, R.drawable.ic_play }, true);
		// `startDown` turns item 0 into the download item, which hides the picture in child 1.
		covers.startDown();
		ViewGroup item = (ViewGroup) covers.getView(0, null, parent);
		assertEquals("the download shows its text, not the picture", View.GONE, item.getChildAt(1).getVisibility());
		// Reusing that view for position 1 must show the picture again and hide child 2.
		covers.getView(1, item, parent);
		assertEquals(View.VISIBLE, item.getChildAt(1).getVisibility());
		assertEquals(View.GONE, item.getChildAt(2).getVisibility());
	}

	@Test
	public void bodyTestHistoryRowTakesWholeScores() {
		CervixHistoryInfo whole = new CervixHistoryInfo();
		whole.add_date = "1700000000";
		// Every score is a whole number, and the test only checks that the row builds and shows a
		// date.
		whole.total = whole.value1 = whole.value2 = whole.value3 = whole.value4 = whole.value5 = whole.value6 = "80";
		View row = new CervixHistoryAdapter(activity, Arrays.asList(whole)).getView(0, null, new FrameLayout(activity));
		assertTrue(((TextView) row.findViewById(R.id.date_tv)).getText().length() > 0);
	}
}
