package com.cms.base.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.cms.common.widget.pulltorefresh.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh GridView. Columns and spacing written on the tag in a layout apply to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView>
        implements PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
