/*
 * Tests permissions by using them through one shared instance whose with ignores its context: the
 * camera passes if it opens and accepts its own parameters, the microphone if 16 kHz mono
 * recording reads samples.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Stand-in for the AndPermission fork's PermissionUtil: on ROMs whose permission checks can't be
 * trusted, tests a permission by using it (opening the camera, recording a little sound).
 */
public class PermissionUtil {
    private static final PermissionUtil INSTANCE = new PermissionUtil();

    public static PermissionUtil getInstance() {
        return INSTANCE;
    }

    public PermissionUtil with(Context context) {
        return this;
    }

    /** Camera and microphone both work. */
    public boolean TestVideoRecordPermission() {
        return textCameraPermission() && testAudioRecordPermission();
    }

    public boolean testAudioRecordPermission() {
        int rate = 16000;
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) return false;
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) return false;
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return false;
            return record.read(new short[size / 2], 0, size / 2) > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                }
                record.release();
            }
        }
    }

    public boolean textCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) return false;
            camera.setParameters(camera.getParameters());
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) camera.release();
        }
    }
}
