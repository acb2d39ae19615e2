package com.cms.common.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of com.cms.base.widget.wheelview, also telling this package's change listeners. A
 * layout that names this class serves pickers of either package.
 */
public class WheelView extends com.cms.base.widget.wheelview.WheelView {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        super.addChangingListener(new com.cms.base.widget.wheelview.OnWheelChangedListener() {
            @Override
            public void onChanged(com.cms.base.widget.wheelview.WheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
