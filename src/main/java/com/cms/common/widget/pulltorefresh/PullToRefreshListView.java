package com.cms.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The list holds one header row ahead of the adapter's rows, so list
 * positions (item clicks, getChildAt) are one ahead of adapter positions. While a pull down
 * refreshes, that row shows the refreshing strip and scrolls with the rows.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private LoadingLayout mListHeader;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout row measures its hidden strip as 0 high.
        FrameLayout row = new FrameLayout(context);
        mListHeader = new LoadingLayout(context, true);
        mListHeader.setVisibility(View.GONE);
        row.addView(mListHeader, FrameLayout.LayoutParams.MATCH_PARENT, mListHeader.getContentSize());
        getRefreshableView().addHeaderView(row, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    /**
     * At the top when the first card shows its top: the list may lay out from the first card and
     * leave the header row, 0 high while hidden, above it.
     */
    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() <= 1 && (first == null || first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        if (doScroll && getCurrentMode() == Mode.PULL_FROM_START) {
            mListHeader.refreshing();
            mListHeader.setVisibility(View.VISIBLE);
            smoothScrollTo(0, 0);
            getRefreshableView().setSelection(0);
        } else {
            super.onRefreshing(doScroll);
        }
    }

    @Override
    protected void onReset() {
        mListHeader.setVisibility(View.GONE);
        mListHeader.reset();
        super.onReset();
    }
}
