package com.ds.sm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.HomePageActivity;
import com.ds.sm.MTabActivity;
import com.ds.sm.activity.wellbeing.WellBeingLoginActivity;
import com.ds.sm.activity.wellbeing.WellBeingSelectPurposeActivity;
import com.ds.sm.activity.wellbeing.WellBeingSetPersonalInformationActivity;
import com.ds.sm.dialog.CardDialog;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.sqlite.SQLiteHelper;
import com.ds.sm.testing.Accounts;
import com.ds.sm.testing.MediaStoreStandIn;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.Start;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.testing.TabHostShadows;
import com.ds.sm.util.SPUtils;
import com.ds.sm.view.WheelView;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J1-J12, J39-J41: the first run, sign-in (WeChat stand-in, CWID and mailed code, first profile),
 * the main tabs with their menu, the home dashboard and push, from the README's start against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class,
		TabHostShadows.Group.class, TabHostShadows.Tabs.class, TabHostShadows.Manager.class })
public class SignInJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() {
		StubBackend.start();
	}

	@After
	public void settle() throws Exception {
		// After each test, work still running is let finish before the next one starts.
		Screens.settle();
	}

	@Before
	public void sdCard() {
		// Every test starts with the storage card mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage card in
	}

	/** J1, J4: the guide on the first run, then the login, whose button switches the language; later starts skip the guide. */
	@Test
	public void firstRunShowsTheGuideThenTheLoginSwitchesLanguage() throws Exception {
		Activity login = Start.run(System.out); // Welcome, Guide with its pages turned (PNGs start-2-*), Login
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(Screens.shows(login, "中", "WeChat Log In"));
		Screens.tap(login, "中");
		assertTrue(Screens.save(login, "j4_login_zh").containsAll(List.of("EN", "微信登录")));
		assertEquals("zh", SPUtils.get(app, "language", ""));
		// The language saved above stays, and the guide is not shown on this second start.
		assertEquals(LoginActivity.class, Start.run(System.out).getClass()); // straight on, no guide
	}

	/** J3, J5, J6, then J2: WeChat sign-in, CWID and mailed code, the first profile and purpose; the next start signs in by itself. */
	@Test
	public void weChatSignInVerifiesTheCwidCompletesTheProfileAndStaysSignedIn() throws Exception {
		// The property picks the WeChat account for this test only; the finally block clears it
		// for the others.
		System.setProperty("stub.wechat.openid", "o_stub_walker");
		try {
			Screens.tap(Start.run(System.out), "WeChat Log In");
			assertEquals("com.ds.covestro.wxapi.WXEntryActivity", next().getClass().getName());
			Activity verify = next(); // WeChat's Walker has no CWID yet
			assertEquals(WellBeingLoginActivity.class, verify.getClass());
			assertEquals("Walker", SPUtils.get(app, "nickname", ""));
			type(verify, R.id.cwid_et, "CW1006");
			type(verify, R.id.email_et, "fan.yang");
			assertEquals("The code is on its way to your mailbox", sendCode(verify));
			type(verify, R.id.verification_code_et, mailedCode("fan.yang@corp.example"));
			Screens.save(verify, "j5_verify");
			Screens.tap(verify, "Next");

			Activity form = next();
			assertEquals(WellBeingSetPersonalInformationActivity.class, form.getClass());
			form.findViewById(R.id.pson_relative).performClick(); // the album, with crop
			answer(form);
			Screens.await(() -> SPUtils.get(app, "picture", "").toString().endsWith("head.png"));
			fill(form, "Fanfan", "Yang Fan", "13800000006");
			Screens.save(form, "j6_profile");
			StubBackend.dropNext("user1/editUserInfo", 99); // a lost network: the wait ends with a word, the form stays
			Screens.tap(form, "Next");
			// The toast and the closed wait dialog must both appear before the second tap.
			Screens.await(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
			StubBackend.dropNext("user1/editUserInfo", 0);
			Screens.tap(form, "Next");

			Activity purpose = next();
			assertEquals(WellBeingSelectPurposeActivity.class, purpose.getClass());
			Screens.tap(purpose, "Shape up");
			Screens.save(purpose, "j6_purpose");
			StubBackend.dropNext("user1/userChoosePurpose", 99);
			Screens.tap(purpose, "Next");
			Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
			StubBackend.dropNext("user1/userChoosePurpose", 0);
			Screens.tap(purpose, "Next");
			assertEquals(MTabActivity.class, next().getClass());
			assertEquals("Fanfan", SPUtils.get(app, "nickname", ""));
			assertEquals("95", SPUtils.get(app, "company_id", ""));

			assertEquals(MTabActivity.class, Start.run(System.out).getClass()); // J2: the splash, then the tabs
		} finally {
			System.clearProperty("stub.wechat.openid");
		}
	}

	/**
	 * The branches sign-in rests on: no network, empty fields, an unknown CWID, one another user has,
	 * a wrong code, a code used once already, an empty profile field.
	 */
	@Test
	public void signInRefusesWhatItChecks() throws Exception {
		// Another account holds CW1009 before this sign-in starts, so the refusal below has
		// something to find.
		Accounts.signIn(app, "u-signin-wu", "Wu Hao", "CW1009", "hao.wu@corp.example"); // CW1009 is taken
		Activity login = Start.run(System.out);
		network(false);
		Screens.tap(login, "WeChat Log In");
		assertEquals("Please check your network", ShadowToast.getTextOfLatestToast());
		network(true);
		Screens.tap(login, "WeChat Log In");
		next(); // WXEntryActivity, for the stand-in's default WeChat account
		Activity verify = next();
		assertEquals("Please enter your CWID and mailbox", sendCode(verify));
		assertEquals("This CWID and mailbox are not on the staff list", sendCode(verifying("CW9999", "nobody")));
		assertEquals("This CWID and mailbox are not on the staff list", sendCode(verifying("CW1007", "lei.zhao")));
		assertEquals("This CWID is already in use", sendCode(verifying("CW1009", "hao.wu")));
		type(verify, R.id.cwid_et, "CW1007");
		type(verify, R.id.email_et, "min.huang");
		assertEquals("The code is on its way to your mailbox", sendCode(verify));
		Screens.tap(verify, "Next");
		assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());
		String code = mailedCode("min.huang@corp.example");
		assertEquals("The code is not right", validate(verify, "1" + code));
		StubBackend.failNext("user1/validAccessKey", 1); // the server fails: the wait ends with the same word
		assertEquals("The code is not right", validate(verify, code));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		type(verify, R.id.verification_code_et, code);
		Screens.tap(verify, "Next");
		Activity form = next();
		// A new verification screen with the same CWID and mailbox is refused the code already
		// spent.
		assertEquals("The code is not right", validate(verifying("CW1007", "min.huang"), code)); // used once already
		Screens.tap(form, "Next");
		assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
	}

	/** A verification screen again, as after another WeChat sign-in, with the CWID and mailbox typed. */
	private Activity verifying(String cwid, String mailbox) {
		Activity verify = Robolectric.buildActivity(WellBeingLoginActivity.class).setup().get();
		type(verify, R.id.cwid_et, cwid);
		type(verify, R.id.email_et, mailbox);
		return verify;
	}

	/** Types the code, taps next and answers the toast it gives. */
	private String validate(Activity verify, String code) throws Exception {
		type(verify, R.id.verification_code_et, code);
		ShadowToast.reset();
		Screens.tap(verify, "Next");
		// The toast was reset before the tap, so null means no answer yet.
		Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** J7: the unread count on Messages, the tabs, the offered update downloaded, the forced one, and two backs to quit. */
	@Test
	public void mainTabsCountTheUnreadOfferTheUpdateAndQuitOnTwoBacks() throws Exception {
		String ma = Accounts.signIn(app, "u-signin-ma", "Ma Li", null, null);
		String me = returning();
		call(AppApi.attendOrDeleteUser, ma, "attention_user_id", me); // Ma follows me: a notice I have not read
		String unread = call(AppApi.noticePush, me);
		version("0.9"); // older than the stand-in's latest 1.0
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		// The unread count loads in the background, so the badge is polled.
		Screens.await(() -> tabs.badge.getVisibility() == View.VISIBLE);
		assertEquals(unread, tabs.badge.getText().toString());
		Dialog update = shownDialog();
		assertTrue(text(update, R.id.card_content).contains("A new version is available"));
		Screens.save(tabs, "j7_tabs_unread");
		Screens.save(update, "j7_update");
		update.findViewById(R.id.card_button2).performClick(); // download
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/backend/files/app.apk")), Files.readAllBytes(Path.of(install.getData().getPath())));

		Screens.tap(tabs, tabs.getString(R.string.tab_messages));
		assertEquals(View.GONE, tabs.badge.getVisibility());
		assertEquals(MessageActivity.class, tabs.getCurrentActivity().getClass());
		Screens.tap(tabs, tabs.getString(R.string.tab_exercise));
		assertEquals(HomePageActivity.class, tabs.getCurrentActivity().getClass());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tabs.getString(R.string.back_hint), ShadowToast.getTextOfLatestToast());
		// The second back quits through a JVM exit, which exits() refuses and reports.
		assertTrue(exits(() -> tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));

		version("0.4"); // below the stand-in's minimum 0.5: the next start must update
		Robolectric.buildActivity(MTabActivity.class).setup();
		Dialog forced = shownDialog();
		// The forced dialog must be a new one, and its only way on closes the app.
		assertTrue(forced != update && exits(() -> forced.findViewById(R.id.card_button1).performClick()));
	}

	/** J8: the menu's English switch restarts the tabs in English. */
	@Test
	public void menuSwitchesTheAppToEnglish() throws Exception {
		returning();
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		assertTrue(Screens.shows(tabs, "锻炼", "活动", "社区", "消息"));
		openMenu(tabs);
		Screens.save(tabs, "j8_menu");
		((CompoundButton) tabs.findViewById(R.id.sb_zh_en)).setChecked(true);
		// The switch finishes these tabs and starts new ones, taken by next().
		assertTrue(tabs.isFinishing());
		Activity english = next();
		assertEquals("en", SPUtils.get(app, "language", ""));
		assertTrue(Screens.save(english, "j8_tabs_en").containsAll(List.of("Exercise", "Events", "Community", "Messages")));
	}

	/** J9: sharing within the company only hides my posts from other companies' users until it is switched off. */
	@Test
	public void menuSwitchKeepsMyPostsWithinTheCompany() throws Exception {
		String guest = Accounts.signIn(app, "u-signin-guest", "Guest", null, null); // of no company
		String me = returning();
		String post = call(AppApi.shareContent, me, "content", "bW9ybmluZyBydW4=", "sport_id", "0");
		// The guest sees the post before the switch, so its absence later comes from the switch.
		assertTrue(call(AppApi.shareList201507, guest, "start", "0", "limit", "20").contains("\"share_id\":\"" + post + "\""));
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		openMenu(tabs);
		// The count taken before the switch makes this index the first broadcast the switch sends.
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		((CompoundButton) tabs.findViewById(R.id.sb_default)).setChecked(true);
		Screens.await(() -> shadowOf(app).getBroadcastIntents().size() > broadcasts); // ON_OFF: the community feed reloads
		assertEquals("ON_OFF", shadowOf(app).getBroadcastIntents().get(broadcasts).getAction());
		assertEquals("0", SPUtils.get(app, "ON_OFF", ""));
		Screens.save(tabs, "j9_internal_only");
		assertTrue(!call(AppApi.shareList201507, guest, "start", "0", "limit", "20").contains("\"share_id\":\"" + post + "\""));
		((CompoundButton) tabs.findViewById(R.id.sb_default)).setChecked(false);
		Screens.await(() -> call(AppApi.shareList201507, guest, "start", "0", "limit", "20").contains("\"share_id\":\"" + post + "\""));
	}

	/** J10: logging out clears the preferences and the friends table, and closes the app. */
	@Test
	public void logOutClearsEverythingAndCloses() throws Exception {
		returning();
		SQLiteDatabase db = new SQLiteHelper(app).getWritableDatabase();
		// A friend row is added so that clearing the table on logout can be seen.
		db.execSQL("insert into my_friends values ('7', 'Ma Li', '')");
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		openMenu(tabs);
		Screens.tap(tabs, tabs.getString(R.string.menu_logout));
		Dialog warn = shownDialog();
		assertEquals(tabs.getString(R.string.back_warn), text(warn, R.id.card_content));
		Screens.save(warn, "j10_log_out");
		warn.findViewById(R.id.card_button1).performClick();
		assertTrue(tabs.isFinishing());
		assertTrue(app.getSharedPreferences(SPUtils.FILE_NAME, 0).getAll().isEmpty());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "my_friends"));
		// The push account is set to "*" when logging out.
		assertEquals("*", XGPushManager.getAccount());
	}

	/** J11: the menu's cache manager (no cached course videos here) and the feedback form, sent through the system's chooser. */
	@Test
	public void menuOpensTheCacheManagerAndTheFeedbackForm() throws Exception {
		returning();
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		openMenu(tabs);
		Screens.tap(tabs, tabs.getString(R.string.menu_cache));
		Activity cache = next();
		Screens.await(() -> cache.findViewById(R.id.delete_empty).getVisibility() == View.VISIBLE);
		Screens.save(cache, "j11_cache");
		Screens.tap(tabs, tabs.getString(R.string.menu_feedback));
		Activity feedback = next();
		type(feedback, R.id.custom_contact, "lei.zhao@corp.example");
		type(feedback, R.id.custom_content, "More evening courses, please");
		Screens.save(feedback, "j11_feedback");
		feedback.findViewById(R.id.custom_send).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.contains("lei.zhao@corp.example") && sent.contains("More evening courses, please"));
	}

	/** J12: the home page shows my avatar, body test, check-ins, vigor and (in the menu) mileage; offline, the cached ones. */
	@Test
	public void homeShowsMyNumbersAndOfflineTheCachedOnes() throws Exception {
		String me = returning();
		call(AppApi.shareContent, me, "content", "cnVu", "sport_id", "3", "kilometre", "5.2", "duration", "00:31");
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		Screens.tap(tabs, tabs.getString(R.string.tab_exercise));
		Activity home = tabs.getCurrentActivity();
		Screens.await(() -> text(home, R.id.punchcard_Num).equals("1")); // my one check-in
		// The value comes from the one 5.2 km share posted above.
		assertEquals(tabs.getString(R.string.my_pl) + "5.2" + tabs.getString(R.string.my_pl_unit), text(tabs, R.id.paoling_tv));
		JSONObject mine = new JSONArray(call(AppApi.newMines, me)).getJSONObject(0); // the rest as the stand-in keeps them
		// The decimal part is dropped, so a total of 78.5 shows as 78.
		assertEquals(mine.getString("body_test_total").replaceAll("\\..*", ""), text(home, R.id.body_socre));
		assertEquals(mine.getString("vigor_value"), text(home, R.id.Liked_Num));
		Screens.save(tabs, "j12_home");
		// Only the next userInfo call fails, so the fresh home screen below must stop its spinner
		// without the numbers.
		StubBackend.failNext("user1/userInfo", 1); // the numbers do not load: the spinner stops
		Activity numbers = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Screens.await(() -> !Screens.spinning(numbers));

		network(false);
		MTabActivity offline = (MTabActivity) Start.run(System.out);
		Screens.tap(offline, offline.getString(R.string.tab_exercise));
		// Offline, the check-in count shown is the one cached by the earlier load.
		assertEquals("1", text(offline.getCurrentActivity(), R.id.punchcard_Num));
		Screens.save(offline, "j12_home_offline");
	}

	/** J39: a push refreshes the unread count and tells the events tab of new company and club notices. */
	@Test
	public void pushRefreshesTheUnreadCountAndMarksTheNotices() throws Exception {
		String lin = Accounts.signIn(app, "u-signin-lin", "Lin Tao", null, null);
		String me = returning();
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		String before = call(AppApi.noticePush, me);
		call(AppApi.attendOrDeleteUser, lin, "attention_user_id", me); // Lin follows me, and the push service tells the phone
		Intent shown = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_KIND, "showed").putExtra(XGPushBaseReceiver.EXTRA_TITLE, "Lin Tao");
		push(shown);
		Screens.await(() -> tabs.badge.getVisibility() == View.VISIBLE
				&& tabs.badge.getText().toString().equals(String.valueOf(Integer.parseInt(before) + 1)));
		Activity events = tabs.getCurrentActivity();
		Screens.await(() -> events.findViewById(R.id.notice_dot).getVisibility() == View.VISIBLE
				&& events.findViewById(R.id.club_dot).getVisibility() == View.VISIBLE);
		// The thread count is taken before the second push and the pause and resume, which must
		// add no dispatcher.
		long dispatchers = Screens.volleyThreads(); // another push and the tabs shown again start no new request queue
		push(shown);
		new Instrumentation().callActivityOnPause(tabs);
		new Instrumentation().callActivityOnResume(tabs);
		assertEquals(dispatchers, Screens.volleyThreads());
		Screens.save(tabs, "j39_pushed");
		events.findViewById(R.id.club_tv).performClick(); // the clubs entry opened: its mark goes, the notices' stays
		assertEquals(View.GONE, events.findViewById(R.id.club_dot).getVisibility());
		assertEquals(View.VISIBLE, events.findViewById(R.id.notice_dot).getVisibility());
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) actions.add(sent.getAction());
		assertTrue(actions.toString(), actions.containsAll(List.of("getNoticePush", "gettongGaoPush", "gettongGaoPushClub")));
	}

	/** J40: personal information: avatar by camera with crop and from the album, every field, saved. */
	@Test
	public void personalInformationTakesAnAvatarAndSavesEveryField() throws Exception {
		// The camera request needs a MediaStore to hand out the URI it writes to.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		String me = returning();
		MTabActivity tabs = (MTabActivity) Start.run(System.out);
		openMenu(tabs);
		Screens.tap(tabs, tabs.getString(R.string.personal_information));
		Activity form = next();
		for (int source : new int[] { R.string.photograph, R.string.photo_album }) {
			Screens.tap(form, form.getString(R.string.label_avatar));
			Screens.awaitTexts(form, form.getString(source));
			Screens.tap(form, form.getString(source));
			// The camera is answered first and then its crop request; the album leads straight to
			// the crop.
			if (source == R.string.photograph) answer(form); // the camera, then the crop
			// The toast is reset before the last answer, so the wait below ends on the upload's
			// toast and not an earlier one.
			ShadowToast.reset();
			answer(form);
			Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(form.getString(R.string.UPLOAD_COMPLETE), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(SPUtils.get(app, "picture", "").toString().endsWith("head.png"));
		fill(form, "Leilei", "Zhao Lei", "13800000008");
		Screens.save(form, "j40_personal");
		Screens.tap(form, form.getString(R.string.save));
		Screens.await(form::isFinishing);
		assertEquals("Leilei", SPUtils.get(app, "nickname", ""));
		assertEquals("1990-05-12", SPUtils.get(app, "birthday", ""));
		assertEquals("0", SPUtils.get(app, "sex", ""));
		assertEquals("100020", SPUtils.get(app, "zipcode", "")); // the second address's code
		// Only the years are subtracted, whether or not 12 May has passed this year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), SPUtils.get(app, "age", ""));
		assertTrue(call(AppApi.newMines, me).contains("\"picture\":\"http://img.sportsapp.example/user/" + me + "/"));
		openMenu(tabs);
		Screens.tap(tabs, tabs.getString(R.string.personal_information));
		Activity reopened = next();
		Screens.save(reopened, "j40_reopened");
		Bitmap shown = ((BitmapDrawable) ((ImageView) reopened.findViewById(R.id.user_picture)).getDrawable()).getBitmap();
		// 0xff2e9bd6 is the colour answer() paints, so the saved upload is what the screen shows.
		assertEquals(0xff2e9bd6, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)); // the saved avatar, reopened
	}

	/** J41: the training purpose chosen on its own screen, then the tabs. */
	@Test
	public void purposeIsChosenThenTheTabs() throws Exception {
		returning();
		Activity purpose = Robolectric.buildActivity(SelectPurposeActivity.class).setup().get();
		Screens.tap(purpose, purpose.getString(R.string.lose_weight));
		Field chosen = SelectPurposeActivity.class.getDeclaredField("purposeIndex");
		chosen.setAccessible(true);
		// The field holds a string; the second purpose is "2".
		assertEquals("the second purpose, counted from 1 as primer", "2", chosen.get(purpose));
		Screens.save(purpose, "j41_purpose");
		purpose.findViewById(R.id.select_purpose_ok).performClick();
		assertEquals(MTabActivity.class, next().getClass());
	}

	/** Delivers the push stand-in's broadcast as Android does, to each receiver that the manifest declares for it. */
	private void push(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// The manifest must declare exactly one receiver for the push action.
		assertEquals(1, receivers.size());
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
	}

	/** The phone's MediaStore as far as a camera request needs it: a file to be written gets a content URI. */
	public static class MediaStoreProvider extends MediaStoreStandIn {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Each name gets its own URI from its hashCode, which can be negative. A null name
			// throws NullPointerException.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + arg.hashCode()));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}

	/** A returning colleague, Zhao Lei, on this phone. */
	private String returning() throws Exception {
		return Start.signIn(app, "u-signin-zhao", "Zhao Lei", "CW1008", "lei.zhao@corp.example");
	}

	/** Calls the stand-in as the user's phone does, outside the screens; returns the answer's text. */
	private static String call(String url, String user, String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_user_id", user);
		// Parameters come as name/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException. A pair named client_user_id overwrites the user put
		// first.
		for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
		return DataService.getInstance().sendMessage(new Message(url, map), true).toString();
	}

	/** Makes this install the app's version {@code name}, as the update check sends it. */
	private void version(String name) {
		// The app reads this name as its own version in the update check.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	private static void openMenu(MTabActivity tabs) {
		HomePageActivity.head_image.performClick();
		// The main looper runs a second of posted work so the menu is open before its rows are
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Dialog shownDialog() throws Exception {
		// Only a showing CardDialog counts; other dialogs shown meanwhile are waited past.
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof CardDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private Intent nextStarted() throws Exception {
		Intent[] started = new Intent[1];
		// A one-element array carries the intent out of the lambda. getNextStartedActivity removes
		// what it returns, so each call sees the next start.
		Screens.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Whether the action asks the JVM to exit, as the app does to close; the exit itself is refused. */
	@SuppressWarnings("removal")
	private static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// SecurityManager is deprecated for removal, which the annotation on this method silences.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// An empty check allows everything but exit, including putting the previous manager
			// back in the finally block.
			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Taps "get code" and answers the toast it gives. */
	private String sendCode(Activity verify) throws Exception {
		ShadowToast.reset();
		verify.findViewById(R.id.dd).performClick();
		Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String mailedCode(String email) throws Exception {
		List<String> mails = StubBackend.mailbox();
		// Each mail is one line split on spaces, with the address as the first word and the code
		// as the third. The last mail is the newest; an empty mailbox makes get(-1) throw.
		String[] last = mails.get(mails.size() - 1).split(" ");
		assertEquals(email, last[0]);
		return last[2];
	}

	/**
	 * Fills the personal form: nickname, real name and phone typed; the first office, the second
	 * address, 170 cm, 62 kg and 1990-05-12 picked on the wheels; female.
	 */
	private void fill(Activity form, String nickname, String realname, String phone) throws Exception {
		type(form, R.id.edit_uesr_name, nickname);
		type(form, R.id.edit_real_name, realname);
		type(form, R.id.edit_mobile_phone, phone);
		pick(form, R.id.linear_office, R.id.select_value_wheel, 0);
		// Position 1 is the second address, whose zip code 100020 is checked after saving.
		pick(form, R.id.linear_work_address, R.id.select_value_wheel, 1);
		// Position 30 is 170 cm, so this wheel starts at 140. On the weight wheel, position 32 is
		// 62 kg, so that wheel starts at 30.
		pick(form, R.id.linear_height, R.id.select_value_wheel, 30);
		pick(form, R.id.linear_weight, R.id.select_value_wheel, 32);
		// The year wheel starts at 1900 and month and day count from 0. So positions 90, 4 and 11
		// give 1990-05-12, the birthday checked after saving.
		pick(form, R.id.linear_birthday, R.id.dialog_select_wv_year, 90, R.id.dialog_select_wv_month, 4,
				R.id.dialog_select_wv_day, 11);
		form.findViewById(R.id.uesr_woman).performClick();
	}

	/** Opens the row's wheel dialog once the lists have come, turns the wheels (id, position, ...) and confirms. */
	private void pick(Activity form, int row, int... wheels) throws Exception {
		Screens.await(() -> {
			form.findViewById(row).performClick();
			WheelView single = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.select_value_wheel);
			// Setting the wheel far past any list length shows whether items have arrived, since a
			// wheel with items stops at its last. A wheel still at 1000 has an empty list, so the
			// dialog is dismissed and the row clicked again on the next poll.
			single.setCurrentItem(1000); // a wheel with items stops at its last
			// An invisible single wheel means the dialog is the birthday one with three wheels, so
			// it is taken as ready too.
			if (single.getVisibility() != View.VISIBLE || single.getCurrentItem() < 1000) return true;
			ShadowDialog.getLatestDialog().dismiss();
			return false;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < wheels.length; i += 2) ((WheelView) dialog.findViewById(wheels[i])).setCurrentItem(wheels[i + 1]);
		dialog.findViewById(R.id.ok).performClick();
	}

	/**
	 * Plays the picker, camera or crop app that the screen started for a result: it writes a square
	 * picture where the request says (its EXTRA_OUTPUT) and answers OK.
	 */
	private void answer(Activity screen) throws Exception {
		IntentForResult[] request = new IntentForResult[1];
		Screens.await(() -> (request[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
		IntentForResult asked = request[0];
		// The screen's request for a result also sits in the application's queue of started
		// activities. Taking it here keeps a later nextStarted() from returning it.
		shadowOf(app).getNextStartedActivity(); // the same request, taken by the other app
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Only camera and crop requests carry EXTRA_OUTPUT and get a picture written. The album
		// request is answered with the empty intent alone.
		if (output != null) {
			Bitmap square = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
			// This colour is what the reopened avatar's centre pixel is compared with in J40.
			square.eraseColor(0xff2e9bd6);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			square.compress(Bitmap.CompressFormat.PNG, 100, png);
			shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png.toByteArray()));
		}
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the screen the app starts next and builds it as Android would. */
	private Activity next() throws Exception {
		return Start.open(nextStarted()).get();
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}
}
