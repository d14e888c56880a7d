/*
 * Plays a series of test videos alongside a progress bar of step images and a flipper of six test
 * pages. super.onCreate first builds the registration screen, and this layout then replaces it.
 * onClick and next are overridden, so the Test steps advance this flipper and not the wizard. Each
 * press of the next button loads the next entry of mApplication.tests into the VideoControl,
 * updates the progress images and advances the current test step. onResume and onPause pass focus
 * changes to the video, and onDestroy reapplies the saved language.
 */
package com.ds.sm.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ds.covestro.R;
import com.ds.sm.activity.VideoControl;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class StaminaConclusionStep extends RegisterActivity {
	private RelativeLayout mHeaderLayout, mHtvNext;
	private ViewFlipper mTestVfFlipper;
	private RegisterStep mCurrentStep;
	public Test1Step test1Step;
	public Test2Step test2Step;
	public Test3Step test3Step;
	public Test4Step test4Step;
	public Test5Step test5Step;
	public Test6Step test6Step;
	/**
	 * Counts presses of the next button from 1; press n loads video n, at index n-1.
	 */
	private int count = 1;
	/**
	 * Separate from the parent's private index of the same name: page n is flipper child n-1.
	 */
	private int mCurrentStepIndex = 1;
	public ImageView mStep1, mStep2, mStep3, mStep4, mStep5, mStep6, mStep7,
			mStep8, mStep10, mStep9, mStep11;

	private VideoControl video;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs the whole registration setup, including its content view and step 1, before the
		// line below replaces the view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_stamina_conclusion);

		mHeaderLayout = (RelativeLayout) findViewById(R.id.stamina_header);
		((TextView) findViewById(R.id.header_tv_title))
				.setText(getString(R.string.head_body_test));

		linearLayout = (LinearLayout) findViewById(R.id.stamina_linear);
		video = new VideoControl(findViewById(R.id.stamina_video), linearLayout,
				this, mHeaderLayout, false);
		mHtvNext = (RelativeLayout) findViewById(R.id.htv_start_next);

		mTestVfFlipper = (ViewFlipper) findViewById(R.id.problem_vf_viewflipper);
		mTestVfFlipper.setDisplayedChild(0);

		mCurrentStep = initTestStep();
		initIvStep();
		// This activity is the listener, so a step's next() call lands in the override below.
		mCurrentStep.setOnNextActionListener(this);
		mHtvNext.setOnClickListener(this);
		// Needs at least one test in the list; BirthdayStep opens this screen only after a
		// non-empty list arrives.
		video.setVideoUir(mApplication.tests.get(0).video_url);
		iv_cloud = (ImageView) findViewById(R.id.iv_cloud);
		Utils.getNetWorkType(this);
		new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		};

		video.start();
	}

	private void initIvStep() {
		MobclickAgent.onEvent(this, "testID");
		mStep1 = (ImageView) findViewById(R.id.iv_step1);
		mStep2 = (ImageView) findViewById(R.id.iv_step2);
		mStep3 = (ImageView) findViewById(R.id.iv_step3);
		mStep4 = (ImageView) findViewById(R.id.iv_step4);
		mStep5 = (ImageView) findViewById(R.id.iv_step5);
		mStep6 = (ImageView) findViewById(R.id.iv_step6);
		mStep7 = (ImageView) findViewById(R.id.iv_step7);
		mStep8 = (ImageView) findViewById(R.id.iv_step8);
		mStep9 = (ImageView) findViewById(R.id.iv_step9);
		mStep10 = (ImageView) findViewById(R.id.iv_step10);
		mStep11 = (ImageView) findViewById(R.id.iv_step11);
	}

	private RegisterStep initTestStep() {
		RegisterStep step = null;
		switch (mCurrentStepIndex) {
		case 1:
			if (test1Step == null) {
				test1Step = new Test1Step(this, mTestVfFlipper.getChildAt(0));
			}
			step = test1Step;
			break;
		case 2:
			if (test2Step == null)
				test2Step = new Test2Step(this, mTestVfFlipper.getChildAt(1));
			step = test2Step;
			break;
		case 3:
			if (test3Step == null)
				test3Step = new Test3Step(this, mTestVfFlipper.getChildAt(2));
			step = test3Step;
			break;
		case 4:
			if (test4Step == null)
				test4Step = new Test4Step(this, mTestVfFlipper.getChildAt(3));
			step = test4Step;

			break;
		case 5:
			if (test5Step == null)
				test5Step = new Test5Step(this, mTestVfFlipper.getChildAt(4));
			step = test5Step;
			break;
		case 6:
			if (test6Step == null)
				test6Step = new Test6Step(this, mTestVfFlipper.getChildAt(5));
			step = test6Step;
			break;
		}
		// Indexes outside 1 to 6 return null.
		return step;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.htv_start_next:

			count++;
			// Presses 2 to 6 load tests.get(count - 1), which needs that many entries. Each of
			// these presses sets three progress images to iv_bar_4, iv_bar_5 and iv_bar_1. From
			// the seventh press on, the video and images stay as they are.
			switch (count) {
			case 2:
				video.setVideoUir(mApplication.tests.get(1).video_url);
				video.start();

				mStep1.setImageResource(R.drawable.iv_bar_4);
				mStep2.setBackgroundResource(R.drawable.iv_bar_5);
				mStep3.setBackgroundResource(R.drawable.iv_bar_1);
				break;
			case 3:
				video.setVideoUir(mApplication.tests.get(2).video_url);
				video.start();

				mStep3.setImageResource(R.drawable.iv_bar_4);
				mStep4.setBackgroundResource(R.drawable.iv_bar_5);
				mStep5.setBackgroundResource(R.drawable.iv_bar_1);
				break;
			case 4:
				video.setVideoUir(mApplication.tests.get(3).video_url);
				video.start();

				mStep5.setBackgroundResource(R.drawable.iv_bar_4);
				mStep6.setBackgroundResource(R.drawable.iv_bar_5);
				mStep7.setBackgroundResource(R.drawable.iv_bar_1);
				break;
			case 5:
				video.setVideoUir(mApplication.tests.get(4).video_url);
				video.start();

				mStep7.setBackgroundResource(R.drawable.iv_bar_4);
				mStep8.setBackgroundResource(R.drawable.iv_bar_5);
				mStep9.setBackgroundResource(R.drawable.iv_bar_1);
				break;
			case 6:
				video.setVideoUir(mApplication.tests.get(5).video_url);
				video.start();

				mStep9.setBackgroundResource(R.drawable.iv_bar_4);
				mStep10.setBackgroundResource(R.drawable.iv_bar_5);
				mStep11.setBackgroundResource(R.drawable.iv_bar_1);
				break;
			}
			// Runs after the switch, so the test page advances on every press, including presses
			// past 6.
			testDoNext();
			break;

		default:
			break;
		}
	}

	private void testDoNext() {
		// Same rule as the wizard: a step reporting a change handles its own doNext; otherwise the
		// flipper advances here.
		if (mCurrentStep.validate()) {
			if (mCurrentStep.isChange()) {
				mCurrentStep.doNext();
			} else {
				next();
			}
		}
	}

	@Override
	public void next() {

		mCurrentStepIndex++;

		mCurrentStep = initTestStep();
		mCurrentStep.setOnNextActionListener(this);
		mTestVfFlipper.setInAnimation(this, R.anim.push_left_in);
		mTestVfFlipper.setOutAnimation(this, R.anim.push_left_out);
		mTestVfFlipper.showNext();
	}

	ImageView iv_cloud;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 hides the cloud image; other codes are ignored.
			case 1:
				iv_cloud.setVisibility(View.GONE);
			}

		}
	};
	Timer timer = new Timer();

	@Override
	protected void onResume() {
		super.onResume();
		// Hands the activity's resume and pause on to the video control.
		video.gotFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		video.lostFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	    // The saved language defaults to "zh" when none is stored.
	    String lange = (String) SPUtils.get(StaminaConclusionStep.this, "language", "zh");
	    Utils.updateActivity(StaminaConclusionStep.this, lange);
	}


	/**
	 * Back while the video is fullscreen only shrinks it; otherwise the activity's back handling
	 * runs. VideoControl's isSmallScreen is false while the video is fullscreen.
	 */
	@Override
	public void onBackPressed() {
		if (video != null && !video.isSmallScreen) {
			video.smallScreen();
		} else {
			// The parent's own page index is separate from this class's and stays at 1, so this
			// path opens the give-up dialog.
			super.onBackPressed();
		}
	}
}
