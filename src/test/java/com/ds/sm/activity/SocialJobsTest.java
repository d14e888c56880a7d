/*
 * Runs the app's community screens end to end under Robolectric against StubBackend. Each test
 * signs users in, picks the acting user with as(), creates posts through the DeleteContent
 * service, then opens activities, taps them and waits for their text. The acting user's id,
 * company id and the enter_bo flag are kept in shared preferences through SPUtils, so every screen
 * opened after as() acts for that user. follow() pops the intent the last tap recorded, so it must
 * come right after the tap that starts a screen. StubBackend.failNext makes the next calls to one
 * backend action fail, which lets the tests check how lists end their loading.
 */
package com.ds.sm.activity;

import static com.ds.sm.testing.Screens.await;
import static com.ds.sm.testing.Screens.awaitTexts;
import static com.ds.sm.testing.Screens.shows;
import static com.ds.sm.testing.Screens.tap;
import static com.ds.sm.testing.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ds.covestro.R;
import com.ds.sm.adapter.PhotoViewAdapter;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.fragment.FriendDynamicsFragment;
import com.ds.sm.fragment.NewsFragment;
import com.ds.sm.serve.DeleteContent;
import com.ds.sm.testing.Accounts;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.util.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The community jobs against the backend stand-in, by colleagues Anna and Lei (company 95), Qian
 * (company 96) and a guest without a company. Posts are made by the app's own posting service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so each test gets its own suffix; for example, a
	 * remainder of 123456 becomes "2n9c" in base 36, so text waits match only the posts made in
	 * this test.
	 */
	private final String nonce = Long.toString(System.nanoTime() % 1000000, 36);
	/**
	 * User ids returned by sign-in, set again before every test and compared in as() to choose the
	 * company.
	 */
	private String anna, lei;

	@BeforeClass
	public static void startBackend() {
		// Started once for the whole class, because every test's sign-ins and posts go to this
		// backend.
		StubBackend.start();
	}

	@After
	public void settle() throws Exception {
		// Lets pending work finish after each test, before the next test signs in again.
		Screens.settle();
	}

	@Before
	public void signIn() throws Exception {
		// The two colleagues are signed in before every test so their ids are known to as() and to
		// the profile steps.
		anna = Accounts.signIn(app, "u-social-anna", "Anna", "CW1001", "anna.li@corp.example");
		lei = Accounts.signIn(app, "u-social-lei", "Lei", "CW1002", "lei.wang@corp.example");
	}

	@Test
	public void communityFeedAndSportCircleListPostsOfBothColleagues() throws Exception {
		// Each post is made by whichever user as() set last, so the switch must come before
		// post().
		as(anna);
		post("Anna ran " + nonce, "5");
		as(lei);
		post("Lei ran " + nonce, "3");

		// The guest gets company id "0", so this feed shows the posts without the company view
		// that the next block checks.
		as(guest());
		Activity plain = open(SocialContactActivity.class, null);
		awaitTexts(plain, "Anna ran " + nonce, "Lei ran " + nonce);
		Screens.save(plain, "social-feed-guest");

		as(lei);
		Activity company = open(SocialContactActivity.class, null);
		awaitTexts(company, "Anna ran " + nonce, "Lei ran " + nonce, "Example Materials Co.");
		// The circles tab loads separately from the feed, so its title is awaited before tapping
		// it.
		tap(company, company.getString(R.string.social_tab_circles));
		awaitTexts(company, "跑步");
		Screens.save(company, "social-circles");
		tap(company, "跑步");
		// The tap on the circle starts a new activity, which follow() opens from the recorded
		// intent.
		Activity circle = follow(company);
		awaitTexts(circle, "跑步", "Anna ran " + nonce, "Lei ran " + nonce);
		Screens.save(circle, "social-circle-running");
	}

	@Test
	public void postDetailsTakeACommentAndAPraiseAndDeletingItReloadsTheFeed() throws Exception {
		as(anna);
		post("Details " + nonce, "2");
		as(lei);
		// The second colleague is not the author, so the details screen keeps its delete control
		// hidden.
		Activity details = commentAndPraise("Details " + nonce, "Nice pace " + nonce);
		assertEquals(View.GONE, details.findViewById(R.id.delet_tv).getVisibility());
		// The praise button now reads the "unlike" label with a count of 1, after the praise made
		// in commentAndPraise.
		awaitTexts(details, "Anna", details.getString(R.string.unlike) + " 1");
		Screens.save(details, "social-details");

		as(anna);
		Activity own = open(SocialContactActivity.class, null);
		awaitTexts(own, "Details " + nonce);
		tap(own, "Details " + nonce);
		Activity mine = follow(own);
		awaitTexts(mine, "Nice pace " + nonce);
		// The author's details screen shows the delete control; tapping it finishes the screen and
		// only starts the service.
		mine.findViewById(R.id.delet_tv).performClick();
		await(() -> mine.isFinishing());
		// Robolectric records started services without running them, so the DeleteContent intent
		// is taken and run by hand to perform the delete.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DeleteContent.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DeleteContent.class, service).create().startCommand(0, 1);
		// The feed opened before the delete must drop the post by itself once the service
		// finishes.
		await(() -> !shows(own, "Details " + nonce));
		assertEquals(own.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAuthorSeesPraiseCommentAndFollowNotices() throws Exception {
		as(anna);
		post("Notice me " + nonce, "1");
		as(lei);
		commentAndPraise("Notice me " + nonce, "Well done " + nonce);
		// Following the author from the commenter's side produces the follow notice awaited below.
		followFromProfile(anna);

		as(anna);
		Activity messages = open(MessageActivity.class, null);
		awaitTexts(messages, "Well done " + nonce, messages.getString(R.string.Pay_attention_to_you));
		assertTrue(texts(messages).contains("Lei"));
		Screens.save(messages, "messages-notices");
		tap(messages, messages.getString(R.string.Pay_attention_to_you));
		// Tapping the follow notice opens the follower's profile; the intent carries the
		// follower's id under "userId".
		Intent opened = shadowOf(messages).getNextStartedActivity();
		assertEquals(UserDetailsAvtivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(lei, opened.getStringExtra("userId"));
		// Following is undone so later tests start from the not-followed state.
		unfollow(anna);
	}

	@Test
	public void friendsActivityLikesAndReplies() throws Exception {
		as(anna);
		post("Friends before " + nonce, "1");
		// Two posts are made so the awaited post is not the only row in the friends list.
		post("Friends see " + nonce, "1");
		as(lei);
		followFromProfile(anna);

		Activity messages = open(MessageActivity.class, null);
		tap(messages, messages.getString(R.string.message_tab_friends));
		awaitTexts(messages, "Friends see " + nonce);
		View row = Screens.row(messages, "Friends see " + nonce);
		row.findViewById(R.id.reply_icon).performClick();
		PopupWindow actions = shadowOf(app).getLatestPopupWindow();
		bindAll(row); // the list scrolls on before the tap: the like stays with the tapped post
		actions.getContentView().findViewById(R.id.favuor).performClick();
		// After the like, the row lists the liker's name followed by the list separator; the row
		// is looked up again because the list rebinds its rows.
		await(() -> Screens.find(Screens.row(messages, "Friends see " + nonce), "Lei、") != null);
		// The earlier row view may have been recycled by the rebind, so the reply button is taken
		// from a freshly found row.
		row = Screens.row(messages, "Friends see " + nonce);
		row.findViewById(R.id.reply_icon).performClick();
		// The "discuss" action replaces the actions popup with an input popup, which is fetched as
		// the latest one.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.discuss).performClick();
		PopupWindow input = shadowOf(app).getLatestPopupWindow();
		((android.widget.EditText) input.getContentView().findViewById(R.id.reply)).setText("Great " + nonce);
		bindAll(row);
		input.getContentView().findViewById(R.id.send_msg).performClick();
		await(() -> Screens.find(Screens.row(messages, "Friends see " + nonce), "Great " + nonce) != null);
		Screens.save(messages, "messages-friends");
		unfollow(anna);
	}

	/** Notices and friends' activity stop their spinner and their pull when a load fails; a failed next page is asked for again. */
	@Test
	public void messageListsStopLoadingWhenALoadFails() throws Exception {
		as(lei);
		String[] actions = { "sns1/myNotice", "sns1/friendShareList" };
		// Together with the next line, this arms the failures that the first loads must use up
		// before the page loop arms its own.
		StubBackend.failNext(actions[0], 2); // the first load and the one on resume
		StubBackend.failNext(actions[1], 1);
		FragmentActivity messages = (FragmentActivity) open(MessageActivity.class, null);
		// Both first loads fail, so the screen must stop its spinner without any list data.
		await(() -> !Screens.spinning(messages));
		for (int i = 0; i < 2; i++) {
			// The tag format is the one FragmentPagerAdapter gives its pages; page 0 holds the
			// notices and page 1 the friends' activity.
			Fragment page = messages.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(i == 0 ? R.id.my_news : R.id.my_friendfynamics);
			awaitAnswered(page); // the first load and the one on resume, so neither takes the next failure
			// Armed only after awaitAnswered, so the failure falls on the pull-up load and not on
			// an earlier one.
			StubBackend.failNext(actions[i], 1);
			list.setMode(PullToRefreshBase.Mode.BOTH); // as after a full page
			Screens.texts(messages); // lays the lists out
			long t = SystemClock.uptimeMillis();
			// The gesture presses at y 400, drags up by 20, 30 and then 270 pixels, and lifts at y
			// 100, 50 ms apart; this upward drag at the list's end starts loading the next page.
			int[] ys = { 400, 380, 370, 100, 100 }, moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
			for (int k = 0; k < ys.length; k++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, moves[k], 100, ys[k], 0));
			assertTrue("the pull up loads the next page", list.isRefreshing());
			await(() -> !list.isRefreshing());
			// The page counter stays at 1 because the failed next page was not counted, so it will
			// be asked for again.
			assertEquals(1, i == 0 ? ((NewsFragment) page).currentPage : ((FriendDynamicsFragment) page).currentPage);
		}
	}

	/** Waits until every request the fragment sent has been answered and handed to it (Volley's own set of current requests is empty). */
	private static void awaitAnswered(Fragment page) throws Exception {
		// Reads the fragment's private Volley queue and the queue's internal set of requests that
		// are in flight.
		java.lang.reflect.Field queue = page.getClass().getDeclaredField("requestQueue");
		java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
		queue.setAccessible(true);
		current.setAccessible(true);
		java.util.Set<?> requests = (java.util.Set<?>) current.get(queue.get(page));
		await(() -> {
			// Volley adds to and removes from this set under a lock on the set itself, so it is
			// read under the same lock.
			synchronized (requests) {
				return requests.isEmpty();
			}
		});
	}

	/** The company feed's next page and its circles end their loading on a failure; offline the circles come from the cache. */
	@Test
	public void companyFeedAndCirclesRecoverFromFailuresAndShowCachedCirclesOffline() throws Exception {
		as(lei);
		Activity feed = open(SocialContactActivity.class, null);
		tap(feed, feed.getString(R.string.social_tab_circles));
		awaitTexts(feed, "跑步");
		// The footer's normal hint text, which it shows again once a load of the next page has
		// ended.
		String more = feed.getString(R.string.xlistview_footer_hint_normal);
		StubBackend.failNext("sns1/shareList201507", 1);
		tap(feed, more);
		// After the failed next page, the footer is back to its normal hint instead of staying in
		// loading.
		awaitTexts(feed, more);

		StubBackend.failNext("event/circleItems", 1);
		// The circles call fails for this new screen, which must still stop its spinner.
		Activity failed = open(SocialContactActivity.class, null);
		await(() -> !Screens.spinning(failed));
		// With no active network, the next screen finds the device offline and must show the
		// circles it cached earlier.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = open(SocialContactActivity.class, null);
		tap(offline, offline.getString(R.string.social_tab_circles));
		awaitTexts(offline, "跑步");
	}

	@Test
	public void aProfileFollowsAndUnfollowsAndListsFansAndThePhotoWall() throws Exception {
		as(anna);
		post("Wall " + nonce, "1");
		as(lei);
		Activity profile = open(UserDetailsAvtivity.class, new Intent().putExtra("userId", anna));
		awaitTexts(profile, "Anna (Li Anna)", "Wall " + nonce);
		// The follower count is read before following, so the checks below can compare against it
		// plus one and then against it again.
		int fans = Integer.parseInt(((android.widget.TextView) profile.findViewById(R.id.user_fen_num)).getText().toString());
		profile.findViewById(R.id.user_attention).performClick();
		// The follow icon changes to the followed drawable only after the backend answers the
		// follow.
		await(() -> icon(profile) == R.drawable.iv_attentioned);

		Activity again = open(UserDetailsAvtivity.class, new Intent().putExtra("userId", anna));
		awaitTexts(again, "Anna (Li Anna)");
		// A freshly opened profile shows the count raised by one, so the follow was stored and not
		// only shown.
		assertEquals(String.valueOf(fans + 1), ((android.widget.TextView) again.findViewById(R.id.user_fen_num)).getText().toString());
		again.findViewById(R.id.user_fen_num_layout).performClick();
		Activity fansList = follow(again);
		awaitTexts(fansList, "Lei");
		Screens.save(fansList, "profile-fans");
		// Index 1 of the profile tab labels opens the photo wall; index 0 opens the posts list.
		tap(again, again.getResources().getStringArray(R.array.UserDetails_items)[1]);
		await(() -> ((GridView) again.findViewById(R.id.id_stickynavlayout_innergridview)).getCount() > 0);
		Screens.save(again, "profile-photo-wall");

		// A second tap on the same control unfollows, and the icon goes back to the add drawable.
		again.findViewById(R.id.user_attention).performClick();
		await(() -> icon(again) == R.drawable.iv_add_attention);
		Activity after = open(UserDetailsAvtivity.class, new Intent().putExtra("userId", anna));
		awaitTexts(after, "Anna (Li Anna)");
		assertEquals(String.valueOf(fans), ((android.widget.TextView) after.findViewById(R.id.user_fen_num)).getText().toString());
	}

	@Test
	public void aRankingBoardListsItsRowsInOrder() throws Exception {
		as(anna);
		// The two posts differ in distance, 40 against 1, which sets the order the board is
		// expected to show.
		post("Rank " + nonce, "40");
		String qian = Accounts.signIn(app, "u-social-qian", "Qian", "CW2001", "mei.qian@corp.example");
		as(qian);
		post("Rank too " + nonce, "1");
		as(anna);
		// The circle screen reads its title from this preference, so it is set before opening.
		SPUtils.put(app, "circleItemsTilte", "跑步");
		Activity circle = open(PerDiscoverActivity.class, new Intent().putExtra("tag_id", "4")
				.putExtra("tag_come", "qiyequan").putExtra("type", "3"));
		circle.findViewById(R.id.phb_IMG).performClick();
		Activity boards = follow(circle);
		awaitTexts(boards, "企业跑量榜");
		tap(boards, "企业跑量榜");
		Activity board = follow(boards);
		awaitTexts(board, "Example Materials Co.", "Sample Foods Ltd.");
		List<String> shown = Screens.save(board, "ranking-company-distance");
		// The message lists all shown texts, so a failing order shows what was on screen.
		assertTrue(shown.toString(), shown.indexOf("Example Materials Co.") < shown.indexOf("Sample Foods Ltd."));
		// The text just before the first company's name in the shown list is its rank, expected to
		// be "1".
		assertEquals("1", shown.get(shown.indexOf("Example Materials Co.") - 1));
	}

	/** Rules the feeds rest on: paging with no repeats, the praise toggle, the follow states. */
	@Test
	public void photoWallPagesPraiseTogglesAndFollowStates() throws Exception {
		// A fresh user per run, so the wall holds exactly the 21 posts made below.
		String pager = Accounts.signIn(app, "u-social-pager-" + nonce, "Pager", null, null);
		as(pager);
		// 21 posts fill one page of 20 and leave exactly one for the second page.
		for (int i = 0; i < 21; i++) post("Page " + nonce + " " + i, "0");
		as(lei);
		Activity profile = open(UserDetailsAvtivity.class, new Intent().putExtra("userId", pager));
		awaitTexts(profile, "Pager");
		tap(profile, profile.getResources().getStringArray(R.array.UserDetails_items)[1]);
		final GridView wall = (GridView) profile.findViewById(R.id.id_stickynavlayout_innergridview);
		await(() -> wall.getCount() == 21); // 20 photos and the "more" footer
		StubBackend.failNext("sns1/shareImageList", 1); // the first "more" fails: the footer offers it again, for the same page
		wall.getAdapter().getView(20, null, wall).performClick();
		// The footer reaches this status after the failed load and offers the next page again.
		await(() -> ((PhotoViewAdapter) wall.getAdapter()).getFooterView().getStatus() == 1);
		wall.getAdapter().getView(20, null, wall).performClick(); // the "more" footer
		// Count 21 with a photo at position 20 means the footer is gone and the 21st photo took
		// its place.
		await(() -> wall.getCount() == 21 && wall.getItemAtPosition(20) != null);
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (int i = 0; i < 21; i++) ids.add(((com.ds.sm.entity.Photo) wall.getItemAtPosition(i)).user_friend_news_id);
		// 21 distinct post ids across both pages prove that the second page repeats no photo from
		// the first.
		assertEquals(21, ids.size());

		tap(profile, profile.getResources().getStringArray(R.array.UserDetails_items)[0]);
		awaitTexts(profile, "Page " + nonce + " 20");
		tap(profile, "Page " + nonce + " 20");
		Activity details = follow(profile);
		// The fresh post starts with the "like" label and a count of 0; two taps raise it to 1 and
		// bring it back to 0.
		awaitTexts(details, details.getString(R.string.like) + " 0");
		details.findViewById(R.id.favuor).performClick();
		awaitTexts(details, details.getString(R.string.unlike) + " 1");
		details.findViewById(R.id.favuor).performClick();
		awaitTexts(details, details.getString(R.string.like) + " 0");

		// Before following, the profile shows the add icon; after the follow it shows the followed
		// icon.
		assertEquals(R.drawable.iv_add_attention, iconOf(pager));
		profile.findViewById(R.id.user_attention).performClick();
		await(() -> icon(profile) == R.drawable.iv_attentioned);
		assertEquals(R.drawable.iv_attentioned, iconOf(pager));
		as(pager);
		Activity back = open(UserDetailsAvtivity.class, new Intent().putExtra("userId", lei));
		awaitTexts(back, "Lei");
		back.findViewById(R.id.user_attention).performClick();
		await(() -> icon(back) == R.drawable.iv_attentioned);
		as(lei);
		// Once both users follow each other, the profile switches to the mutual icon.
		assertEquals(R.drawable.iv_mutual_attention, iconOf(pager));
	}

	/** Binds every row of the list that holds row, as a scroll through it does. */
	private static void bindAll(View row) {
		// The row must be a direct child of the list, since its parent is cast to AdapterView.
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		for (int i = 0; i < list.getCount(); i++) list.getAdapter().getView(i, null, list);
	}

	/**
	 * A failed feed load ends the spinner and the "more" footer and gives the page back; a follow
	 * tap on a profile that failed to load still follows; the screens stop their request queues.
	 */
	@Test
	public void failedLoadsLetGoAndScreensStopTheirQueues() throws Exception {
		as(anna);
		post("Circle " + nonce, "1");
		as(guest());
		// Volley threads counted before the screens open, to compare with the count after all of
		// them are destroyed.
		long threads = Screens.volleyThreads(); // the posting service keeps its own
		StubBackend.failNext("sns1/shareList201507", 1);
		// Built with a controller instead of open() so the screen can be paused, stopped and
		// destroyed at the end.
		ActivityController<SocialContactActivity> feed = Robolectric.buildActivity(SocialContactActivity.class).setup();
		await(() -> !Screens.spinning(feed.get()));
		// The first feed load failed above, so this also checks that the next page still fails
		// cleanly from that state.
		moreFails(feed.get(), "sns1/shareList201507");

		as(anna);
		ActivityController<PerDiscoverActivity> circle = Robolectric.buildActivity(PerDiscoverActivity.class,
				new Intent().putExtra("tag_id", "4").putExtra("tag_come", "qiyequan").putExtra("type", "3")).setup();
		awaitTexts(circle.get(), "Circle " + nonce);
		moreFails(circle.get(), "event/discoveryListCircle");

		String quiet = Accounts.signIn(app, "u-social-quiet-" + nonce, "Quiet", null, null);
		as(lei);
		StubBackend.failNext("user1/userDetailInfo", 1);
		ActivityController<UserDetailsAvtivity> profile = Robolectric.buildActivity(UserDetailsAvtivity.class,
				new Intent().putExtra("userId", quiet)).setup();
		profile.get().findViewById(R.id.user_attention).performClick();
		// as() cleared this flag; waiting for it to turn true shows that the follow tap went
		// through even though the profile failed to load.
		await(() -> (Boolean) SPUtils.get(app, "enter_bo", false));

		ActivityController<PaoLiangActivity> board = Robolectric.buildActivity(PaoLiangActivity.class,
				new Intent().putExtra("type", "3").putExtra("id", "1").putExtra("title", "")).setup();
		ActivityController<N3MyFriends> friends = Robolectric.buildActivity(N3MyFriends.class).setup();
		((android.widget.EditText) friends.get().findViewById(R.id.topic_et_search)).setText("An");
		// Each screen is taken through its lifecycle to destroy; the thread count must then drop
		// back to the first reading.
		for (ActivityController<?> screen : List.of(feed, circle, profile, board, friends)) screen.pause().stop().destroy();
		await(() -> Screens.volleyThreads() == threads);
	}

	/** Taps the feed's "more" footer while the next page fails: the footer ends and the feed stays on page 1. */
	private static void moreFails(Activity feed, String action) throws Exception {
		StubBackend.failNext(action, 1);
		tap(feed, feed.getString(R.string.xlistview_footer_hint_normal));
		await(() -> shows(feed, feed.getString(R.string.xlistview_footer_hint_normal)));
		// The field is private, so it is read by reflection; the activity class must declare an
		// int named currentPage.
		java.lang.reflect.Field page = feed.getClass().getDeclaredField("currentPage");
		page.setAccessible(true);
		assertEquals(1, page.getInt(feed));
	}

	/** Opens the post from the community feed, comments on it and praises it. */
	private Activity commentAndPraise(String post, String comment) throws Exception {
		Activity feed = open(SocialContactActivity.class, null);
		awaitTexts(feed, post);
		tap(feed, post);
		Activity details = follow(feed);
		awaitTexts(details, post);
		((android.widget.EditText) details.findViewById(R.id.reply)).setText(comment);
		// The comment is sent before the praise, and its text is awaited so the two requests don't
		// overlap.
		details.findViewById(R.id.send_msg).performClick();
		awaitTexts(details, comment);
		details.findViewById(R.id.favuor).performClick();
		return details;
	}

	private int iconOf(String userId) throws Exception {
		// The profile is opened fresh, so the icon reflects the follow state stored on the
		// backend.
		return icon(profileOf(userId));
	}

	/** A user's profile once it has loaded. */
	private static Activity profileOf(String userId) throws Exception {
		final Activity profile = open(UserDetailsAvtivity.class, new Intent().putExtra("userId", userId));
		// A non-empty follower count shows the user details have loaded and the follow icon is
		// set.
		await(() -> ((android.widget.TextView) profile.findViewById(R.id.user_fen_num)).getText().length() > 0);
		return profile;
	}

	private static int icon(Activity profile) {
		// Compares by the resource id the drawable was made from, which Robolectric's shadow
		// keeps.
		return shadowOf(((ImageView) profile.findViewById(R.id.user_attention)).getDrawable()).getCreatedFromResId();
	}

	private void followFromProfile(String userId) throws Exception {
		Activity profile = profileOf(userId);
		profile.findViewById(R.id.user_attention).performClick();
		// Only clicks once, so the user must not be followed yet or the click would unfollow.
		await(() -> icon(profile) == R.drawable.iv_attentioned);
	}

	private void unfollow(String userId) throws Exception {
		// Always acts as the second colleague, whatever user was acting before.
		as(lei);
		Activity profile = profileOf(userId);
		profile.findViewById(R.id.user_attention).performClick();
		await(() -> icon(profile) == R.drawable.iv_add_attention);
	}

	private String guest() throws Exception {
		// Sign-in without a work number or mail, so the guest has no company.
		return Accounts.signIn(app, "u-social-guest", "Guest", null, null);
	}

	private void as(String userId) {
		SPUtils.put(app, "userId", userId);
		// Only the two signed-in colleagues get company id "95"; every other id, the guest's
		// included, gets "0".
		SPUtils.put(app, "company_id", userId.equals(anna) || userId.equals(lei) ? "95" : "0");
		// Cleared for each switch, so a later wait on this flag sees only the new user's actions.
		SPUtils.put(app, "enter_bo", false);
	}

	/** Posts a check-in card with a picture through the app's DeleteContent service, as PostingPictureActivity does. */
	private void post(String text, String km) throws Exception {
		// Clears old broadcasts so an earlier post's success broadcast cannot end this post's
		// wait.
		shadowOf(app).clearBroadcastIntents();
		// Sets a small 24 by 16 bitmap in BimpVideo.bmp before the service starts.
		BimpVideo.bmp = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		BimpVideo.bmp.eraseColor(0xFF2E7D32);
		Intent intent = new Intent(app, DeleteContent.class).putExtra("content", text).putExtra("Cards", "CardHome")
				.putExtra("tag_ID", "4").putExtra("SC", "00:30").putExtra("PS", "0").putExtra("KM", km);
		Robolectric.buildService(DeleteContent.class, intent).create().startCommand(0, 1);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					// The wait ends on the upload's success broadcast; without it the wait keeps
					// polling.
					if ("com.ds.sm.uploadVideoSucceed".equals(i.getAction())) return true;
				}
				return false;
			}
		});
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its first loads have
		// been started when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the screen started last, opened as Android would. */
	private static Activity follow(Activity from) throws Exception {
		// Pops the recorded intent, so each started activity can be followed once; with none
		// recorded the call fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
