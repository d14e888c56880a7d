package com.ds.sm.adapter;

/**
 * 
 * 轮换适配器接口
 */
public interface WheelAdapter {

	/**
	 * 获取条目数
	 * 
	 */
	public int getItemsCount();

	/**
	 * 获取条目通过索引
	 * 
	 */
	public String getItem(int index);

	/**
	 * 获取最大值长度 
	 */
	public int getMaximumLength();
}
