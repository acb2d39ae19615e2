package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The {@link com.cms.common.widget.NoScrollGridView} of com.cms.common.widget, under this package's name.
 */
public class NoScrollGridView extends com.cms.common.widget.NoScrollGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
