package com.eltalor.platform.adapter;

/**
 * 
 * 描述:滚轮适配器接口
 * 
 */
public interface WheelAdapter {

	/**
	 * 获取滚轮数组条目数
	 */
	public int getItemsCount();

	/**
	 * 条目
	 */
	public String getItem(int index);

	/**
	 * 最大长度
	 */
	public int getMaximumLength();

	/**
	 * 偏移量
	 */
	public int getDeviation();
}
