/*
 * onCreate reads the extras and plays from index. onCompletion walks through the list and, after
 * the last action, sets finished and shows the mood panel. A mood click posts the result; a
 * numeric answer stores mood and cardNum and shows the photo panel. A photo result opens the share
 * screen with those values and closes this one.
 */
package com.ds.sm.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.AppDirConstants;
import com.ds.sm.BaseActivity;
import com.ds.sm.activity.PuCardShareActivity;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.entity.VideoDetails;
import com.ds.sm.entity.VideoTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.ds.sm.http.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The workout player. It plays the course's action videos (extra "action", all downloaded by
 * VideoDetailsActivity into the video cache) one after another from "index"; each action's
 * introduction opens in VideoIntroduceActivity. After the last one the user says how it felt
 * (1 relaxed, 2 so-so, 3 hard), which records the workout (ptrainer1/finishPtrainer, answered
 * with this user's number of finishes of the course), then takes or picks a photo for the
 * check-in card, which PuCardShareActivity makes.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private ArrayList<VideoTask> actions;
	private VideoDetails videoDetail;
	private int index;
	private String myTitle;
	private FullScreenVideoView videoView;
	private TextView actionName, actionDes;
	private View actionPanel, finishPanel, photoPanel;
	/**
	 * The playback position in ms that onPause saves; 0 means there is nothing to restore.
	 */
	private int position;
	/**
	 * Set once the last action completes. From then on the video view is stopped and hidden, so
	 * onPause and onResume leave it alone.
	 */
	private boolean finished;
	private int mood;
	/**
	 * The finish count returned by the server, passed to the share screen as "cardNum".
	 */
	private String cardNum;
	private Uri photoUri;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is switched before setContentView so the layout's strings inflate in the
		// saved language, which is "zh" when none is saved.
		String lange = (String) SPUtils.get(this, "language", "zh");
		Utils.updateActivity(this, lange);
		setContentView(R.layout.activity_video);
		actions = (ArrayList<VideoTask>) getIntent().getSerializableExtra("action");
		videoDetail = (VideoDetails) getIntent().getSerializableExtra("videoDetail");
		index = getIntent().getIntExtra("index", 0);
		myTitle = getIntent().getStringExtra("myTitle");
		// Without a "myTitle" extra the course title is used, so "videoDetail" must then be
		// present.
		if (myTitle == null) {
			myTitle = videoDetail.title;
		}
		initViews();
		initEvents();
		play(index);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(myTitle);
		videoView = (FullScreenVideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		actionName = (TextView) findViewById(R.id.video_action_name);
		actionDes = (TextView) findViewById(R.id.video_action_des);
		actionPanel = findViewById(R.id.video_action_panel);
		finishPanel = findViewById(R.id.video_finish_panel);
		photoPanel = findViewById(R.id.video_photo_panel);
	}

	@Override
	protected void initEvents() {
		videoView.setOnCompletionListener(this);
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.video_intro).setOnClickListener(this);
		findViewById(R.id.video_mood1).setOnClickListener(this);
		findViewById(R.id.video_mood2).setOnClickListener(this);
		findViewById(R.id.video_mood3).setOnClickListener(this);
		findViewById(R.id.video_take_photo).setOnClickListener(this);
		findViewById(R.id.video_album).setOnClickListener(this);
	}

	/** Plays action i from the video cache (streamed from the video host if it is not there). */
	private void play(int i) {
		index = i;
		VideoTask task = actions.get(i);
		// The label counts from 1: action index 1 of 5 reads "2/5  " followed by the action name.
		actionName.setText((i + 1) + "/" + actions.size() + "  " + task.action_name);
		actionDes.setText(task.des);
		File file = new File(AppDirConstants.CACHE_APP_VIDEO_DIR + task.video_name);
		// A cached file plays from disk; otherwise the video host address plus the action's URL is
		// streamed.
		if (file.exists()) {
			videoView.setVideoPath(file.getAbsolutePath());
		} else {
			videoView.setVideoURI(Uri.parse(AppApi.videoServerAddress + task.action_video_url));
		}
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion of action i starts i + 1; the finish panel appears only after the last one.
		if (index + 1 < actions.size()) {
			play(index + 1);
		} else {
			finished = true;
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			actionPanel.setVisibility(View.GONE);
			finishPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!finished) {
			position = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// position is 0 on first launch, when play has already started the video, so only a saved
		// position is resumed.
		if (!finished && position > 0) {
			videoView.seekTo(position);
			videoView.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.video_intro:
			VideoTask task = actions.get(index);
			startActivity(new Intent(this, VideoIntroduceActivity.class).putExtra("name", task.action_name)
					.putExtra("content", task.des).putExtra("image", task.action_picture));
			break;
		case R.id.video_mood1:
			finishPtrainer(1);
			break;
		case R.id.video_mood2:
			finishPtrainer(2);
			break;
		case R.id.video_mood3:
			finishPtrainer(3);
			break;
		case R.id.video_take_photo:
			File dir = new File(AppDirConstants.CACHE_APP_PIC_DIR);
			dir.mkdirs();
			// The camera writes its photo to this fixed file and replaces the previous one. The
			// URI is kept in a field for onActivityResult.
			photoUri = Uri.fromFile(new File(dir, "pucard.jpg"));
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, photoUri), TAKE_PHOTO);
			break;
		case R.id.video_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		default:
			break;
		}
	}

	/** Records the finished workout with how it felt; the answer is the check-in count. */
	private void finishPtrainer(final int feeling) {
		showCustomProgressDialog(getString(R.string.please_wait), false);
		// Each call creates a new request queue; the request posts the fields from getParams
		// below.
		Volley.newRequestQueue(this).add(new StringRequest(AppApi.finishPtrainer, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissCustomProgressDialog();
				// Only an integer answer counts as success; the trimmed text becomes the card
				// count and the photo step opens.
				if (Utils.isInteger(response.trim())) {
					mood = feeling;
					cardNum = response.trim();
					finishPanel.setVisibility(View.GONE);
					photoPanel.setVisibility(View.VISIBLE);
				} else {
					showCustomToast(getString(R.string.data_exception));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissCustomProgressDialog();
				showCustomToast(getString(R.string.check_network));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// interfacekey is the MD5 hex of md5Str, which joins the endpoint path, the user
				// id, the current seconds and the salt. The user id is "0" when none is saved.
				map.put("interfacekey", Utils.getMD5Str(Utils.md5Str(AppApi.finishPtrainer,
						SPUtils.get(VideoActivity.this, "userId", "0"))));
				map.put("temptime", Utils.getTempTime());
				map.put("client_user_id", (String) SPUtils.get(VideoActivity.this, "userId", "0"));
				// The course id and the feeling, 1 to 3, are sent under the parameter names that
				// AppApi holds.
				map.put(AppApi.ptrainer_quest_idToken, videoDetail.id);
				map.put(AppApi.finish_statusToken, feeling + "");
				return map;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves the photo step open for another try.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == TAKE_PHOTO) {
			// A capture with EXTRA_OUTPUT writes to photoUri, so the saved URI is used instead of
			// the result intent.
			BimpVideo.imagePath = photoUri.toString();
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			BimpVideo.imagePath = data.getData().toString();
		} else {
			return;
		}
		// PuCardShareActivity reads the photo as a URI from BimpVideo.imagePath.
		startActivity(new Intent(this, PuCardShareActivity.class).putExtra("index", mood + "")
				.putExtra("cardNum", cardNum).putExtra("ptrainerID", videoDetail.id)
				.putExtra("title", myTitle));
		// Closing the player means that going back from the share screen does not return to the
		// finished workout.
		finish();
	}
}
