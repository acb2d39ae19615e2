package com.cms.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records mono 16-bit audio from the microphone and encodes it to an mp3 file with LameUtils,
 * on a thread of its own. The handler is told: 0 started, 1 finished, 11 the volume (dB, bundle
 * key "volume") of each buffer, and on failure 2 the file cannot be written, 3 no buffer size for
 * this sample rate, 4 the recorder cannot be made, 5 the recorder does not start, 6 reading
 * fails, 7 encoding fails, 8 writing fails, 9 flushing the encoder fails.
 */
public class RecMicToMp3 {

    private static final int MSG_REC_STARTED = 0;
    private static final int MSG_REC_STOPPED = 1;
    private static final int MSG_ERROR_CREATE_FILE = 2;
    private static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 3;
    private static final int MSG_ERROR_REC_INIT = 4;
    private static final int MSG_ERROR_REC_START = 5;
    private static final int MSG_ERROR_AUDIO_RECORD = 6;
    private static final int MSG_ERROR_AUDIO_ENCODE = 7;
    private static final int MSG_ERROR_WRITE_FILE = 8;
    private static final int MSG_ERROR_CLOSE_FILE = 9;
    private static final int MSG_VOLUME = 11;

    private final String filePath;
    private final int sampleRate;
    private volatile boolean recording;
    // The thread of the last start(); one before it, still finishing, leaves the flag alone.
    private volatile Thread thread;
    private Handler handler;

    public RecMicToMp3(String filePath, int sampleRate) {
        if (sampleRate <= 0) {
            throw new IllegalArgumentException("Invalid sample rate specified.");
        }
        this.filePath = filePath;
        this.sampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts recording; does nothing while a recording runs. */
    public void start() {
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread("RecMicToMp3") {
            @Override
            public void run() {
                // One encoder serves the app: a recording waits until the one before has closed it.
                synchronized (LameUtils.class) {
                    record();
                }
            }
        };
        thread.start();
    }

    /** Ends the recording; the file is finished and 1 is sent. */
    public void stop() {
        recording = false;
    }

    private void record() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            fail(MSG_ERROR_GET_MIN_BUFFERSIZE);
            return;
        }
        int bufferSize = minBufferSize * 2;
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Exception e) {
            fail(MSG_ERROR_REC_INIT);
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            fail(MSG_ERROR_REC_INIT);
            return;
        }
        short[] pcm = new short[sampleRate * 2 * 5];
        // LAME's worst case: 1.25 * samples + 7200 bytes.
        byte[] mp3 = new byte[(int) (7200 + pcm.length * 2 * 1.25)];
        FileOutputStream out;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
        } catch (IOException e) {
            audioRecord.release();
            fail(MSG_ERROR_CREATE_FILE);
            return;
        }
        LameUtils.init(sampleRate, 1, sampleRate, 32);
        try {
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                audioRecord.release();
                fail(MSG_ERROR_REC_START);
                return;
            }
            send(MSG_REC_STARTED, null);
            try {
                while (recording && thread == Thread.currentThread()) {
                    int read = audioRecord.read(pcm, 0, minBufferSize);
                    if (read < 0) {
                        fail(MSG_ERROR_AUDIO_RECORD);
                        return;
                    }
                    if (read == 0) {
                        continue;
                    }
                    sendVolume(pcm, read);
                    if (!write(out, mp3, LameUtils.encode(pcm, pcm, read, mp3))) {
                        return;
                    }
                }
                if (!write(out, mp3, LameUtils.flush(mp3))) {
                    return;
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        } finally {
            LameUtils.close();
            if (thread == Thread.currentThread()) {
                recording = false;
            }
            try {
                out.close();
            } catch (IOException e) {
                fail(MSG_ERROR_CLOSE_FILE);
            }
        }
        send(MSG_REC_STOPPED, null);
    }

    /**
     * Writes the first count bytes of mp3, as the encoder answered them (less than 0: it failed).
     * @return false when the encoder or the file failed, which was told
     */
    private boolean write(FileOutputStream out, byte[] mp3, int count) {
        if (count < 0) {
            fail(MSG_ERROR_AUDIO_ENCODE);
            return false;
        }
        try {
            out.write(mp3, 0, count);
        } catch (IOException e) {
            fail(MSG_ERROR_WRITE_FILE);
            return false;
        }
        return true;
    }

    private void sendVolume(short[] pcm, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += pcm[i] * (double) pcm[i];
        }
        double mean = sum / count;
        Bundle data = new Bundle();
        data.putDouble("volume", mean > 0 ? 10 * Math.log10(mean) : 0);
        send(MSG_VOLUME, data);
    }

    private void fail(int code) {
        recording = false;
        send(code, null);
    }

    private void send(int what, Bundle data) {
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(what);
            if (data != null) {
                msg.setData(data);
            }
            msg.sendToTarget();
        }
    }
}
