/*
 * Holds the room's current video settings in fields and shows them in a form for editing. The
 * constructor picks default resolution and bitrate by scene. onCreate builds the form, and each
 * onStart copies the fields into the widgets. Confirm copies the widgets back into the fields
 * through save, dismisses the dialog, then notifies the listener. The fields are both what the
 * form starts from and what the getters return, so they change only on confirm, never while the
 * user edits.
 */
package com.cms.peixun.modules.living.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cms.peixun.R;
import com.tencent.trtc.TRTCCloudDef;

/**
 * The live room's video settings: encoder resolution, frame rate and bitrate, picture direction,
 * network QoS, and the small (low-resolution) stream. The room reads them through the getters when
 * it sets up the encoder; the dialog changes them only on confirm, then tells the ISettingListener.
 * A video call starts at 640x360, a live show at 960x540, both at 15 fps.
 */
public class TRTCSettingDialog extends Dialog {
    /**
     * QoS preference: smooth keeps the frame rate, clear keeps the picture.
     */
    private static final int QOS_PREFERENCE_SMOOTH = 1, QOS_PREFERENCE_CLEAR = 2;
    /**
     * QoS control: by the client, or by the cloud.
     */
    private static final int QOS_CONTROL_CLIENT = 0, QOS_CONTROL_SERVER = 1;

    /**
     * Parallel to RESOLUTION_NAMES by index: the spinner shows the names, and save maps the chosen
     * position back through this array, so both must keep the same length and order.
     */
    private static final int[] RESOLUTIONS = {
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720};
    private static final String[] RESOLUTION_NAMES = {
            "160x160", "320x180", "320x240", "480x480", "640x360", "640x480", "960x540", "1280x720"};
    /**
     * The spinner labels are built from these values, so positions match one to one; 15 is the
     * default and must stay in the list for onStart to select it.
     */
    private static final int[] FPS = {15, 20, 24};
    /**
     * The seek bar runs from 0 to MAX_BITRATE - MIN_BITRATE and every read or write adds or
     * subtracts MIN_BITRATE; for example 600 kbps is progress 500.
     */
    private static final int MIN_BITRATE = 100, MAX_BITRATE = 2000;

    private final ISettingListener listener;
    private int resolution;
    private int videoFps = 15;
    private int videoBitrate;
    private boolean videoVertical = true;
    private int qosPreference = QOS_PREFERENCE_SMOOTH;
    private int qosMode = QOS_CONTROL_SERVER;
    /**
     * Whether to send a small stream too, and whether to watch others' small streams.
     */
    public boolean enableSmall = false;
    public boolean priorSmall = false;

    private Spinner spResolution, spFps;
    private SeekBar sbBitrate;
    private TextView tvBitrate;
    private CheckBox cbVertical, cbEnableSmall, cbPriorSmall;
    private RadioGroup rgQosPreference, rgQosMode;

    public interface ISettingListener {
        void onSettingComplete();
    }

    /**
     * Any scene other than a video call gets the live defaults.
     */
    public TRTCSettingDialog(Context context, ISettingListener listener, int appScene) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        if (appScene == TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL) {
            resolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
            videoBitrate = 600;
        } else {
            resolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
            videoBitrate = 1200;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trtc_setting);
        spResolution = (Spinner) findViewById(R.id.sp_resolution);
        spResolution.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, RESOLUTION_NAMES));
        String[] fpsNames = new String[FPS.length];
        for (int i = 0; i < FPS.length; i++) fpsNames[i] = FPS[i] + " fps";
        spFps = (Spinner) findViewById(R.id.sp_fps);
        spFps.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, fpsNames));
        tvBitrate = (TextView) findViewById(R.id.tv_bitrate);
        sbBitrate = (SeekBar) findViewById(R.id.sb_bitrate);
        // Gives a progress range of 0 to 1900, which maps to 100 to 2000 kbps.
        sbBitrate.setMax(MAX_BITRATE - MIN_BITRATE);
        sbBitrate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the bitrate field changes in save.
                tvBitrate.setText((progress + MIN_BITRATE) + " kbps");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        cbVertical = (CheckBox) findViewById(R.id.cb_vertical);
        cbEnableSmall = (CheckBox) findViewById(R.id.cb_enable_small);
        cbPriorSmall = (CheckBox) findViewById(R.id.cb_prior_small);
        rgQosPreference = (RadioGroup) findViewById(R.id.rg_qos_preference);
        rgQosMode = (RadioGroup) findViewById(R.id.rg_qos_mode);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the fields untouched, so the next onStart puts the widgets back to the
                // values in force.
                dismiss();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save runs first so the listener, called last, reads the new values through the
                // getters.
                save();
                dismiss();
                listener.onSettingComplete();
            }
        });
    }

    /**
     * Each showing starts from the values in force.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A resolution missing from RESOLUTIONS falls back to position 0, and confirming would
        // then store the first entry.
        spResolution.setSelection(indexOf(RESOLUTIONS, resolution));
        spFps.setSelection(indexOf(FPS, videoFps));
        // For example 1200 kbps sets progress 1100.
        sbBitrate.setProgress(videoBitrate - MIN_BITRATE);
        tvBitrate.setText(videoBitrate + " kbps");
        cbVertical.setChecked(videoVertical);
        cbEnableSmall.setChecked(enableSmall);
        cbPriorSmall.setChecked(priorSmall);
        // Any value other than CLEAR shows smooth, and any mode other than client shows server.
        rgQosPreference.check(qosPreference == QOS_PREFERENCE_CLEAR ? R.id.rb_qos_clear : R.id.rb_qos_smooth);
        rgQosMode.check(qosMode == QOS_CONTROL_CLIENT ? R.id.rb_qos_client : R.id.rb_qos_server);
    }

    private void save() {
        resolution = RESOLUTIONS[spResolution.getSelectedItemPosition()];
        videoFps = FPS[spFps.getSelectedItemPosition()];
        videoBitrate = sbBitrate.getProgress() + MIN_BITRATE;
        videoVertical = cbVertical.isChecked();
        enableSmall = cbEnableSmall.isChecked();
        priorSmall = cbPriorSmall.isChecked();
        // With no button checked, getCheckedRadioButtonId returns -1, which maps to smooth and
        // server.
        qosPreference = rgQosPreference.getCheckedRadioButtonId() == R.id.rb_qos_clear ? QOS_PREFERENCE_CLEAR : QOS_PREFERENCE_SMOOTH;
        qosMode = rgQosMode.getCheckedRadioButtonId() == R.id.rb_qos_client ? QOS_CONTROL_CLIENT : QOS_CONTROL_SERVER;
    }

    /**
     * Linear scan that returns the first matching position, or 0 when the value is absent.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return 0;
    }

    /**
     * Returns the value set by the constructor until a confirm changes it, like the other getters.
     */
    public int getResolution() {
        return resolution;
    }

    public int getVideoFps() {
        return videoFps;
    }

    /**
     * kbps
     */
    public int getVideoBitrate() {
        return videoBitrate;
    }

    public boolean isVideoVertical() {
        return videoVertical;
    }

    public int getQosPreference() {
        return qosPreference;
    }

    public int getQosMode() {
        return qosMode;
    }
}
