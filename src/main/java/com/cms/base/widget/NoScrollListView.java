package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The {@link com.cms.common.widget.NoScrollListView} of com.cms.common.widget, under this package's name.
 */
public class NoScrollListView extends com.cms.common.widget.NoScrollListView {

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
