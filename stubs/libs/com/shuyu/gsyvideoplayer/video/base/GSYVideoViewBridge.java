/*
 * Stand-in for GSYVideoPlayer's GSYVideoViewBridge: what a player view sees of the shared manager.
 */
package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public interface GSYVideoViewBridge {
    /** The engine now in use, or null when nothing is prepared. */
    IPlayerManager getPlayer();
}
