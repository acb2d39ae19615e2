/*
 * Implements a press-and-hold voice record button. Pressing starts an MP3 recording into the app
 * cache and shows a floating dialog. Dragging vertically switches between send and cancel, and
 * releasing stops the recorder. The result is settled later in a Handler that receives the
 * recorder's status codes: for a finished recording it checks the state the gesture left behind,
 * then hands the file to the listener, deletes it, or shows a too-short notice. Touch events and
 * handler messages both change m_current_record_state, which drives the button text, the dialog
 * content and what happens to the file.
 */
package com.cms.peixun.activity.Answer;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.lame.RecMicToMp3;
import com.cms.peixun.R;
import com.cms.peixun.common.Util;

import java.io.File;
import java.util.Date;

public class ChatInputRecordButton extends Button
{
    /**
     * Each state maps to one button caption and one dialog look in changeRecordButtonState.
     */
    private final int STATE_RECORD_NORMAL = 1;
    private final int STATE_RECORD_RECORDING = 2;
    private final int STATE_RECORD_WANT_TO_CANCEL = 3;

    /**
     * Starts at 0, which matches no state, so the first transition always takes effect.
     */
    private int m_current_record_state;

    private final RecordDialog m_record_dialog;

    /**
     * Baseline Y for the cancel check. It is set by the first move event, not by the press, and
     * Float.MIN_VALUE marks it as unset.
     */
    private float m_pointY;

    /**
     * Null whenever no recording is in progress; reset() clears it after every gesture.
     */
    private RecMicToMp3 m_record_mp3;

    /**
     * Survives reset(), because the handler still needs this path after the recorder reference has
     * been dropped.
     */
    private String m_record_file;

    private static String[] PERMISSION_AUDIO =
    {
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * Compared against the value from Util.getMediaMataTime, so it must be in the same unit as
     * that value.
     */
    private long m_min_duration = 3000;

    public void setMinDuration(long duration)
    {
        m_min_duration = duration;
    }

    /**
     * Called only for recordings that were not cancelled and that reach the minimum length. From
     * then on the listener owns the file, since nothing here deletes it.
     */
    public interface OnAudioRecordListener {
        void onFinished(long duration, String path);
    }

    private OnAudioRecordListener m_on_audio_record_listener;

    public void setOnAudioRecordListener(OnAudioRecordListener listener)
    {
        m_on_audio_record_listener = listener;
    }

    /**
     * Every constructor builds only the helper; the actual Dialog is created the first time
     * recording is shown.
     */
    public ChatInputRecordButton(Context context) {
        super(context);
        m_record_dialog = new RecordDialog(context);
    }

    public ChatInputRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_record_dialog = new RecordDialog(context);
    }

    public ChatInputRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_record_dialog = new RecordDialog(context);
    }

    public ChatInputRecordButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        m_record_dialog = new RecordDialog(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on a hidden or gone button are passed straight to the superclass without
        // starting or stopping anything.
        int visibility = this.getVisibility();
        if (visibility == VISIBLE)
        {
            int action = event.getAction();
            float pointY = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stops any recorder left from an earlier gesture and clears the drag baseline
                    // before the new take.
                    reset();
                    changeRecordButtonState(STATE_RECORD_RECORDING);

                    // The name uses the current epoch milliseconds, for example
                    // cache/chat_input/audio/tmp_rec_1700000000000.mp3, so each press gets its own
                    // file.
                    m_record_file = getContext().getCacheDir().getAbsolutePath() + File.separator + "chat_input" + File.separator + "audio" + File.separator + String.format("tmp_rec_%d.mp3", new Date().getTime());
                    m_record_mp3 = new RecMicToMp3(m_record_file,8000);
                    m_record_mp3.setHandle(m_record_handler);
                    m_record_mp3.start();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored once the recorder has stopped or failed, so a late drag
                    // cannot reopen a finished dialog.
                    if (null != m_record_mp3 && m_record_mp3.isRecording())
                    {
                        if (wantToCancel(pointY)) {
                            changeRecordButtonState(STATE_RECORD_WANT_TO_CANCEL);
                        } else {
                            changeRecordButtonState(STATE_RECORD_RECORDING);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture discards the recording; the stop below still runs.
                    changeRecordButtonState(STATE_RECORD_WANT_TO_CANCEL);
                case MotionEvent.ACTION_UP:
                    // Stopping does not change the state. The handler's finished message later
                    // reads RECORDING or WANT_TO_CANCEL to decide whether to keep or delete the
                    // file.
                    if(null != m_record_mp3)
                    {
                        m_record_mp3.stop();
                    }

                    reset();

                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Repeated calls with the current state do nothing, so frequent move events do not rebuild the
     * dialog.
     */
    private void changeRecordButtonState(int to_state) {
        if (m_current_record_state != to_state) {
            m_current_record_state = to_state;
            switch (to_state) {
                case STATE_RECORD_NORMAL:
                    this.setText("按住 说话");
                    m_record_dialog.hideRecordingDialog();
                    break;
                case STATE_RECORD_RECORDING:
                    m_record_dialog.showRecordingDialog();
                    this.setText("松开 发送");
                    break;
                case STATE_RECORD_WANT_TO_CANCEL:
                    this.setText("松开 取消");
                    m_record_dialog.wantToCancel();
                    break;
            }
        }
    }

    private void reset(){
        m_pointY = Float.MIN_VALUE;
        if (null != m_record_mp3)
        {
            if(m_record_mp3.isRecording())
            {
                m_record_mp3.stop();
            }
        }

        m_record_mp3 = null;
    }

    /**
     * Any vertical drift of more than 50 pixels from the baseline counts, in either direction. For
     * example, if the first move is at y=200, a later y=140 gives 60 and cancels, while y=230
     * gives 30 and keeps recording.
     */
    private boolean wantToCancel(float pointY) {
        if (m_pointY == Float.MIN_VALUE) {
            m_pointY = pointY;
            return false;
        } else {
            return (Math.abs(m_pointY - pointY) > 50);
        }
    }

    /**
     * Holds one lazily built dialog and its three views. Every update method checks that the
     * dialog is showing, so calls made after it is hidden are ignored.
     */
    private static class RecordDialog
    {
        Dialog mDialog;
        ImageView mIcon;
        ImageView mVoice;
        TextView mLabel;

        Context mContext;

        public RecordDialog(Context context) {
            mContext = context;
        }

        /**
         * The dialog is inflated and shown only when none exists; after that, each call just
         * restores the recording look.
         */
        public void showRecordingDialog() {
            if (null == mDialog)
            {
                mDialog = new Dialog(mContext, R.style.Theme_ChatInputRecordDialog);
                mDialog.setContentView(R.layout.chat_input_audio_record_dialog);
                // 获取控件
                mIcon = (ImageView)mDialog.findViewById(R.id.chat_input_record_icon);
                mVoice = (ImageView)mDialog.findViewById(R.id.chat_input_record_voice);
                mLabel = (TextView)mDialog.findViewById(R.id.chat_input_record_label);

                // 显示在屏幕之上
                mDialog.show();
            }

            recording();
        }

        public void recording() {
            if (null != mDialog && mDialog.isShowing())
            {
                mIcon.setVisibility(View.VISIBLE);
                mVoice.setVisibility(View.VISIBLE);
                mLabel.setVisibility(View.VISIBLE);

                mIcon.setImageResource(R.mipmap.voice_big);
                mVoice.setImageResource(R.mipmap.amp1);
                mLabel.setText("手指上滑,取消发送");
            }
        }

        /**
         * Maps the level to one of seven images in steps of about three units. For example, 59.9
         * gives amp1, 63 gives amp2, 63.5 gives amp3 and 80 gives amp7.
         */
        public void updateVoiceLevel(double sound_level)
        {
            if (null != mDialog && mDialog.isShowing())
            {
                if (sound_level < 60) {
                    mVoice.setImageResource(R.mipmap.amp1);
                }else if (sound_level >= 60 && sound_level <= 63) {
                    mVoice.setImageResource(R.mipmap.amp2);
                }else if (sound_level > 63 && sound_level <= 66) {
                    mVoice.setImageResource(R.mipmap.amp3);
                }else if (sound_level > 66 && sound_level <= 69) {
                    mVoice.setImageResource(R.mipmap.amp4);
                }else if (sound_level > 69 && sound_level <= 73) {
                    mVoice.setImageResource(R.mipmap.amp5);
                }else if (sound_level > 73 && sound_level <= 76) {
                    mVoice.setImageResource(R.mipmap.amp6);
                }else{
                    mVoice.setImageResource(R.mipmap.amp7);
                }
            }
        }

        /**
         * Hides the level indicator and swaps the icon, but leaves the dialog open until the state
         * returns to normal.
         */
        public void wantToCancel() {
            if (null != mDialog && mDialog.isShowing())
            {
                mIcon.setVisibility(View.VISIBLE);
                mVoice.setVisibility(View.GONE);
                mLabel.setVisibility(View.VISIBLE);

                mIcon.setImageResource(R.mipmap.voice_cancel);
                mLabel.setText("手指松开,取消发送");
            }
        }

        public void tooShort() {
            error("录音时间过短");
        }

        /**
         * Uses the same icon as the too-short notice and changes only the label text.
         */
        public void error( String message) {
            if (null != mDialog && mDialog.isShowing())
            {
                mIcon.setVisibility(View.VISIBLE);
                mVoice.setVisibility(View.GONE);
                mLabel.setVisibility(View.VISIBLE);

                mIcon.setImageResource(R.mipmap.voice_too_short);
                mLabel.setText(message);
            }
        }

        /**
         * Clears the view references as well, so the next show inflates a new dialog rather than
         * reusing a dismissed one.
         */
        public void hideRecordingDialog()
        {
            if (null != mDialog && mDialog.isShowing())
            {
                mDialog.dismiss();
            }
            mDialog = null;
            mIcon = null;
            mVoice = null;
            mLabel = null;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so
     * these callbacks run on that thread and may touch the UI.
     */
    private final Handler m_record_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch(msg.what)
            {
                // An informational code; it is only logged.
                case 0:
                {
                    Bundle bundle = msg.getData();
                    if(null != bundle)
                    {
                        String desc = bundle.getString("desc");
                        Log.i("ChatInputRecordButton INFO", "Code: " + msg.what + ", Desc: " + desc);
                    }
                    else
                    {
                        Log.i("ChatInputRecordButton INFO", "Code: " + msg.what);
                    }
                }
                break;
                // recording finished
                case 1:
                {
                    Bundle bundle = msg.getData();
                    if(null != bundle)
                    {
                        String desc = bundle.getString("desc");
                        Log.i("ChatInputRecordButton INFO", "Code: " + msg.what + ", Desc: " + desc);
                    }
                    else
                    {
                        Log.i("ChatInputRecordButton INFO", "Code: " + msg.what);
                    }

                    File mp3 = new File(m_record_file);
                    // A recording state whose file is missing falls through and simply returns the
                    // button to normal.
                    if(STATE_RECORD_RECORDING == m_current_record_state)
                    {
                        if(mp3.exists())
                        {
                            long duration = Util.getMediaMataTime(m_record_file);
                            if(duration < m_min_duration)
                            {
                                // The short file is deleted before the notice is shown. Setting
                                // the state directly, instead of calling changeRecordButtonState,
                                // keeps the dialog from being hidden at once.
                                mp3.delete();

                                m_record_dialog.tooShort();

                                // The button is ready at once; the message stays for 2 seconds
                                // unless a new press has taken the dialog over.
                                m_current_record_state = STATE_RECORD_NORMAL;
                                setText("按住 说话");
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (STATE_RECORD_NORMAL == m_current_record_state)
                                            m_record_dialog.hideRecordingDialog();
                                    }
                                }, 2000);
                                // Skips the final state change below, which would dismiss the
                                // too-short notice straight away.
                                return;
                            }
                            else
                            {
                                if(null != m_on_audio_record_listener)
                                {
                                    m_on_audio_record_listener.onFinished(duration, m_record_file);
                                }
                                else
                                {
                                    // With no listener to take the file, it is removed so the
                                    // cache does not fill up.
                                    mp3.delete();
                                }
                            }
                        }
                    }
                    else if(STATE_RECORD_WANT_TO_CANCEL == m_current_record_state)
                    {
                        if(mp3.exists())
                        {
                            mp3.delete();
                        }
                    }

                    changeRecordButtonState(STATE_RECORD_NORMAL);
                }
                break;
                // recording errors
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                {
                    // Dropping the reference first means the reset() below does not try to stop a
                    // recorder that has already failed.
                    m_record_mp3 = null;

                    File mp3 = new File(m_record_file);
                    // Deletion is deferred until the VM exits rather than done immediately.
                    mp3.deleteOnExit();

                    Bundle bundle = msg.getData();
                    if(null != bundle){
                        String desc = bundle.getString("desc");
                        Log.e("ChatInputRecordButton ERROR", "Error Code: " + msg.what + ", Desc: " + desc);
                    } else {
                        Log.e("ChatInputRecordButton ERROR", "Error Code: " + msg.what);
                    }

                    reset();
                    m_record_dialog.error("录音失败");
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the too-short path, this runs regardless of the current state
                            // when the 2 seconds elapse.
                            changeRecordButtonState(STATE_RECORD_NORMAL);
                        }
                    }, 2000);
                }
                break;
                // volume level
                case 11:
                {
                    Bundle bundle = msg.getData();
                    if(null != bundle){
                        // The level is read from the "volume" key; a bundle without it gives 0.0,
                        // which shows the lowest image.
                        double db = bundle.getDouble("volume");
                        m_record_dialog.updateVoiceLevel(db);
                    }
                }
                break;
            }
        }
    };
}
