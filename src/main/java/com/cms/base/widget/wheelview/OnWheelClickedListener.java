package com.cms.base.widget.wheelview;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked New
 * Wheel position is set
 */
public interface OnWheelClickedListener {
	/**
	 * itemIndex is the position of the clicked item within the wheel.
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
