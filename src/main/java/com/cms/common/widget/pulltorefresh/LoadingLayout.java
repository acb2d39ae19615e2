package com.cms.common.widget.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.peixun.R;

/**
 * The strip above (or below) the content of a pull-to-refresh view: a label that follows the pull
 * and a spinner while refreshing.
 */
class LoadingLayout extends FrameLayout {
    private final TextView mText;
    private final ProgressBar mProgress;
    private final CharSequence mPullLabel;
    private final CharSequence mReleaseLabel;
    private final CharSequence mRefreshingLabel;
    private final int mContentHeight;

    /**
     * @param fromStart true for the header (pull down), false for the footer (pull up)
     */
    LoadingLayout(Context context, boolean fromStart) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mContentHeight = content.getLayoutParams().height;
        addView(content);
        mText = (TextView) content.findViewById(R.id.pull_to_refresh_text);
        mProgress = (ProgressBar) content.findViewById(R.id.pull_to_refresh_progress);
        if (fromStart) {
            mPullLabel = "下拉刷新";
            mReleaseLabel = "松开立即刷新";
            mRefreshingLabel = "正在刷新...";
        } else {
            mPullLabel = "上拉加载更多";
            mReleaseLabel = "松开立即加载";
            mRefreshingLabel = "正在加载...";
        }
        reset();
    }

    /**
     * Height of the strip in pixels, as the layout gives it.
     */
    int getContentSize() {
        return mContentHeight;
    }

    void pullToRefresh() {
        mProgress.setVisibility(View.GONE);
        mText.setText(mPullLabel);
    }

    void releaseToRefresh() {
        mProgress.setVisibility(View.GONE);
        mText.setText(mReleaseLabel);
    }

    void refreshing() {
        mProgress.setVisibility(View.VISIBLE);
        mText.setText(mRefreshingLabel);
    }

    void reset() {
        pullToRefresh();
    }
}
