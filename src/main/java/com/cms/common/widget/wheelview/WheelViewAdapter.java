package com.cms.common.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配接口.
 */
public interface WheelViewAdapter {

	/**
	 * 返回该适配器包含的项的个数.
	 *
	 * @return 项目数量
	 */
	int getItemsCount();

	/**
	 * 获取一个View对应于指定的数据项.
	 *
	 * @param index
	 *            the item index
	 * @param convertView
	 *            convertView参数以前由调用返回视图或null.
	 *            尽可能对其进行重用，以提高绩效
	 * @param parent
	 *            项目所属的父类View
	 * @return 相应位置数据的View
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取一个空的项View. 即项框.
	 *
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @return the empty item
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个观察者数据集合改变.
	 *
	 * @param observer
	 *            The observer to register
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消注册先前通过注册的一个观察者
	 * {@link #registerDataSetObserver(DataSetObserver)}.
	 *
	 * @param observer
	 *            the observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
