package com.cms.base.widget;

import android.content.Context;

/**
 * The round avatar view of com.cms.common.widget, under this package's name.
 */
public class CircularImage2 extends com.cms.common.widget.CircularImage2 {

    public CircularImage2(Context context) {
        super(context);
    }
}
