/*
 * Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (the library is not served here): full screen.
 * startWindowFullscreen builds a copy of the player's own class through its (Context, Boolean)
 * constructor, puts it over the activity's content with id FULLSCREEN_ID and hands it the shared
 * engine; while it shows, the original reports isIfCurrentIsFullscreen() true. onBackFullscreen
 * (or GSYVideoManager.backFromWindowFull) takes the copy away through resolveNormalVideoShow.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {
    public static final int FULLSCREEN_ID = View.generateViewId();

    protected boolean mRotateWithSystem;
    protected boolean mShowFullAnimation;
    protected boolean mLockLand;
    protected boolean mHideActionBar;
    protected boolean mHideStatusBar;
    /** Set on a full-screen copy: the player it was made from. */
    protected GSYBaseVideoPlayer mOriginPlayer;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mRotateWithSystem = true;
        if (mFullscreenButton != null) {
            int res = mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes();
            if (res != 0) mFullscreenButton.setImageResource(res);
            mFullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOriginPlayer != null) onBackFullscreen();
                    else startWindowFullscreen(getContext(), true, true);
                }
            });
        }
        if (mBackButton != null) mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOriginPlayer != null) onBackFullscreen();
            }
        });
    }

    /**
     * Always returns a platform icon here; the library returns its own enlarge and shrink
     * drawables, or the ones the app has set on the player.
     */
    public int getEnlargeImageRes() {
        return android.R.drawable.ic_menu_zoom;
    }

    public int getShrinkImageRes() {
        return android.R.drawable.ic_menu_revert;
    }

    public boolean isRotateWithSystem() {
        return mRotateWithSystem;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    /** Whether full screen turns the activity to landscape. */
    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    /**
     * Shows a full-screen copy of this player over context's activity.
     *
     * @return the copy, or null when context has no activity or this is already a copy
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        if (activity == null || mOriginPlayer != null || getFullWindowPlayer() != null) return null;
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, Boolean.TRUE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a public (Context, Boolean) constructor", e);
        }
        full.setId(FULLSCREEN_ID);
        full.mOriginPlayer = this;
        copyPlayState(this, full);
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mCache = mCache;
        full.mMapHeadData = mMapHeadData;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mGSYStateUiListener = mGSYStateUiListener;
        full.mGSYVideoProgressListener = mGSYVideoProgressListener;
        full.mLockClickListener = mLockClickListener;
        full.mIsTouchWiget = mIsTouchWiget;
        full.mIsTouchWigetFull = mIsTouchWigetFull;
        full.mNeedLockFull = mNeedLockFull;
        full.mNeedShowWifiTip = mNeedShowWifiTip;
        if (full.mTitleTextView != null) full.mTitleTextView.setText(mTitle);

        mHideActionBar = actionBar;
        mHideStatusBar = statusBar;
        showBars(activity, false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mShowFullAnimation) {
            full.setAlpha(0f);
            full.animate().alpha(1f).setDuration(300);
        }
        if (mLockLand) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mIfCurrentIsFullscreen = true;
        if (isCurrentMediaListener()) {
            cancelProgressTimer();
            GSYVideoManager.instance().setOwner(full.mPlayerCallback);
            full.addTextureView();
        }
        full.resolveUiState(full.mCurrentState);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        return full;
    }

    private static void copyPlayState(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mCurrentState = from.mCurrentState;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mCurrentPosition = from.mCurrentPosition;
        to.mBufferPoint = from.mBufferPoint;
        to.mPauseBeforePrepared = from.mPauseBeforePrepared;
    }

    private void showBars(Activity activity, boolean show) {
        if (mHideActionBar) {
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                androidx.appcompat.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (show) bar.show();
                else bar.hide();
            } else if (activity.getActionBar() != null) {
                ActionBar bar = activity.getActionBar();
                if (show) bar.show();
                else bar.hide();
            }
        }
        if (mHideStatusBar) {
            if (show) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The full-screen copy shown in this player's activity, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        Activity activity = activityOf(getContext());
        View full = activity == null ? null : activity.findViewById(FULLSCREEN_ID);
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    /** Leaves full screen (on the original player or on its copy). */
    public void onBackFullscreen() {
        if (mOriginPlayer != null) {
            mOriginPlayer.onBackFullscreen();
            return;
        }
        Activity activity = activityOf(getContext());
        GSYVideoPlayer full = getFullWindowPlayer();
        if (activity == null || full == null) return;
        showBars(activity, true);
        resolveNormalVideoShow(full, (ViewGroup) activity.findViewById(android.R.id.content), full);
    }

    /** Removes the full-screen copy oldF from vp and takes the playback back from gsyVideoPlayer. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && vp != null && oldF.getParent() == vp) vp.removeView(oldF);
        mIfCurrentIsFullscreen = false;
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.cancelProgressTimer();
            copyPlayState(gsyVideoPlayer, this);
            if (GSYVideoManager.instance().getOwner() == gsyVideoPlayer.mPlayerCallback) {
                GSYVideoManager.instance().setOwner(mPlayerCallback);
                addTextureView();
            }
            gsyVideoPlayer.mOriginPlayer = null;
        }
        resolveUiState(mCurrentState);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    /** Follows a rotation: landscape opens full screen, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mIfCurrentIsFullscreen) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (mIfCurrentIsFullscreen && mOriginPlayer == null) {
            onBackFullscreen();
        }
    }
}
