/*
 * Stand-in for GSYVideoPlayer's GSYVideoControlView (the library is not served here): the player's
 * controls. After the layout is inflated it looks its views up by id name in the app's resources
 * (or by tag in a layout built in code); each is optional:
 *   start (View, play/pause), progress (SeekBar), current / total (TextView, times), fullscreen
 *   and back (ImageView), title (TextView), layout_top / layout_bottom (the bars), thumb
 *   (ViewGroup holding the cover), loading (View), surface_container (ViewGroup for the picture),
 *   lock_screen (ImageView, full screen only), bottom_progressbar (ProgressBar shown while the bars
 *   are hidden).
 * Touch: a tap toggles the bars, a double tap plays or pauses, a horizontal drag seeks, a vertical
 * drag sets volume (right half) or brightness (left half); drags only while touch is enabled.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;

import java.util.Locale;

public abstract class GSYVideoControlView extends GSYVideoView {
    // No field initialisers below: the constructors of GSYVideoView already ran init().
    protected View mStartButton;
    protected SeekBar mProgressBar;
    protected ImageView mFullscreenButton;
    protected ImageView mBackButton;
    protected ImageView mLockScreen;
    protected TextView mTitleTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ProgressBar mBottomProgressBar;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTextureViewContainer;
    protected View mThumbImageView;
    protected View mLoadingProgressBar;
    protected View mTopContainer;
    protected View mBottomContainer;

    protected GestureDetector gestureDetector;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected boolean mIsTouchWiget;
    protected boolean mIsTouchWigetFull;
    protected boolean mNeedLockFull;
    protected boolean mNeedShowWifiTip;
    protected boolean mLockCurScreen;
    protected boolean mHideControls;
    protected boolean mTouchingProgressBar;
    protected float mDownX;
    protected float mDownY;
    protected long mDownPosition;
    protected long mSeekTimePosition;
    protected int mDownVolume;
    protected float mDownBrightness;
    protected LockClickListener mLockClickListener;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    private Handler mHandler;
    private Runnable mProgressTask;

    public GSYVideoControlView(Context context) {
        super(context);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYVideoControlView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mStartButton = find("start", View.class);
        mProgressBar = find("progress", SeekBar.class);
        mCurrentTimeTextView = find("current", TextView.class);
        mTotalTimeTextView = find("total", TextView.class);
        mFullscreenButton = find("fullscreen", ImageView.class);
        mBackButton = find("back", ImageView.class);
        mTitleTextView = find("title", TextView.class);
        mTopContainer = find("layout_top", View.class);
        mBottomContainer = find("layout_bottom", View.class);
        mThumbImageViewLayout = find("thumb", ViewGroup.class);
        mLoadingProgressBar = find("loading", View.class);
        mTextureViewContainer = find("surface_container", ViewGroup.class);
        mLockScreen = find("lock_screen", ImageView.class);
        mBottomProgressBar = find("bottom_progressbar", ProgressBar.class);
        mIsTouchWiget = true;
        mIsTouchWigetFull = true;
        mHandler = new Handler(Looper.getMainLooper());
        mProgressTask = new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != CURRENT_STATE_PLAYING) return;
                long position = getCurrentPositionWhenPlaying();
                long duration = getDuration();
                int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
                setProgressAndTime(progress, mBufferPoint, position, duration, false);
                if (mGSYVideoProgressListener != null) {
                    mGSYVideoProgressListener.onProgress(progress, mBufferPoint, (int) position, (int) duration);
                }
                mHandler.postDelayed(this, 1000);
            }
        };
        if (mStartButton != null) mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
        if (mThumbImageViewLayout != null) mThumbImageViewLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == CURRENT_STATE_NORMAL) clickStartIcon();
            }
        });
        if (mLockScreen != null) mLockScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLockCurScreen = !mLockCurScreen;
                mLockScreen.setSelected(mLockCurScreen);
                setControlsVisible(!mLockCurScreen);
                if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
            }
        });
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTouchingProgressBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTouchingProgressBar = false;
                if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
                    getGSYVideoManager().getPlayer().seekTo(seekBar.getProgress() * getDuration() / 100);
                }
            }
        });
        (mTextureViewContainer != null ? mTextureViewContainer : this).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSurfaceTouch(event);
            }
        });
        gestureDetector = new GestureDetector(context.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp(e);
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!mChangePosition && !mChangeVolume && !mBrightness) onClickUiToggle(e);
                return super.onSingleTapConfirmed(e);
            }
        });
        resolveUiState(mCurrentState);
    }

    /** The view with this id name in the app's resources, or with this tag; null if absent or of another type. */
    protected <T extends View> T find(String name, Class<T> type) {
        // Views are found by id name in the app's resources or by tag; the library's control view
        // finds them through its own resource ids.
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        if (view == null) view = findViewWithTag(name);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        boolean set = super.setUp(url, cacheWithPlay, title);
        if (mTitleTextView != null) mTitleTextView.setText(title);
        return set;
    }

    @Override
    protected void resolveUiState(int state) {
        if (mHandler != null) mHandler.removeCallbacks(mProgressTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                if (mHandler != null) mHandler.post(mProgressTask);
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mHideControls) changeUiToCompleteClear();
                else changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
        }
    }

    protected void cancelProgressTimer() {
        if (mHandler != null) mHandler.removeCallbacks(mProgressTask);
    }

    /** Start button: plays, pauses, resumes or replays; without a URL it reports onClickStartError. */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            return;
        }
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startWithWifiTip();
        }
    }

    private void startWithWifiTip() {
        Activity activity = activityOf(mContext);
        if (!mNeedShowWifiTip || activity == null || isWifi()) {
            startPlayLogic();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("当前为非WIFI网络，是否继续播放？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayLogic();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    protected static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    protected boolean onSurfaceTouch(MotionEvent event) {
        if (gestureDetector != null) gestureDetector.onTouchEvent(event);
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) return true;
        boolean enabled = mIfCurrentIsFullscreen ? mIsTouchWigetFull : mIsTouchWiget;
        float x = event.getX();
        float y = event.getY();
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mChangePosition = mChangeVolume = mBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (enabled && !mChangePosition && !mChangeVolume && !mBrightness
                        && Math.max(Math.abs(dx), Math.abs(dy)) > 80) {
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                            mChangePosition = true;
                            mDownPosition = getCurrentPositionWhenPlaying();
                        }
                    } else if (mDownX < width / 2f) {
                        Activity activity = activityOf(mContext);
                        if (activity != null) {
                            mBrightness = true;
                            float b = activity.getWindow().getAttributes().screenBrightness;
                            mDownBrightness = b < 0 ? 0.5f : b;
                        }
                    } else if (audio != null) {
                        mChangeVolume = true;
                        mDownVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (mChangePosition) {
                    long duration = getDuration();
                    mSeekTimePosition = Math.max(0, Math.min(duration, mDownPosition + (long) (dx * duration / width)));
                    showProgressDialog(mSeekTimePosition, duration);
                } else if (mChangeVolume) {
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = Math.max(0, Math.min(max, mDownVolume + (int) (-dy * max / height)));
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showVolumeDialog(max > 0 ? volume * 100 / max : 0);
                } else if (mBrightness) {
                    Activity activity = activityOf(mContext);
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, mDownBrightness - dy / height));
                    activity.getWindow().setAttributes(lp);
                    showBrightnessDialog(lp.screenBrightness);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                if (mChangePosition && isCurrentMediaListener()) {
                    getGSYVideoManager().getPlayer().seekTo(mSeekTimePosition);
                }
                break;
        }
        return true;
    }

    /**
     * These drag-hint hooks do nothing in this stub; in the library GSYVideoControlView declares
     * them abstract, and its standard player implements them with dialogs.
     */
    protected void showProgressDialog(long seekTimePosition, long totalTime) {
    }

    protected void showVolumeDialog(int volumePercent) {
    }

    protected void showBrightnessDialog(float brightness) {
    }

    protected void dismissProgressDialog() {
    }

    protected void dismissVolumeDialog() {
    }

    protected void dismissBrightnessDialog() {
    }

    /** A confirmed single tap: shows or hides the bars (only the lock button while locked). */
    protected void onClickUiToggle(MotionEvent e) {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            if (mLockScreen != null) mLockScreen.setVisibility(mLockScreen.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        setControlsVisible(mHideControls);
    }

    /** A double tap plays or pauses. */
    protected void touchDoubleUp(MotionEvent e) {
        if (mLockCurScreen) return;
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) clickStartIcon();
    }

    protected void setControlsVisible(boolean show) {
        mHideControls = !show;
        int bars = show && !mLockCurScreen ? VISIBLE : INVISIBLE;
        setVisible(mTopContainer, bars);
        setVisible(mBottomContainer, bars);
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) setVisible(mStartButton, bars);
        setVisible(mBottomProgressBar, bars == VISIBLE ? INVISIBLE : VISIBLE);
        setVisible(mLockScreen, show && mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    protected static void setVisible(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    protected void changeUiToNormal() {
        setControlsVisible(true);
        setVisible(mStartButton, VISIBLE);
        setVisible(mLoadingProgressBar, INVISIBLE);
        setVisible(mThumbImageViewLayout, VISIBLE);
        updateStartImage();
    }

    protected void changeUiToPreparingShow() {
        setVisible(mStartButton, INVISIBLE);
        setVisible(mLoadingProgressBar, VISIBLE);
        setVisible(mThumbImageViewLayout, VISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setControlsVisible(true);
        setVisible(mLoadingProgressBar, INVISIBLE);
        setVisible(mThumbImageViewLayout, INVISIBLE);
        updateStartImage();
    }

    protected void changeUiToPauseShow() {
        setControlsVisible(true);
        setVisible(mLoadingProgressBar, INVISIBLE);
        updateStartImage();
    }

    protected void changeUiToCompleteShow() {
        setControlsVisible(true);
        setVisible(mStartButton, VISIBLE);
        setVisible(mLoadingProgressBar, INVISIBLE);
        setVisible(mThumbImageViewLayout, VISIBLE);
        updateStartImage();
    }

    protected void changeUiToCompleteClear() {
        setControlsVisible(false);
        setVisible(mStartButton, VISIBLE);
        setVisible(mLoadingProgressBar, INVISIBLE);
        setVisible(mThumbImageViewLayout, VISIBLE);
        updateStartImage();
    }

    protected void changeUiToError() {
        setVisible(mStartButton, VISIBLE);
        setVisible(mLoadingProgressBar, INVISIBLE);
        updateStartImage();
    }

    /** The start button shows pause while playing and play otherwise. */
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** Shows the engine's position and duration; forceChange updates the seek bar even while it is dragged. */
    protected void setTextAndProgress(int secProgress, boolean forceChange) {
        long position = getCurrentPositionWhenPlaying();
        long duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        setProgressAndTime(progress, secProgress, position, duration, forceChange);
    }

    protected void setProgressAndTime(int progress, int secProgress, long currentTime, long totalTime, boolean forceChange) {
        if (mProgressBar != null && (!mTouchingProgressBar || forceChange)) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(progress);
            mBottomProgressBar.setSecondaryProgress(secProgress);
        }
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(stringForTime(currentTime));
        if (mTotalTimeTextView != null && totalTime > 0) mTotalTimeTextView.setText(stringForTime(totalTime));
    }

    protected static String stringForTime(long timeMs) {
        long seconds = timeMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Puts view (the cover) into the thumb container. */
    public void setThumbImageView(View view) {
        mThumbImageView = view;
        if (mThumbImageViewLayout == null || view == null) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /** Whether drags on the picture seek and set volume and brightness (normal view). */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    /** The same for the full-screen view. */
    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        mIsTouchWigetFull = isTouchWigetFull;
    }

    /** Whether the full-screen view offers the lock button. */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    /** Whether the start button asks before playing off Wi-Fi. */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }
}
