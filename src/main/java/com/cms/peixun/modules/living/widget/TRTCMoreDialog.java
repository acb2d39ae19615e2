package com.cms.peixun.modules.living.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.peixun.R;

/**
 * The live room's "more" switches: camera, picture, audio and mixing options, local mirror, and
 * the buttons to get the play address and to link with another room. Each change goes to the
 * IMoreListener at once; the room reads the current values through the is... getters.
 */
public class TRTCMoreDialog extends Dialog {
    /**
     * Local mirror: 0 front camera only (auto), 1 always, 2 never.
     */
    public static final int MIRROR_AUTO = 0, MIRROR_ENABLE = 1, MIRROR_DISABLE = 2;

    private final IMoreListener listener;
    private boolean cameraFront = true;
    private boolean videoFillMode = true;
    private boolean videoVertical = true;
    private boolean enableAudioCapture = true;
    private boolean enableAudioHandFree = true;
    private boolean enableCloudMixture = false;
    private boolean mirrorRemoteVideo = false;
    private boolean enableGSensor = true;
    private boolean enableAudioVolumeEvaluation = true;
    private int mirrorLocalVideo = MIRROR_AUTO;
    private boolean linkMic = false;
    private TextView tvLinkMic;

    public interface IMoreListener {
        void onSwitchCamera(boolean isFrontCamera);

        void onFillModeChange(boolean isFill);

        void onVideoRotationChange(boolean isVertical);

        void onEnableAudioCapture(boolean enable);

        void onEnableAudioHandFree(boolean enable);

        void onMirrorLocalVideo(int type);

        void onMirrorRemoteVideo(boolean isMirror);

        void onEnableGSensor(boolean enable);

        void onEnableAudioVolumeEvaluation(boolean enable);

        void onEnableCloudMixture(boolean enable);

        void onClickButtonGetPlayUrl();

        void onClickButtonLinkMicWithOtherRoom();
    }

    public TRTCMoreDialog(Context context, IMoreListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trtc_more);
        bind(R.id.cb_camera_front, cameraFront);
        bind(R.id.cb_fill_mode, videoFillMode);
        bind(R.id.cb_video_vertical, videoVertical);
        bind(R.id.cb_audio_capture, enableAudioCapture);
        bind(R.id.cb_audio_hand_free, enableAudioHandFree);
        bind(R.id.cb_mirror_remote, mirrorRemoteVideo);
        bind(R.id.cb_gsensor, enableGSensor);
        bind(R.id.cb_volume_evaluation, enableAudioVolumeEvaluation);
        bind(R.id.cb_cloud_mixture, enableCloudMixture);
        RadioGroup rgMirror = (RadioGroup) findViewById(R.id.rg_mirror_local);
        rgMirror.check(mirrorLocalVideo == MIRROR_ENABLE ? R.id.rb_mirror_enable
                : mirrorLocalVideo == MIRROR_DISABLE ? R.id.rb_mirror_disable : R.id.rb_mirror_auto);
        rgMirror.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mirrorLocalVideo = checkedId == R.id.rb_mirror_enable ? MIRROR_ENABLE
                        : checkedId == R.id.rb_mirror_disable ? MIRROR_DISABLE : MIRROR_AUTO;
                listener.onMirrorLocalVideo(mirrorLocalVideo);
            }
        });
        findViewById(R.id.tv_get_play_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickButtonGetPlayUrl();
            }
        });
        tvLinkMic = (TextView) findViewById(R.id.tv_link_mic);
        tvLinkMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickButtonLinkMicWithOtherRoom();
            }
        });
        showLinkMicState();
    }

    private void bind(int id, boolean checked) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(onSwitch);
    }

    private final CompoundButton.OnCheckedChangeListener onSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton box, boolean on) {
            switch (box.getId()) {
                case R.id.cb_camera_front:
                    cameraFront = on;
                    listener.onSwitchCamera(on);
                    break;
                case R.id.cb_fill_mode:
                    videoFillMode = on;
                    listener.onFillModeChange(on);
                    break;
                case R.id.cb_video_vertical:
                    videoVertical = on;
                    listener.onVideoRotationChange(on);
                    break;
                case R.id.cb_audio_capture:
                    enableAudioCapture = on;
                    listener.onEnableAudioCapture(on);
                    break;
                case R.id.cb_audio_hand_free:
                    enableAudioHandFree = on;
                    listener.onEnableAudioHandFree(on);
                    break;
                case R.id.cb_mirror_remote:
                    mirrorRemoteVideo = on;
                    listener.onMirrorRemoteVideo(on);
                    break;
                case R.id.cb_gsensor:
                    enableGSensor = on;
                    listener.onEnableGSensor(on);
                    break;
                case R.id.cb_volume_evaluation:
                    enableAudioVolumeEvaluation = on;
                    listener.onEnableAudioVolumeEvaluation(on);
                    break;
                case R.id.cb_cloud_mixture:
                    enableCloudMixture = on;
                    listener.onEnableCloudMixture(on);
                    break;
            }
        }
    };

    /**
     * Whether the room is linked with another room; the link button then offers to end it.
     */
    public void updateLinkMicState(boolean isLinked) {
        linkMic = isLinked;
        showLinkMicState();
    }

    private void showLinkMicState() {
        if (tvLinkMic != null) tvLinkMic.setText(linkMic ? "结束跨房连麦" : "跨房连麦");
    }

    public boolean isCameraFront() {
        return cameraFront;
    }

    public boolean isVideoFillMode() {
        return videoFillMode;
    }

    public boolean isVideoVertical() {
        return videoVertical;
    }

    public boolean isEnableAudioCapture() {
        return enableAudioCapture;
    }

    public boolean isEnableCloudMixture() {
        return enableCloudMixture;
    }
}
