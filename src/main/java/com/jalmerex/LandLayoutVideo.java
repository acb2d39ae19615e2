/*
 * A video player built on the GSY standard player, with its own layouts, start-button icons and
 * touch handling. `getLayoutId` picks the fullscreen layout with or without a seek bar from a
 * saved preference, and `setProgressBarEnabled` writes that preference. A background image URL is
 * kept in a static field, so every player created later loads the last URL that was set. `init`
 * replaces the base gesture detector on a posted runnable, so single and double taps use the
 * handling defined here.
 */
package com.jalmerex;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

/**
 * 自定义布局和点击事件逻辑
 */
public class LandLayoutVideo extends StandardGSYVideoPlayer {
    private ImageView iv_background;
    /**
     * Static, so it is shared by all instances, including the fullscreen copy the base player
     * creates.
     */
    private static String background_url="";
    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LandLayoutVideo(Context context) {
        super(context);
    }

    /**
     * When true, and the player is not fullscreen, `onInterceptTouchEvent` keeps a scrolling
     * parent from taking over touches.
     */
    private boolean isLinkScroll = false;

    boolean progressBarEnabled=false; //进度条是否可用

    @Override
    protected void init(Context context) {
        super.init(context);
        iv_background = (ImageView) findViewById(R.id.iv_background);

        // Applies a URL that was stored before this view existed, so a new instance shows the same
        // background.
        if (!TextUtils.isEmpty(background_url))setBackground(background_url);

        // Posted so the new detector replaces the one the base class set up, once construction has
        // finished.
        post(new Runnable() {
            @Override
            public void run() {

                gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                    /**
                     * Notified when a double-tap occurs.
                     *
                     * @param e The down motion event of the first tap of the double-tap.
                     * @return true if the event is consumed, else false
                     */
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        touchDoubleUp(e);
                        return super.onDoubleTap(e);
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A tap toggles the controls only when no seek, volume or brightness drag
                        // is in progress, so ending a drag does not also toggle them.
                        if (!mChangePosition && !mChangeVolume && !mBrightness) {
                            onClickUiToggle(e);
                        }
                        return super.onSingleTapConfirmed(e);
                    }
                });

            }
        });

    }

    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.custom_enlarge;
    }

    @Override
    public int getShrinkImageRes() {
        return R.mipmap.custom_shrink;
    }

    @Override
    public int getLayoutId() {
        if (mIfCurrentIsFullscreen){
             // Read again every time a fullscreen layout is chosen, with a default of false, which
             // picks the layout without a seek bar.
             progressBarEnabled = SharedPreferencesUtils.getInstance(mContext).getParam("ProgressBarEnabled", false);

            if (progressBarEnabled) return R.layout.sample_video_land;
            else return R.layout.sample_video_land_no_seekbar;
        }else {
            return R.layout.sample_video_normal;
        }
    }

    public void setProgressBarEnabled(Context context,boolean progressBarEnabled)
    {
        // Changes this player right away, and the saved value decides which layout later
        // fullscreen players inflate.
        if (progressBarEnabled)mProgressBar.setVisibility(View.VISIBLE);else mProgressBar.setVisibility(View.GONE);
        SharedPreferencesUtils.getInstance(context).saveParam("ProgressBarEnabled", progressBarEnabled);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    public void setBackgroundVisable(boolean visable)
    {
        // Does nothing if the layout has no background view.
        if (iv_background==null)return;
        if (visable)iv_background.setVisibility(VISIBLE);else
        iv_background.setVisibility(GONE);
    }

    public void setBackground(String url)
    {
        // Stored even while the image view is null, so `init` can load it later.
        background_url=url;
        if (iv_background!=null)
        {
            ImageLoader.getInstance().displayImage(url,iv_background);
        }
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();

        // After completion, `setTextAndProgress(0, true)` forces a refresh of the progress and
        // time text.
        setTextAndProgress(0, true);

    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();

        setTextAndProgress(0, true);

    }

    @Override
    protected void updateStartImage() {
        // In fullscreen, the pause icon shows only while playing, and every other state, error
        // included, gets the play icon; the normal view uses the base icons.
        if (mIfCurrentIsFullscreen) {
            if (mStartButton instanceof ImageView) {
                ImageView imageView = (ImageView) mStartButton;
                if (mCurrentState == GSYVideoView.CURRENT_STATE_PLAYING) {
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                } else if (mCurrentState == GSYVideoView.CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                }
            }
        } else {
            super.updateStartImage();
        }
    }

    /**
     * 解决 VideoView 和 RecyclerView Touch 事件的冲突问题
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isLinkScroll) {
            if (!isIfCurrentIsFullscreen()) {
                // Lets horizontal drags on an inline player reach the player instead of being
                // taken as a list scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.onInterceptTouchEvent(ev);
    }


    /**
     * 恢复普通显示时关闭进度、音量和亮度弹窗
     */
    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // The player passed in must be a `LandLayoutVideo`, or this cast throws. Its popups are
        // closed before the base class restores the normal view.
        LandLayoutVideo gsySampleCustomPlayer = (LandLayoutVideo) gsyVideoPlayer;
        gsySampleCustomPlayer.dismissProgressDialog();
        gsySampleCustomPlayer.dismissVolumeDialog();
        gsySampleCustomPlayer.dismissBrightnessDialog();
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
    }

    /**
     * 是否开启 RecyclerView Item 里面的 touch
     */
    public void setLinkScroll(boolean linkScroll) {
        isLinkScroll = linkScroll;
    }

}
