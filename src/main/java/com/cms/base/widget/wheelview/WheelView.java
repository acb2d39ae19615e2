package com.cms.base.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.cms.peixun.widget.spinnerwheel.AbstractWheel;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

/**
 * Vertical wheel taking this package's adapters and change listeners: the wheel of
 * com.cms.peixun.widget.spinnerwheel, showing an AbstractWheelTextAdapter's item views and telling
 * the listeners added with addChangingListener of each change of the current item.
 */
public class WheelView extends WheelVerticalView {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        addOnWheelChangingListener(new com.cms.peixun.widget.spinnerwheel.OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }

    /**
     * This package's adapters are the wheel's adapters too; this names the call for them.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        super.setViewAdapter(viewAdapter);
    }
}
