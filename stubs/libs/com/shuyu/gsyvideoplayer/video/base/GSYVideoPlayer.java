/*
 * Stand-in for GSYVideoPlayer's GSYVideoPlayer (the library is not served here): the picture. It
 * puts a TextureView into surface_container and gives its surface to the engine while this view
 * owns it.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * Shows the picture: addTextureView swaps a fresh full-size TextureView into index 0 of the
 * container and hands its surface to the shared engine only while this view's callback owns it;
 * getCurrentPlayer prefers the full-screen copy.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {
    protected TextureView mTextureView;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /** The full-screen copy while it shows, else this player. */
    public GSYVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    @Override
    protected void addTextureView() {
        if (mTextureViewContainer == null) return;
        if (mTextureView != null) mTextureViewContainer.removeView(mTextureView);
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                IPlayerManager player = getGSYVideoManager().getPlayer();
                if (isCurrentMediaListener() && player != null) player.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        mTextureViewContainer.addView(mTextureView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
