/*
 * Stand-in for GSYVideoPlayer's IPlayerManager: the engine behind the player views. The stand-in
 * has one engine, tv.danmaku.ijk.media.exo2.Exo2PlayerManager, which plays through Android's
 * MediaPlayer.
 */
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.Surface;

import java.util.Map;

public interface IPlayerManager {
    /** Engine events, delivered on the main thread. */
    interface Callback {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onBufferingUpdate(int percent);

        /** Another view has taken the engine over, or it was released. */
        void onReleased();
    }

    /** Opens url (with request headers, may be null) and prepares it asynchronously. */
    void prepare(Context context, String url, Map<String, String> headers, Callback callback);

    void start();

    void pause();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void setSurface(Surface surface);

    void release();
}
