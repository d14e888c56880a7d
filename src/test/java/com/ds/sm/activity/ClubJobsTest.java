package com.ds.sm.activity;

import static com.ds.sm.testing.Screens.await;
import static com.ds.sm.testing.Screens.awaitTexts;
import static com.ds.sm.testing.Screens.shows;
import static com.ds.sm.testing.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.adapter.TaskAdapter;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.serve.AnnunciateContent;
import com.ds.sm.testing.Accounts;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The events tab, the clubs and the notices against the backend stand-in, by Anna (who runs the
 * Morning Run Club) and her colleague Yang. Screens that other parts of the app own (event page,
 * teams, colleagues, members, description page, picture picker) are checked by the intents that
 * open them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String nonce = Long.toString(System.nanoTime() % 1000000, 36);
	private String anna, yang;

	@BeforeClass
	public static void startBackend() {
		StubBackend.start();
	}

	@Before
	public void signIn() throws Exception {
		anna = Accounts.signIn(app, "u-social-anna", "Anna", "CW1001", "anna.li@corp.example");
		yang = Accounts.signIn(app, "u-club-yang", "Yang", "CW1005", "yang.liu@corp.example");
	}

	@Test
	public void theEventsTabOpensAnEventWithItsFieldsAndTheOtherEntries() throws Exception {
		as(yang);
		Activity discover = open(DiscoverActivity.class, null);
		final ListView events = (ListView) discover.findViewById(R.id.event_lv);
		await(() -> events.getAdapter().getCount() == 3);
		Screens.save(discover, "discover");
		TaskAdapter adapter = (TaskAdapter) events.getAdapter();
		int relay = 0;
		while (!adapter.joinList.get(relay).id.equals("1")) relay++;
		events.performItemClick(null, relay, relay);
		Intent event = awaitStarted(discover);
		assertEquals(DetailsActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("1", event.getStringExtra("id"));
		assertEquals("春季接力赛", event.getStringExtra("title"));
		assertEquals("1", event.getStringExtra("reward"));
		assertEquals("1", event.getStringExtra("reward_type"));
		assertEquals("2025-03-01", event.getStringExtra("start_date"));

		tap(discover, discover.getString(R.string.teams));
		assertEquals(TeamActivity.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
		tap(discover, discover.getString(R.string.colleagues));
		assertEquals(StaffActivity.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
		tap(discover, discover.getString(R.string.discover_clubs));
		assertEquals(ClubActivity.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
		app.sendBroadcast(new Intent(AppApi.gettongGaoPush));
		await(() -> discover.findViewById(R.id.notice_dot).getVisibility() == View.VISIBLE);
		tap(discover, discover.getString(R.string.inform_gt));
		Intent notices = shadowOf(discover).getNextStartedActivity();
		assertEquals(ClubAnnunciateActivity.class.getName(), notices.getComponent().getClassName());
		assertEquals("tg", notices.getStringExtra("come_from"));
		assertEquals(View.GONE, discover.findViewById(R.id.notice_dot).getVisibility());
	}

	@Test
	public void aColleagueAppliesToAClubItsAdminTakesHimInAndHeLeaves() throws Exception {
		as(yang);
		Activity clubs = open(ClubActivity.class, null);
		awaitTexts(clubs, "跑步俱乐部", "瑜伽俱乐部");
		Screens.save(clubs, "club-categories");
		tap(clubs, "跑步俱乐部");
		Activity running = follow(clubs);
		awaitTexts(running, "晨跑俱乐部", "夜跑俱乐部", "管理员：Li Anna");
		tapIn(running, "晨跑俱乐部", running.getString(R.string.club_join));
		awaitTexts(running, running.getString(R.string.club_applied));
		Screens.save(running, "club-running");

		tap(clubs, clubs.getString(R.string.Choose_Category));
		Activity mine = follow(clubs);
		awaitTexts(mine, "晨跑俱乐部");
		assertFalse(shows(mine, "夜跑俱乐部"));

		as(anna);
		Activity admin = open(ClubChildActivity.class, new Intent().putExtra("title", "跑步俱乐部").putExtra("sport_id", "4")
				.putExtra("my_club", "0"));
		awaitTexts(admin, "晨跑俱乐部", admin.getString(R.string.club_members, "1"));
		tap(admin, admin.getString(R.string.club_members, "1"));
		Intent members = shadowOf(admin).getNextStartedActivity();
		assertEquals(ClubApplyerActivity.class.getName(), members.getComponent().getClassName());
		assertEquals("1", members.getStringExtra("club_id"));
		assertEquals("1", members.getStringExtra("is_club_admin"));
		Map<String, String> approve = new HashMap<String, String>();
		approve.put("client_user_id", anna);
		approve.put("club_id", "1");
		approve.put("club_user_id", yang);
		approve.put("status", "2");
		assertEquals("1", DataService.getInstance().sendMessage(new Message(AppApi.updateClubStatus, approve), true));

		as(yang);
		Activity member = open(ClubChildActivity.class, new Intent().putExtra("title", "跑步俱乐部").putExtra("sport_id", "4")
				.putExtra("my_club", "0"));
		awaitTexts(member, member.getString(R.string.club_leave), member.getString(R.string.club_members, "2"));
		tap(member, "晨跑俱乐部");
		Intent page = shadowOf(member).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://img.sportsapp.example/club/1.html", page.getStringExtra("des_url"));
		tapIn(member, "晨跑俱乐部", member.getString(R.string.club_notices, "0"));
		Intent clubNotices = shadowOf(member).getNextStartedActivity();
		assertEquals("jlb", clubNotices.getStringExtra("come_from"));
		assertEquals("1", clubNotices.getStringExtra("club_id"));
		assertEquals("0", clubNotices.getStringExtra("is_club_admin"));
		tapIn(member, "晨跑俱乐部", member.getString(R.string.club_leave));
		awaitTexts(member, member.getString(R.string.club_members, "1"));
	}

	@Test
	public void aClubAdminPostsANoticeWithAPictureForEveryoneAndDeletesIt() throws Exception {
		as(anna);
		final Activity list = open(ClubAnnunciateActivity.class, new Intent().putExtra("come_from", "tg"));
		await(() -> list.findViewById(R.id.new_add_infrm).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.new_add_infrm).performClick();
		Activity write = follow(list);
		assertEquals(View.VISIBLE, write.findViewById(R.id.fw_Rl).getVisibility());
		assertEquals(View.VISIBLE, write.findViewById(R.id.member_tv).getVisibility());
		((EditText) write.findViewById(R.id.share_txt)).setText("Relay on Friday " + nonce);
		write.findViewById(R.id.radioGroupButton2).performClick();
		BimpVideo.imagePath = picture();
		app.sendBroadcast(new Intent(AppApi.addpic));
		final GridView grid = (GridView) write.findViewById(R.id.gridview);
		await(() -> grid.getAdapter().getCount() == 2);
		Screens.save(write, "notice-write");
		tap(write, write.getString(R.string.notice_publish));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AnnunciateContent.class.getName(), service.getComponent().getClassName());
		assertEquals("1", service.getStringExtra("Club_id"));
		assertEquals("0", service.getStringExtra("type"));
		Robolectric.buildService(AnnunciateContent.class, service).create().startCommand(0, 1);
		awaitTexts(list, "Relay on Friday " + nonce, "晨跑俱乐部");
		Screens.save(list, "notices-company");

		as(yang);
		Activity colleague = open(ClubAnnunciateActivity.class, new Intent().putExtra("come_from", "tg"));
		awaitTexts(colleague, "Relay on Friday " + nonce);
		assertEquals(View.GONE, colleague.findViewById(R.id.new_add_infrm).getVisibility());

		as(anna);
		rowOf(list, "Relay on Friday " + nonce).findViewById(R.id.alter_img).performClick();
		final Activity notice = follow(list);
		await(() -> notice.findViewById(R.id.rl_next).getVisibility() == View.VISIBLE);
		Screens.save(notice, "notice-detail");
		notice.findViewById(R.id.rl_next).performClick();
		Activity edit = follow(notice);
		((EditText) edit.findViewById(R.id.share_txt)).setText("Relay moved to Saturday " + nonce);
		tap(edit, edit.getString(R.string.notice_publish));
		service = shadowOf(app).getNextStartedService();
		assertEquals(AnnunciateContent.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AnnunciateContent.class, service).create().startCommand(0, 1);
		awaitTexts(list, "Relay moved to Saturday " + nonce);
		assertFalse(shows(list, "Relay on Friday " + nonce));

		rowOf(list, "Relay moved to Saturday " + nonce).findViewById(R.id.alter_img).performClick();
		Activity again = follow(list);
		again.findViewById(R.id.delet_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button1).performClick();
		await(() -> !shows(list, "Relay moved to Saturday " + nonce));
	}

	private void as(String userId) {
		SPUtils.put(app, "userId", userId);
		SPUtils.put(app, "company_id", "95");
	}

	/** A small picture file, as the picture picker leaves its path in BimpVideo.imagePath. */
	private String picture() throws Exception {
		File file = new File(app.getCacheDir(), "notice-" + nonce + ".png");
		Bitmap bitmap = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFF57C00);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the screen starts once the network has answered. */
	private static Intent awaitStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

	/** The activity that the screen started last, opened as Android would. */
	private static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps the view showing {@code text} in the list row that shows {@code row}. */
	private static void tapIn(Activity activity, String row, String text) {
		View v = find(rowOf(activity, row), text);
		if (v == null) throw new AssertionError("no \"" + text + "\" in the row of \"" + row + "\"");
		v.performClick();
	}

	private static View rowOf(Activity activity, String text) {
		Screens.texts(activity);
		View v = find(activity.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
		return v;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
