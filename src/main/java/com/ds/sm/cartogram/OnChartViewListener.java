package com.ds.sm.cartogram;

/**
 * 图表中X坐标点被点击时的回调接口
 */
public interface OnChartViewListener {
	/**
	 * Called with the x-axis label of the touched point and its color.
	 */
	void setChoosePoint(String xVal,int color);
}
