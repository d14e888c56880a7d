/*
 * Composes a post for the picture held in the static BimpVideo.bmp, with a text box that takes
 * emoji, @friend and #topic tokens. onCreate reads the "Cards" extra to pick a CardHome or PuCard
 * mode and keeps that mode's extras in fields, which the post handler later forwards to the
 * DeleteContent service. Posting needs the bitmap and a network connection; it starts the service,
 * moves the tab host to tab 2, restyles the tab labels, and finishes other screens and this one.
 * Cancel and the back key recycle the shared bitmap and null it. The emoji panel and the keyboard
 * take turns through the display and xianshi flags and the layout's size callback.
 */
package com.ds.sm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.BaseActivity;
import com.ds.sm.MTabActivity;
import com.ds.sm.SevenActivity;
import com.ds.sm.entity.BimpVideo;
import com.ds.sm.serve.DeleteContent;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.Utils;
import com.ds.sm.video.VideoDetailsActivity;
import com.ds.sm.view.InputMethodRelativeLayout;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 分享图片
 * 
 */

public class PostingPictureActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener, InputMethodRelativeLayout.OnSizeChangedListenner {
	/**
	 * Replaced in onCreate by the Cards extra; CardHome and PuCard are the values checked, and any
	 * value other than CardHome posts with ptrainerID.
	 */
	String tag_Cards = "tag_Cards";
	/**
	 * These four defaults are overwritten from extras in CardHome mode and are forwarded to
	 * DeleteContent only in that mode.
	 */
	String tag_ID = "1";// 话题ID
	String SC = "0";
	String PS = "0";
	String KM = "0";

	// at（@）好友/话题（#话题#）的请求码
	public final static int AT_USER = 3;// at(@)
	public final static int AT_TOPIC = 4;// at(#)

	private ImageButton biaoqingButton;
	private ImageButton aiteButton;
	private RelativeLayout biaoqing;
	private ImageButton topicButton;
	private FrameLayout boot;
	RelativeLayout cancel_tv; // 取消button
	RelativeLayout complete_tv; // 发表button
	EmojiconEditText share_txt; // 分享文字
	ImageView share_iv; // 分享照片
	/**
	 * True means the next press of the emoji button opens the panel; tapping the text box and
	 * onResume set it back to true.
	 */
	private boolean display = true;
	/**
	 * Set by the emoji button and cleared when the keyboard appears, so onSizeChange can bring the
	 * panel back once the keyboard hides.
	 */
	private boolean xianshi = false;
	private InputMethodManager imm;

	String topic;
	String ptrainerID;
	private InputMethodRelativeLayout layout;
	/**
	 * Read from preferences with default "0"; the value "7" makes posting also finish
	 * SevenActivity.
	 */
	String newSevenMinutePtrainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lange = (String) SPUtils.get(this, "language", "zh");

		Utils.updateActivity(this,lange);

		setContentView(R.layout.activity_postingpicture);

		initViews();

		Intent intent = getIntent();
		// The Cards extra is required, because equals is called on it here and in the post
		// handler.
		tag_Cards = intent.getStringExtra("Cards");
		newSevenMinutePtrainer = (String) SPUtils.get(this,
				AppApi.newSevenMinutePtrainer, "0");

		if (tag_Cards.equals("CardHome")) {
			tag_ID = intent.getStringExtra("tag_ID");
			SC = intent.getStringExtra("SC");
			PS = intent.getStringExtra("PS");
			KM = intent.getStringExtra("KM");
			topic = intent.getStringExtra("topic");
			addEditTextName(topic);

		} else if (tag_Cards.equals("PuCard")) {
			String title = intent.getStringExtra("title");
			ptrainerID = intent.getStringExtra("ptrainerID");
			// The title is wrapped in # so it reads like a topic picked from HotTopicActivity.
			addEditTextName("#" + title + "#");
		}
		// The bitmap is left by an earlier screen; if it is null, the preview stays empty and
		// posting shows the pucard_warn toast.
		if (BimpVideo.bmp != null)
			share_iv.setImageBitmap(BimpVideo.bmp);

		initEvents();

	}

	@Override
	protected void initViews() {
		layout = (InputMethodRelativeLayout) findViewById(R.id.shear_shearpage);
		layout.setOnSizeChangedListenner(this);
		biaoqingButton = (ImageButton) findViewById(R.id.post_biaoqing);
		aiteButton = (ImageButton) findViewById(R.id.post_aite);
		biaoqing = (RelativeLayout) findViewById(R.id.post_biaoqing_tu);
		topicButton = (ImageButton) findViewById(R.id.post_topic);
		boot = (FrameLayout) findViewById(R.id.biaoqing_list);
		cancel_tv = (RelativeLayout) findViewById(R.id.cancel_tv);
		complete_tv = (RelativeLayout) findViewById(R.id.complete_tv);
		share_txt = (EmojiconEditText) findViewById(R.id.share_txt);
		share_iv = (ImageView) findViewById(R.id.share_iv);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// After 500 ms the keyboard is requested for the text box from the Timer's thread, once
		// the layout has had time to attach.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) share_txt.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(share_txt, 0);
			}
		}, 500);
	}

	@Override
	protected void initEvents() {
		// 取消
		cancel_tv.setOnClickListener(new OnClickListener() { // 返回

					@Override
					public void onClick(View arg0) {
						// The shared bitmap is recycled on cancel, so it is taken off the picture
						// first and dropped, and nothing draws it again.
						if (BimpVideo.bmp != null) {
							share_iv.setImageBitmap(null);
							BimpVideo.bmp.recycle();
							BimpVideo.bmp = null;
						}
						finish();
					}
				});
		// 发表
		complete_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (BimpVideo.bmp != null) {
					if (mApplication.isNetworkConnected()) {
						// Disabled before the service starts so a second tap cannot post twice.
						complete_tv.setClickable(false);
						// The content includes chip tokens as plain text, because each chip span
						// covers the real "@name" or "#topic#" characters.
						Intent intent = new Intent(PostingPictureActivity.this, DeleteContent.class).putExtra("content",
								share_txt.getText().toString());
						intent.putExtra("Cards", tag_Cards);
						if (tag_Cards.equals("CardHome")) {
							intent.putExtra("tag_ID", tag_ID);
							intent.putExtra("SC", SC);
							intent.putExtra("PS", PS);
							intent.putExtra("KM", KM);
							intent.putExtra("topic", topic);
						} else {
							intent.putExtra("ptrainerID", ptrainerID);
						}
						startService(intent);

						// Tab 2 is selected, and setCub then marks the community label as the
						// active one to match it.
						MTabActivity.mTabHost.setCurrentTab(2);
						setCub();

						// PuCard posts close the video details screen through its static activity
						// reference.
						if (tag_Cards.equals("PuCard")) {
							VideoDetailsActivity.activity.finish();
						}
						if (newSevenMinutePtrainer.equals("7")) {
							SevenActivity.activity.finish();
						}
						finish();
					} else {
						showCustomToast(getString(R.string.no_network));
					}
				} else {
					showCustomToast(getString(R.string.pucard_warn));
				}
			}
		});

		share_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				biaoqingButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_shaer));
				display = true;
			}
		});

		// 表情按钮
		biaoqingButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				xianshi = true;
				if (display) {
					biaoqing.setVisibility(View.VISIBLE);
					biaoqingButton.setImageDrawable(getResources().getDrawable(R.drawable.jianpaned));
					display = false;
				} else {
					biaoqing.setVisibility(View.GONE);
					biaoqingButton.setImageDrawable(getResources().getDrawable(R.drawable.iv_shaer));
					display = true;
				}
				// Toggling the keyboard here swaps it for the emoji panel and back, matching the
				// panel state set above.
				imm.toggleSoftInputFromWindow(share_txt.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// @按钮
		aiteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(PostingPictureActivity.this, N3MyFriends.class);
				startActivityForResult(it, AT_USER);
			}
		});

		topicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PostingPictureActivity.this, HotTopicActivity.class);
				startActivityForResult(intent, AT_TOPIC);
			}
		});
	}

	@SuppressLint("NewApi")
	private void setCub() {
		@SuppressWarnings("deprecation")
		Drawable drawable = getResources().getDrawable(R.drawable.tab_seven);
		MTabActivity.sevenby_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
		MTabActivity.sevenby_HT.setTextColor(0xff646464);

		@SuppressWarnings("deprecation")
		Drawable drawable1 = getResources().getDrawable(R.drawable.tab_disr);
		MTabActivity.discover_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable1, null, null);
		MTabActivity.discover_HT.setTextColor(0xff646464);

		@SuppressWarnings("deprecation")
		Drawable drawable2 = getResources().getDrawable(R.drawable.tab_participationed);
		MTabActivity.community_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable2, null, null);
		MTabActivity.community_HT.setTextColor(0xff37b3e0);

		@SuppressWarnings("deprecation")
		Drawable drawable3 = getResources().getDrawable(R.drawable.tab_dynamic);
		MTabActivity.dynamicstate_HT.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable3, null, null);
		MTabActivity.dynamicstate_HT.setTextColor(0xff646464);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored. For example, a friend "Ann" becomes "@Ann", and a tag
		// "run" becomes "#run#", each appended as a chip.
		if (resultCode == Activity.RESULT_OK) {
			String mSplice; // 拼接
			switch (requestCode) {
			case AT_USER:
				mSplice = "@" + data.getStringExtra("fris_name");
				addEditTextName(mSplice);
				break;
			case AT_TOPIC:
				mSplice = "#" + data.getStringExtra("tag_name") + "#";
				addEditTextName(mSplice);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so that after returning from a picker, the first press of the emoji button opens
		// the panel.
		display = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same bitmap cleanup as cancel before the default handling finishes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && BimpVideo.bmp != null) {
			share_iv.setImageBitmap(null);
			BimpVideo.bmp.recycle();
			BimpVideo.bmp = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(share_txt, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(share_txt);
	}

	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		if (shown) {
			boot.setVisibility(View.VISIBLE);
			biaoqing.setVisibility(View.GONE);
			xianshi = false;
		} else {
			if (xianshi) {
				boot.setVisibility(View.VISIBLE);
				biaoqing.setVisibility(View.VISIBLE);
			}
		}

	}

	private void addEditTextName(String mTextName) {
		// Renders the token into a bitmap via a measured, off-screen TextView and shows it as one
		// image chip over the token's real characters.
		TextView mTextView = new TextView(this);
		mTextView.setText(mTextName);
		mTextView.setPadding(6, 4, 6, 4);
		mTextView.setTextSize(18f);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(getResources().getColor(R.color.blue));
		mTextView.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the view size itself to its text, so the chip is as wide as the
		// token.
		mTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		mTextView.layout(0, 0, mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());
		Bitmap newBitmap = mTextView.getDrawingCache();
		ImageSpan imageSpan = new ImageSpan(this, newBitmap);
		SpannableString spannableString = new SpannableString(mTextName);
		// EXCLUSIVE_EXCLUSIVE keeps text typed next to the chip from being drawn inside its image.
		spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Appended at the end of the text, not at the cursor.
		share_txt.append(spannableString);
	}
}
