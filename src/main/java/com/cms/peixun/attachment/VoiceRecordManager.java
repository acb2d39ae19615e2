/*
 * Records microphone audio to an MP3 file through RecMicToMp3 and turns the recorder's status
 * messages into OnVoiceRecordListener callbacks. A caller sets the output path and listener, then
 * calls start. The recorder posts codes to a RecordHandler: 0 means started, 1 ended, 2 to 9
 * failed, and 11 carries a volume level. isRecording, isCancel and the current recorder are shared
 * between the public methods and that handler. cancel makes the end message delete the file
 * instead of reporting success.
 */
package com.cms.peixun.attachment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cms.common.FileUtil;
import com.cms.lame.RecMicToMp3;
import com.cms.peixun.common.Util;

import java.io.File;
import java.io.IOException;

public class VoiceRecordManager {

    private RecMicToMp3 mRecMicToMp3;
    private String outputPath;
    private OnVoiceRecordListener voiceRecordListener;
    private boolean isCancel;
    private boolean isRecording;

    public void start() throws IOException {
        // An empty or null path fails before any recorder is touched.
        if (outputPath == null || "".equals(outputPath)) {
            throw new IOException("Record output path is null");
        }
        // A recorder still running is stopped and dropped, so at most one records at a time.
        if(mRecMicToMp3 != null){
            mRecMicToMp3.stop();
            mRecMicToMp3 = null;
        }
        mRecMicToMp3 = new RecMicToMp3(outputPath, 8000);
        // Each recorder gets its own handler tagged with it, so messages from a replaced recorder
        // can be recognised and ignored.
        RecordHandler handler = new RecordHandler(sHandler.getLooper());
        handler.recorder = mRecMicToMp3;
        mRecMicToMp3.setHandle(handler);
        mRecMicToMp3.start();
    }

    public void stop() {
        if (mRecMicToMp3 != null) {
            mRecMicToMp3.stop();
        }
    }

    public static class RecordInfo {
        public String outputPath;
        public String fileName;
        public String fileExt = ".mp3";
        public int mediaType = AttState.TYPE_MEDIA_VOICE;
        public long timeLenght;
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so this manager
     * must be created on a thread that has one; start reuses that looper.
     */
    private final Handler sHandler = new RecordHandler();

    class RecordHandler extends Handler {
        // The recorder whose messages this handler reports; messages from a recorder replaced by a
        // newer one are ignored.
        RecMicToMp3 recorder;

        RecordHandler() {
        }

        RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops a message only when both recorders are known and differ. Once the current
            // recorder has been cleared, messages from any recorder are handled.
            if (recorder != null && mRecMicToMp3 != null && recorder != mRecMicToMp3) {
                return;
            }

            switch (msg.what) {
                case 0:
                    //开始录音
                    isRecording = true;
                    if (voiceRecordListener != null) {
                        RecordInfo recordInfo = new RecordInfo();
                        recordInfo.outputPath = outputPath;
                        // Keeps the text after the last slash, e.g. a path ending in /temp/a.mp3
                        // gives a.mp3; a path with no slash is used whole.
                        recordInfo.fileName = outputPath.substring(outputPath.lastIndexOf("/") + 1);
                        voiceRecordListener.onRecordStart(recordInfo);
                    }
                    break;
                case 1:
                    //录音结束
                    isRecording = false;
                    if (!isCancel) {
                        // The recorder is cleared before notifying, so a repeated end message
                        // reports success at most once.
                        if (mRecMicToMp3 != null) {
                            mRecMicToMp3 = null;
                            if (voiceRecordListener != null) {
                                RecordInfo recordInfo = new RecordInfo();
                                recordInfo.outputPath = outputPath;
                                recordInfo.fileName = outputPath.substring(outputPath.lastIndexOf("/") + 1);
                                recordInfo.timeLenght = Util.getMediaMataTime(outputPath);
                                voiceRecordListener.onRecordSuccess(recordInfo);
                            }
                        }
                    } else {
                        // The flag is reset so the next recording is not treated as cancelled. The
                        // partial file is deleted on a separate thread, keeping file work off the
                        // handler's thread.
                        isCancel = false;
                        if (outputPath != null) {
                            new Thread() {
                                @Override
                                public void run() {
                                    File file = new File(outputPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }.start();
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // Codes 2 to 9 all count as failure; the recorder is released, and the
                    // listener receives only the output path, with no name or duration.
                    mRecMicToMp3 = null;
                    //录音失败
                    Log.e("REC ERROR", "Error Code: " + msg.what);
                    if (voiceRecordListener != null) {
                        RecordInfo recordInfo = new RecordInfo();
                        recordInfo.outputPath = outputPath;

                        voiceRecordListener.onRecordFailure(recordInfo);
                    }
                    break;
                case 11:
                    //录音音量
                    if (voiceRecordListener != null) {
                        // Volume arrives in the message Bundle under the key volume;
                        // Bundle.getDouble returns 0.0 when that key is absent.
                        Bundle data = msg.getData();
                        if (data != null) {
                            double db = data.getDouble("volume");
                            voiceRecordListener.recordVolumn(db);
                        }
                    }
                    break;
            }
            //end switch
        }
    }

    /**
     * 获取语音录音
     *
     * @return
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 设置语音录音路径
     *
     * @param outputPath
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * 取消录音
     */
    public void cancel() {
        // Does nothing until the start message has set isRecording, so a cancel issued before
        // recording begins is not applied.
        if (isRecording) {
            setCancel(true);
            stop();
        }
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void deleteVoiceRec() {
        // Requires outputPath to be set, since new File throws on a null path.
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 复制到语音录音目录
     */
    public void copyFromTempToRecordDir() {
        try {
            // Copies the file into the recording folder under the same name and leaves the
            // temporary file in place; failures are printed, not thrown.
            String fileName = outputPath.substring(outputPath.lastIndexOf("/") + 1);
            String destPath = AttLocalPath.localRecordPath + fileName;
            FileUtil.copyFile(outputPath, destPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OnVoiceRecordListener getVoiceRecordListener() {
        return voiceRecordListener;
    }

    public void setVoiceRecordListener(
            OnVoiceRecordListener voiceRecordListener) {
        this.voiceRecordListener = voiceRecordListener;
    }

    public interface OnVoiceRecordListener {
        public void onRecordSuccess(RecordInfo outputPath);

        public void onRecordStart(RecordInfo outputPath);

        public void onRecordFailure(RecordInfo outputPath);

        public void recordVolumn(double db);
    }
}
