package com.cms.common.widget.pulltorefresh;

/**
 * The Mode of every pull-to-refresh view, whichever package it is used from. The views of
 * com.cms.base.widget.pulltorefresh are the same views as these, so their PullToRefreshBase
 * extends this interface and takes its Mode from here.
 */
public interface IPullToRefresh {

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
}
