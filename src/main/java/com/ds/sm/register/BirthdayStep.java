/*
 * Collects a birth date on three linked wheels, shows the age derived from it, and on Next uploads
 * the profile to fetch the list of fitness tests. Every wheel change goes through onChanged to
 * flushBirthday, which re-reads the date and refreshes the shown age. doNext saves age and
 * birthday in SPUtils, then a pool thread posts age, the saved sex and the user id to
 * AppApi.bodyTest. The handler then gets message 1 or 2 and either opens StaminaConclusionStep or
 * shows a data error.
 */
package com.ds.sm.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.AppApi;
import com.ds.sm.entity.Test;
import com.ds.sm.net.DataService;
import com.ds.sm.net.MessageType;
import com.ds.sm.util.DateUtils;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.util.TextUtils;
import com.ds.sm.util.ThreadPool;
import com.ds.sm.util.Utils;
import com.ds.sm.view.HandyTextView;
import com.ds.sm.view.WheelMain;
import com.ds.sm.view.WheelView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BirthdayStep extends RegisterStep implements WheelView.OnWheelChangedListener {
	private WheelView clockadd_year = null;
	private WheelView clockadd_month = null;
	private WheelView clockadd_day = null;
	private HandyTextView mHtvAge;
	private WheelMain wheelMain;
	/**
	 * Age shown on screen and sent to the server; flushBirthday keeps it in step with the wheels.
	 */
	private int age;
	private RegisterActivity activity;

	public BirthdayStep(RegisterActivity activity, View contentRootView) {
		super(activity, contentRootView);
		this.activity = activity;
		initViews();
	}

	@Override
	public void initViews() {
		mHtvAge = (HandyTextView) findViewById(R.id.reg_birthday_htv_age);
		clockadd_year = (WheelView) findViewById(R.id.select_wv_year);
		clockadd_month = (WheelView) findViewById(R.id.select_wv_month);
		clockadd_day = (WheelView) findViewById(R.id.select_wv_day);
		wheelMain = new WheelMain(clockadd_year, clockadd_month, clockadd_day);
		// The picker and the initial age below start from the same date, so the label is right
		// before any wheel moves.
		wheelMain.initDateTimePicker(1980, 0, 1);
		clockadd_year.addChangingListener(this);
		clockadd_month.addChangingListener(this);
		clockadd_day.addChangingListener(this);

		age = TextUtils.getAge(1980, 0, 1);
		mHtvAge.setText(age + "");
	}

	@Override
	public void initEvents() {

	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void doNext() {
		// The progress dialog stays up until the handler receives message 1 or 2 from the request
		// thread.
		super.doNext();
		activity.showCustomProgressDialog(activity
				.getString(R.string.xlistview_header_hint_loading));
		sendPersonageInfo();
	}

	@Override
	public boolean isChange() {
		return true;
	}

	public String getBirth() {
		return wheelMain.getBirth();
	}

	public String getAge() {
		return age + "";
	}

	private void flushBirthday() {
		// getBirth must give at least eight characters: year at 0-4, month at 4-6, day at 6-8. For
		// example, 19850312 becomes getAge(1985, 3, 12).
		String data = wheelMain.getBirth();
		age = TextUtils.getAge(StringUtils.toInt(data.substring(0, 4)),
				StringUtils.toInt(data.substring(4, 6)),
				StringUtils.toInt(data.substring(6, 8)));
		mHtvAge.setText(age + "");
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		flushBirthday();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				activity.dismissCustomProgressDialog();
				activity.startActivity(new Intent(activity,
						StaminaConclusionStep.class));
				activity.finish();
				break;
			case 2:
				activity.dismissCustomProgressDialog();
				showCustomToast(activity.getString(R.string.data_exception));
				break;

			default:
				break;
			}
		}

	};

	private void sendPersonageInfo() {

		// Saved before the request, so the stored age and birthday match what is posted below.
		putUserInfo();

		final String HOST_TEST_LIST = AppApi.bodyTest;

		// Built from the API address and the saved user id (default "0"), then hashed again below
		// to form interfacekey.
		final String md5Str = Utils.md5Str(HOST_TEST_LIST,
				SPUtils.get(activity, "userId", "0"));

		ThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					com.ds.sm.net.Message message = new com.ds.sm.net.Message(
							HOST_TEST_LIST, new HashMap<String, String>() {
								private static final long serialVersionUID = 1L;

								{
									put("interfacekey", Utils.getMD5Str(md5Str));
									// Reads this step's own age through the activity's public
									// mBirthdayStep field.
									put("age", activity.mBirthdayStep.getAge());
									// Current time in whole seconds since the epoch.
									put("temptime", (System.currentTimeMillis() / 1000) + "");
									put("gender",
											(String) SPUtils.get(activity,
													"sex", "0"));
									put("client_user_id", (String) SPUtils.get(
											activity, "userId", "0"));
								}
							});
					message.setType(MessageType.HTTP);
					// The parsed list goes into the shared application object, where
					// StaminaConclusionStep reads each test's video_url by position.
					mActivity.mApplication.tests = (ArrayList) DataService.getInstance()
							.sendMessage(
									message,
									new TypeToken<List<Test>>() {
									}.getType(), true);
					// Only a non-empty list moves on. An empty list or an exception (no answer, or one
					// that is no list) sends message 2: the dialog closes and the data error shows.
					if (mActivity.mApplication.tests.size() > 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

			}
		});
	}

	private void putUserInfo() {
		// Age is stored as its decimal string, and the birthday as the wheel value converted by
		// DateUtils.getDateTime.
		SPUtils.put(activity, "age", getAge());
		SPUtils.put(activity, "birthday", DateUtils.getDateTime(getBirth()));
	}
}
