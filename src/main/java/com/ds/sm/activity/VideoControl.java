/*
 * Drives a video player embedded in a host BaseActivity, working on views found under the given
 * root view. Callers set the source with setVideoPath or setVideoUir. The first-play button then
 * starts playback and a background thread polls the position every 500 ms into the seek bar,
 * posting to a Handler that updates the elapsed label on the main thread. Touching the video shows
 * the control bars, which a delayed message hides 5 s after release. lostFocus and gotFocus
 * release and acquire a screen-dim wake lock and save and restore the position. Completion returns
 * to the poster image in portrait small-screen layout.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.video.FullScreenVideoView;
import com.ds.sm.view.HandyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class VideoControl implements View.OnClickListener, MediaPlayer.OnPreparedListener {

	private FullScreenVideoView mVideoView;
	private HandyTextView mBack;
	private RelativeLayout operationTitleBar;
	private HandyTextView startTime, endTime;
	private ImageView mVideoPlay;
	private SeekBar seekBar;
	private LinearLayout bottomBar;
	/**
	 * Controls whether a touch also shows the title bar; false only in full screen.
	 */
	public boolean isSmallScreen = true;
	private View headView, videoView, concealView;
	private BaseActivity activity;
	/**
	 * Milliseconds, saved by lostFocus only while playing; 0 until then.
	 */
	private int currentPosition;
	private ImageView sfvImage, firstPlay, iv_cloud;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Loop flag of the polling thread; clearing it ends the loop after at most one 500 ms sleep.
	 */
	private boolean isPlaying;
	/**
	 * When true, the seek bar can be dragged; otherwise it is disabled.
	 */
	private boolean isTest = false; // 是否可以拖动
	private final String TAG = "VideoControl";

	public VideoControl(View videoView, View concealView,
			BaseActivity activity, View headView, boolean isTest) {// 提供测试
		String lange = (String) SPUtils.get(activity, "language", "zh");
		Utils.updateActivity(activity, lange);
		PowerManager pm = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		// Created but not held; gotFocus acquires it and lostFocus releases it if held.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		// Set before initViews, which reads it to enable or disable the seek bar.
		this.isTest = isTest;
		this.headView = headView;
		this.activity = activity;
		this.videoView = videoView;
		this.concealView = concealView;
		initViews();
		initEvents();
	}

	public VideoControl(View videoView, View concealView,
			BaseActivity activity, View headView) {
		String lange = (String) SPUtils.get(activity, "language", "zh");
		Utils.updateActivity(activity, lange);
		PowerManager pm = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		this.headView = headView;
		this.activity = activity;
		this.videoView = videoView;
		this.concealView = concealView;
		initViews();
		initEvents();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		iv_cloud = (ImageView) videoView.findViewById(R.id.iv_cloud);
		mBack = (HandyTextView) videoView.findViewById(R.id.video_back);
		operationTitleBar = (RelativeLayout) videoView
				.findViewById(R.id.video_operation_title_bar);
		operationTitleBar.getBackground().setAlpha(100);
		mVideoView = (FullScreenVideoView) videoView.findViewById(R.id.sfv_video);
		startTime = (HandyTextView) videoView.findViewById(R.id.video_start_time);
		endTime = (HandyTextView) videoView.findViewById(R.id.video_total_time);
		mVideoPlay = (ImageView) videoView.findViewById(R.id.video_play);
		seekBar = (SeekBar) videoView.findViewById(R.id.video_seekBar);
		bottomBar = (LinearLayout) videoView
				.findViewById(R.id.videoview_bottom_bar);
		bottomBar.setAlpha(100);
		sfvImage = (ImageView) videoView.findViewById(R.id.sfv_image);
		seekBar.setOnSeekBarChangeListener(change);
		if (!isTest) {
			seekBar.setEnabled(false);
		} else {
			seekBar.setEnabled(true);
		}
		firstPlay = (ImageView) videoView.findViewById(R.id.communal_video_play);
	}

	/**
	 * 加载图片
	 */
	public void setVideoImage(String uir) {
		ImageLoader.getInstance().displayImage(
				AppApi.videoImageAddress + uir, sfvImage);
	}

	public void setVideoImage(int uir) {
		// Looks up a drawable named "rank0" plus the number, e.g. 3 gives "rank03".
		int resID = activity.mApplication.getResources().getIdentifier(
				"rank0" + uir, "drawable", "com.ds.covestro");
		sfvImage.setImageResource(resID);
	}

	/***
	 * 注册点击、准备和触摸监听
	 */
	private void initEvents() {
		mBack.setOnClickListener(this);
		firstPlay.setOnClickListener(this);
		mVideoPlay.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// While the first-play button is visible, touches do nothing; after playback
					// starts a touch shows the bottom bar, and the title bar only in full screen.
					if (firstPlay.getVisibility() != View.GONE) {

					} else {
						if (mVideoView != null) {
							bottomBar.setVisibility(View.VISIBLE);
							if (!isSmallScreen) {
								operationTitleBar.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					endGesture();
				}
				// Consuming the event is what lets ACTION_UP reach this listener.
				return true;
			}
		});
	}

	private void endGesture() {
		// Each release queues another hide 5000 ms later; earlier messages are not removed, so a
		// hide from an earlier touch can fire first.
		disHandler.sendEmptyMessageDelayed(1, 5000);
	}

	@SuppressLint("HandlerLeak")
	private Handler disHandler = new Handler() {
		// msg.what is not checked; any message hides both bars.
		public void handleMessage(android.os.Message msg) {
			bottomBar.setVisibility(View.GONE);
			operationTitleBar.setVisibility(View.GONE);
		}
	};

	private void initData() {
		// Max is the duration in ms, so seek bar progress equals the playback position.
		seekBar.setMax(mVideoView.getDuration());
		endTime.setText(converLongTimeToStr(mVideoView.getDuration()));
	}
	public boolean setVideoPath(String uir) {
		boolean flag ; 
		// The preference keyed by the video name holds a cache file path, with "0" for none; true
		// is returned only when that file exists, and a stale entry is removed before falling back
		// to the server.
		String path = (String) SPUtils.get(activity, uir, "0");
		if (path.equals("0")) {
			flag = false ; 
			setVideoUir(uir);
		} else {
			File cacheFile = new File(path);
			if (cacheFile.exists()) {
				flag = true ;
				// 如果文件存在即播放缓存文件
				mVideoView.setVideoURI(Uri.parse(path));
			} else {
				flag = false ; 
				SPUtils.remove(activity, uir);
				setVideoUir(uir);
			}
		}
		return flag ; 
	}
	public void setVideoUir(String uir) {
		mVideoView.setVideoURI(Uri.parse(AppApi.videoServerAddress + uir));
	}

	/**
	 * 播放
	 */
	public void start() {
		sfvImage.setVisibility(View.GONE);
		firstPlay.setVisibility(View.GONE);
		// play starts a fresh polling thread on each call and installs the completion and error
		// listeners.
		mVideoView.start();
		play(0);
		mVideoPlay.setImageResource(R.drawable.video_pause);
	}

	/**
	 * 暂停
	 */
	public void pause() {
		// Clearing the flag stops the polling loop; start launches a new one.
		isPlaying = false;
		mVideoView.pause();
		mVideoPlay.setImageResource(R.drawable.video_play);
	}

	/**
	 * 横屏
	 */
	private void fullScreen() {
		// Hides the header and concealView, switches to landscape, stretches the video and sets
		// the full-screen window flag; smallScreen reverses each step.
		isSmallScreen = false;
		headView.setVisibility(View.GONE);
		concealView.setVisibility(View.GONE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mVideoView.setLayoutParams(lp);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 设置为小屏
	 */
	public void smallScreen() {

		if (operationTitleBar.getVisibility() == View.VISIBLE) {
			operationTitleBar.setVisibility(View.GONE);
		}
		isSmallScreen = true;
		headView.setVisibility(View.VISIBLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.dip2px(activity, 203.0f));
		mVideoView.setLayoutParams(lp);
		concealView.setVisibility(View.VISIBLE);
		WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
		// Masks FLAG_FULLSCREEN out of the window flags to leave full screen.
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attr);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_back:
			activity.finish();
			break;
		case R.id.video_play:
			// Decides from the player's own state, not from the isPlaying field.
			if (!mVideoView.isPlaying()) {
				start();
			} else {
				pause();
			}
			break;
		case R.id.communal_video_play:
			Utils.getNetWorkType(activity);
			start();
			// initData follows start so the seek bar max and total time are set as playback
			// begins.
			initData();
			break;
		default:
			break;
		}
	}

	/***
	 * Android 视频播放器 时间换算 毫秒到时分秒
	 * 
	 * @param time
	 */
	private String converLongTimeToStr(long time) {
		// Example: 3723000 ms gives hour 1, minute 2, second 3, so "01:02:03"; 65000 ms gives
		// "01:05", because hours are dropped when zero and each part is padded to two digits.
		long hour = (time) / (1000 * 60 * 60);
		long minute = (time - hour * (1000 * 60 * 60)) / (1000 * 60);
		long second = (time - hour * (1000 * 60 * 60) - minute * (1000 * 60))
				/ 1000;
		String strHour = null;
		if (hour < 10) {
			strHour = "0" + hour;
		} else {
			strHour = hour + "";
		}
		String strMinute = null;
		if (minute < 10) {
			strMinute = "0" + minute;
		} else {
			strMinute = minute + "";
		}
		String strSecond = null;
		if (second < 10) {
			strSecond = "0" + second;
		} else {
			strSecond = second + "";
		}

		if (hour > 0) {
			return strHour + ":" + strMinute + ":" + strSecond;
		} else {
			return strMinute + ":" + strSecond;
		}
	}

	/**
	 * 失去焦点时暂停播放并保存播放位置
	 */
	public void lostFocus() {
		// Releasing only when held avoids the exception a reference-counted lock throws on an
		// extra release.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (mVideoView != null) {
			if (isPlaying) {
				isPlaying = false;
				mVideoView.pause();
				mVideoPlay.setImageResource(R.drawable.video_play);
				// Saved only while playing; if paused, the earlier saved position stays.
				currentPosition = mVideoView.getCurrentPosition();
			} else {

			}
		}
	}

	/**
	 * 获取唤醒锁并跳转到保存的播放位置
	 */
	public void gotFocus() {
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		if (mVideoView != null) {
			// Seeks to the position lostFocus saved, or 0 if none was saved.
			mVideoView.seekTo(currentPosition);
		}
	}

	/**
	 * 进度条拖动监听
	 */
	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// A drag is applied only while playing; dragging while paused leaves the player where
			// it is.
			if (mVideoView != null && mVideoView.isPlaying()) {
				mVideoView.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for every change, including the polling thread's, so iv_cloud is hidden once
			// playback advances.
			iv_cloud.setVisibility(View.GONE);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 comes from the polling thread, so the label is written on the main
				// thread.
				startTime.setText(converLongTimeToStr(mVideoView.getCurrentPosition()));
				break;

			default:
				break;
			}
		};
	};

	private void play(final int msec) {
		new Thread() {
			public void run() {
				try {
					isPlaying = true;
					int currentPosition;
					// Polls every 500 ms until isPlaying is cleared.
					while (isPlaying) {
						currentPosition = mVideoView.getCurrentPosition();
						seekBar.setProgress(currentPosition);
						handler.sendEmptyMessage(1);
						sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the play button is re-enabled and the view resets through
				// fisrtStart.
				mVideoPlay.setEnabled(true);
				fisrtStart();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				play(0);
				isPlaying = false;
				// Returning false leaves the error unhandled by this listener.
				return false;
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Each buffering update also refreshes the seek bar max and total-time label, and shows
		// the buffered percent as secondary progress.
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {// 网络

					@Override
					public void onBufferingUpdate(MediaPlayer player, int percent) {
						initData();
						seekBar.setSecondaryProgress(percent);
					}
				});
	}

	private void fisrtStart() {
		// Stops polling, shows the poster and first-play button again, and returns to portrait
		// small screen.
		isPlaying = false;
		sfvImage.setVisibility(View.VISIBLE);
		firstPlay.setVisibility(View.VISIBLE);
		smallScreen();
	}


}
