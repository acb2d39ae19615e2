/*
 * Stand-in for GSYVideoPlayer's GSYVideoView (the library is not served here): the player's
 * state machine. It inflates getLayoutId() (0: the subclass builds its views in code), keeps the
 * URL, title and headers from setUp, and drives the shared GSYVideoManager engine: prepare, start,
 * pause, resume, seek on start, completion and errors, each reported as a CURRENT_STATE_* value.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

import java.util.Map;

public abstract class GSYVideoView extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected int mCurrentState;
    protected boolean mIfCurrentIsFullscreen;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected Map<String, String> mMapHeadData;
    protected long mSeekOnStart;
    protected long mCurrentPosition;
    protected int mBufferPoint;
    protected boolean mPauseBeforePrepared;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYStateUiListener mGSYStateUiListener;

    /** Receives the engine's events while this view owns it. */
    protected final IPlayerManager.Callback mPlayerCallback = new IPlayerManager.Callback() {
        @Override
        public void onPrepared() {
            if (mCurrentState != CURRENT_STATE_PREPAREING) return;
            IPlayerManager player = getGSYVideoManager().getPlayer();
            if (mSeekOnStart > 0) {
                player.seekTo(mSeekOnStart);
                mSeekOnStart = 0;
            }
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, GSYVideoView.this);
            if (mPauseBeforePrepared) {
                mPauseBeforePrepared = false;
                onVideoPause();
            }
        }

        @Override
        public void onCompletion() {
            mCurrentPosition = 0;
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, GSYVideoView.this);
        }

        @Override
        public void onError(int what, int extra) {
            setStateAndUi(CURRENT_STATE_ERROR);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            mBufferPoint = percent;
        }

        @Override
        public void onReleased() {
            if (mCurrentState != CURRENT_STATE_NORMAL) setStateAndUi(CURRENT_STATE_NORMAL);
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    /** Called from the constructors: inflates the layout. Subclasses find their views after it. */
    protected void init(Context context) {
        mContext = context;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            View.inflate(context, layoutId, this);
        } else {
            buildDefaultLayout(context);
        }
    }

    /** The player's layout, inflated into this view; 0 builds the default one in code. */
    public abstract int getLayoutId();

    protected void buildDefaultLayout(Context context) {
    }

    /** Shows the UI of a state; subclasses override. */
    protected void resolveUiState(int state) {
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        resolveUiState(state);
        if (mGSYStateUiListener != null) mGSYStateUiListener.onStateChanged(state);
    }

    protected boolean isCurrentMediaListener() {
        return GSYVideoManager.instance().getOwner() == mPlayerCallback;
    }

    /** Sets what to play; a view that was playing something else lets its engine go. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (isCurrentMediaListener()) GSYVideoManager.instance().releaseMediaPlayer();
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mCurrentPosition = 0;
        if (mCurrentState != CURRENT_STATE_NORMAL) setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        mPauseBeforePrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        addTextureView();
        GSYVideoManager.instance().prepare(mContext, mUrl, mMapHeadData, mPlayerCallback);
    }

    /** Puts a surface for the picture into the layout; subclasses override. */
    protected void addTextureView() {
    }

    public void onVideoPause() {
        if (!isCurrentMediaListener()) return;
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            IPlayerManager player = getGSYVideoManager().getPlayer();
            mCurrentPosition = player.getCurrentPosition();
            player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    /** Resumes a paused video; seek first returns to the position saved at the pause. */
    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (!isCurrentMediaListener() || mCurrentState != CURRENT_STATE_PAUSE) return;
        IPlayerManager player = getGSYVideoManager().getPlayer();
        if (seek && mCurrentPosition > 0) player.seekTo(mCurrentPosition);
        player.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void release() {
        if (isCurrentMediaListener()) GSYVideoManager.instance().releaseMediaPlayer();
        mCurrentPosition = 0;
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE;
    }

    /** The position in ms while playing or paused, else 0. */
    public int getCurrentPositionWhenPlaying() {
        if (!isCurrentMediaListener()) return 0;
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE) return 0;
        return (int) getGSYVideoManager().getPlayer().getCurrentPosition();
    }

    protected long getDuration() {
        return isCurrentMediaListener() && getGSYVideoManager().getPlayer() != null
                ? getGSYVideoManager().getPlayer().getDuration() : 0;
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    /** Position in ms to start the next playback from. */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        mGSYStateUiListener = listener;
    }
}
