/*
 * Robolectric tests of the body-test screens against StubBackend. finish() posts earlier results
 * straight through DataService, so that home and history have data. home() opens MTabActivity on
 * its home tab. started() and open() follow the intents the app fires and build the activity each
 * one names. Beyond the three jobs, the tests cover the skip and back paths of the wizard, where
 * the home button leads, and the rating text for every score band. Preferences and Flag.flag live
 * in this process across tests, which is why each test ends by resetting the flag.
 */
package com.ds.sm.activity;

import static com.ds.sm.testing.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.ds.covestro.R;
import com.ds.covestro.wxapi.WXEntryActivity;
import com.ds.sm.AppApi;
import com.ds.sm.entity.Conclusion;
import com.ds.sm.MTabActivity;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.register.RegisterActivity;
import com.ds.sm.register.StaminaConclusionStep;
import com.ds.sm.testing.Accounts;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.testing.TabHostShadows;
import com.ds.sm.util.Flag;
import com.ds.sm.util.SPUtils;
import com.ds.sm.view.WheelView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J22 body test from the home tab and its history, J23 the registration wizard with the six tests,
 * J24 the result, re-test and sharing it, against the backend stand-in; then the branches they rest
 * on. Scores follow the stand-in's rule (Home1.finishBodyTest): each answer scores its place in its
 * wheel's range, the total is the mean of balance, flexibility, core, power (two tests) and heart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class,
		TabHostShadows.Group.class, TabHostShadows.Tabs.class, TabHostShadows.Manager.class })
public class BodyTestJobsTest {
	/** Answers scoring 40, 50, 60, 75, 85 and 90 in every dimension (wheel ranges 0-60 s, -10-30 cm, 0-180 s, 0-50, 0-60, 0-100). */
	private static final String[] BANDS = { "24|6|72|20|24|40", "30|10|90|25|30|50", "36|14|108|30|36|60",
			"45|20|135|35|48|75", "51|24|153|40|54|85", "54|26|162|45|54|90" };
	// Used for signing in, for preferences and for the started-intent queue.
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() {
		// Started once for the whole class.
		StubBackend.start();
	}

	@After
	public void noShareUnderway() throws Exception {
		Flag.flag = 0; // a share leaves it at 1 in this process (see WXEntryActivity); later classes sign in
		Screens.settle();
	}

	@Test
	public void j22HomeOpensTheHistoryPagedByTwentyAndARowsResult() throws Exception {
		String user = Accounts.signIn(app, "u-body-yan", "He Yan", "CW1017", "yan.he@corp.example");
		// Twenty results, followed by the BANDS[4] one, make 21 rows. The history shows twenty, so
		// one more page must load, and the newest total, 85, appears on home.
		for (int i = 0; i < 20; i++) finish(user, i + "|0|0|0|0|0");
		finish(user, BANDS[4]);
		Activity home = home();
		assertEquals("85", text(home, R.id.body_socre));
		Screens.save(home, "j22_home");

		Activity history = history(home);
		ListView rows = (ListView) history.findViewById(R.id.myCervixHistory);
		await(() -> rows.getCount() == 20);
		// The first pull-up load fails once. Its end is seen when the scroll returns to 0; the
		// second pull brings the 21st row.
		StubBackend.failNext("home1/bodyTestResultLog", 1);
		pullUp(history);
		await(() -> history.findViewById(R.id.pull_refresh_view).getScrollY() == 0); // the failed load ended
		pullUp(history);
		await(() -> rows.getCount() == 21);
		assertTrue(Screens.save(history, "j22_history").contains(history.getString(R.string.my_test_history)));

		// Row 0 is the 85 result, which the result screen then shows.
		Screens.tap(history, text(rows.getChildAt(0), R.id.date_tv));
		Activity result = open(AnthropometerActivity.class);
		await(() -> text(result, R.id.ht_test_value).equals("85"));
		// checkUp_RL finishes the history and starts the test questions.
		history.findViewById(R.id.checkUp_RL).performClick();
		assertTrue(history.isFinishing());
		started(StaminaConclusionStep.class);
	}

	@Test
	public void j23WizardTakesProfileAndSixTestsToTheScore() throws Exception {
		Accounts.signIn(app, "u-body-tao", "Lin Tao", "CW1018", "tao.lin@corp.example");
		Activity home = home();
		Screens.tap(home, home.getString(R.string.home_body_test));
		// This user has no stored sex or age, so the home shows this hint before the wizard.
		assertEquals(home.getString(R.string.hint_friendly), ShadowToast.getTextOfLatestToast());
		Activity wizard = open(RegisterActivity.class);
		wizard.findViewById(R.id.select_tv_man).performClick();
		wheel(wizard, R.id.select_wv_height, 35); // 175cm
		wizard.findViewById(R.id.reg_btn_next).performClick();
		wheel(wizard, R.id.select_wv_weight_1, 35); // 65kg
		wheel(wizard, R.id.select_wv_weight_2, 5);
		wizard.findViewById(R.id.reg_btn_next).performClick();
		wheel(wizard, R.id.select_wv_year, 90); // 1990-05-20
		wheel(wizard, R.id.select_wv_month, 4);
		wheel(wizard, R.id.select_wv_day, 19);
		// The age is expected to be the current year minus the chosen birth year.
		String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990);
		assertEquals(age, text(wizard, R.id.reg_birthday_htv_age));
		Screens.save(wizard, "j23_birthday");
		StubBackend.failNext("home1/bodyTest", 1); // the tests do not load: the wait ends with the error, next tries again
		wizard.findViewById(R.id.reg_btn_next).performClick();
		// The failed load shows the data_exception toast, and its waiting dialog must be closed.
		await(() -> wizard.getString(R.string.data_exception).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// The second try loads the tests.
		wizard.findViewById(R.id.reg_btn_next).performClick();
		// The profile is stored as sex 1 for man, the height, the two weight wheels joined by a
		// point, the birthday and the age.
		assertEquals("1|175|65.5|1990-05-20|" + age, sp("sex") + "|" + sp("height") + "|" + sp("weight") + "|"
				+ sp("birthday") + "|" + sp("age"));

		StaminaConclusionStep tests = (StaminaConclusionStep) open(StaminaConclusionStep.class);
		assertTrue(wizard.isFinishing());
		VideoView video = (VideoView) tests.findViewById(R.id.sfv_video);
		String[] videos = { "balance", "reach", "plank", "pushup", "squat", "jack" };
		int[] answers = { 45, 20, 90, 30, 48, 65 }; // wheel positions of 45 s, 10 cm, 90 s, 30, 48, 65
		ViewFlipper questions = (ViewFlipper) tests.findViewById(R.id.problem_vf_viewflipper);
		for (int i = 0; i < 6; i++) {
			// Each question plays its demo video from videoServerAddress.
			assertEquals(AppApi.videoServerAddress + "bodytest/" + videos[i] + ".mp4", shadowOf(video).getVideoURIString());
			// The flipper moves one question forward with each next.
			assertEquals(i, questions.getDisplayedChild());
			((WheelView) questions.getChildAt(i).findViewById(R.id.select_wv_text_value)).setCurrentItem(answers[i]);
			if (i == 2) Screens.save(tests, "j23_question3");
			tests.findViewById(R.id.htv_start_next).performClick();
		}
		// The last question's video URL must be served as video/mp4.
		HttpURLConnection demo = (HttpURLConnection) new URL(shadowOf(video).getVideoURIString()).openConnection();
		assertEquals("video/mp4", demo.getContentType());

		Activity result = open(AnthropometerActivity.class);
		// Scores: balance 45/60 = 75, flexibility 20/40 = 50, core 90/180 = 50, power (60 + 80)/2
		// = 70, heart 65. The mean is 310/5 = 62.
		await(() -> text(result, R.id.ht_test_value).equals("62"));
		int[] items = { R.string.ordinary, R.string.ordinary, R.string.range, R.string.piu_forte, R.string.range }; // 70 65 50 75 50
		assertEquals(rating(result, items, R.string.body_test_75), text(result, R.id.test_content));
		Screens.save(result, "j23_result");
		Screens.tap(result, result.getString(R.string.back_home));
		// back_home starts the tabs and finishes the result.
		started(MTabActivity.class);
		assertTrue(result.isFinishing());
		Activity back = home();
		await(() -> text(back, R.id.body_socre).equals("62"));
	}

	@Test
	public void j24ResultIsSharedThroughWeChatAndTakenAgain() throws Exception {
		String user = Accounts.signIn(app, "u-body-jun", "Luo Jun", "CW1019", "jun.luo@corp.example");
		// BANDS[3] scores 75 in every dimension.
		finish(user, BANDS[3]);
		Activity history = history(home());
		ListView rows = (ListView) history.findViewById(R.id.myCervixHistory);
		await(() -> rows.getCount() == 1);
		Screens.tap(history, text(rows.getChildAt(0), R.id.date_tv));
		Activity result = open(AnthropometerActivity.class);
		await(() -> text(result, R.id.ht_test_value).equals("75"));
		// The result shows the same date as its history row.
		assertEquals(text(rows.getChildAt(0), R.id.date_tv), text(result, R.id.ht_test_timeValue));
		Screens.save(result, "j24_result");

		Screens.tap(result, result.getString(R.string.share));
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("我的体能测试：75分", ((TextView) share.findViewById(R.id.share_title)).getText().toString());
		share.findViewById(R.id.share_wechat).performClick();
		// Choosing WeChat closes the dialog and sets Flag.flag to 1.
		assertTrue(!share.isShowing() && Flag.flag == 1);
		Activity weChat = open(WXEntryActivity.class);
		// WXEntryActivity shows the success toast, stores "shareok" under shareed and finishes.
		assertEquals(result.getString(R.string.Successful_operation), ShadowToast.getTextOfLatestToast());
		assertEquals("shareok", sp("shareed"));
		assertTrue(weChat.isFinishing());

		// test_bt finishes the result and the history and starts the questions again, beginning
		// with the first one.
		result.findViewById(R.id.test_bt).performClick();
		assertTrue(result.isFinishing() && history.isFinishing());
		Activity again = open(StaminaConclusionStep.class);
		assertTrue(Screens.shows(again, "单腿站立"));
	}

	@Test
	public void skipOnTheFirstStepGoesHomeAndBackStepsBackOrGivesUp() throws Exception {
		Accounts.signIn(app, "u-body-skip", "Skipper", null, null);
		Activity wizard = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Skipping on the first step finishes the wizard and starts the tabs.
		Screens.tap(wizard, wizard.getString(R.string.Temporarily_to_skip));
		assertTrue(wizard.isFinishing());
		started(MTabActivity.class);

		wizard = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		wizard.findViewById(R.id.select_tv_woman).performClick();
		// Choosing a sex turns the button into continue and stores 0 for woman.
		assertEquals(wizard.getString(R.string.reg_continue), text(wizard, R.id.reg_btn_next));
		assertEquals("0", sp("sex"));
		// Back on a later step returns to the first step; back on the first step asks with a
		// dialog, whose button1 continues and button2 quits to the tabs.
		wizard.onBackPressed();
		assertEquals(wizard.getString(R.string.Temporarily_to_skip), text(wizard, R.id.reg_btn_next));
		wizard.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button1).performClick(); // continue
		assertTrue(!wizard.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
		wizard.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button2).performClick(); // quit
		assertTrue(wizard.isFinishing());
		started(MTabActivity.class);
	}

	@Test
	public void homeButtonAsksForSexAndAgeOnlyBeforeTheFirstScore() throws Exception {
		String user = Accounts.signIn(app, "u-body-yu", "Gao Yu", "CW1020", "yu.gao@corp.example");
		// All four sex and age combinations are tried; only both together lead to the history.
		for (String[] profile : new String[][] { { null, null }, { "1", null }, { null, "30" }, { "1", "30" } }) {
			if (profile[0] != null) SPUtils.put(app, "sex", profile[0]); else SPUtils.remove(app, "sex");
			if (profile[1] != null) SPUtils.put(app, "age", profile[1]); else SPUtils.remove(app, "age");
			Activity home = home();
			home.findViewById(R.id.body_test).performClick();
			started(profile[0] == null || profile[1] == null ? RegisterActivity.class : CervixHistoryActivity.class);
		}
		// Once a score exists, the missing sex no longer sends the user to the wizard.
		finish(user, BANDS[0]);
		SPUtils.remove(app, "sex");
		Activity home = home();
		await(() -> text(home, R.id.body_socre).equals("40"));
		home.findViewById(R.id.body_test).performClick();
		started(CervixHistoryActivity.class);
	}

	@Test
	public void ratingTextFollowsTheScoreBands() throws Exception {
		String user = Accounts.signIn(app, "u-body-rating", "Rater", null, null);
		int[] items = { R.string.pianissimo, R.string.range, R.string.ordinary, R.string.piu_forte, R.string.excellent, R.string.great };
		int[] bands = { R.string.body_test_40, R.string.body_test_60, R.string.body_test_75, R.string.body_test_85,
				R.string.body_test_90, R.string.body_test_99 };
		for (int b = 0; b < BANDS.length; b++) {
			// Storing the result's id as totalid makes AnthropometerActivity load that result.
			SPUtils.put(app, "totalid", finish(user, BANDS[b]));
			Activity result = Robolectric.buildActivity(AnthropometerActivity.class).setup().get();
			// Every dimension has the same score, so the total equals the last field, whose 0-100
			// wheel scores its value directly.
			String score = BANDS[b].substring(BANDS[b].lastIndexOf('|') + 1);
			await(() -> text(result, R.id.ht_test_value).equals(score));
			int item = items[b];
			// All five dimensions get the same rating item as their band.
			assertEquals(score, rating(result, new int[] { item, item, item, item, item }, bands[b]), text(result, R.id.test_content));
		}
		Activity whole = Robolectric.buildActivity(AnthropometerActivity.class).setup().get();
		Conclusion scores = new Conclusion(); // as a server that sends whole numbers without a point
		scores.add_date = "1700000000";
		scores.total = scores.value1 = scores.value2 = scores.value3 = scores.value4 = scores.value5 = "70";
		scores.value6 = "90";
		// Sets mConclusion and calls initData by reflection, bypassing the load.
		Field given = AnthropometerActivity.class.getDeclaredField("mConclusion");
		given.setAccessible(true);
		given.set(whole, scores);
		Method shown = AnthropometerActivity.class.getDeclaredMethod("initData");
		shown.setAccessible(true);
		shown.invoke(whole);
		// The total must show 70, and the preference value5 must read as the int 90.
		assertEquals("70|90", text(whole, R.id.ht_test_value) + "|" + SPUtils.get(app, "value5", 0));
	}

	/** A test taken earlier on this phone: finishBodyTest as Test6Step sends it; returns its id. */
	private static String finish(String user, String values) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("client_user_id", user);
		p.put("body_test_values", values);
		p.put("difficulty", "0");
		return (String) DataService.getInstance().sendMessage(new Message(AppApi.finishBodyTest, p), true);
	}

	/** The main tabs as signed in, on the home tab once its user info arrived. */
	private Activity home() throws Exception {
		MTabActivity tabs = Robolectric.buildActivity(MTabActivity.class).setup().get();
		// Clicking sevenby switches to the home tab.
		tabs.findViewById(R.id.sevenby).performClick();
		Activity home = tabs.getCurrentActivity();
		// A score text means the user info has arrived.
		await(() -> text(home, R.id.body_socre).length() > 0);
		return home;
	}

	/** Taps the home's body test and opens the history it leads to. */
	private Activity history(Activity home) throws Exception {
		Screens.tap(home, home.getString(R.string.home_body_test));
		return open(CervixHistoryActivity.class);
	}

	/** Waits for the app to start an activity of this class (skipping others) and returns its intent. */
	private Intent started(Class<? extends Activity> type) throws Exception {
		Intent[] next = new Intent[1];
		await(() -> {
			// Each call takes one intent off the queue, so intents of other classes are dropped
			// while waiting.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
			return next[0] != null;
		});
		return next[0];
	}

	private Activity open(Class<? extends Activity> type) throws Exception {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** The user pulls the history list up past its end. */
	private static void pullUp(Activity history) {
		Screens.texts(history); // lays the list out
		ViewGroup pull = (ViewGroup) history.findViewById(R.id.pull_refresh_view);
		ScrollView list = (ScrollView) pull.getChildAt(0);
		// Scrolls the inner ScrollView to its end, so the pull starts at the bottom.
		list.scrollTo(0, list.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 600 up to 200, with events 50 ms apart.
		int[] ys = { 600, 500, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
	}

	private static void wheel(Activity a, int id, int index) {
		((WheelView) a.findViewById(id)).setCurrentItem(index);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String sp(String key) {
		// Gives "" when the key is missing.
		return (String) SPUtils.get(app, key, "");
	}

	/** The rating text: power, heart and lungs, flexibility, balance, core, then the total's band. */
	private static String rating(Activity a, int[] items, int band) {
		int[] names = { R.string.power, R.string.heart_lung, R.string.Flexibility, R.string.balance, R.string.nucleus };
		StringBuilder s = new StringBuilder();
		// Five items separated by commas, then a semicolon before the total's band.
		for (int i = 0; i < 5; i++) s.append(a.getString(names[i])).append(a.getString(items[i])).append(i < 4 ? "," : ";");
		return s.append(a.getString(band)).toString();
	}
}
