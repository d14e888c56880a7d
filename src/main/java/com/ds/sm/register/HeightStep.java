/*
 * Shows heights from the height_cm string array on a wheel. On Next it advances the registration
 * flow and saves the chosen number under "height" in SPUtils.
 */
package com.ds.sm.register;

import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.adapter.ArrayWheelAdapter;
import com.ds.sm.util.SPUtils;
import com.ds.sm.view.WheelView;

public class HeightStep extends RegisterStep {
	private WheelView mWheelViewHeight;
	private String[] heights;
	private RegisterActivity activity;

	public HeightStep(RegisterActivity activity, View contentRootView) {
		super(activity, contentRootView);
		initData(activity);
	}

	@Override
	public void initViews() {
		mWheelViewHeight = (WheelView) findViewById(R.id.select_wv_height);
	}

	/**
	 * Needs mWheelViewHeight to be assigned by initViews already. The wheel opens on entry 25 with
	 * five rows visible.
	 */
	public void initData(RegisterActivity activity) {
		this.activity = activity;
		heights = activity.getResources().getStringArray(R.array.height_cm);
		mWheelViewHeight.setVisibleItems(5);
		mWheelViewHeight.setAdapter(new ArrayWheelAdapter<String>(heights));
		mWheelViewHeight.setCurrentItem(25);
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
		return true;
	}

	@Override
	public void doNext() {
		super.doNext();
		// Advancing first is harmless, because getHeight still reads this step's own wheel.
		mOnNextActionListener.next();
		SPUtils.put(activity, "height", getHeight());
	}

	public String getHeight() {
		// Drops the entry's last two characters, so an entry like 175cm is saved as 175.
		String entry = heights[mWheelViewHeight.getCurrentItem()];
		return entry.substring(0, entry.length() - 2);
	}

}
