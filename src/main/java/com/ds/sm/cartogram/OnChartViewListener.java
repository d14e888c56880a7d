package com.ds.sm.cartogram;

/**
 * 图表中X坐标点被点击时的回调接口
 */
public interface OnChartViewListener {
	/**
	 * Called with the value of the touched point and the chart view's id.
	 */
	void setChoosePoint(String value,int id);
}
