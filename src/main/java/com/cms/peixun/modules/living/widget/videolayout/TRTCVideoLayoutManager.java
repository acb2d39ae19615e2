package com.cms.peixun.modules.living.widget.videolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/**
 * The live room's video area: up to seven video views, one per user and stream. The first fills
 * the area and the others float over it in two columns of three (Utils.initFloatParamList), in the
 * order they were handed out; setAnchorFullVideoView puts the anchor's main stream in front.
 * Each view shows its user, network quality and voice volume, a placeholder while the user has no
 * video, and fill / video / audio switches that go to the IVideoLayoutListener.
 */
public class TRTCVideoLayoutManager extends RelativeLayout {
    private static final int MAX_COUNT = 7;

    /**
     * Views in show order: those in use first, then the free ones.
     */
    private final ArrayList<VideoItem> items = new ArrayList<>();
    private ArrayList<LayoutParams> floatParams;
    private IVideoLayoutListener listener;
    private String mySelfUserId = "";

    public interface IVideoLayoutListener {
        void onClickItemFill(String userId, int streamType, boolean enableFill);

        void onClickItemMuteAudio(String userId, boolean isMute);

        void onClickItemMuteVideo(String userId, int streamType, boolean isMute);
    }

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < MAX_COUNT; i++) {
            VideoItem item = new VideoItem(inflater.inflate(R.layout.layout_trtc_video_item, this, false));
            item.root.setVisibility(GONE);
            addView(item.root);
            items.add(item);
        }
    }

    public void setIVideoLayoutListener(IVideoLayoutListener listener) {
        this.listener = listener;
    }

    public void setMySelfUserId(String userId) {
        this.mySelfUserId = userId;
        for (VideoItem item : items) {
            if (item.userId != null) item.showName();
        }
    }

    /**
     * The view for the user's stream: the one it already has, or a free one; null when all seven
     * are in use.
     */
    public TXCloudVideoView allocCloudVideoView(String userId, int streamType) {
        if (userId == null) return null;
        VideoItem item = find(userId, streamType);
        if (item == null) {
            for (VideoItem free : items) {
                if (free.userId == null) {
                    item = free;
                    break;
                }
            }
            if (item == null) return null;
            item.take(userId, streamType);
            // Taken views keep their order ahead of the free ones.
            items.remove(item);
            items.add(inUse(), item);
            relayout();
        }
        return item.videoView;
    }

    public TXCloudVideoView findCloudViewView(String userId, int streamType) {
        VideoItem item = find(userId, streamType);
        return item == null ? null : item.videoView;
    }

    /**
     * Frees the user's view of that stream; the views after it move up.
     */
    public void recyclerCloudViewView(String userId, int streamType) {
        VideoItem item = find(userId, streamType);
        if (item == null) return;
        item.free();
        items.remove(item);
        items.add(item);
        relayout();
    }

    /**
     * The user's main stream fills the area; the others keep their order over it.
     */
    public void setAnchorFullVideoView(String userId) {
        VideoItem item = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (item == null || items.indexOf(item) == 0) return;
        items.remove(item);
        items.add(0, item);
        relayout();
    }

    /**
     * volume 0 to 100, shown on the user's main stream.
     */
    public void updateAudioVolume(String userId, int volume) {
        VideoItem item = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (item != null) item.pbAudio.setProgress(volume);
    }

    /**
     * quality 1 (best) to 6 (down), 0 unknown.
     */
    public void updateNetworkQuality(String userId, int quality) {
        VideoItem item = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (item != null) item.tvQuality.setText(qualityText(quality));
    }

    static String qualityText(int quality) {
        switch (quality) {
            case 1: return "网络极佳";
            case 2: return "网络较好";
            case 3: return "网络一般";
            case 4: return "网络较差";
            case 5: return "网络很差";
            case 6: return "网络断开";
            default: return "网络未知";
        }
    }

    /**
     * Whether the user's main stream has a picture; without one its placeholder shows.
     */
    public void updateVideoStatus(String userId, boolean available) {
        VideoItem item = find(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (item != null) item.tvNoVideo.setVisibility(available ? GONE : VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        floatParams = Utils.initFloatParamList(getContext(), w, h);
        relayout();
    }

    private int inUse() {
        int count = 0;
        for (VideoItem item : items) {
            if (item.userId != null) count++;
        }
        return count;
    }

    private VideoItem find(String userId, int streamType) {
        if (userId == null) return null;
        for (VideoItem item : items) {
            if (userId.equals(item.userId) && item.streamType == streamType) return item;
        }
        return null;
    }

    /**
     * Places the views in show order: the first full, the others floating, later ones on top.
     */
    private void relayout() {
        for (int i = 0; i < items.size(); i++) {
            VideoItem item = items.get(i);
            if (floatParams != null) item.root.setLayoutParams(new LayoutParams(floatParams.get(i)));
            item.controls.setVisibility(i == 0 ? VISIBLE : GONE);
            item.root.bringToFront();
        }
        requestLayout();
        invalidate();
    }

    private class VideoItem {
        final View root;
        final TXCloudVideoView videoView;
        final TextView tvName, tvQuality, tvNoVideo;
        final ProgressBar pbAudio;
        final View controls;
        final TextView btnFill, btnMuteVideo, btnMuteAudio;
        String userId;
        int streamType;
        boolean fill, videoMuted, audioMuted;

        VideoItem(View root) {
            this.root = root;
            videoView = (TXCloudVideoView) root.findViewById(R.id.trtc_tc_cloud_view);
            tvName = (TextView) root.findViewById(R.id.trtc_tv_name);
            tvQuality = (TextView) root.findViewById(R.id.trtc_tv_quality);
            tvNoVideo = (TextView) root.findViewById(R.id.trtc_tv_no_video);
            pbAudio = (ProgressBar) root.findViewById(R.id.trtc_pb_audio);
            controls = root.findViewById(R.id.trtc_ll_controls);
            btnFill = (TextView) root.findViewById(R.id.trtc_btn_fill);
            btnMuteVideo = (TextView) root.findViewById(R.id.trtc_btn_mute_video);
            btnMuteAudio = (TextView) root.findViewById(R.id.trtc_btn_mute_audio);
            btnFill.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fill = !fill;
                    btnFill.setText(fill ? "填充" : "适应");
                    if (listener != null) listener.onClickItemFill(userId, streamType, fill);
                }
            });
            btnMuteVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoMuted = !videoMuted;
                    btnMuteVideo.setText(videoMuted ? "开画面" : "关画面");
                    if (listener != null) listener.onClickItemMuteVideo(userId, streamType, videoMuted);
                }
            });
            btnMuteAudio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioMuted = !audioMuted;
                    btnMuteAudio.setText(audioMuted ? "取消静音" : "静音");
                    if (listener != null) listener.onClickItemMuteAudio(userId, audioMuted);
                }
            });
        }

        void take(String userId, int streamType) {
            this.userId = userId;
            this.streamType = streamType;
            showName();
            root.setVisibility(VISIBLE);
        }

        void showName() {
            String name = userId.equals(mySelfUserId) ? "我" : userId;
            tvName.setText(streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB ? name + "（辅流）" : name);
        }

        void free() {
            userId = null;
            fill = videoMuted = audioMuted = false;
            btnFill.setText("适应");
            btnMuteVideo.setText("关画面");
            btnMuteAudio.setText("静音");
            tvName.setText("");
            tvQuality.setText("");
            tvNoVideo.setVisibility(GONE);
            pbAudio.setProgress(0);
            videoView.removeVideoView();
            root.setVisibility(GONE);
        }
    }
}
