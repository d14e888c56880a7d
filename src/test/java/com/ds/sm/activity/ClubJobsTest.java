package com.ds.sm.activity;

import static com.ds.sm.testing.Screens.await;
import static com.ds.sm.testing.Screens.awaitTexts;
import static com.ds.sm.testing.Screens.shows;
import static com.ds.sm.testing.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.MTabActivity;
import com.ds.sm.adapter.TaskAdapter;
import com.ds.sm.entity.AlbumHelper;
import com.ds.sm.entity.AnnunciateInfo;
import com.ds.sm.entity.Bimp;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.entity.NoticeImageInfo;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.serve.AnnunciateContent;
import com.ds.sm.testing.Accounts;
import com.ds.sm.testing.MediaStoreStandIn;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.testing.TabHostShadows;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The clubs and notices jobs (J36-J38) from the events tab against the backend stand-in, by Chen
 * Jie, who runs the Night Run Club (夜跑俱乐部), Zhang Wei, who posts the company's notices, and their
 * colleagues Hui, Liang, Na and Kai. Pictures come from a gallery that the test registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Group.class,
		TabHostShadows.Tabs.class, TabHostShadows.Manager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubJobsTest {
	private static final int[] COLOURS = { 0xFFF57C00, 0xFF388E3C, 0xFF1976D2 };
	private final Application app = RuntimeEnvironment.getApplication();
	// Makes this run's notice texts unique, since the backend runs for the whole class and keeps
	// earlier posts; for example 123456 gives "2n9c".
	private final String nonce = Long.toString(System.nanoTime() % 1000000, 36);
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private MTabActivity tabs;
	private String wei, jie, hui, liang, na, kai;

	@BeforeClass
	public static void startBackend() {
		// Started once for the class, so data from one test is seen by the next; tests mark their
		// texts with the nonce or undo what they change.
		StubBackend.start();
	}

	@After
	public void settle() throws Exception {
		Screens.settle();
	}

	@Before
	public void signIn() throws Exception {
		wei = Accounts.signIn(app, "u-club-wei", "Wei", "CW1003", "wei.zhang@corp.example");
		jie = Accounts.signIn(app, "u-club-jie", "Jie", "CW1004", "jie.chen@corp.example");
		hui = Accounts.signIn(app, "u-club-hui", "Hui", "CW1021", "hui.zheng@corp.example");
		liang = Accounts.signIn(app, "u-club-liang", "Liang", "CW1022", "chen.liang@corp.example");
		na = Accounts.signIn(app, "u-club-na", "Na", "CW1023", "na.xie@corp.example");
		kai = Accounts.signIn(app, "u-club-kai", "Kai", "CW1024", "kai.song@corp.example");
		// The gallery provider is registered before AlbumHelper is initialised, so the album list
		// it builds holds the three test pictures.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		AlbumHelper.getHelper().init(app);
		AlbumHelper.getHelper().getImagesBucketList(true);
	}

	@Test
	public void theEventsTabOpensAnEventWithItsFieldsAndMarksANoticePush() throws Exception {
		Activity discover = eventsTab(hui);
		final ListView events = (ListView) discover.findViewById(R.id.event_lv);
		await(() -> events.getAdapter().getCount() == 3);
		TaskAdapter adapter = (TaskAdapter) events.getAdapter();
		// The adapter's order is not fixed, so the event is found by its id; with no id "1" the
		// loop ends in an IndexOutOfBoundsException.
		int relay = 0;
		while (!adapter.joinList.get(relay).id.equals("1")) relay++;
		// The position is passed as the row id too.
		events.performItemClick(null, relay, relay);
		Intent event = awaitStarted();
		assertEquals(DetailsActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("春季接力赛", event.getStringExtra("title"));
		assertEquals("1", event.getStringExtra("reward_type"));
		assertEquals("2025-03-01", event.getStringExtra("start_date"));
		tap(discover, discover.getString(R.string.teams));
		assertEquals(TeamActivity.class.getName(), awaitStarted().getComponent().getClassName());
		tap(discover, discover.getString(R.string.colleagues));
		assertEquals(StaffActivity.class.getName(), awaitStarted().getComponent().getClassName());
		app.sendBroadcast(new Intent(AppApi.gettongGaoPush));
		await(() -> discover.findViewById(R.id.notice_dot).getVisibility() == View.VISIBLE);
		tap(discover, discover.getString(R.string.inform_gt));
		assertEquals("tg", awaitStarted().getStringExtra("come_from"));
		// Opening the notices hides the dot again.
		assertEquals(View.GONE, discover.findViewById(R.id.notice_dot).getVisibility());
	}

	/** J36: a colleague finds the clubs of a category and a club's page, applies, and takes it back in "my clubs". */
	@Test
	public void j36AColleagueAppliesToAClubAndTakesTheApplicationBack() throws Exception {
		Activity discover = eventsTab(hui);
		Screens.save(tabs, "events-tab");
		tap(discover, discover.getString(R.string.discover_clubs));
		Activity clubs = follow();
		awaitTexts(clubs, "全部", "跑步俱乐部", "瑜伽俱乐部");
		Screens.save(clubs, "club-categories");
		tap(clubs, "跑步俱乐部");
		Activity running = follow();
		awaitTexts(running, "晨跑俱乐部", "夜跑俱乐部", "管理员：Chen Jie");
		tapIn(running, "夜跑俱乐部", running.getString(R.string.club_join));
		awaitTexts(running, running.getString(R.string.club_applied));
		Screens.save(running, "club-running");
		tap(running, "夜跑俱乐部");
		Activity page = follow();
		// The club's page is loaded from its own address, ending in the club's id.
		assertEquals("http://img.sportsapp.example/club/2.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		awaitTexts(page, "夜跑俱乐部");

		tap(clubs, clubs.getString(R.string.Choose_Category));
		final Activity mine = follow();
		awaitTexts(mine, "夜跑俱乐部", mine.getString(R.string.club_applied));
		assertFalse(shows(mine, "晨跑俱乐部"));
		tapIn(mine, "夜跑俱乐部", mine.getString(R.string.club_applied));
		// Tapping the applied label takes the application back, and the club leaves "my clubs".
		await(() -> !shows(mine, "夜跑俱乐部"));
	}

	/**
	 * J37: the club's admin posts a notice with two pictures for everyone, opens it, edits it (one
	 * picture deleted, one added, for the club's members only) and deletes it from the club's notices.
	 */
	@Test
	public void j37AClubAdminPostsEditsAndDeletesANoticeWithPictures() throws Exception {
		Activity discover = eventsTab(jie);
		tap(discover, discover.getString(R.string.inform_gt));
		final Activity company = follow();
		await(() -> company.findViewById(R.id.new_add_infrm).getVisibility() == View.VISIBLE);
		company.findViewById(R.id.new_add_infrm).performClick();
		Activity write = follow();
		((EditText) write.findViewById(R.id.share_txt)).setText("Night run on Friday " + nonce);
		// This button gives a notice for everyone, type "0", as the assert after publishing shows.
		write.findViewById(R.id.radioGroupButton2).performClick();
		pick(write, 0);
		pick(write, 1);
		Screens.save(write, "notice-write");
		assertEquals("0", publish(write).getStringExtra("type"));
		awaitTexts(company, "Night run on Friday " + nonce, "夜跑俱乐部");
		awaitPictures(() -> Screens.row(company, "Night run on Friday " + nonce).findViewById(R.id.annun_pic), 2);
		Screens.save(company, "notices-company");

		Screens.row(company, "Night run on Friday " + nonce).findViewById(R.id.alter_img).performClick();
		final Activity notice = follow();
		await(() -> notice.findViewById(R.id.rl_next).getVisibility() == View.VISIBLE);
		awaitPictures(() -> notice.findViewById(R.id.gridview), 2);
		Screens.save(notice, "notice-detail");
		notice.findViewById(R.id.rl_next).performClick();
		final Activity edit = follow();
		// Two pictures and the add tile.
		awaitPictures(() -> edit.findViewById(R.id.gridview), 3);
		((EditText) edit.findViewById(R.id.share_txt)).setText("Night run moved to Saturday " + nonce);
		tile(edit, 0).performClick();
		follow().findViewById(R.id.photo_bt_del).performClick();
		// Deleting one picture leaves one picture and the add tile.
		await(() -> ((GridView) edit.findViewById(R.id.gridview)).getCount() == 2);
		pick(edit, 2);
		// This button makes the notice members only, type "1".
		edit.findViewById(R.id.radioGroupButton1).performClick();
		awaitPictures(() -> edit.findViewById(R.id.gridview), 3);
		Bitmap add = BitmapFactory.decodeResource(edit.getResources(), R.drawable.icon_addpic_unfocused);
		// The last tile must be the add tile again, compared by its top-left pixel against the add
		// picture.
		assertEquals(add.getPixel(0, 0), shown(tile(edit, 2)).getPixel(0, 0));
		Screens.save(edit, "notice-edit");
		assertEquals("1", publish(edit).getStringExtra("type"));
		// A members-only notice leaves the company list.
		await(() -> !shows(company, "Night run"));

		final Activity club = clubNotices(jie);
		awaitTexts(club, "Night run moved to Saturday " + nonce);
		awaitPictures(() -> Screens.row(club, "Night run moved to Saturday " + nonce).findViewById(R.id.annun_pic), 2);
		Screens.save(club, "notices-club");
		final Activity outsider = clubNotices(hui);
		// Waits for the list's answer first; otherwise the notice's absence would hold before
		// anything arrived.
		await(() -> loaded(outsider));
		assertFalse(shows(outsider, "Night run"));

		// Opening the list as another user switched the stored user; the club screen acts as
		// whoever is stored.
		as(jie);
		Screens.row(club, "Night run moved to Saturday " + nonce).findViewById(R.id.alter_img).performClick();
		follow().findViewById(R.id.delet_tv).performClick();
		// The delete has to be confirmed in this dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button1).performClick();
		await(() -> !shows(club, "Night run"));
		assertEquals(club.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * J37: the notice service posts a new notice after an edit as a new one, tells a lost network or
	 * a refused picture as failed, and ends a post whose last picture slot is empty.
	 */
	@Test
	public void theNoticeServiceKeepsEditsApartAndTellsEachOutcome() throws Exception {
		as(jie);
		Map<String, String> first = new HashMap<String, String>();
		// A notice id of "0" creates a new notice; the id it gets is used for the edit below.
		for (String[] kv : new String[][] { { "client_user_id", jie }, { "content", Utils.encodeContent("Swim " + nonce) },
				{ "club_id", "2" }, { "type", "1" }, { "notice_id", "0" } }) first.put(kv[0], kv[1]);
		String id = (String) DataService.getInstance().sendMessage(new Message(AppApi.editNotice, first), true);
		AnnunciateContent service = Robolectric.buildService(AnnunciateContent.class).create().get();
		// Bimp.bmp is static and shared with the editors, so it is emptied for a post without
		// pictures.
		Bimp.bmp.clear();
		assertEquals("AnnunciateSucceed", Screens.started(service, notice("Swim moved " + nonce).putExtra("notice_id", id)));
		assertEquals("AnnunciateSucceed", Screens.started(service, notice("Hike " + nonce)));
		awaitTexts(clubNotices(jie), "Swim moved " + nonce, "Hike " + nonce);

		StubBackend.dropNext("event/editNotice", 99); // the post and each retry of the HTTP client
		assertEquals("AnnunciateFailure", Screens.started(service, notice("Lost " + nonce)));
		// A count of 0 keeps further posts from being dropped, so the failures below come from the
		// picture upload.
		StubBackend.dropNext("event/editNotice", 0);
		Bimp.bmp.add(Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888));
		StubBackend.failNext("event/uploadNoticeImage", 1);
		assertEquals("AnnunciateFailure", Screens.started(service, notice("Refused " + nonce)));
		Bimp.bmp.add(Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888));
		// An empty last slot must end the post; on success the picked pictures are emptied.
		Bimp.bmp.add(null);
		assertEquals("AnnunciateSucceed", Screens.started(service, notice("Pictured " + nonce)));
		assertTrue(Bimp.bmp.isEmpty());
	}

	/** A members' notice of the Night Run Club as ShareMoreActivity hands it to AnnunciateContent. */
	private Intent notice(String text) {
		return new Intent(app, AnnunciateContent.class).putExtra("content", text).putExtra("Club_id", "2").putExtra("type", "1");
	}

	/** J38: the club's admin takes two applicants in and turns one away; a member sees the status only, and leaves; the admin removes the other. */
	@Test
	public void j38TheClubAdminTakesInTurnsAwayAndRemovesMembers() throws Exception {
		for (String user : new String[] { na, kai, liang }) {
			Activity running = runningClubs(user);
			tapIn(running, "夜跑俱乐部", running.getString(R.string.club_join));
			awaitTexts(running, running.getString(R.string.club_applied));
		}
		Activity admin = runningClubs(jie);
		// The member count of 1 is the admin alone; tapping it opens the members and applicants
		// list.
		tapIn(admin, "夜跑俱乐部", admin.getString(R.string.club_member_count, "1"));
		final Activity members = follow();
		awaitTexts(members, "Xie Na", "Song Kai", "Liang Chen");
		Screens.save(members, "club-applicants");
		// Two applicants are approved and one is refused; a refused applicant's row goes.
		Screens.row(members, "Xie Na").findViewById(R.id.yes_img).performClick();
		Screens.row(members, "Liang Chen").findViewById(R.id.yes_img).performClick();
		Screens.row(members, "Song Kai").findViewById(R.id.no_img).performClick();
		await(() -> !shows(members, "Song Kai"));
		// An approved applicant's row swaps the approve control for the member mark.
		assertEquals(View.GONE, Screens.row(members, "Xie Na").findViewById(R.id.yes_img).getVisibility());
		assertEquals(View.VISIBLE, Screens.row(members, "Xie Na").findViewById(R.id.single_img).getVisibility());
		Screens.save(members, "club-members-admin");

		Activity member = runningClubs(na);
		// Three members: the admin and the two approved.
		awaitTexts(member, member.getString(R.string.club_leave), member.getString(R.string.club_member_count, "3"));
		tapIn(member, "夜跑俱乐部", member.getString(R.string.club_member_count, "3"));
		Activity seen = follow();
		awaitTexts(seen, "Xie Na", "Liang Chen");
		for (String name : new String[] { "Xie Na", "Liang Chen" }) {
			assertEquals(View.VISIBLE, Screens.row(seen, name).findViewById(R.id.single_img).getVisibility());
			assertEquals(View.GONE, Screens.row(seen, name).findViewById(R.id.yes_img).getVisibility());
			assertEquals(View.GONE, Screens.row(seen, name).findViewById(R.id.no_img).getVisibility());
		}
		Screens.save(seen, "club-members-member");
		tapIn(member, "夜跑俱乐部", member.getString(R.string.club_leave));
		// Leaving brings the count down to 2.
		awaitTexts(member, member.getString(R.string.club_join), member.getString(R.string.club_member_count, "2"));

		// The earlier screens also act as the stored user, which was last switched to a member.
		as(jie);
		Screens.row(members, "Liang Chen").findViewById(R.id.single_img).performClick();
		await(() -> !shows(members, "Liang Chen"));
		Activity removed = runningClubs(liang);
		// After the removal only the admin is left.
		awaitTexts(removed, removed.getString(R.string.club_join), removed.getString(R.string.club_member_count, "1"));
	}

	/**
	 * Who gets which control: a club's admin has no join button on his club; the company's notice
	 * poster writes for everyone with no audience choice, a club's admin chooses and reaches his
	 * members; a plain colleague has no "+" and no edit on a notice.
	 */
	@Test
	public void adminsAndMembersGetTheirOwnControls() throws Exception {
		Activity admin = runningClubs(jie);
		awaitTexts(admin, "夜跑俱乐部", "晨跑俱乐部");
		// The admin's own club shows no join button; other clubs still do.
		assertEquals(View.GONE, Screens.row(admin, "夜跑俱乐部").findViewById(R.id.join_tv).getVisibility());
		assertEquals(View.VISIBLE, Screens.row(admin, "晨跑俱乐部").findViewById(R.id.join_tv).getVisibility());

		Activity write = writer(jie);
		// A club admin can choose the audience.
		assertEquals(View.VISIBLE, write.findViewById(R.id.fw_Rl).getVisibility());
		write.findViewById(R.id.member_tv).performClick();
		Intent members = awaitStarted();
		assertEquals(ClubApplyerActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("2", members.getStringExtra("club_id"));
		assertEquals("1", members.getStringExtra("is_club_admin"));

		write = writer(wei);
		assertEquals(View.GONE, write.findViewById(R.id.fw_Rl).getVisibility());
		assertEquals(View.GONE, write.findViewById(R.id.member_tv).getVisibility());
		((EditText) write.findViewById(R.id.share_txt)).setText("Canteen closed on Monday " + nonce);
		Intent post = publish(write);
		// A notice from the company poster carries club "0".
		assertEquals("0", post.getStringExtra("Club_id"));
		assertEquals("0", post.getStringExtra("type"));
		Activity poster = notices(wei);
		awaitTexts(poster, "Canteen closed on Monday " + nonce);
		assertEquals(View.VISIBLE, Screens.row(poster, "Canteen closed on Monday " + nonce).findViewById(R.id.alter_img).getVisibility());

		final Activity colleague = notices(hui);
		awaitTexts(colleague, "Canteen closed on Monday " + nonce);
		assertEquals(View.GONE, colleague.findViewById(R.id.new_add_infrm).getVisibility());
		assertEquals(View.GONE, Screens.row(colleague, "Canteen closed on Monday " + nonce).findViewById(R.id.alter_img).getVisibility());
	}

	/**
	 * The editors hold nine pictures at most: the ninth takes the add tile's place, which comes back
	 * when ChangePhotoActivity takes one out; an edited notice's server pictures and new ones count
	 * together. ChangeSucceed (a server picture deleted in EditImgActivity) takes that tile out and
	 * the new picture moves up; a notice without pictures shows the new ones in the order picked.
	 */
	@Test
	public void theEditorsHoldNinePicturesAndDropTheTileOfADeletedOne() throws Exception {
		as(jie);
		Activity write = open(ShareMoreActivity.class, new Intent().putExtra("Is_club_admin", "1").putExtra("Club_id", "2"));
		// i % 3 cycles through the three gallery pictures, since Gallery.picture only takes 0 to
		// 2.
		for (int i = 0; i < 9; i++) addPicture(i % 3);
		// Nine pictures take all nine tiles, with no add tile.
		await(() -> Bimp.bmp.size() == 9 && ((GridView) write.findViewById(R.id.gridview)).getCount() == 9);
		tile(write, 8).performClick();
		follow().findViewById(R.id.photo_bt_del).performClick();
		// With 8 pictures the add tile comes back, so the grid still has 9 tiles and tile 8 is the
		// add tile.
		await(() -> Bimp.bmp.size() == 8 && ((GridView) write.findViewById(R.id.gridview)).getCount() == 9);
		tile(write, 8).performClick();
		assertEquals(SelectPicActivity.class.getName(), awaitStarted().getComponent().getClassName());
		write.findViewById(R.id.discover_back).performClick();

		// Eight server pictures and the add tile already fill the nine tiles.
		Activity edit = editor(notice(8));
		final GridView grid = (GridView) edit.findViewById(R.id.gridview);
		assertEquals(9, grid.getCount());
		addPicture(0);
		// One new picture makes nine in all, so the add tile goes and the count stays 9.
		await(() -> Bimp.bmp.size() == 1 && grid.getCount() == 9);
		// Deleting server picture 1 (id "2") leaves 7 server pictures, so index 1 now holds id
		// "3"; 7 server, 1 new and the add tile still make 9 tiles.
		app.sendBroadcast(new Intent(AppApi.ChangeSucceed).putExtra("position", 1));
		await(() -> noticeImages(edit).size() == 7 && grid.getCount() == 9);
		assertEquals("3", ((NoticeImageInfo) noticeImages(edit).get(1)).getId());
		// The new picture follows straight after the seven server pictures, at tile 7.
		assertSame(Bimp.bmp.get(0), shown(tile(edit, 7)));
		tile(edit, 7).performClick();
		follow().findViewById(R.id.photo_bt_del).performClick();
		// With the new picture gone, 7 server pictures and the add tile make 8 tiles.
		await(() -> Bimp.bmp.isEmpty() && grid.getCount() == 8);
		tile(edit, 7).performClick();
		assertEquals(SelectPicActivity.class.getName(), awaitStarted().getComponent().getClassName());

		edit.findViewById(R.id.discover_back).performClick();
		// Leaving with unsaved changes asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button1).performClick();

		Activity bare = editor(notice(0));
		addPicture(0);
		addPicture(1);
		await(() -> Bimp.bmp.size() == 2);
		assertSame(Bimp.bmp.get(0), shown(tile(bare, 0)));
		assertSame(Bimp.bmp.get(1), shown(tile(bare, 1)));
		bare.findViewById(R.id.discover_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button1).performClick();
		// Leaving the editor must empty the picked pictures and bring Bimp.max back to 0 for the
		// next editor; the sum is 0 when both are back at 0.
		assertEquals(0, Bimp.bmp.size() + Bimp.max);
	}

	/**
	 * A failed load or decision lets the screen go: the notices end their spinner (the poster's
	 * rights or the list failing), the members list its pull, an approval its wait dialog; the two
	 * screens stop their request queues.
	 */
	@Test
	public void failedLoadsAndDecisionsLetTheScreenGo() throws Exception {
		Map<String, String> apply = new HashMap<String, String>();
		apply.put("client_user_id", hui);
		apply.put("club_id", "2");
		// Sent directly so the members list has an applicant named "Hui"; the refusal below
		// removes the application again.
		DataService.getInstance().sendMessage(new Message(AppApi.joinOrSignOutClub, apply), true);
		as(jie);
		// Every screen must stop its request queue; once all screens are destroyed the thread
		// count must return to this.
		long threads = Screens.volleyThreads();
		for (String action : new String[] { "event/adminInfo", "event/noticeList" }) {
			// Each of the two loads fails once, and the spinner must still end.
			StubBackend.failNext(action, 1);
			final Activity notices = open(ClubAnnunciateActivity.class, new Intent().putExtra("come_from", "tg"));
			await(() -> loaded(notices));
		}
		final Activity members = open(ClubApplyerActivity.class, new Intent().putExtra("club_id", "2").putExtra("is_club_admin", "1"));
		awaitTexts(members, "Hui");
		StubBackend.failNext("event/updateClubStatus", 1);
		Screens.row(members, "Hui").findViewById(R.id.yes_img).performClick();
		// A failed approval must still close its wait dialog.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Screens.row(members, "Hui").findViewById(R.id.no_img).performClick(); // as before the test
		await(() -> !shows(members, "Hui"));
		StubBackend.failNext("event/clubUser", 1);
		final PullToRefreshListView pull = (PullToRefreshListView) members.findViewById(R.id.applyer_List);
		// The pull is started by hand and the load called directly; the failed load must end the
		// refreshing.
		pull.setRefreshing();
		((ClubApplyerActivity) members).getDataList(1, 1); // what a pull down does
		await(() -> !pull.isRefreshing());
		// Destroys every screen still alive so their queues stop.
		for (ActivityController<? extends Activity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
		await(() -> Screens.volleyThreads() == threads);
	}

	private void as(String userId) {
		SPUtils.put(app, "userId", userId);
		// Every switch sets the same company id, so all users read the same company's data.
		SPUtils.put(app, "company_id", "95");
	}

	/** The events tab (DiscoverActivity, MTabActivity's default tab) of the user. */
	private Activity eventsTab(String userId) {
		as(userId);
		tabs = open(MTabActivity.class, null);
		return tabs.getCurrentActivity();
	}

	/** The running clubs as the user reaches them: events tab, clubs, the running category. */
	private Activity runningClubs(String userId) throws Exception {
		Activity discover = eventsTab(userId);
		tap(discover, discover.getString(R.string.discover_clubs));
		Activity clubs = follow();
		awaitTexts(clubs, "跑步俱乐部");
		tap(clubs, "跑步俱乐部");
		Activity running = follow();
		awaitTexts(running, "夜跑俱乐部");
		return running;
	}

	/** The Night Run Club's notices, from its row's notices count. */
	private Activity clubNotices(String userId) throws Exception {
		Activity running = runningClubs(userId);
		tapIn(running, "夜跑俱乐部", running.getString(R.string.club_notices, ""));
		return follow();
	}

	/** The company notices from the events tab. */
	private Activity notices(String userId) throws Exception {
		Activity discover = eventsTab(userId);
		tap(discover, discover.getString(R.string.inform_gt));
		return follow();
	}

	/** The new notice's editor behind the company notices' "+". */
	private Activity writer(String userId) throws Exception {
		final Activity list = notices(userId);
		await(() -> list.findViewById(R.id.new_add_infrm).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.new_add_infrm).performClick();
		return follow();
	}

	/** Publishes the editor's notice and runs the AnnunciateContent service it starts; returns its intent. */
	private Intent publish(Activity editor) {
		tap(editor, editor.getString(R.string.notice_publish));
		// A started service does not run by itself under Robolectric, so it is built and started
		// here.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AnnunciateContent.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AnnunciateContent.class, service).create().startCommand(0, 1);
		return service;
	}

	/** Adds gallery picture {@code n} through the editor's add tile, the picker's album and its grid. */
	private void pick(Activity editor, int n) throws Exception {
		final GridView grid = (GridView) editor.findViewById(R.id.gridview);
		final int count = grid.getCount();
		// The last tile is the add tile while fewer than nine pictures are picked.
		tile(editor, count - 1).performClick();
		Activity albums = follow();
		((GridView) albums.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Activity pictures = follow();
		((GridView) pictures.findViewById(R.id.gridview)).performItemClick(null, n, n);
		// Waits for the picked picture's tile to appear.
		await(() -> grid.getCount() == count + 1);
	}

	/** What the picker does with gallery picture {@code n}: its path in BimpVideo.imagePath and the addpic broadcast. */
	private void addPicture(int n) {
		BimpVideo.imagePath = Gallery.picture(n);
		app.sendBroadcast(new Intent(AppApi.addpic));
	}

	/** The club admin's editor of the notice, as AlterClubAnnActivity opens it from the club's notices. */
	private Activity editor(AnnunciateInfo notice) {
		return open(ChangeNoticeActivity.class, new Intent().putExtra("detail", notice).putExtra("Is_club_admin", "1")
				.putExtra("Is_app_admin", "0").putExtra("Club_id", "2").putExtra("come_from", "jlb"));
	}

	private static Bitmap shown(View tile) {
		return ((BitmapDrawable) ((ImageView) tile).getDrawable()).getBitmap();
	}

	/** A notice as the notices list hands it on, with {@code n} server pictures numbered from 1. */
	private static AnnunciateInfo notice(int n) {
		AnnunciateInfo info = new AnnunciateInfo();
		info.setId("1");
		info.setBase64_content(Utils.encodeContent("Pictures"));
		ArrayList<NoticeImageInfo> images = new ArrayList<NoticeImageInfo>();
		for (int i = 1; i <= n; i++) {
			NoticeImageInfo image = new NoticeImageInfo();
			image.setId(String.valueOf(i));
			image.setNotice_image("http://img.sportsapp.example/notice/" + i + ".png");
			images.add(image);
		}
		info.setNoticeImageInfoList(images);
		return info;
	}

	private static List<?> noticeImages(Activity edit) {
		// Reads the server pictures through the editor's own intent; the ChangeSucceed checks rely
		// on this list showing the editor's removals.
		return ((AnnunciateInfo) edit.getIntent().getSerializableExtra("detail")).getNoticeImageInfoList();
	}

	/** Opens the screen as Android would, after those that finished are gone. */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		for (ActivityController<? extends Activity> c : screens) {
			// Finished screens are destroyed first, as Android would do, so their onDestroy runs
			// before the next screen opens.
			if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** The activity started next, opened. */
	private Activity follow() throws Exception {
		Intent next = awaitStarted();
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The intent started next, once the network has answered. */
	private Intent awaitStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// The array lets the lambda hand back the intent it took, since a local it captures has to
		// be effectively final.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

	/** Whether the notices list has its answer. */
	private static boolean loaded(Activity list) {
		ViewGroup progress = (ViewGroup) list.findViewById(R.id.id_stickynavlayout_progressLayout);
		// The notices have their answer once the progress layout's last child is gone.
		return progress.getChildAt(progress.getChildCount() - 1).getVisibility() == View.GONE;
	}

	/** Waits until the grid shows {@code n} pictures, all loaded (none still loading). */
	private static void awaitPictures(final Callable<View> grid, final int n) throws Exception {
		await(() -> {
			GridView pictures = (GridView) grid.call();
			Screens.texts((Activity) pictures.getContext());
			for (int i = 0; i < pictures.getChildCount(); i++) {
				ImageView picture = (ImageView) pictures.getChildAt(i).findViewById(R.id.ItemImage);
				// A tile counts only once it has a drawable and no image load is still pending for
				// it.
				if (picture.getDrawable() == null || ImageLoader.getInstance().getLoadingUriForView(picture) != null) return false;
			}
			// The count is checked after the loading check, so n tiles that are still loading are
			// not yet enough.
			return pictures.getChildCount() == n;
		});
	}

	/** Tile n of the editor's picture grid, laid out as shown. */
	private static View tile(Activity editor, int n) {
		GridView grid = (GridView) editor.findViewById(R.id.gridview);
		// Scrolls tile n into view; the child index is n less the first visible position.
		grid.setSelection(n);
		Screens.texts(editor);
		return grid.getChildAt(n - grid.getFirstVisiblePosition()).findViewById(R.id.ItemImage);
	}

	/** Taps the view showing {@code text} in the list row that shows {@code row}. */
	private static void tapIn(Activity activity, String row, String text) {
		View v = Screens.find(Screens.row(activity, row), text);
		if (v == null) throw new AssertionError("no \"" + text + "\" in the row of \"" + row + "\"");
		v.performClick();
	}

	/** The device's pictures as the media store lists them: one album of three solid colours under target/gallery. */
	public static class Gallery extends MediaStoreStandIn {
		static String picture(int n) {
			// Uses the build's basedir, or the working directory without one; each picture file is
			// written once and reused.
			File file = new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/gallery/picture-" + n + ".png");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
				// n must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
				bitmap.eraseColor(COLOURS[n]);
				try (OutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}
			return file.getPath();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Each row has three values, so the projection must ask for exactly three columns or
			// addRow throws; ids start at 1, and the selection and order are not used.
			for (int n = 0; n < COLOURS.length; n++) cursor.addRow(new Object[] { n + 1, picture(n), "Camera" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
