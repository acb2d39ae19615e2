package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The pull-to-refresh ListView of com.cms.common.widget.pulltorefresh, for screens that use this
 * package's listeners.
 */
public class PullToRefreshListView extends com.cms.common.widget.pulltorefresh.PullToRefreshListView
        implements PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
