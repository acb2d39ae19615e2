package com.cms.common.widget.wheelview;

/**
 * 钟选项卡改变接口.
 */
public interface OnWheelChangedListener {
	/**
	 * 钟选项卡改变时调用.
	 *
	 * @param wheel
	 *            钟选项卡已经改变
	 * @param oldValue
	 *            旧值
	 * @param newValue
	 *            新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
