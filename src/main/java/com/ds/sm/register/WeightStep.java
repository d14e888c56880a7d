/*
 * Lets the user pick a weight on two wheels, one for whole kilograms and one for the fraction,
 * filled from string-array resources. getWeight combines the two selections into one decimal
 * string. doNext saves that string under "weight" in shared preferences, where the body test step
 * later reads it.
 */
package com.ds.sm.register;

import android.view.MotionEvent;
import android.view.View;

import com.ds.covestro.R;
import com.ds.sm.adapter.ArrayWheelAdapter;
import com.ds.sm.util.SPUtils;
import com.ds.sm.util.StringUtils;
import com.ds.sm.view.WheelView;

public class WeightStep extends RegisterStep {
	private String kg[];
	private String kg2[];
	private WheelView mWheelViewWeight1;
	private WheelView mWheelViewWeight2;
	private RegisterActivity activity;

	public WeightStep(RegisterActivity a, View rootView) {
		super(a, rootView);
		initData(a);

	}

	@Override
	public void initViews() {
		mWheelViewWeight1 = (WheelView) findViewById(R.id.select_wv_weight_1);
		mWheelViewWeight2 = (WheelView) findViewById(R.id.select_wv_weight_2);
		// 触屏事件，解决嵌套滑动事件的bug
		mWheelViewWeight1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallowing parent interception lets each wheel scroll inside a scrolling
				// container.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_UP:
					break;
				}

				return false;
			}
		});

		// 触屏事件，解决嵌套滑动事件的bug
		mWheelViewWeight2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_UP:
					break;
				}

				return false;
			}
		});
	}

	public void initData(RegisterActivity a) {
		activity=a;
		// Both wheel lists come from resources, so the entries' format sets how getWeight parses
		// them.
		kg = a.getResources().getStringArray(R.array.weight_kg1);
		kg2 = a.getResources().getStringArray(R.array.weight_kg2);
		mWheelViewWeight1.setVisibleItems(5);
		mWheelViewWeight1.setAdapter(new ArrayWheelAdapter<String>(kg));
		// Both wheels open at index 20, which needs at least 21 entries in each array.
		mWheelViewWeight1.setCurrentItem(20);
		mWheelViewWeight2.setVisibleItems(5);
		mWheelViewWeight2.setCurrentItem(20);
		mWheelViewWeight2.setAdapter(new ArrayWheelAdapter<String>(kg2));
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
		super.doNext();
		mOnNextActionListener.next();
		// The weight is saved after the listener has been told to advance.
		SPUtils.put(activity, "weight", getWeight());
	}

	@Override
	public boolean isChange() {
		return true;
	}

	public String getWeight() {
		String weight1 = kg[mWheelViewWeight1.getCurrentItem()];
		String weight2 = kg2[mWheelViewWeight2.getCurrentItem()];
		// The first wheel gives whole kilograms once "kg" is removed. The second adds its first
		// character divided by 10, so "65kg" and an entry starting with "3" give 65 + 0.3, the
		// string "65.3".
		return StringUtils.toInt(weight1.replace("kg", "").trim())+StringUtils.toInt(weight2.
				substring(0, 1))/10f+"";

	}
}
