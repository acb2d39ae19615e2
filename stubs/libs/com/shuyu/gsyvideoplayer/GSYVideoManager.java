/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (the library is not served here): the one engine
 * all player views share. The view that prepared last (or the full-screen copy it handed over to)
 * owns it; the previous owner is told it was released.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class GSYVideoManager implements GSYVideoViewBridge {
    private static GSYVideoManager sInstance;

    private IPlayerManager mPlayer;
    private IPlayerManager.Callback mOwner;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /**
     * Leaves the full-screen player shown in context's activity, if there is one.
     *
     * @return true when a full-screen player was closed
     */
    public static boolean backFromWindowFull(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) return false;
        View full = ((Activity) context).findViewById(GSYBaseVideoPlayer.FULLSCREEN_ID);
        if (!(full instanceof GSYBaseVideoPlayer)) return false;
        ((GSYBaseVideoPlayer) full).onBackFullscreen();
        return true;
    }

    @Override
    public IPlayerManager getPlayer() {
        return mPlayer;
    }

    /** Releases the engine in use and prepares url for owner. */
    public void prepare(Context context, String url, Map<String, String> headers, IPlayerManager.Callback owner) {
        // A view that prepares again (playing on after a pause) is not told that its own engine went.
        if (mOwner == owner) mOwner = null;
        releaseMediaPlayer();
        mOwner = owner;
        final IPlayerManager player = new Exo2PlayerManager();
        mPlayer = player;
        // Events go to whoever owns the engine when they happen, and stop once it is replaced.
        player.prepare(context, url, headers, new IPlayerManager.Callback() {
            @Override
            public void onPrepared() {
                if (mPlayer == player && mOwner != null) mOwner.onPrepared();
            }

            @Override
            public void onCompletion() {
                if (mPlayer == player && mOwner != null) mOwner.onCompletion();
            }

            @Override
            public void onError(int what, int extra) {
                if (mPlayer == player && mOwner != null) mOwner.onError(what, extra);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                if (mPlayer == player && mOwner != null) mOwner.onBufferingUpdate(percent);
            }

            @Override
            public void onReleased() {
            }
        });
    }

    public IPlayerManager.Callback getOwner() {
        return mOwner;
    }

    /** Hands the engine to another view without stopping it (full screen in and out). */
    public void setOwner(IPlayerManager.Callback owner) {
        mOwner = owner;
    }

    /** Stops and releases the shared engine, whichever view owns it. */
    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    public void releaseMediaPlayer() {
        IPlayerManager.Callback owner = mOwner;
        mOwner = null;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (owner != null) owner.onReleased();
    }
}
