/*
 * Stand-in for GSYVideoPlayer's VideoAllCallBack (the library is not served here): the playback
 * events the player reports to the app. Each gets the URL, then the title and the reporting player.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
