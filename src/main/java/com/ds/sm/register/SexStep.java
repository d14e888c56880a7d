/*
 * Sex page. Tapping either choice advances the wizard and saves the choice under "sex", as "1" for
 * man or "0" for woman; BirthdayStep later posts this value as gender.
 */
package com.ds.sm.register;

import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.util.SPUtils;
import com.ds.sm.view.HandyTextView;

public class SexStep extends RegisterStep implements View.OnClickListener {
	private HandyTextView mHtvMan, mHtvWoman;
	private int sex;
	private boolean mIsChange = true;
	private RegisterActivity activity;

	public SexStep(RegisterActivity activity, View contentRootView) {
		super(activity, contentRootView);
		this.activity = activity;
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_tv_man:
			sex = 1;
			break;
		case R.id.select_tv_woman:
			sex = 0;
			break;
		default:
			break;
		}
		mOnNextActionListener.next();
		SPUtils.put(activity, "sex", sex + "");
		// Once a choice is made, the activity's doNext calls next() directly instead of this
		// step's doNext.
		mIsChange = false;
	}

	@Override
	public void initViews() {
		mHtvMan = (HandyTextView) findViewById(R.id.select_tv_man);
		mHtvMan.setOnClickListener(this);
		mHtvWoman = (HandyTextView) findViewById(R.id.select_tv_woman);
		mHtvWoman.setOnClickListener(this);
	}

	@Override
	public void initEvents() {

	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	@Override
	public void doNext() {
		super.doNext();
		mOnNextActionListener.next();
	}

}
