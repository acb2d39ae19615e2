/*
 * Stand-in for GSYVideoPlayer's OrientationUtils (the library is not served here): turns the
 * activity between portrait and landscape, on a click or, while enabled, with the device.
 * Screen type 0 is landscape, 1 portrait. The player moves itself to full screen when the
 * activity passes the new configuration to its onConfigurationChanged.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {
    private final Activity mActivity;
    private final OrientationEventListener mOrientationEventListener;
    private int mScreenType;
    private boolean mEnable = true;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer gsyVideoPlayer) {
        mActivity = activity;
        mScreenType = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
        mOrientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int angle) {
                if (!mEnable || angle == ORIENTATION_UNKNOWN) return;
                if ((angle >= 60 && angle <= 120) || (angle >= 240 && angle <= 300)) {
                    if (mScreenType == 1) setScreenType(0);
                } else if (angle <= 30 || angle >= 330) {
                    if (mScreenType == 0) setScreenType(1);
                }
            }
        };
        mOrientationEventListener.enable();
    }

    private void setScreenType(int screenType) {
        mScreenType = screenType;
        mActivity.setRequestedOrientation(screenType == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Turns landscape to portrait and portrait to landscape. */
    public void resolveByClick() {
        setScreenType(mScreenType == 0 ? 1 : 0);
    }

    /**
     * Turns the activity back to portrait.
     *
     * @return 1 if it was in landscape, else 0
     */
    public int backToProtVideo() {
        if (mScreenType != 0) return 0;
        setScreenType(1);
        return 1;
    }

    public int getScreenType() {
        return mScreenType;
    }

    /** Whether the activity follows the device's rotation. */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable) mOrientationEventListener.enable();
        else mOrientationEventListener.disable();
    }

    public void releaseListener() {
        mOrientationEventListener.disable();
    }
}
