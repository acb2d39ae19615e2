/*
 * Holds the live room's option switches as fields and shows them in a dialog. onCreate inflates
 * the layout and sets each check box and the mirror radio group from its field. It then attaches
 * listeners that write each new value back to its field before calling IMoreListener. Because the
 * fields live on the dialog, the values survive dismissing and showing it again. The getters work
 * before the dialog is first shown, returning the defaults below. showLinkMicState keeps the link
 * text in step with linkMic.
 */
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
    private static final int MIRROR_AUTO = 0, MIRROR_ENABLE = 1, MIRROR_DISABLE = 2;

    /**
     * This listener is called on every change without a null check, so it must be set.
     */
    private final IMoreListener listener;
    /**
     * These defaults hold until the user changes them: front camera, fill mode, portrait, audio
     * capture, hands-free, gravity sensor and volume evaluation are on; cloud mixing and remote
     * mirror are off.
     */
    private boolean cameraFront = true;
    private boolean videoFillMode = true;
    private boolean videoVertical = true;
    private boolean enableAudioCapture = true;
    private boolean enableAudioHandFree = true;
    private boolean enableCloudMixture = false;
    private boolean mirrorRemoteVideo = false;
    private boolean enableGSensor = true;
    private boolean enableAudioVolumeEvaluation = true;
    /**
     * Holds one of the three mirror modes, mapped to and from the radio buttons in onCreate.
     */
    private int mirrorLocalVideo = MIRROR_AUTO;
    private boolean linkMic = false;
    /**
     * Stays null until onCreate runs; showLinkMicState checks for that.
     */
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
        // Each lambda stores the new value first, so a getter called from inside the listener
        // already sees it.
        bind(R.id.cb_camera_front, cameraFront,
                (box, on) -> { cameraFront = on; listener.onSwitchCamera(on); });
        bind(R.id.cb_fill_mode, videoFillMode,
                (box, on) -> { videoFillMode = on; listener.onFillModeChange(on); });
        bind(R.id.cb_video_vertical, videoVertical,
                (box, on) -> { videoVertical = on; listener.onVideoRotationChange(on); });
        bind(R.id.cb_audio_capture, enableAudioCapture,
                (box, on) -> { enableAudioCapture = on; listener.onEnableAudioCapture(on); });
        bind(R.id.cb_audio_hand_free, enableAudioHandFree,
                (box, on) -> { enableAudioHandFree = on; listener.onEnableAudioHandFree(on); });
        bind(R.id.cb_mirror_remote, mirrorRemoteVideo,
                (box, on) -> { mirrorRemoteVideo = on; listener.onMirrorRemoteVideo(on); });
        bind(R.id.cb_gsensor, enableGSensor,
                (box, on) -> { enableGSensor = on; listener.onEnableGSensor(on); });
        bind(R.id.cb_volume_evaluation, enableAudioVolumeEvaluation,
                (box, on) -> { enableAudioVolumeEvaluation = on; listener.onEnableAudioVolumeEvaluation(on); });
        bind(R.id.cb_cloud_mixture, enableCloudMixture,
                (box, on) -> { enableCloudMixture = on; listener.onEnableCloudMixture(on); });
        RadioGroup rgMirror = (RadioGroup) findViewById(R.id.rg_mirror_local);
        // The group is checked before its listener is attached, so restoring the saved mode
        // doesn't report it again.
        rgMirror.check(mirrorLocalVideo == MIRROR_ENABLE ? R.id.rb_mirror_enable
                : mirrorLocalVideo == MIRROR_DISABLE ? R.id.rb_mirror_disable : R.id.rb_mirror_auto);
        rgMirror.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two fixed modes, including -1 when the group is cleared,
                // falls back to auto.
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
        // Applies a link state that was set before the dialog was created, when the text view
        // didn't exist yet.
        showLinkMicState();
    }

    /**
     * Shows the switch's value and sends each change to onSwitch, which keeps it and tells the listener.
     */
    private void bind(int id, boolean checked, CompoundButton.OnCheckedChangeListener onSwitch) {
        CheckBox box = (CheckBox) findViewById(id);
        // The value is set before the listener is attached, so building the dialog doesn't call
        // the listener.
        box.setChecked(checked);
        box.setOnCheckedChangeListener(onSwitch);
    }

    /**
     * Whether the room is linked with another room; the link button then offers to end it.
     */
    public void updateLinkMicState(boolean isLinked) {
        // The state is stored even when the view isn't built yet, so onCreate can show it later.
        linkMic = isLinked;
        showLinkMicState();
    }

    private void showLinkMicState() {
        // One label starts the cross-room link and the other ends it.
        if (tvLinkMic != null) tvLinkMic.setText(linkMic ? "结束跨房连麦" : "跨房连麦");
    }

    /**
     * The getters read the stored fields, so they reflect the last change whether or not the
     * dialog is showing.
     */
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
