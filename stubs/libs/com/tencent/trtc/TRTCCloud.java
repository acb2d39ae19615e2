/*
 * Stand-in for the LiteAV SDK's TRTCCloud (the SDK needs native libraries a JVM can't load): the
 * real-time audio/video room. sharedInstance returns LocalTRTCCloud, which has no camera,
 * microphone or network: rooms live inside this process.
 */
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public abstract class TRTCCloud {
    private static TRTCCloud sInstance;

    /**
     * The context is not used here, while the SDK's sharedInstance builds its instance with it.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) sInstance = new LocalTRTCCloud();
        return sInstance;
    }

    /** Margins of the debug overlay, as fractions of the view. */
    public static class TRTCViewMargin {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;

        public TRTCViewMargin(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.rightMargin = rightMargin;
            this.bottomMargin = bottomMargin;
        }
    }

    public abstract void setListener(TRTCCloudListener listener);

    public abstract void enterRoom(TRTCCloudDef.TRTCParams param, int scene);

    public abstract void exitRoom();

    public abstract void switchRole(int role);

    public abstract void startLocalPreview(boolean frontCamera, TXCloudVideoView view);

    public abstract void stopLocalPreview();

    public abstract void switchCamera();

    public abstract void startLocalAudio();

    public abstract void stopLocalAudio();

    public abstract void startRemoteView(String userId, TXCloudVideoView view);

    public abstract void stopRemoteView(String userId);

    public abstract void startRemoteSubStreamView(String userId, TXCloudVideoView view);

    public abstract void stopRemoteSubStreamView(String userId);

    public abstract void setRemoteViewFillMode(String userId, int mode);

    public abstract void setRemoteSubStreamViewFillMode(String userId, int mode);

    public abstract void setLocalViewFillMode(int mode);

    public abstract void setLocalViewRotation(int rotation);

    public abstract void setDebugViewMargin(String userId, TRTCViewMargin margin);

    public abstract void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param);

    public abstract void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param);

    public abstract int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam);

    public abstract int setPriorRemoteVideoStreamType(int streamType);

    public abstract void setBeautyStyle(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel);

    public abstract void enableCustomVideoCapture(boolean enable);

    public abstract int setLocalVideoRenderListener(int pixelFormat, int bufferType,
                                                    TRTCCloudListener.TRTCVideoRenderListener listener);

    public abstract int setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType,
                                                     TRTCCloudListener.TRTCVideoRenderListener listener);

    public abstract void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config);

    /** Takes a picture of a stream: userId null or empty for the local one. */
    public abstract void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener);
}
