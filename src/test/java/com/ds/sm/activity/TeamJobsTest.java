/*
 * Drives the company-team, event-detail and colleague-directory screens under Robolectric against
 * StubBackend, signing a user in through Accounts before each activity is built. Assertions read
 * the rows the lists have laid out: a row is found by its nickName text, its join/quit state by
 * the drawable resource in jion_back_img (0 when jion_rl is hidden), and its member count by the
 * digits in jionerNum. Answers arrive on Volley threads, so every check goes through waitFor,
 * which idles the main looper and sleeps until the condition holds. Paging is driven by synthetic
 * touch drags that scroll to the end and pull past the footer, and settle after each test lets
 * late answers run before the next test starts.
 */
package com.ds.sm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.entity.MyCompanyInfo;
import com.ds.sm.fragment.CampaignTeamFragment;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.testing.Accounts;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.StubBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J33 company teams, J34 event details, J35 colleague directory, through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp") // the size Screens saves at
public class TeamJobsTest {

	/**
	 * The application context, used for sign-in storage, intents and inflating adapter rows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs once for the class, so accounts persist between tests: signing in again with the same
	 * unionid returns the same user, which is why two tests can share u-teams-12.
	 */
	@BeforeClass
	public static void startBackend() {
		StubBackend.start();
	}

	/**
	 * Waits for app and Volley threads to go quiet, so an answer that arrives after a test does
	 * not run during the next test's setup.
	 */
	@After
	public void settle() throws Exception {
		Screens.settle();
	}

	/**
	 * All three teams start with a join button; joining one swaps its button to quit, adds one
	 * member and hides the other rows' buttons, and quitting restores the start state.
	 */
	@Test
	public void companyTeamIsJoinedThenQuit() throws Exception {
		Accounts.signIn(context, "u-teams-10", "Tingting", "CW1010", "ting.zhou@corp.example");
		TeamActivity screen = Robolectric.buildActivity(TeamActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.my_tuanList)).getRefreshableView();
		waitFor(() -> rows(list).size() == 3);
		for (View row : rows(list)) assertEquals(R.drawable.join_in, button(row));
		// Read before the click so the join can be checked as exactly one more member.
		int before = members(row(list, "晨跑队"));

		row(list, "晨跑队").findViewById(R.id.jion_rl).performClick();
		waitFor(() -> button(row(list, "晨跑队")) == R.drawable.join_back);
		assertEquals(before + 1, members(row(list, "晨跑队")));
		// A button value of 0 means jion_rl is hidden, so these rows offer no action while the
		// user belongs to another team.
		assertEquals(0, button(row(list, "瑜伽社")));
		assertEquals(0, button(row(list, "健走团")));
		// save draws the screen to target/screens/j33_team_joined.png and returns its visible
		// texts.
		assertTrue(Screens.save(screen, "j33_team_joined").contains("晨跑队"));

		row(list, "晨跑队").findViewById(R.id.jion_rl).performClick();
		waitFor(() -> button(row(list, "晨跑队")) == R.drawable.join_in);
		assertEquals(before, members(row(list, "晨跑队")));
		for (View row : rows(list)) assertEquals(R.drawable.join_in, button(row));
	}

	@Test
	public void eventDetailListsItsTeamsJoinsOneAndRanks() throws Exception {
		String user = Accounts.signIn(context, "u-teams-11", "Jingjing", "CW1011", "jing.xu@corp.example");
		Intent event = new Intent(context, DetailsActivity.class).putExtra("id", "1").putExtra("title", "春季接力赛")
				.putExtra("content", "两队接力，跑量计入排名").putExtra("event_img", "http://img.sportsapp.example/icon/event.png")
				.putExtra("start_date", "2026-03-01").putExtra("end_date", "2026-03-31").putExtra("reward", "1")
				.putExtra("reward_type", "1");
		// The intent is kept so the screen can be rebuilt later with the same extras.
		DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class, event).setup().get();
		// Page 0 of the pager is the team list, reached through the tag FragmentPagerAdapter gives
		// the fragment.
		ListView teams = page(screen, 0);
		waitFor(() -> rows(teams).size() == 2);
		assertEquals(R.drawable.join_in, button(row(teams, "红队")));
		assertEquals(R.drawable.join_in, button(row(teams, "蓝队")));
		int before = members(row(teams, "红队"));

		// meanwhile in 蓝队 from another phone: the server refuses 红队 and the wait dialog goes
		joinOrQuit(user, "5");
		// The user was put in team 5 outside this screen, so the server refuses this join; the
		// test only waits for the wait dialog to close and checks that the count did not move.
		row(teams, "红队").findViewById(R.id.jion_rl).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, members(row(teams, "红队")));
		// The same call a second time takes the user out of team 5 again, so the next click is
		// accepted.
		joinOrQuit(user, "5");

		row(teams, "红队").findViewById(R.id.jion_rl).performClick();
		waitFor(() -> button(row(teams, "红队")) == R.drawable.join_back);
		assertEquals(before + 1, members(row(teams, "红队")));
		assertEquals(0, button(row(teams, "蓝队")));
		assertTrue(Screens.save(screen, "j34_event_teams").contains("春季接力赛"));

		// back on the event later, with 21 more runners in 蓝队: its ranking counts the new member and pages by 20
		for (int i = 0; i < 21; i++) joinOrQuit(Accounts.signIn(context, "u-teams-rank-" + i, "Runner " + i, null, null), "5");
		// Each signIn makes its account the current one, so the first user is signed in again
		// after the 21 runners have joined team 5.
		Accounts.signIn(context, "u-teams-11", "Jingjing", "CW1011", "jing.xu@corp.example");
		screen.finish();
		// A fresh screen loads the teams and ranking again, now showing the user as a member of
		// 红队.
		screen = Robolectric.buildActivity(DetailsActivity.class, event).setup().get();
		ListView again = page(screen, 0), ranking = page(screen, 1);
		// Both lists load on their own requests, so the wait covers the two team rows and the
		// user's entry in the ranking.
		waitFor(() -> rows(again).size() == 2 && texts(ranking).contains("Jingjing"));
		assertEquals(R.drawable.join_back, button(row(again, "红队")));
		assertEquals(0, button(row(again, "蓝队")));
		screen.findViewById(R.id.tv_tab2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page slides in
		List<String> seen = Screens.save(screen, "j34_event_ranking");
		assertTrue(seen.toString(), seen.contains("Jingjing") && seen.contains("0公里"));
		// The user plus the 21 runners make 22 ranking entries, so the first page holds 20.
		waitFor(() -> ranking.getAdapter().getCount() == 22); // 20 runners, the list's header and footer
		pullUp(pull(screen, 1));
		// The second page adds the remaining two entries: 22 plus header and footer gives 24.
		waitFor(() -> ranking.getAdapter().getCount() == 24);
	}

	@Test
	public void directoryFindsColleaguesPagesAndSaysNoResults() throws Exception {
		Accounts.signIn(context, "u-teams-12", "Sunny", "CW1012", "qiang.sun@corp.example");
		StaffActivity screen = Robolectric.buildActivity(StaffActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.my_LV);
		ListView list = pull.getRefreshableView();
		// Directory rows carry rank_nikeName instead of nickName; 22 is a first page of 20 plus
		// header and footer.
		waitFor(() -> rows(list, R.id.rank_nikeName).size() > 0 && list.getAdapter().getCount() == 22);
		assertTrue(Screens.save(screen, "j35_directory").contains("1")); // numbered rows, the colleagues' order depends on who signed up first

		pullUp(pull);
		waitFor(() -> list.getAdapter().getCount() == 27); // 25 colleagues, the list's header and footer
		scrollToEnd(pull);
		// Rows are numbered, so after scrolling to the end the last of the 25 colleagues shows 25.
		assertTrue(texts(list).toString(), texts(list).contains("25"));

		EditText search = (EditText) screen.findViewById(R.id.topic_et_search);
		search.setText("Sun");
		screen.findViewById(R.id.sure).performClick();
		// One match plus header and footer.
		waitFor(() -> list.getAdapter().getCount() == 3);
		List<String> found = Screens.save(screen, "j35_directory_search");
		assertTrue(found.toString(), found.contains("Sunny ( Sun Qiang )"));

		search.setText("Nobody");
		screen.findViewById(R.id.sure).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有搜索到结果", ShadowToast.getTextOfLatestToast());
		idle();
		// Only header and footer remain, so a search with no result empties the list.
		assertEquals(2, list.getAdapter().getCount());

		search.setText("");
		// Clearing the text reloads the first page without pressing the search button.
		waitFor(() -> list.getAdapter().getCount() == 22);
	}

	/** A failed directory load ends its spinner and pull and gives its page back; the teams and the directory stop their request queues. */
	@Test
	public void failedDirectoryLoadsLetGoAndScreensStopTheirQueues() throws Exception {
		Accounts.signIn(context, "u-teams-12", "Sunny", "CW1012", "qiang.sun@corp.example");
		// Baseline taken before either screen starts a request queue, so the check at the end sees
		// only threads these screens leave behind.
		long threads = Screens.volleyThreads();
		ActivityController<TeamActivity> teams = Robolectric.buildActivity(TeamActivity.class).setup();
		ListView teamList = ((PullToRefreshListView) teams.get().findViewById(R.id.my_tuanList)).getRefreshableView();
		waitFor(() -> rows(teamList).size() == 3);

		// The first directory request fails, so the wait is for the spinner to go away rather than
		// for rows.
		StubBackend.failNext("event/employee", 1);
		ActivityController<StaffActivity> staff = Robolectric.buildActivity(StaffActivity.class).setup();
		waitFor(() -> !Screens.spinning(staff.get()));
		EditText search = (EditText) staff.get().findViewById(R.id.topic_et_search);
		search.setText("S");
		// Typing and then clearing the search triggers a first-page load, which now succeeds.
		search.setText(""); // reloads the first page
		PullToRefreshListView pull = (PullToRefreshListView) staff.get().findViewById(R.id.my_LV);
		waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 22);
		// This failure hits the page-2 load; the pull must end its refresh even so.
		StubBackend.failNext("event/employee", 1);
		pullUp(pull);
		waitFor(() -> !pull.isRefreshing());
		pullUp(pull);
		// A second pull loads page 2 again, showing the failed load did not advance the page
		// counter.
		waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 27); // page 2, not 3

		teams.pause().stop().destroy();
		staff.pause().stop().destroy();
		// Destroying both screens must stop their queues, bringing Volley's dispatcher threads
		// back to the baseline.
		waitFor(() -> Screens.volleyThreads() == threads);
	}

	/** Join on every team while the user is in none; otherwise quit on the user's team and nothing on the others. */
	@Test
	public void joinAndQuitButtonStates() throws Exception {
		// Two rows of three members each: the first marked joined ("1"), the second not ("0").
		List<MyCompanyInfo> infos = new ArrayList<MyCompanyInfo>();
		for (String joined : new String[] { "1", "0" }) {
			MyCompanyInfo info = new MyCompanyInfo();
			info.setRen_num("3");
			info.setIs_join(joined);
			infos.add(info);
		}
		TeamActivity company = Robolectric.buildActivity(TeamActivity.class).setup().get();
		// The inner adapters are built directly with the rows above, apart from what the screens
		// load themselves.
		TeamActivity.LvMyAdapter companyRows = company.new LvMyAdapter();
		companyRows.setItemLast(infos);
		DetailsActivity event = Robolectric.buildActivity(DetailsActivity.class,
				new Intent(context, DetailsActivity.class).putExtra("id", "1")).setup().get();
		CampaignTeamFragment teams = (CampaignTeamFragment) event.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		CampaignTeamFragment.LvMyAdapter eventRows = teams.new LvMyAdapter();
		eventRows.setItemLast(infos);
		// The same two expectations hold for the company screen and the event's team fragment.
		for (Object[] list : new Object[][] { { company, companyRows }, { teams, eventRows } }) {
			assertEquals("[" + R.drawable.join_in + ", " + R.drawable.join_in + "]", buttons(list[0], (BaseAdapter) list[1], 0));
			assertEquals("[" + R.drawable.join_back + ", 0]", buttons(list[0], (BaseAdapter) list[1], 1));
		}
	}

	/** The buttons of both rows while the screen's count (of the user's teams) is {@code count}. */
	private String buttons(Object screen, BaseAdapter rows, int count) throws Exception {
		// getDeclaredField looks only in the object's own class, so each screen must declare an
		// int named count itself.
		Field field = screen.getClass().getDeclaredField("count");
		field.setAccessible(true);
		field.setInt(screen, count);
		// A parent for the rows' inflation; nothing is attached to the screen.
		ViewGroup parent = new FrameLayout(context);
		return Arrays.toString(new int[] { button(rows.getView(0, null, parent)), button(rows.getView(1, null, parent)) });
	}

	/** Joins or quits team_id of event 1 as the phone does, outside the screen. */
	private static void joinOrQuit(String user, String team) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_user_id", user);
		params.put("team_id", team);
		params.put("event_id", "1");
		// Expects the answer "1" for a successful join or quit.
		assertEquals("1", DataService.getInstance().sendMessage(new Message(AppApi.joinOrSignOutUser, params), true));
	}

	/** The drawable shown on the row's join/quit button, or 0 when the button is hidden. */
	private static int button(View row) {
		// Returning 0 for a hidden button lets tests compare hidden and shown states as plain
		// ints.
		if (row.findViewById(R.id.jion_rl).getVisibility() != View.VISIBLE) return 0;
		// Robolectric's drawable shadow records the resource id the drawable was loaded from,
		// which tests compare with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.jion_back_img)).getDrawable()).getCreatedFromResId();
	}

	private static int members(View row) {
		// Every non-digit is stripped, so a label with a number and a unit becomes just the
		// number; a label without digits would throw NumberFormatException.
		return Integer.parseInt(((TextView) row.findViewById(R.id.jionerNum)).getText().toString().replaceAll("\\D", ""));
	}

	private static ListView page(DetailsActivity screen, int position) {
		return pull(screen, position).getRefreshableView();
	}

	private static PullToRefreshListView pull(DetailsActivity screen, int position) {
		// The fragment must already exist and have a view, otherwise the lookup throws
		// NullPointerException.
		return (PullToRefreshListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView()
				.findViewById(R.id.id_stickynavlayout_pullToRefreshListView);
	}

	private static List<View> rows(ListView list) {
		// Team rows carry nickName; header and footer views do not, so they are skipped.
		return rows(list, R.id.nickName);
	}

	/** The list's shown rows that hold the view {@code id}. */
	private static List<View> rows(ListView list, int id) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only children currently laid out count, so rows scrolled off screen are not
			// returned.
			if (list.getChildAt(i).findViewById(id) != null) rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static View row(ListView list, String name) {
		for (View row : rows(list)) {
			if (((TextView) row.findViewById(R.id.nickName)).getText().toString().equals(name)) return row;
		}
		// The message lists the visible texts to show what the list held instead.
		throw new AssertionError("no row " + name + " in " + texts(list));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden subtree adds nothing; unlike Screens.collect, empty texts are kept.
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Scrolls to the end and drags the list up past its footer, as a finger does to load more. */
	private static void pullUp(PullToRefreshListView pull) {
		scrollToEnd(pull);
		dragUp(pull);
	}

	private static void scrollToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// At most 10 drags, stopping once the last adapter position (the footer) is visible.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			dragUp(pull);
			idle();
		}
	}

	private static void dragUp(View view) {
		// The drag starts 10 px above the bottom and moves up 30 px in each of 10 steps, 300 px in
		// 1.1 s of event time.
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x, y - step * 30, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	private static void idle() {
		// Advances the main looper's clock by 50 ms, running whatever became due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets Volley's answers and the list's layout arrive until the condition holds (10 s at most). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 10 s comes from 500 rounds of 20 ms real sleep; each round also moves the looper
		// clock 50 ms.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		// Checks once more, so a condition that became true in the last round still passes.
		assertTrue("condition not met within 10 s", condition.getAsBoolean());
	}
}
