/*
 * Stand-in for GSYVideoPlayer's GSYStateUiListener: told each new GSYVideoView.CURRENT_STATE_*
 * value of the player.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {
    void onStateChanged(int state);
}
