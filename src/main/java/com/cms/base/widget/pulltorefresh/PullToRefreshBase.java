package com.cms.base.widget.pulltorefresh;

import android.view.View;

import com.cms.common.widget.pulltorefresh.IPullToRefresh;

/**
 * The pull-to-refresh views as seen from this package. They are the views of
 * com.cms.common.widget.pulltorefresh (this package's classes extend them); the listeners here
 * take this type, so screens written against this package hear about refreshes with it.
 */
public interface PullToRefreshBase<T extends View> extends IPullToRefresh {

    /**
     * Called when a pull in either direction starts a refresh.
     */
    interface OnRefreshListener<V extends View>
            extends com.cms.common.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener<V> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        @Override
        @SuppressWarnings("unchecked")
        default void onRefresh(com.cms.common.widget.pulltorefresh.PullToRefreshBase<V> refreshView) {
            onRefresh((PullToRefreshBase<V>) refreshView);
        }
    }

    /**
     * Tells a pull down (refresh) from a pull up (next page).
     */
    interface OnRefreshListener2<V extends View>
            extends com.cms.common.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2<V> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);

        @Override
        @SuppressWarnings("unchecked")
        default void onPullDownToRefresh(com.cms.common.widget.pulltorefresh.PullToRefreshBase<V> refreshView) {
            onPullDownToRefresh((PullToRefreshBase<V>) refreshView);
        }

        @Override
        @SuppressWarnings("unchecked")
        default void onPullUpToRefresh(com.cms.common.widget.pulltorefresh.PullToRefreshBase<V> refreshView) {
            onPullUpToRefresh((PullToRefreshBase<V>) refreshView);
        }
    }
}
