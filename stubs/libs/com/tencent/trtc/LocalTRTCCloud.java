/*
 * The TRTCCloud of the LiteAV stand-in: no camera, microphone or network. Rooms live inside this
 * process, so members of one room (the app's shared instance and any other LocalTRTCCloud) see
 * each other: entering, leaving, role switches and starting or stopping the local preview or
 * audio reach the other members as onUserEnter / onUserExit / onUserVideoAvailable /
 * onUserAudioAvailable, on the main thread. In the video-call scene everyone is seen; otherwise
 * only anchors. Video shows as a black picture of the publisher's encoder size; a snapshot is such
 * a picture. Switching cameras, QoS, beauty, fill mode, rotation, mixing and custom capture or
 * rendering have nothing to act on and are accepted.
 */
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocalTRTCCloud extends TRTCCloud {
    private static final Map<Integer, List<LocalTRTCCloud>> ROOMS = new HashMap<>();
    private static final long QUALITY_INTERVAL_MS = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private TRTCCloudListener mListener;
    private TRTCCloudDef.TRTCParams mParams;
    private int mScene;
    private int mRole = TRTCCloudDef.TRTCRoleAnchor;
    private boolean mVideoOn;
    private boolean mAudioOn;
    private TXCloudVideoView mLocalView;
    private TRTCCloudDef.TRTCVideoEncParam mEncParam;

    private final Runnable mQualityTask = new Runnable() {
        @Override
        public void run() {
            if (mParams == null) return;
            TRTCCloudDef.TRTCQuality local = quality(mParams.userId);
            ArrayList<TRTCCloudDef.TRTCQuality> remote = new ArrayList<>();
            for (LocalTRTCCloud other : others()) {
                if (other.isSeen()) remote.add(quality(other.mParams.userId));
            }
            if (mListener != null) {
                mListener.onNetworkQuality(local, remote);
                // Statistics come as a fresh TRTCStatistics with nothing filled in, unlike the
                // SDK, which reports measured figures.
                mListener.onStatistics(new TRTCStatistics());
            }
            mHandler.postDelayed(this, QUALITY_INTERVAL_MS);
        }
    };

    private static TRTCCloudDef.TRTCQuality quality(String userId) {
        TRTCCloudDef.TRTCQuality q = new TRTCCloudDef.TRTCQuality();
        q.userId = userId;
        q.quality = 1; // in-process: nothing is lost
        return q;
    }

    /** Delivers an event to this member's listener on the main thread. */
    private interface Event {
        void to(TRTCCloudListener listener);
    }

    private void post(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) event.to(mListener);
            }
        });
    }

    private List<LocalTRTCCloud> others() {
        List<LocalTRTCCloud> list = new ArrayList<>();
        if (mParams == null) return list;
        List<LocalTRTCCloud> room = ROOMS.get(mParams.roomId);
        if (room != null) {
            for (LocalTRTCCloud member : room) {
                if (member != this) list.add(member);
            }
        }
        return list;
    }

    private boolean isSeen() {
        return mParams != null && (mScene == TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL || mRole == TRTCCloudDef.TRTCRoleAnchor);
    }

    /** Tells the other members that this one appeared (with what it publishes) or left. */
    private void announce(final boolean present) {
        final String me = mParams.userId;
        final boolean video = mVideoOn, audio = mAudioOn;
        for (LocalTRTCCloud other : others()) {
            other.post(new Event() {
                @Override
                public void to(TRTCCloudListener l) {
                    if (present) l.onUserEnter(me);
                    if (video) l.onUserVideoAvailable(me, present);
                    if (audio) l.onUserAudioAvailable(me, present);
                    if (!present) l.onUserExit(me, 0);
                }
            });
        }
    }

    /** Tells the other members that this one started or stopped its video or audio. */
    private void announceStream(final boolean video, final boolean available) {
        if (!isSeen()) return;
        final String me = mParams.userId;
        for (LocalTRTCCloud other : others()) {
            other.post(new Event() {
                @Override
                public void to(TRTCCloudListener l) {
                    if (video) l.onUserVideoAvailable(me, available);
                    else l.onUserAudioAvailable(me, available);
                }
            });
        }
    }

    @Override
    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    @Override
    public void enterRoom(final TRTCCloudDef.TRTCParams param, int scene) {
        exitRoom();
        if (param == null || param.sdkAppId == 0 || param.roomId == 0
                || TextUtils.isEmpty(param.userId) || TextUtils.isEmpty(param.userSig)) {
            post(new Event() {
                @Override
                public void to(TRTCCloudListener l) {
                    l.onEnterRoom(-1);
                }
            });
            return;
        }
        final long start = SystemClock.elapsedRealtime();
        mParams = param;
        mScene = scene;
        mRole = param.role;
        List<LocalTRTCCloud> room = ROOMS.get(param.roomId);
        if (room == null) ROOMS.put(param.roomId, room = new ArrayList<>());
        room.add(this);
        post(new Event() {
            @Override
            public void to(TRTCCloudListener l) {
                l.onEnterRoom(SystemClock.elapsedRealtime() - start);
            }
        });
        for (final LocalTRTCCloud other : others()) {
            if (!other.isSeen()) continue;
            final String id = other.mParams.userId;
            final boolean video = other.mVideoOn, audio = other.mAudioOn;
            post(new Event() {
                @Override
                public void to(TRTCCloudListener l) {
                    l.onUserEnter(id);
                    if (video) l.onUserVideoAvailable(id, true);
                    if (audio) l.onUserAudioAvailable(id, true);
                }
            });
        }
        if (isSeen()) announce(true);
        mHandler.postDelayed(mQualityTask, QUALITY_INTERVAL_MS);
    }

    @Override
    public void exitRoom() {
        // Leaving posts no onExitRoom to this member's own listener, unlike the SDK, which calls
        // onExitRoom once the room has been left; only the other members hear of it, through
        // announce.
        if (mParams == null) return;
        if (isSeen()) announce(false);
        ROOMS.get(mParams.roomId).remove(this);
        mHandler.removeCallbacks(mQualityTask);
        for (TXCloudVideoView view : mRemoteViews.values()) {
            if (view != null) view.setBackground(null);
        }
        mRemoteViews.clear();
        mParams = null;
    }

    @Override
    public void switchRole(int role) {
        if (role == mRole) return;
        boolean wasSeen = isSeen();
        mRole = role;
        if (mParams != null && wasSeen != isSeen()) announce(isSeen());
    }

    @Override
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        // frontCamera is ignored because no camera is opened, unlike the SDK, which starts the
        // front or rear camera as asked; the view only turns black.
        if (mLocalView != null && mLocalView != view) mLocalView.setBackground(null);
        mLocalView = view;
        if (view != null) view.setBackgroundColor(Color.BLACK);
        if (!mVideoOn) {
            mVideoOn = true;
            announceStream(true, true);
        }
    }

    @Override
    public void stopLocalPreview() {
        if (mLocalView != null) mLocalView.setBackground(null);
        mLocalView = null;
        if (mVideoOn) {
            mVideoOn = false;
            announceStream(true, false);
        }
    }

    @Override
    public void switchCamera() {
        // No camera to switch.
    }

    @Override
    public void startLocalAudio() {
        if (!mAudioOn) {
            mAudioOn = true;
            announceStream(false, true);
        }
    }

    @Override
    public void stopLocalAudio() {
        if (mAudioOn) {
            mAudioOn = false;
            announceStream(false, false);
        }
    }

    private LocalTRTCCloud member(String userId) {
        for (LocalTRTCCloud other : others()) {
            if (other.isSeen() && other.mParams.userId.equals(userId)) return other;
        }
        return null;
    }

    private void showRemote(final String userId, final int streamType, TXCloudVideoView view) {
        stopRemote(userId, streamType);
        mRemoteViews.put(userId + "/" + streamType, view);
        LocalTRTCCloud publisher = member(userId);
        // Nobody here shares a screen, so only the main stream ever has a picture.
        if (publisher == null || !publisher.mVideoOn || streamType != TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) return;
        if (view != null) view.setBackgroundColor(Color.BLACK);
        final int[] size = publisher.videoSize();
        post(new Event() {
            @Override
            public void to(TRTCCloudListener l) {
                l.onFirstVideoFrame(userId, streamType, size[0], size[1]);
            }
        });
    }

    private void stopRemote(String userId, int streamType) {
        TXCloudVideoView view = mRemoteViews.remove(userId + "/" + streamType);
        if (view != null) view.setBackground(null);
    }

    @Override
    public void startRemoteView(String userId, TXCloudVideoView view) {
        showRemote(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    @Override
    public void stopRemoteView(String userId) {
        stopRemote(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    @Override
    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        showRemote(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, view);
    }

    @Override
    public void stopRemoteSubStreamView(String userId) {
        stopRemote(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
    }

    /** Width and height of this member's video, from its encoder resolution (640x360 if none was set). */
    private int[] videoSize() {
        int w = 640, h = 360;
        if (mEncParam != null) {
            switch (mEncParam.videoResolution) {
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160: w = 160; h = 160; break;
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480: w = 480; h = 480; break;
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240: w = 320; h = 240; break;
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480: w = 640; h = 480; break;
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90: w = 160; h = 90; break;
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180: w = 320; h = 180; break;
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540: w = 960; h = 540; break;
                case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720: w = 1280; h = 720; break;
            }
            if (mEncParam.videoResolutionMode == TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT) {
                return new int[]{h, w};
            }
        }
        return new int[]{w, h};
    }

    @Override
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener listener) {
        LocalTRTCCloud source = TextUtils.isEmpty(userId) ? this : member(userId);
        final Bitmap bitmap;
        if (source != null && source.mVideoOn && streamType != TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            int[] size = source.videoSize();
            bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
        } else {
            bitmap = null;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSnapshotComplete(bitmap);
            }
        });
    }

    @Override
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mEncParam = param;
    }

    @Override
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    @Override
    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    }

    @Override
    public void setLocalViewFillMode(int mode) {
    }

    @Override
    public void setLocalViewRotation(int rotation) {
    }

    @Override
    public void setDebugViewMargin(String userId, TRTCViewMargin margin) {
    }

    @Override
    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    @Override
    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    @Override
    public int setPriorRemoteVideoStreamType(int streamType) {
        return 0;
    }

    @Override
    public void setBeautyStyle(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel) {
    }

    @Override
    public void enableCustomVideoCapture(boolean enable) {
    }

    @Override
    public int setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        return 0;
    }

    @Override
    public int setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoRenderListener listener) {
        return 0;
    }

    @Override
    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
    }
}
