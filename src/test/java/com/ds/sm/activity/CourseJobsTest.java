/*
 * Drives the course, workout, check-in card and posting screens end to end under Robolectric.
 * StubBackend is started once for the class. Before each test, storage is marked mounted, the
 * Gallery provider is registered under the MediaStore authority with two one-colour pictures, and
 * the video cache is emptied. Each test walks the screens by turning the Intent a screen started
 * into a built activity (next, opened). It runs the posting services by hand and asserts on texts,
 * cached video files and started components. The field main always holds the main tabs last built
 * by tab(), and nonce tags post texts so awaitTexts finds this test's posts among earlier ones.
 */
package com.ds.sm.activity;

import static com.ds.sm.testing.Screens.await;
import static com.ds.sm.testing.Screens.awaitTexts;
import static com.ds.sm.testing.Screens.shows;
import static com.ds.sm.testing.Screens.tap;
import static com.ds.sm.testing.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppDirConstants;
import com.ds.sm.MTabActivity;
import com.ds.sm.SevenActivity;
import com.ds.sm.cartogram.MonthViewActivity;
import com.ds.sm.cartogram.PartakeActivity;
import com.ds.sm.entity.Bimp;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.entity.SportItems;
import com.ds.sm.net.DataService;
import com.ds.sm.net.Message;
import com.ds.sm.serve.DeleteContent;
import com.ds.sm.serve.UploadContent;
import com.ds.sm.testing.Accounts;
import com.ds.sm.testing.MediaStoreStandIn;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.testing.TabHostShadows;
import com.ds.sm.util.Utils;
import com.ds.sm.video.VideoActivity;
import com.ds.sm.video.VideoDetailsActivity;
import com.ds.sm.video.VideoIntroduceActivity;
import com.ds.sm.view.WheelView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J13 to J21, the training courses, the workout, the check-in cards and posting, from the main tabs
 * against the backend stand-in. The phone's camera and gallery answer through activity results and
 * the Gallery provider below; the player's VideoView is Robolectric's ShadowVideoView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class,
		TabHostShadows.Group.class, TabHostShadows.Tabs.class, TabHostShadows.Manager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseJobsTest {
	// Uses the basedir system property when set, otherwise the working directory, so the pictures
	// always land under that directory's target/gallery.
	private static final File GALLERY = new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/gallery");
	private final Application app = RuntimeEnvironment.getApplication();
	// The nanosecond clock modulo a million in base 36, e.g. 123456 gives "2n9c"; it is appended
	// to post texts and to some user ids so those users start without earlier check-ins.
	private final String nonce = Long.toString(System.nanoTime() % 1000000, 36);
	// Replaced by every tab() call; awaitTexts(main, …) and the delete buttons below act on
	// whichever main tabs were built last.
	private MTabActivity main;

	@BeforeClass
	public static void startBackend() {
		// The backend keeps its data across all tests of the class, which is why some tests check
		// the backend's state first or sign in users whose ids carry the nonce.
		StubBackend.start();
	}

	@After
	public void settle() throws Exception {
		Screens.settle();
	}

	@Before
	public void phone() throws Exception {
		// The app's screens and services then see mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Queries, scanFile calls and file opens on the MediaStore authority all reach the nested
		// Gallery class.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// pictures is static and Gallery.call appends to it, so it is reset here; afterwards
		// gallery ids 1 and 2 always mean walk1.png and walk2.png.
		Gallery.pictures.clear();
		for (int i = 0; i < 2; i++) {
			Gallery.pictures.add(new File(GALLERY, "walk" + (i + 1) + ".png"));
			// Written only when missing, so the files are reused between runs; each of the two
			// pictures gets its own colour.
			if (!Gallery.pictures.get(i).exists()) photo(Gallery.pictures.get(i), i == 0 ? 0xFF1E88E5 : 0xFFFB8C00);
		}
		File videos = new File(AppDirConstants.CACHE_APP_VIDEO_DIR);
		videos.mkdirs();
		// With the cache empty, each test decides through cache() which course videos count as
		// downloaded.
		for (File f : videos.listFiles()) f.delete();
	}

	/** J14, J15: the library lists the courses; one is added, its videos downloaded from port 80, played, an action explained. */
	@Test
	public void aCourseFromTheLibraryIsAddedDownloadedAndPlayed() throws Exception {
		Accounts.signIn(app, "u-courses-ma", "Mali", "CW1013", "li.ma@corp.example");
		// tab() builds fresh main tabs; the settings image on the course tab's screen starts the
		// course library.
		tab(R.id.sevenby).findViewById(R.id.setting_img).performClick();
		Activity library = opened(SevenActivity.class);
		awaitTexts(library, "腹肌撕裂者", "全身燃脂", "晨间唤醒");
		// Read before the course is added, so the pull-to-refresh below can be checked for exactly
		// one more participant.
		String joined = joinCount(library, "全身燃脂");
		save(library, "j14_library");
		tap(library, "全身燃脂");

		VideoDetailsActivity details = opened(VideoDetailsActivity.class);
		awaitTexts(details, "跳跃与深蹲，全身出汗。", "开合跳", "深蹲", "80cal");
		// The down2 background means not every video of the course is cached yet, and phone()
		// emptied the cache.
		assertEquals(R.drawable.down2, shadowOf(details.findViewById(R.id.down_play_btimg).getBackground()).getCreatedFromResId());
		details.findViewById(R.id.rl_add).performClick();
		// Adding flips the button's text to R.string.courseed.
		awaitTexts(details, details.getString(R.string.courseed));
		// Starts the download of the course's videos.
		details.findViewById(R.id.play_video_Rl).performClick();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Both back paths below each show one dialog while the download runs; card_button1 keeps
		// the screen, so two new dialogs and no finishing are expected.
		details.onBackPressed(); // while it downloads: asked once, the user goes on
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button1).performClick();
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.card_button1).performClick();
		assertTrue(!details.isFinishing() && ShadowDialog.getShownDialogs().size() == dialogs + 2);
		// Polls until the download ends and the button switches to the play background.
		await(() -> shadowOf(details.findViewById(R.id.down_play_btimg).getBackground()).getCreatedFromResId() == R.drawable.seven_play);
		// Cached videos are named c, the course id, an underscore and the video's position, so
		// this course's two videos are c1180_1 and c1180_2.
		assertTrue(new File(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1180_1.mp4").length() > 0);
		assertTrue(new File(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1180_2.mp4").length() > 0);
		save(details, "j15_course_downloaded");

		// The pull refreshes the library; the count must change and then equal the earlier count
		// plus one, e.g. 12 becomes 13.
		pull((ListView) library.findViewById(R.id.sll_fitness_video));
		await(() -> !joinCount(library, "全身燃脂").equals(joined));
		assertEquals(Integer.parseInt(joined) + 1, Integer.parseInt(joinCount(library, "全身燃脂")));

		// With both videos cached, play now opens the player on the first file's local path, not a
		// URL.
		details.findViewById(R.id.play_video_Rl).performClick();
		VideoActivity player = opened(VideoActivity.class);
		assertEquals(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1180_1.mp4", shadowOf(video(player)).getVideoPath());
		// The header shows the action's position out of the course's two videos, then its name.
		assertTrue(shows(player, "1/2  开合跳", "跳起时双臂上举，双脚分开。"));
		save(player, "j15_player");
		player.findViewById(R.id.video_intro).performClick();
		Activity intro = opened(VideoIntroduceActivity.class);
		assertTrue(save(intro, "j15_action_intro").containsAll(List.of("开合跳", "跳起时双臂上举，双脚分开。")));

		// A fresh main tabs activity shows the added course on the course tab's own list.
		awaitTexts(tab(R.id.sevenby), "全身燃脂"); // the home page's own courses
	}

	/** J16: the finished workout, how it felt, a gallery photo, the mood card posted; home counts the check-in. */
	@Test
	public void aFinishedWorkoutMakesAMoodCardThatIsPosted() throws Exception {
		Accounts.signIn(app, "u-courses-zhu", "Hong", "CW1014", "hong.zhu@corp.example");
		// Both videos of course 1179 are cached, so play opens the player directly without a
		// download.
		cache("c1179_1.mp4", "c1179_2.mp4");
		tab(R.id.sevenby).findViewById(R.id.setting_img).performClick();
		Activity library = opened(SevenActivity.class);
		awaitTexts(library, "腹肌撕裂者");
		tap(library, "腹肌撕裂者");
		VideoDetailsActivity details = opened(VideoDetailsActivity.class);
		awaitTexts(details, "卷腹");
		details.findViewById(R.id.play_video_Rl).performClick();
		VideoActivity player = opened(VideoActivity.class);
		// Calling the completion listener ends the first video; the player loads the second from
		// the cache, and a second completion ends the workout.
		shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
		assertEquals(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1179_2.mp4", shadowOf(video(player)).getVideoPath());
		shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
		// Choosing a mood reveals the photo panel, which the album button below belongs to.
		player.findViewById(R.id.video_mood1).performClick();
		await(() -> player.findViewById(R.id.video_photo_panel).getVisibility() == View.VISIBLE);
		save(player, "j16_workout_done");

		player.findViewById(R.id.video_album).performClick();
		// The album button starts an ACTION_PICK for a result; answering with gallery id 1 makes
		// the app read walk1.png through Gallery.openFile.
		IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		Intent card = next(PuCardShareActivity.class);
		// cardNum "1": the card's count is this user's earlier check-ins of the course, none, plus
		// this one.
		assertEquals("1", card.getStringExtra("cardNum"));
		// Built from the started Intent as Android would; the card's bitmap is then held in
		// BimpVideo.bmp.
		Activity share = Robolectric.buildActivity(PuCardShareActivity.class, card).setup().get();
		assertNotNull(BimpVideo.bmp);
		save(share, "j16_mood_card");
		share.findViewById(R.id.next_tv).performClick();

		PostingPictureActivity posting = opened(PostingPictureActivity.class);
		// The posting text starts with the course title as a #topic#.
		assertTrue(texts(posting).contains("#腹肌撕裂者#"));
		((TextView) posting.findViewById(R.id.share_txt)).append(" Core done " + nonce);
		save(posting, "j16_posting");
		// post() runs DeleteContent, which sends the card; the community tab then lists it and a
		// success toast is shown.
		post(posting);
		awaitTexts(main, "Core done " + nonce);
		assertEquals(app.getString(R.string.success_card), ShadowToast.getTextOfLatestToast());
		save(main, "j16_posted_in_community");

		Activity home = tab(R.id.sevenby);
		// The home tab's check-in count reaches 1 once the posted card is counted.
		await(() -> ((TextView) home.findViewById(R.id.punchcard_Num)).getText().toString().equals("1"));
		assertEquals("10", ((TextView) home.findViewById(R.id.Liked_Num)).getText().toString());
		save(main, "j16_home_counts_it");
	}

	/** J17, J18: a camera photo, running with pace and distance, a friend @-mentioned and a #topic#, posted to the feed. */
	@Test
	public void aSportCardFromTheCameraWithAFriendAndATopicIsPosted() throws Exception {
		String xin = Accounts.signIn(app, "u-courses-guo", "Xinxin", "CW1016", "xin.guo@corp.example");
		// The active user for the screens below is the third sign-in; the first two are the
		// friends to mention.
		String yan = Accounts.signIn(app, "u-courses-yan", "Yanyan", null, null);
		String bin = Accounts.signIn(app, "u-courses-hu", "Bin", "CW1015", "bin.hu@corp.example");
		for (String friend : new String[] { xin, yan }) {
			// Each friend is followed only when the third user's @-list search does not already
			// list them, so repeated runs leave the backend's follow state as it is.
			if (!call(AppApi.aTUserList, bin, "search", "").contains("\"user_id\":\"" + friend + "\"")) {
				call(AppApi.serverAddress + "index.php/i/sns1/attendOrDeleteUser/", bin, "attention_user_id", friend);
			}
		}
		tab(R.id.community);
		main.findViewById(R.id.ADD_IMG).performClick();
		// The add button shows a dialog; photo_bt starts the camera for a result.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo_bt).performClick();
		IntentForResult camera = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's output URI ends in a gallery id n, and Gallery.openFile reads
		// pictures.get(n - 1), so a new photo is written at that file before the result is
		// returned with no data.
		photo(Gallery.pictures.get(Integer.parseInt(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()) - 1),
				0xFF43A047); // the camera writes the picture behind the gallery's content URI
		shadowOf((Activity) main).receiveResult(camera.intent, Activity.RESULT_OK, null);

		CardHomePageActivity maker = opened(CardHomePageActivity.class);
		awaitTexts(maker, "跑步");
		tap(maker, "跑步");
		// turn() touches the field and sets the wheels; minutes 5 and seconds 30 read "5'30", and
		// kilometres 6 and tenths 2 read "6.2".
		turn(maker, R.id.PStime_et, R.id.select_ps_min, 5, R.id.select_ps_sec, 30);
		turn(maker, R.id.PSkm_et, R.id.select_wv_KMint, 6, R.id.select_wv_KMfloat, 2);
		assertEquals("5'30", ((TextView) maker.findViewById(R.id.PStime_et)).getText().toString());
		assertEquals("6.2", ((TextView) maker.findViewById(R.id.PSkm_et)).getText().toString());
		maker.findViewById(R.id.finish_two).performClick();
		save(maker, "j17_sport_card");
		maker.findViewById(R.id.next_tv).performClick();

		PostingPictureActivity posting = opened(PostingPictureActivity.class);
		posting.findViewById(R.id.post_aite).performClick();
		// The @ button starts the friend list for a result; it is built from that Intent and its
		// result is handed back to the posting screen with receiveResult.
		IntentForResult at = shadowOf(posting).getNextStartedActivityForResult();
		Activity friends = Robolectric.buildActivity(N3MyFriends.class, at.intent).setup().get();
		awaitTexts(friends, "Xinxin", "Yanyan");
		((TextView) friends.findViewById(R.id.topic_et_search)).setText("xin");
		await(() -> !shows(friends, "Yanyan") && shows(friends, "Xinxin"));
		save(friends, "j18_friend_search");
		tap(friends, "Xinxin");
		shadowOf(posting).receiveResult(at.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		posting.findViewById(R.id.post_topic).performClick();
		IntentForResult topic = shadowOf(posting).getNextStartedActivityForResult();
		Activity topics = Robolectric.buildActivity(HotTopicActivity.class, topic.intent).setup().get();
		awaitTexts(topics, "晨跑打卡", "午间瑜伽");
		tap(topics, "晨跑打卡");
		shadowOf(posting).receiveResult(topic.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
		String text = ((TextView) posting.findViewById(R.id.share_txt)).getText().toString();
		// The sport item's tag, the mention and the topic are appended in the order they were
		// chosen.
		assertEquals("#跑步#@Xinxin#晨跑打卡#", text);
		save(posting, "j18_mention_and_topic");
		post(posting);
		awaitTexts(main, text);
		save(main, "j17_posted_in_community");
	}

	/** J19: from a post's #topic# to the topic's page, a post there with pictures (one looked at and taken out again). */
	@Test
	public void aTopicIsPostedWithPicturesFromItsPage() throws Exception {
		String bin = Accounts.signIn(app, "u-courses-hu", "Bin", "CW1015", "bin.hu@corp.example");
		// DeleteContent posts whatever bitmap BimpVideo.bmp holds, so one is set before the
		// service runs.
		BimpVideo.bmp = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		BimpVideo.bmp.eraseColor(0xFF8E24AA);
		// The extras a sport card carries; the service sends them straight to the backend, without
		// any screen.
		Intent earlier = new Intent(app, DeleteContent.class).putExtra("content", "#晨跑打卡# 6:30 " + nonce)
				.putExtra("Cards", "CardHome").putExtra("tag_ID", "4").putExtra("SC", "00:30").putExtra("PS", "0").putExtra("KM", "5");
		// startCommand(0, 1) calls onStartCommand with no flags and start id 1, as the system
		// would for a first start.
		Robolectric.buildService(DeleteContent.class, earlier).create().startCommand(0, 1);
		// The share list returns the content encoded, so it is compared with Utils.encodeContent
		// of the same text.
		await(() -> call(AppApi.serverAddress + "index.php/i/sns1/shareList201507/", bin).contains(Utils.encodeContent("#晨跑打卡# 6:30 " + nonce)));
		// Switching users lets the post be opened from another user's community tab.
		Accounts.signIn(app, "u-courses-guo", "Xinxin", "CW1016", "xin.guo@corp.example");

		tab(R.id.community);
		awaitTexts(main, "#晨跑打卡# 6:30 " + nonce);
		tap(main, "#晨跑打卡# 6:30 " + nonce);
		Activity post = opened(DynamicDetailsActivity.class);
		TextView content = (TextView) post.findViewById(R.id.content);
		// The topic link appears only once the post's text has been turned into spans; clicking
		// the first clickable span starts the topic's page.
		await(() -> content.getText() instanceof Spanned
				&& ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length > 0);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		ActivityController<HotTopicDetailActivity> page = Robolectric.buildActivity(HotTopicDetailActivity.class,
				next(HotTopicDetailActivity.class)).setup();
		awaitTexts(page.get(), "#晨跑打卡#", "#晨跑打卡# 6:30 " + nonce);
		page.get().findViewById(R.id.topic_post).performClick();

		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, next(ShareActivity.class)).setup();
		// Each round picks gallery picture i. The share screen is paused and stopped while the
		// picker is open and brought back afterwards. After n rounds, Bimp.bmp holds n bitmaps and
		// its grid shows one cell more than the pictures.
		for (int i = 0; i < 2; i++) {
			share.get().findViewById(R.id.share_pic).performClick();
			share.pause().stop();
			Activity albums = opened(SelectPicActivity.class);
			tap(albums, "Camera");
			Activity pictures = opened(MyImageGridActivity.class);
			GridView grid = (GridView) pictures.findViewById(R.id.gridview);
			texts(pictures);
			grid.performItemClick(grid.getChildAt(i), i, 0);
			share.restart().start().resume();
			final int n = i + 1;
			await(() -> Bimp.bmp.size() == n && ((GridView) share.get().findViewById(R.id.gridview)).getCount() == n + 1);
		}
		save(share.get(), "j19_two_pictures");
		GridView picked = (GridView) share.get().findViewById(R.id.gridview);
		// Tapping the second picture opens it full-screen; its delete button removes it, leaving
		// one picture and two cells.
		picked.performItemClick(picked.getChildAt(1), 1, 0);
		share.pause().stop();
		Activity photo = opened(PhotoActivity.class);
		save(photo, "j19_picture");
		photo.findViewById(R.id.photo_bt_del).performClick();
		share.restart().start().resume();
		await(() -> Bimp.bmp.size() == 1 && picked.getCount() == 2);
		((TextView) share.get().findViewById(R.id.share_txt)).append(" Lunch run " + nonce);
		tap(share.get(), share.get().getString(R.string.send));
		// Send starts UploadContent, which is run here by hand; the topic's page then lists the
		// post.
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UploadContent.class.getName(), upload.getComponent().getClassName());
		Robolectric.buildService(UploadContent.class, upload).create().startCommand(0, 1);
		awaitTexts(page.get(), "Lunch run " + nonce);
		save(page.get(), "j19_topic_page");
	}

	/**
	 * J17, J19: a post whose text or picture does not get through is told as failed, once, and its
	 * pictures freed; the next post still goes out, also when its last picture slot is empty.
	 */
	@Test
	public void postsThatDoNotGetThroughAreToldAndTheNextStillGoesOut() throws Exception {
		Accounts.signIn(app, "u-courses-lu-" + nonce, "Lu", null, null);
		// The service is only created; Screens.started feeds it each Intent and its result is
		// compared with an AppApi action.
		DeleteContent cards = Robolectric.buildService(DeleteContent.class).create().get();
		BimpVideo.bmp = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		// 99 drops cover the post and every retry the HTTP client makes; setting 0 afterwards lets
		// later calls through.
		StubBackend.dropNext("sns1/shareContent", 99); // the post and each retry of the HTTP client
		assertEquals(AppApi.actionVideoFailure, Screens.started(cards, card("1179")));
		StubBackend.dropNext("sns1/shareContent", 0);
		BimpVideo.bmp = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
		// The text now gets through, but the picture upload fails once, which still counts as a
		// failed card.
		StubBackend.failNext("sns1/uploadShareImage", 1);
		assertEquals(AppApi.actionVideoFailure, Screens.started(cards, card("1179")));
		// Without a picture, one failed event/userTeam call is enough for the card to be reported
		// as failed.
		BimpVideo.bmp = null;
		StubBackend.failNext("event/userTeam", 1);
		assertEquals(AppApi.actionVideoFailure, Screens.started(cards, card("1179")));

		UploadContent posts = Robolectric.buildService(UploadContent.class).create().get();
		// The failed picture upload reports actionFailure, and Bimp.bmp must be emptied
		// afterwards.
		Bimp.bmp.add(Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888));
		StubBackend.failNext("sns1/uploadShareImage", 1);
		assertEquals(AppApi.actionFailure, Screens.started(posts, picturePost("Refused " + nonce)));
		assertTrue(Bimp.bmp.isEmpty());
		Bimp.bmp.add(Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888));
		// A null last slot is skipped; the post still succeeds.
		Bimp.bmp.add(null);
		assertEquals(AppApi.actionSucceed, Screens.started(posts, picturePost("Sent " + nonce)));
		Bimp.bmp.add(Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888));
		// A dropped text with a picture fails too, and its pictures are freed as well.
		StubBackend.dropNext("sns1/shareContent", 99);
		assertEquals(AppApi.actionFailure, Screens.started(posts, picturePost("Lost " + nonce)));
		StubBackend.dropNext("sns1/shareContent", 0);
		assertTrue(Bimp.bmp.isEmpty());
	}

	/** A course's check-in card as PostingPictureActivity hands it to DeleteContent. */
	private Intent card(String course) {
		return new Intent(app, DeleteContent.class).putExtra("content", "Card " + nonce).putExtra("Cards", "PuCard")
				.putExtra("ptrainerID", course);
	}

	/** A community post as ShareActivity hands it to UploadContent. */
	private Intent picturePost(String text) {
		return new Intent(app, UploadContent.class).putExtra("content", text).putExtra("camera_mark", "Socialcamera")
				.putExtra("tag_name", "no_perdis");
	}

	/** J20, J21: my check-ins per course, then a course's months and the workouts of this month. */
	@Test
	public void myCheckInsOpenACoursesChartsAndMonth() throws Exception {
		String tian = Accounts.signIn(app, "u-courses-tian-" + nonce, "Tian", null, null);
		// Course 1181 is finished twice (statuses 3 and 1) and 1180 once, so the list shows counts
		// 2 and 1.
		for (String[] w : new String[][] { { "1181", "3" }, { "1181", "1" }, { "1180", "2" } }) {
			call(AppApi.finishPtrainer, tian, "ptrainer_quest_id", w[0], "finish_status", w[1]);
		}
		tab(R.id.sevenby).findViewById(R.id.punchcard_rl).performClick();
		Activity mine = opened(MySevenActivity.class);
		awaitTexts(mine, "晨间唤醒", "全身燃脂", "2", "1");
		save(mine, "j20_my_checkins");
		tap(mine, "晨间唤醒");

		Activity chart = opened(PartakeActivity.class);
		// The current month without a leading zero followed by 月, e.g. "07" gives "7月".
		String month = Integer.parseInt(new java.text.SimpleDateFormat("MM").format(new java.util.Date())) + "月";
		awaitTexts(chart, "晨间唤醒", month);
		// Two check-ins were made for course 1181 above.
		assertEquals("2", ((TextView) chart.findViewById(R.id.tv_countX)).getText().toString());
		save(chart, "j21_course_chart");
		ListView months = (ListView) chart.findViewById(R.id.lv_part_suggest);
		months.performItemClick(months.getChildAt(1), 1, 0); // the latest month, after the refresh header

		Activity days = opened(MonthViewActivity.class);
		awaitTexts(days, "轻松", "困难");
		List<String> left = new ArrayList<String>(); // latest first; a stage takes 5 easy workouts (seed.json)
		// Only the first three characters are kept, e.g. "差4次", so any text after the count is
		// ignored.
		for (String text : texts(days)) if (text.startsWith("差")) left.add(text.substring(0, 3));
		assertEquals(Arrays.asList("差4次", "差5次"), left); // the easy one lowers it, the hard one leaves it
		save(days, "j21_month");

		// A month with no workouts for the course; the pull below reloads it.
		Activity empty = Robolectric.buildActivity(MonthViewActivity.class, new Intent().putExtra("ptrainer_quest_id", "1181")
				.putExtra("monthsub", "2001-01").putExtra("counts", "1")).setup().get();
		await(() -> empty.findViewById(R.id.no_data) == null); // its first load was empty
		pull((ListView) empty.findViewById(R.id.lv_sys_notifaction));
		save(empty, "j21_month_empty_again");

		// One failed call of the user's course list makes the next MySevenActivity show the
		// no-network toast.
		StubBackend.failNext("ptrainer1/user7MinutePtrainer", 1);
		Robolectric.buildActivity(MySevenActivity.class).setup();
		await(() -> app.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J13: a course's cached videos go, then another course leaves the home list; the menu's cache list names the cached courses. */
	@Test
	public void aCourseAndItsCachedVideosLeaveTheHomeList() throws Exception {
		String he = Accounts.signIn(app, "u-courses-he-" + nonce, "He", null, null);
		// Adds courses 1179 and 1181 to the user's home list.
		for (String id : new String[] { "1179", "1181" }) call(AppApi.userQuickQuestAndPtrainer, he, "ptrainer_quest_id", id);
		// Course 1179 is fully cached, course 1181 only partly.
		cache("c1179_1.mp4", "c1179_2.mp4", "c1181_1.mp4");
		Activity home = tab(R.id.sevenby);
		awaitTexts(main, "腹肌撕裂者", "晨间唤醒");

		// The menu's delete item opens the list of courses that have cached videos.
		main.findViewById(R.id.item3_delete).performClick();
		Activity cached = opened(DeleteFileActivity.class);
		awaitTexts(cached, "腹肌撕裂者", "晨间唤醒");
		save(cached, "j13_menu_cache_list");

		// The delete icon of a cached course offers delete_cache; choosing it removes that
		// course's files only.
		deleteIcon(home, "腹肌撕裂者").performClick();
		awaitTexts(main, home.getString(R.string.delete_cache));
		save(main, "j13_action_sheet");
		tap(main, home.getString(R.string.delete_cache));
		await(() -> !new File(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1179_1.mp4").exists());
		assertFalse(new File(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1179_2.mp4").exists());
		assertTrue(new File(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1181_1.mp4").exists()); // the other course's stay
		// The second course's sheet offers delete_course; it leaves the home list, also after the
		// tabs are rebuilt.
		deleteIcon(home, "晨间唤醒").performClick();
		awaitTexts(main, home.getString(R.string.delete_course));
		tap(main, home.getString(R.string.delete_course));
		await(() -> !shows(main, "晨间唤醒"));
		save(main, "j13_home_after");
		awaitTexts(tab(R.id.sevenby), "腹肌撕裂者");
		assertFalse(shows(main, "晨间唤醒"));
	}

	/**
	 * Rules the jobs rest on: which inputs a sport item asks for; the card's count is the check-ins of
	 * that item or course so far plus this one; the details page downloads until every video is cached,
	 * and the player streams an action whose video is not cached.
	 */
	@Test
	public void sportItemInputsCardCountsAndCachedVideos() throws Exception {
		String rules = Accounts.signIn(app, "u-courses-rules-" + nonce, "Rules", null, null);
		tab(R.id.community);
		main.findViewById(R.id.ADD_IMG).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.puCard_bt).performClick();
		tap(opened(SelectPicActivity.class), "Camera");
		Activity pictures = opened(MyImageGridActivity.class);
		texts(pictures);
		GridView grid = (GridView) pictures.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		CardHomePageActivity maker = opened(CardHomePageActivity.class);
		awaitTexts(maker, "跑步");
		// Each sport item name maps to the input panel it must show. A HashMap has no set order,
		// so each iteration first closes whichever panel is open.
		Map<String, Integer> panels = new HashMap<String, Integer>();
		panels.put("健身", R.id.userselectionfilter_three);
		panels.put("跑步", R.id.userselectionfilter_two);
		panels.put("骑行", R.id.userselectionfilter_one);
		panels.put("其他", R.id.userselectionfilter_three); // item 17 asks the duration only
		int[] cancel = { R.id.cancel_one, R.id.cancel_two, R.id.cancel_three };
		for (Map.Entry<String, Integer> item : panels.entrySet()) {
			tap(maker, item.getKey());
			for (int panel : new int[] { R.id.userselectionfilter_one, R.id.userselectionfilter_two, R.id.userselectionfilter_three }) {
				// The assertion message is the item's name, so a failure says which item showed
				// the wrong panel.
				assertEquals(item.getKey(), panel == item.getValue(), maker.findViewById(panel).getVisibility() == View.VISIBLE);
			}
			for (int c : cancel) if (maker.findViewById(c).isShown()) maker.findViewById(c).performClick();
		}
		assertEquals("0", item(maker, "跑步").finish_times);
		// One card for sport_id 4 sent directly; a newly built card maker then counts one finish
		// for running and none for cycling.
		call(AppApi.shareContent, rules, "content", "", "sport_id", "4", "kilometre", "3");
		// A maker built without the picker's Intent takes its picture from this path.
		BimpVideo.imagePath = Gallery.pictures.get(0).getPath();
		CardHomePageActivity again = Robolectric.buildActivity(CardHomePageActivity.class).setup().get();
		awaitTexts(again, "跑步");
		assertEquals("1", item(again, "跑步").finish_times); // this card says 2
		assertEquals("0", item(again, "骑行").finish_times);

		// With only the first of 1181's two videos cached, the details page still offers the
		// download, and tapping an action starts nothing.
		cache("c1181_1.mp4");
		VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class,
				new Intent().putExtra("child_quest_id", "1181").putExtra("title", "晨间唤醒")).setup().get();
		awaitTexts(details, "伸展", "弓步");
		assertEquals(R.drawable.down2, shadowOf(details.findViewById(R.id.down_play_btimg).getBackground()).getCreatedFromResId());
		tap(details, "弓步");
		assertNull(shadowOf(app).getNextStartedActivity());
		cache("c1181_2.mp4");
		VideoDetailsActivity cached = Robolectric.buildActivity(VideoDetailsActivity.class,
				new Intent().putExtra("child_quest_id", "1181").putExtra("title", "晨间唤醒")).setup().get();
		awaitTexts(cached, "伸展", "弓步");
		assertEquals(R.drawable.seven_play, shadowOf(cached.findViewById(R.id.down_play_btimg).getBackground()).getCreatedFromResId());
		// The play background was chosen at load time; removing the first file afterwards makes
		// the player stream it from the video server, then play the second from the cache.
		new File(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1181_1.mp4").delete();
		tap(cached, "双手上举，慢慢伸展全身。");
		VideoActivity player = opened(VideoActivity.class);
		assertEquals(AppApi.videoServerAddress + "course/c1181_1.mp4", shadowOf(video(player)).getVideoURIString());
		shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
		assertEquals(AppDirConstants.CACHE_APP_VIDEO_DIR + "c1181_2.mp4", shadowOf(video(player)).getVideoPath());
	}

	/**
	 * A card left unposted (cancel or back on the posting screen, back on the mood card) leaves the
	 * screen before it is recycled and is dropped, so neither the closing screen nor the next one
	 * draws it; a mood card without an index, or for a course without a label, opens and closes; an
	 * unreadable picture of a new post is skipped.
	 */
	@Test
	public void cardsLeftUnpostedAreDrawnNoMoreAndUnreadablePicturesAreSkipped() throws Exception {
		Intent again = new Intent(app, PostingPictureActivity.class).putExtra("Cards", "PuCard").putExtra("title", "t")
				.putExtra("ptrainerID", "1179");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// way 0 leaves by the cancel button and way 1 by the back key. Each time the screen is
		// drawn after leaving, then a new posting screen is opened and drawn, both without the
		// dropped card.
		for (int way = 0; way < 2; way++) {
			BimpVideo.bmp = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
			PostingPictureActivity posting = Robolectric.buildActivity(PostingPictureActivity.class, again).setup().get();
			if (way == 0) posting.findViewById(R.id.cancel_tv).performClick();
			else posting.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			Screens.save(posting, "card_left");
			Screens.save(Robolectric.buildActivity(PostingPictureActivity.class, again).setup().get(), "card_reopened");
		}

		BimpVideo.bmp = null;
		// With no bitmap and no extras, the mood card still opens and its back button closes it.
		Robolectric.buildActivity(PuCardShareActivity.class).setup().get().findViewById(R.id.back_iv).performClick();
		// The card's bitmap is then loaded from gallery id 1 through Gallery.openFile.
		BimpVideo.imagePath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1").toString();
		PuCardShareActivity card = Robolectric.buildActivity(PuCardShareActivity.class, new Intent(app, PuCardShareActivity.class)
				.putExtra("index", "1").putExtra("cardNum", "1").putExtra("ptrainerID", "7").putExtra("title", "t")).setup().get();
		assertNotNull(BimpVideo.bmp);
		card.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Screens.save(card, "card_unlabelled_left");

		// Bimp's lists and max are reset so that only the two paths below are loaded.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		// A file that does not exist, first, followed by a real picture.
		Bimp.drr.add(new File(GALLERY, "missing.png").getPath());
		Bimp.drr.add(Gallery.pictures.get(0).getPath());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)
				.putExtra("camera", "Topiccamera")).setup().get();
		// The unreadable path is dropped, leaving one path, one bitmap and max 1.
		await(() -> Bimp.max == 1 && Bimp.drr.size() == 1 && Bimp.bmp.size() == 1);
		share.OnSelectListener(1); // the draft discarded
	}

	/** Saves the screen's PNG once the pictures it loads have had time to arrive. */
	private static List<String> save(Activity screen, String name) throws Exception {
		// Twenty-five rounds, each idling the main looper 10 ms and sleeping 20 ms, give
		// background loads at least half a second. Screens.save returns the screen's texts, which
		// callers may check.
		for (int i = 0; i < 25; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(20);
		}
		return Screens.save(screen, name);
	}

	/** Opens the main tabs (a fresh start of them) on the tab of this bottom button; returns its screen. */
	private Activity tab(int button) {
		// Every call builds new main tabs and replaces main; getCurrentActivity is the screen of
		// the tab just clicked.
		main = Robolectric.buildActivity(MTabActivity.class).setup().get();
		main.findViewById(button).performClick();
		return main.getCurrentActivity();
	}

	/** The last started activity of this type. */
	private Intent next(Class<? extends Activity> type) {
		Intent found = null;
		// Drains every started activity and keeps the last match, so earlier Intents of any type
		// are consumed and no longer seen by later calls.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found = i;
		}
		assertNotNull(type.getSimpleName() + " was not started", found);
		return found;
	}

	/** The started activity of this type, opened as Android would. */
	private <T extends Activity> T opened(Class<T> type) {
		// setup() runs create, start, post-create, resume and visible, as on a device.
		return Robolectric.buildActivity(type, next(type)).setup().get();
	}

	/** Publishes the post and runs the posting service it starts. */
	private void post(PostingPictureActivity posting) {
		posting.findViewById(R.id.complete_tv).performClick();
		// The complete button must have started DeleteContent; it is then run with start id 1.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DeleteContent.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DeleteContent.class, service).create().startCommand(0, 1);
	}

	/** Touches a card's field, as a finger does, and turns its two wheels. */
	private static void turn(Activity card, int field, int wheel1, int item1, int wheel2, int item2) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at (5, 5); the touch opens the field's wheels, whose items are
		// then set directly.
		card.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		((WheelView) card.findViewById(wheel1)).setCurrentItem(item1);
		((WheelView) card.findViewById(wheel2)).setCurrentItem(item2);
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, nine moves from 60 to 460 in steps of 50, then up at 460, all with the
		// same event time.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 460; y += 50) list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 460, 0));
	}

	/** The participants the library shows for a course ("n人参与"). */
	private static String joinCount(Activity library, String title) {
		List<String> shown = texts(library);
		// The participant text is the one right after the title in the screen's texts; it is cut
		// before R.string.participation, e.g. "12人参与" gives "12".
		String count = shown.get(shown.indexOf(title) + 1);
		return count.substring(0, count.indexOf(library.getString(R.string.participation)));
	}

	// Looks at the list's child views only, so the course's row must be on screen; a missing row
	// fails the test.
	private static View deleteIcon(Activity home, String title) {
		ListView list = (ListView) home.findViewById(R.id.my_seven);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.seven_tv)).getText().toString().equals(title)) return row.findViewById(R.id.delete_img);
		}
		throw new AssertionError("no row " + title);
	}

	// Walks the adapter through getCount, so items off screen are found too; a missing item fails
	// the test.
	private static SportItems item(Activity card, String name) {
		GridView grid = (GridView) card.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((SportItems) grid.getItemAtPosition(i)).item.equals(name)) return (SportItems) grid.getItemAtPosition(i);
		}
		throw new AssertionError("no item " + name);
	}

	private static android.widget.VideoView video(Activity player) {
		return (android.widget.VideoView) player.findViewById(R.id.video_view);
	}

	/** Puts downloaded videos in the app's video cache. */
	private static void cache(String... names) throws Exception {
		// Writes the same twelve bytes to each name, overwriting any file, so it exists with a
		// nonzero length.
		for (String name : names) {
			try (OutputStream out = new FileOutputStream(AppDirConstants.CACHE_APP_VIDEO_DIR + name)) {
				out.write(new byte[] { 0, 0, 0, 12, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
			}
		}
	}

	/** A photo as the camera saves it: one colour. */
	private static void photo(File file, int colour) throws Exception {
		// A 320 by 240 bitmap in one colour, saved as PNG for .png names, otherwise as JPEG at
		// quality 90; parent folders are made first.
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** A call to the stand-in as the app's DataService makes it, for what the user did before the test's screens. */
	private static String call(String url, String userId, String... keysAndValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Arguments come in key and value pairs; an odd count throws on the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
		// Added after the pairs, so it replaces any client_user_id passed among them.
		params.put("client_user_id", userId);
		return String.valueOf(DataService.getInstance().sendMessage(new Message(url, params), true));
	}

	/**
	 * The phone's gallery (MediaStore): one album, "Camera", of the pictures under target/gallery, and
	 * the files the media scanner adds (a camera's output file becomes a content URI of the gallery).
	 */
	public static class Gallery extends MediaStoreStandIn {
		/**
		 * Static so the test and the registered provider share it; a picture's gallery id is its
		 * index plus one.
		 */
		static final List<File> pictures = new ArrayList<File>();

		/** The rows in the order AlbumHelper asks for the columns: _id, _data, bucket_display_name. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Ignores the URI, selection and sort: every query answers all pictures, with ids from
			// 1 and the album "Camera".
			MatrixCursor rows = new MatrixCursor(projection);
			for (int i = 0; i < pictures.size(); i++) rows.addRow(new Object[] { i + 1, pictures.get(i).getPath(), "Camera" });
			return rows;
		}

		/** MediaStore.scanFile: the file (arg, its path) joins the gallery; answers its content URI. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Appends the scanned file; its id is the new size, e.g. a third file answers …/3.
			pictures.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + pictures.size()));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Gallery id n opens pictures.get(n - 1) read-only; an id outside the list throws.
			return ParcelFileDescriptor.open(pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}
	}
}
