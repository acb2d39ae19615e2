package com.cms.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Pull-to-refresh ScrollView. The children written inside it in a layout become the content of
 * the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    /**
     * The listener hears the content scrolling (the ScrollView's scrollY), which is what the
     * screens page by; this view's own scroll only moves the header and footer.
     */
    @Override
    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        getRefreshableView().setOnScrollChangeListener(l);
    }
}
