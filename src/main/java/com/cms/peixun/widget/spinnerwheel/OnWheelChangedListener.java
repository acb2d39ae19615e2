package com.cms.peixun.widget.spinnerwheel;

/**
 * Told each time the current item of a wheel changes, whether by turning it or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    /**
     * oldValue and newValue are the positions of the current item before and after the change.
     */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
