package com.cms.common.widget.pulltorefresh;

import android.view.View;

/**
 * What every pull-to-refresh view offers, whichever package it is used from. The views of
 * com.cms.base.widget.pulltorefresh are the same views as these, so their PullToRefreshBase
 * extends this interface and takes its Mode from here.
 */
public interface IPullToRefresh<T extends View> {

    /**
     * Which edges of the content may be pulled to start a refresh.
     */
    enum Mode {
        /** No pulling at all. */
        DISABLED,
        /** Pull down from the top (the default). */
        PULL_FROM_START,
        /** Pull up from the bottom, usually to load the next page. */
        PULL_FROM_END,
        /** Both of the above. */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * The view being wrapped (a ListView, GridView or ScrollView).
     */
    T getRefreshableView();

    Mode getMode();

    void setMode(Mode mode);

    boolean isRefreshing();

    /**
     * Marks the view as refreshing and shows the header (or footer) that says so. The refresh
     * listener is not called: the caller starts the load itself.
     */
    void setRefreshing();

    /**
     * As {@link #setRefreshing()}; with doScroll false the refreshing state is set without
     * showing the header.
     */
    void setRefreshing(boolean doScroll);

    /**
     * Ends a refresh: the header or footer slides away and the next pull can start another one.
     * Does nothing when no refresh is running.
     */
    void onRefreshComplete();
}
