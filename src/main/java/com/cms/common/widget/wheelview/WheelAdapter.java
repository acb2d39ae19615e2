package com.cms.common.widget.wheelview;

/**
 * 转轮适配器接口.
 */
public interface WheelAdapter {
	/**
	 * 返回此可适配数据的项目数量.
	 *
	 * @return 项目数量
	 */
	int getItemsCount();

	/**
	 * 返回可适配数据的条目.
	 *
	 * @param index
	 *            条目的索引，应>=0 且 < getItemsCount()
	 * @return 可适配的数据条目或null
	 */
	String getItem(int index);

	/**
	 * 返回最大长度的条目转轮可以显示. 如果方法返回更大的值，
	 * 是不能返回项目以外的边界的定位.
	 *
	 * @return 条目的最大长度或-1，如果没有需要的
	 */
	int getMaximumLength();
}
