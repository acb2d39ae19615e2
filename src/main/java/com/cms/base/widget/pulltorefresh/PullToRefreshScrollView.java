package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The pull-to-refresh ScrollView of com.cms.common.widget.pulltorefresh, for screens that use
 * this package's listeners.
 */
public class PullToRefreshScrollView extends com.cms.common.widget.pulltorefresh.PullToRefreshScrollView
        implements PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
