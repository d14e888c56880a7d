/*
 * Pairs two wheels into a distance picker with a whole part of 0-99 and one decimal digit of 0-9,
 * neither wrapping around; getDataKM joins the two positions with a dot, so positions 12 and 5
 * give "12.5".
 */
package com.ds.sm.view;

import com.ds.sm.adapter.NumericWheelAdapter;

public class WheelKmEt {
	private WheelView wv_KMints;
	private WheelView wv_KMfloat;

	public WheelKmEt(WheelView wv_KMints, WheelView wv_KMfloat) {
		super();
		this.wv_KMints = wv_KMints;
		this.wv_KMfloat = wv_KMfloat;
		initDataKM();
	}

	public void initDataKM() {
		wv_KMints.setAdapter(new NumericWheelAdapter(0, 99));
		wv_KMints.setCyclic(false);
		wv_KMfloat.setAdapter(new NumericWheelAdapter(0, 9));
		wv_KMfloat.setCyclic(false);
	}

	public void setItem(int intKM, int secKM) {
		wv_KMints.setCurrentItem(intKM);
		wv_KMfloat.setCurrentItem(secKM);
	}

	/** 获取当前里程数 **/
	public String getDataKM() {
		StringBuffer sb = new StringBuffer();
		String KMint = (wv_KMints.getCurrentItem()) + ".";
		String KMfloat = (wv_KMfloat.getCurrentItem()) + "";
		sb.append(KMint).append(KMfloat);
		return sb.toString();
	}
}
