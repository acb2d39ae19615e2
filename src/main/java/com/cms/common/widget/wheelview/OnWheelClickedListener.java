package com.cms.common.widget.wheelview;

/**
 * The listener interface for receiving onWheelClicked events.
 */
public interface OnWheelClickedListener {
	/**
	* On item clicked.
	*
	* @param wheel the wheel
	* @param itemIndex the item index
	*/
	void onItemClicked(WheelView wheel, int itemIndex);
}
