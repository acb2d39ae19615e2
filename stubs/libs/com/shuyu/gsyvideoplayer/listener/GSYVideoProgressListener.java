/*
 * Stand-in for GSYVideoPlayer's GSYVideoProgressListener: playback progress while playing, as
 * percent played, percent buffered, position in ms and duration in ms.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
