/*
 * A reply bar for typing text with inline emoji, sending it, or recording a voice clip that is
 * uploaded as an attachment. Focus on the edit box shows the send button and keyboard and hides
 * the emoji panel; the face button toggles that panel; tapping send passes the text to the send
 * listener and clears the box. The audio button checks microphone permission, then opens a popup
 * whose main button toggles recording: start creates a file and a timer, stop ends recording, and
 * a successful recording is uploaded. The server's first attachment id goes to the audio listener.
 * The popup, the wake lock and the flags isStartVoice, isRecording and isVoiceDialogShow are
 * shared across these callbacks.
 */
package com.cms.common.widget.reply;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.PermissionUtils;
import com.cms.common.TimeTip;
import com.cms.peixun.R;
import com.cms.peixun.adapter.GridViewFaceAdapter;
import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.attachment.Attachment;
import com.cms.peixun.attachment.VoiceRecordManager;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 回复条
 */
public class ReplyBarView2 extends LinearLayout implements View.OnClickListener {
    ImageView iv_face, iv_audio, iv_adv;
    TextView tv_send;
    GridView faces_gv;
    EditText et_reply_content;
    RelativeLayout rl_container;
    Context context;
    private GridViewFaceAdapter mGVFaceAdapter;
    private TextForTextToImage faceParser;
    private PanelLayout mPanelLayout;


    private final TimeTip timeTipObj = new TimeTip();
    private final VoiceRecordManager recordManager = new VoiceRecordManager();
    private TextView cancel_btn;
    private ProgressBar loading_voice_pb;
    private ImageView image_voice_volumn_iv;
    private PopupWindow popup;
    private TextView upload_btn;
    private TextView time_tip;
    /**
     * Tracks the popup's start/stop button: true after the user tapped start, so the next tap
     * stops and dismisses.
     */
    private boolean isStartVoice;//录音按钮是否已点击开始
    /**
     * Set only once the recorder reports that it has started, and cleared by stopAudioRecorder;
     * startAudioRecord uses it to stop a previous session first.
     */
    private boolean isRecording;  //是否正在录音
    public boolean isPanelLayoutEnable;
    /**
     * Keeps the screen bright while the voice popup is open; replaced each time the popup is shown
     * and released when it is dismissed.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Used both as the log tag and as the wake lock tag.
     */
    String Tag = "ContentFragment";
    public interface OnSendClickListener {
        void onSendClickListener(String content);
    }

    public interface OnFacePanelClickListener {
        void onFacePanelClickListener(boolean isEnable);
    }

    public interface OnAudioSendListener {
        void onAudioSendListener(String attid);
    }

    public interface OnVoiceDialogShowListener {
        void onShow();
    }

    public interface OnAdvenceButtonClickListener {
        void onButtonClick();
    }

    public ReplyBarView2(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ReplyBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public ReplyBarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    OnSendClickListener onSendClickListener;
    OnFacePanelClickListener onFacePanelClickListener;
    OnAudioSendListener onAudioSendListener;
    /**
     * Guards against opening a second voice popup while one is already showing; cleared when the
     * popup is closed by the stop or cancel button.
     */
    boolean isVoiceDialogShow = false;
    private void initView() {
        // Inflates the layout into this LinearLayout itself, so every findViewById below looks
        // inside the reply bar's own children.
        inflate(context, R.layout.layout_reply_bar2, this);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        iv_audio = (ImageView) findViewById(R.id.iv_audio);
        iv_audio.setOnClickListener(this);
        iv_adv = (ImageView) findViewById(R.id.iv_adv);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        iv_face.setOnClickListener(this);
        iv_adv.setOnClickListener(this);
        faces_gv = (GridView) findViewById(R.id.faces_gv);
        et_reply_content = (EditText) findViewById(R.id.et_reply_content);
        mGVFaceAdapter = new GridViewFaceAdapter(context);
        faces_gv.setAdapter(mGVFaceAdapter);
        faceParser = new TextForTextToImage(context);
        mPanelLayout = (PanelLayout) findViewById(R.id.fl_panel);
        // The panel starts hidden and is only shown by showFaceView.
        mPanelLayout.setVisibility(GONE);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        initEvent();
    }

    public EditText getEditText() {
        return et_reply_content;
    }

    public void hiddePanelLayout() {
        if (mPanelLayout != null) {
            mPanelLayout.setVisibility(GONE);

        }
        isPanelLayoutEnable = false;
    }

    public void setOnAdvenceButtonClickListener(OnAdvenceButtonClickListener onAdvenceButtonClickListener) {
        this.onAdvenceButtonClickListener = onAdvenceButtonClickListener;
    }

    OnAdvenceButtonClickListener onAdvenceButtonClickListener;

    private void initEvent() {
        // This replaces the listener set to this in initView, so taps on iv_adv reach only
        // onAdvenceButtonClickListener and never the onClick switch.
        iv_adv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdvenceButtonClickListener != null) {
                    onAdvenceButtonClickListener.onButtonClick();
                }
            }
        });
        faces_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the default_smiley_texts array, so the adapter's items
                // must follow the same order as that array.
                String[] smileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
                final String key = smileyTexts[position];
                int idx = et_reply_content.getSelectionStart();
                Editable edit = et_reply_content.getText();//获取EditText的文字
                // Inserts the parsed face at the cursor rather than appending, so a face tapped
                // mid-sentence lands where the user is typing.
                edit.insert(idx, faceParser.replace(key));//插入相应图片
            }
        });
        et_reply_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strContent = et_reply_content.getText().toString();
                // Only hides the button when the box becomes empty; typing text does not show it
                // again, that happens on focus or when the face panel is used.
                if (TextUtils.isEmpty(strContent)) {
                    hindSendButton();
                }
            }
        });
        et_reply_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the emoji panel and grid so the keyboard and panel are
                // never shown together.
                if (hasFocus) {
                    mPanelLayout.setVisibility(GONE);
                    faces_gv.setVisibility(GONE);
                    showSendButton();
                    KeyboardUtil.showKeyboard(et_reply_content);
                } else {
                    mPanelLayout.setVisibility(GONE);
                    hindSendButton();
                }
            }
        });
    }


    /**
     * Runs in the permission callback, so nothing happens if microphone permission is refused or a
     * popup is already open.
     */
    private void showVoiceDialog() {
        PermissionUtils.checkMicro(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean b) {
                if (!b || isVoiceDialogShow) {
                    return;
                }
                isVoiceDialogShow = true;
                isStartVoice = false;

                // The host can learn that the popup opened by implementing
                // OnVoiceDialogShowListener on the context itself; no setter is involved.
                if (context instanceof OnVoiceDialogShowListener) {
                    ((OnVoiceDialogShowListener) context).onShow();
                }
                try {
                    // Any lock left from an earlier popup is released before a new one is made, so
                    // at most one lock held by this view stays active.
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, Tag);
                wakeLock.acquire();

                //弹出对话框
                View view = View.inflate(context, R.layout.fragment_voice_dialog, null);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                final int[] windowSize = Util.getWindowSize(context);
                // Popup width is three fifths of the first value from Util.getWindowSize, with
                // integer division; for 1080 that gives 1080 * 3 / 5 = 648.
                popup = new PopupWindow(view, windowSize[0] * 3 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
                upload_btn = (TextView) view.findViewById(R.id.upload_btn);
                cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
                time_tip = (TextView) view.findViewById(R.id.time_tip);
                time_tip.setText("00:00:00");
                loading_voice_pb = (ProgressBar) view.findViewById(R.id.loading_voice_pb);
                image_voice_volumn_iv = (ImageView) view.findViewById(R.id.image_voice_volumn_iv);
                upload_btn.setText("开始录音");

                // The context must be an Activity, since its window's decor view anchors the
                // popup; any other context makes this cast throw.
                Activity activity = (Activity) ReplyBarView2.this.context;
                // 拦截返回键抬起事件
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Consumes the back key release on the popup view, so only the stop or
                        // cancel buttons close the popup.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        return false;
                    }
                });
                upload_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second tap: stops the timer and recorder and closes the popup; the
                        // upload is driven by the recorder's success callback, not from here.
                        if (isStartVoice) {
                            isStartVoice = false;
                            timeTipObj.stop();
                            stopAudioRecorder();
                            if (popup != null) {
                                popup.dismiss();
                                isVoiceDialogShow = false;
                            }
                        } else {
                            // First tap: flips the flag before starting so a quick second tap is
                            // treated as stop.
                            isStartVoice = true;
                            upload_btn.setText("停止录音");
                            startAudioRecord();

                        }
                    }
                });
                cancel_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel goes through recordManager.cancel instead of stop, and the popup
                        // is closed whether or not recording had begun.
                        timeTipObj.stop();
                        recordManager.cancel();
                        if (popup != null) {
                            isVoiceDialogShow = false;
                            popup.dismiss();
                        }
                    }
                });
                // Not focusable, so touches and keys outside the popup still reach the activity
                // window.
                popup.setFocusable(false);
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                });

            }
        });
    }


    /**
     * Shows the progress bar until the recorder reports onRecordStart, which hides it and starts
     * the timer.
     */
    private void startAudioRecord() {
        loading_voice_pb.setVisibility(View.VISIBLE);
        if (isRecording) {
            stopAudioRecorder();
        }
        // The file name is the user name followed by a 14-digit local timestamp and .mp3, placed
        // under the temporary record path, so two starts within the same second map to the same
        // path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String suffix = sdf.format(new Date());
        String defaultName = User.username(context) + suffix + ".mp3";
        String customName = AttLocalPath.tempLocalRecordPath + defaultName;
        recordManager.setOutputPath(customName);
        recordManager.setVoiceRecordListener(new VoiceRecordManager.OnVoiceRecordListener() {
            @Override
            public void onRecordSuccess(VoiceRecordManager.RecordInfo recordInfo) {
                // A successful recording is uploaded straight away; the resulting attachment id
                // reaches the host through onAudioSendListener.
                uploadFile(recordInfo.outputPath);
            }

            @Override
            public void onRecordFailure(VoiceRecordManager.RecordInfo recordInfo) {
            }

            @Override
            public void onRecordStart(VoiceRecordManager.RecordInfo recordInfo) {
                loading_voice_pb.setVisibility(View.GONE);
                isRecording = true;
                timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
                    @Override
                    public void onTip(String tip) {
                        if (time_tip != null) {
                            time_tip.setText(tip);
                        }
                    }
                });
                // The timer counts from the moment recording actually starts, not from the button
                // tap, and writes its text into time_tip.
                timeTipObj.setStartTime(System.currentTimeMillis());
                timeTipObj.start();

            }


            @Override
            public void recordVolumn(double volumn) {
                // Ignores volume callbacks that arrive after the recorder has stopped.
                if (!recordManager.isRecording()) {
                    return;
                }
                updateVolumnDisplay(volumn);
            }

        });


        try {
            // If start throws, the popup's button is reset to its start label and state so the
            // user can try again.
            recordManager.start();

        } catch (IOException e) {
            e.printStackTrace();
            loading_voice_pb.setVisibility(View.GONE);
            isStartVoice = false;
            upload_btn.setText("开始录音");
        }

    }

    /**
     * Maps a volume level to one of seven amplitude images, with higher bands for louder input.
     * For example 65 falls in the band above 63 up to 66 and shows amp3. Values above 60 up to 61
     * and negative values match no band, so the image stays as it was.
     */
    private void updateVolumnDisplay(double volumn) {
        if (image_voice_volumn_iv == null)
            return;

        if (volumn >= 0 && volumn < 60) {
            image_voice_volumn_iv.setImageResource(R.mipmap.amp1);
        } else if (volumn > 61 && volumn <= 63) {
            image_voice_volumn_iv.setImageResource(R.mipmap.amp2);
        } else if (volumn > 63 && volumn <= 66) {
            image_voice_volumn_iv.setImageResource(R.mipmap.amp3);
        } else if (volumn > 66 && volumn <= 69) {
            image_voice_volumn_iv.setImageResource(R.mipmap.amp4);
        } else if (volumn > 69 && volumn <= 73) {
            image_voice_volumn_iv.setImageResource(R.mipmap.amp5);
        } else if (volumn > 73 && volumn <= 76) {
            image_voice_volumn_iv.setImageResource(R.mipmap.amp6);
        } else if (volumn > 76) {
            image_voice_volumn_iv.setImageResource(R.mipmap.amp7);
        }
    }


    /**
     * 停止录音
     */
    private void stopAudioRecorder() {
        if (recordManager != null) {
            recordManager.stop();
        }
        // Cleared even if stop is called when nothing is recording, so the next start does not
        // stop again.
        isRecording = false;
    }


    private void uploadFile(String filePath) {
        HashMap<String, String> params = new HashMap<>();
        // The user id comes from shared preferences with 0 as the default when none is stored.
        params.put("userid", "" + SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
        params.put("modelId", "79");
        NetManager server = new NetManager(context);
        final AttachmentEntityNew entity = new AttachmentEntityNew();
        entity.state = 1;
        entity.AttachmentPath = filePath;
        server.uploadFile("/Attachment/UploadFile", params, new File(filePath), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtil.e(Tag, response.body());
                    JSONObject jo = JSON.parseObject(response.body());
                    // A positive Result marks success; the first element of Data is taken as the
                    // uploaded attachment. A missing Result or Data throws, and the catch below
                    // swallows it, so no listener call and no toast follow.
                    if (jo.getInteger("Result") > 0) {
                        List<Attachment> attachments = JSON.parseArray(jo.getJSONArray("Data").toJSONString(), Attachment.class);
                        if (attachments != null && attachments.size() > 0) {
                            Attachment mAttachment = attachments.get(0);
                            if (onAudioSendListener != null) {
                                onAudioSendListener.onAudioSendListener(mAttachment.id + "");
                            }
                        }
                    } else {
                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Only the local entity is marked failed; no message is shown and no listener is
                // told.
                entity.state = -1;


            }

            @Override
            public void onFinish() {
                super.onFinish();

            }


        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the face, audio and send views; iv_adv is handled by its own listener
        // from initEvent.
        switch (v.getId()) {
            case R.id.iv_face:
                showFaceView();
                break;
            case R.id.iv_audio:
                showVoiceDialog();
                break;
            case R.id.tv_send:
                sendReply();
                break;
        }
    }

    /**
     * Hides panel and keyboard before handing the text over. The text is passed even when empty.
     * Clearing the text then triggers afterTextChanged, and clearing focus triggers the focus
     * listener; both hide the send button again.
     */
    private void sendReply() {
        mPanelLayout.setVisibility(View.GONE);
        KeyboardUtil.hideKeyboard(et_reply_content);
        if (onSendClickListener != null) {
            onSendClickListener.onSendClickListener(et_reply_content.getText().toString());
        }
        et_reply_content.setText("");
        et_reply_content.clearFocus();
    }

    private void showSendButton() {
        tv_send.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // New layout params with a 70 dp right margin leave room for the send button beside the
        // input container; they replace the container's earlier size and rules with wrap-content.
        layoutParams.setMargins(0, 0, Util.dp2px(context, 70), 0);
        rl_container.setLayoutParams(layoutParams);
    }

    private void hindSendButton() {
        tv_send.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Same replacement as in showSendButton but with a 10 dp margin, used when the send button
        // is gone.
        layoutParams.setMargins(0, 0, Util.dp2px(context, 10), 0);
        rl_container.setLayoutParams(layoutParams);
    }

    /**
     * Toggles the emoji panel and tells the face panel listener its new state. The send button and
     * face grid are made visible in both cases, so closing the panel still leaves the grid visible
     * inside it. The keyboard is hidden only when the panel opens.
     */
    private void showFaceView() {
        showSendButton();
        if (mPanelLayout.getVisibility() == View.GONE) {
            KeyboardUtil.hideKeyboard(et_reply_content);
            mPanelLayout.setVisibility(View.VISIBLE);
            if (onFacePanelClickListener != null) {
                onFacePanelClickListener.onFacePanelClickListener(true);
            }
        } else {
            mPanelLayout.setVisibility(GONE);
            if (onFacePanelClickListener != null) {
                onFacePanelClickListener.onFacePanelClickListener(false);
            }
        }

        faces_gv.setVisibility(View.VISIBLE);
    }


    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    public void setOnAudioSendListener(OnAudioSendListener listener) {
        this.onAudioSendListener = listener;
    }

    public void setOnFacePanelClickListener(OnFacePanelClickListener onFacePanelClickListener) {
        this.onFacePanelClickListener = onFacePanelClickListener;
    }

    private void initAttributes(AttributeSet attrs) {
    }

}
