/*
 * Stand-in for the LiteAV SDK's TXCloudVideoView (the SDK needs native libraries a JVM can't
 * load): the view a video stream is shown in. The app can put its own TextureView in it; the
 * stand-in TRTCCloud shows a running stream as a black picture.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private TextureView mVideoView;

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows textureView in place of any earlier one. */
    public void addVideoView(TextureView textureView) {
        removeVideoView();
        mVideoView = textureView;
        addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeVideoView() {
        if (mVideoView != null) {
            removeView(mVideoView);
            mVideoView = null;
        }
    }
}
