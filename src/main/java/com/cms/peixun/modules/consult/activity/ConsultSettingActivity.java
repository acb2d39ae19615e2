/*
 * Shows a consult-pricing settings screen and saves its changes to the server. onCreate builds the
 * views and then chains two requests: the platform config fills four rule labels, and only then is
 * the teacher's own config loaded into the fields, the panel and the switch. Money arrives in
 * hundredths and is shown divided by 100 with two decimals. The save buttons, the switch and the
 * time-setting screen all read the shared consultConfig and teacherConfig fields. A firstIn flag
 * keeps the switch from echoing loaded values back to the server.
 */
package com.cms.peixun.modules.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.consult.ConsultConfigEntity;
import com.cms.peixun.bean.consult.ConsultTeacherConfigEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.EditTextUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * Registers itself as the click listener for five views in initView, and onClick routes each click
 * by view id.
 */
public class ConsultSettingActivity extends BaseFragmentActivity  implements View.OnClickListener {

    Context context = this;
    /**
     * Read while the object is built, using the context field declared just above, which is
     * already set to this. It falls back to 0 when no login id is stored, and is sent as id or
     * teacherUserId in every request.
     */
    int myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
    TextView tv_info;
    TextView btn_infoExpand;
    /**
     * False means tv_info is collapsed to a fixed 50dp height; expandInfo flips it on each tap.
     */
    boolean infoExpand = false;                     //面板是否拉开了

    Switch sw_isCharge;
    /**
     * Stays null until _getConsultConfigJson succeeds; bindSwitchTap reads its ConfigId.
     */
    ConsultConfigEntity consultConfig = null;           //平台规定的收费标准：文字，音频，视频，时段
    /**
     * Stays null until _getTeacherConfigJson succeeds; both save methods and showSwitchView
     * dereference it.
     */
    ConsultTeacherConfigEntity teacherConfig = null; //老师设置的价格配置

    TextView tv_consultConfigWords;                             //文字留言咨询收费标准
    EditText et_teacherConfigWordMoney;                     //老师配置的文字留言单价
    TextView tv_consultConfigAudios;                             //音频留言咨询收费标准
    EditText et_teacherConfigAudioMoney;                     //老师配置的音频留言单价
    TextView tv_consultConfigVideos;                             //视频留言咨询收费标准
    EditText et_teacherConfigVideoMoney;                     //老师配置的视频留言单价
    EditText et_teacherConfigReplyMinute;                    //老师配置的留言完成时间，单位分钟
    Button btn_bindSaveTap;

    TextView tv_consultConfigSlots;
    EditText et_teacherConfigSlotMoney;                     //老师配置的实时互动服务单价
    Button btn_bindSaveSTap;

    ImageView iv_time_setting;                                     //服务时间设置帮助
    RelativeLayout rl_time_setting;                                     //服务时间设置

    LinearLayout ll_teacher_config_enable;

    /**
     * Starts true, so the first change event the switch raises is dropped as well.
     */
    boolean firstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before the fetch, because the network callbacks write straight into
        // the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_setting);
        initView();
        _getConsultConfigJson();
    }

    private void initView() {
        tv_info = (TextView) findViewById(R.id.tv_info);
        btn_infoExpand = (TextView) findViewById(R.id.btn_infoExpand);
        btn_infoExpand.setOnClickListener(this);
        sw_isCharge = (Switch) findViewById(R.id.sw_isCharge);
        sw_isCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Change events raised by the setChecked call in showSwitchView are dropped so that
                // it does not post that same value back to the server. Other changes go to
                // bindSwitchTap.
                if (firstIn)
                {
                    firstIn = false;
                    return;
                }
                bindSwitchTap(isChecked);
            }
        });
        ll_teacher_config_enable = (LinearLayout) findViewById(R.id.ll_teacher_config_enable);
        tv_consultConfigWords = (TextView) findViewById(R.id.tv_consultConfigWords);
        et_teacherConfigWordMoney = (EditText) findViewById(R.id.et_teacherConfigWordMoney);
        et_teacherConfigWordMoney.addTextChangedListener(new MyTextWatcher(et_teacherConfigWordMoney));
        tv_consultConfigAudios = (TextView) findViewById(R.id.tv_consultConfigAudios);
        et_teacherConfigAudioMoney = (EditText) findViewById(R.id.et_teacherConfigAudioMoney);
        et_teacherConfigAudioMoney.addTextChangedListener(new MyTextWatcher(et_teacherConfigAudioMoney));
        tv_consultConfigVideos = (TextView) findViewById(R.id.tv_consultConfigVideos);
        et_teacherConfigVideoMoney = (EditText) findViewById(R.id.et_teacherConfigVideoMoney);
        et_teacherConfigVideoMoney.addTextChangedListener(new MyTextWatcher(et_teacherConfigVideoMoney));
        et_teacherConfigReplyMinute = (EditText) findViewById(R.id.et_teacherConfigReplyMinute);
        btn_bindSaveTap = (Button) findViewById(R.id.btn_bindSaveTap);
        btn_bindSaveTap.setOnClickListener(this);
        tv_consultConfigSlots = (TextView) findViewById(R.id.tv_consultConfigSlots);
        et_teacherConfigSlotMoney = (EditText) findViewById(R.id.et_teacherConfigSlotMoney);
        et_teacherConfigSlotMoney.addTextChangedListener(new MyTextWatcher(et_teacherConfigSlotMoney));
        btn_bindSaveSTap = (Button) findViewById(R.id.btn_bindSaveSTap);
        btn_bindSaveSTap.setOnClickListener(this);
        iv_time_setting = (ImageView) findViewById(R.id.iv_time_setting);
        iv_time_setting.setOnClickListener(this);
        rl_time_setting = (RelativeLayout) findViewById(R.id.rl_time_setting);
        rl_time_setting.setOnClickListener(this);

    }

    /**
     * Expanded gives full width and wrapped height; collapsed gives wrapped width and 50dp height.
     * The 10dp margins are set on the params object after it has been attached to tv_info.
     */
    private void expandInfo() {
        infoExpand = !infoExpand;
        LinearLayout.LayoutParams layoutParams = null;
        if (infoExpand) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_info.setLayoutParams(layoutParams);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dp2px(context, 50));
        }
        tv_info.setLayoutParams(layoutParams);
        layoutParams.setMargins(Util.dp2px(context, 10), Util.dp2px(context, 10), Util.dp2px(context, 10), Util.dp2px(context, 10));
    }

    /**
     * Called only from the success path of _getConsultConfigJson, so the rule labels are filled
     * before the teacher's values. A negative code shows the server message and leaves
     * teacherConfig null.
     */
    private void _getTeacherConfigJson() {
        HashMap<String, String> params = new HashMap<>();
        params.put("teacherUserId", myid + "");
        NetManager manager = new NetManager(context);
        manager.get("", "/Api/Consult/GetTeacherConfigJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject obj = JSON.parseObject(response.body());
                Integer code = obj.getInteger("code");
                if (code < 0) {
                    String msg = obj.getString("msg");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Re-serializes the TeacherConfig sub-object and parses it into the entity,
                    // replacing any earlier instance.
                    teacherConfig = JSON.parseObject(obj.getJSONObject("TeacherConfig").toJSONString(), ConsultTeacherConfigEntity.class);
                    // An empty amount leaves the field blank; otherwise hundredths become a
                    // two-decimal value, for example "1250" gives 12.5 and then toFixed2. Each
                    // setText also fires that field's MyTextWatcher.
                    et_teacherConfigWordMoney.setText(((TextUtils.isEmpty(teacherConfig.WordMoney)) ? "" : "" + Util.toFixed2(Double.parseDouble(teacherConfig.WordMoney)/100)));
                    et_teacherConfigAudioMoney.setText(((TextUtils.isEmpty(teacherConfig.AudioMoney)) ? "" : "" + Util.toFixed2(Double.parseDouble(teacherConfig.AudioMoney)/100)));
                    et_teacherConfigVideoMoney.setText(((TextUtils.isEmpty(teacherConfig.VideoMoney)) ? "" : "" + Util.toFixed2(Double.parseDouble(teacherConfig.VideoMoney)/100)));
                    et_teacherConfigReplyMinute.setText("" + teacherConfig.ReplyMinute);
                    et_teacherConfigSlotMoney.setText(((!TextUtils.isEmpty(teacherConfig.SlotMoney)) ? "" + Util.toFixed2(Double.parseDouble(teacherConfig.SlotMoney)/100): ""));
                    // Runs last, so the panel visibility and the switch match the loaded IsEnable.
                    showSwitchView();
                }
            }
        });
    }

    /**
     * Posts a fresh rnd value from Util.getRandom on each call. Any exception while parsing or
     * filling the labels is printed, and the chained teacher-config fetch is then skipped.
     */
    private void _getConsultConfigJson() {
        HashMap<String, String> params = new HashMap<>();
        String rnd = Util.getRandom();
        params.put("rnd", rnd);
        NetManager manager = new NetManager(context);
        manager.post("", "/Api/Consult/GetConsultConfigJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSON.parseObject(response.body());
                    Integer code = obj.getInteger("code");
                    if (code < 0) {
                        String msg = obj.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        consultConfig = JSON.parseObject(obj.getJSONObject("Config").toJSONString(), ConsultConfigEntity.class);
                        // Each label shows the platform unit: words per charge for text, minutes
                        // per charge for audio and video, and the slot length in minutes.
                        tv_consultConfigWords.setText("文字留言咨询收费标准：每" + consultConfig.Words + "字收费");
                        tv_consultConfigAudios.setText("音频留言咨询收费标准：每" + consultConfig.Audios + "分钟收费");
                        tv_consultConfigVideos.setText("视频留言咨询收费标准：每" + consultConfig.Videos + "分钟收费");
                        tv_consultConfigSlots.setText("计价时段：" + consultConfig.Slots + "分钟，每个时段按以下金额收费");
                        _getTeacherConfigJson();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the help text from the consult_setting_time_info string resource in a single-button
     * dialog.
     */
    private void timeSettingHelp() {
        DialogUtils.showSingleButtonAlterDialog4(context, "服务时间设定操作帮助", getResources().getString(R.string.consult_setting_time_info), null);
    }

    /**
     * Passes both configs to ConsultSetTimeActivity as JSON strings under the keys consultConfig
     * and teacherConfig, in whatever state they are in at the time of the tap.
     */
    private void timeSetting() {
        Intent intent = new Intent();
        intent.setClass(context, ConsultSetTimeActivity.class);
        intent.putExtra("consultConfig", JSON.toJSONString(consultConfig));
        intent.putExtra("teacherConfig", JSON.toJSONString(teacherConfig));
        startActivity(intent);
    }

    /**
     * Reads teacherConfig.ConfigId, so it relies on the teacher config having loaded.
     */
    private void bindSaveTap() {
        // Both checks read the minutes entered in the field, which replyMinute below also sends.
        // Zero or an unreadable value blocks the save, as does anything under 240 minutes (4
        // hours).
        int replyMinute;
        try {
            replyMinute = Integer.parseInt(et_teacherConfigReplyMinute.getText().toString().trim());
        } catch (NumberFormatException e) {
            replyMinute = 0;
        }
        if (replyMinute==0)
        {
            DialogUtils.showSingleButtonAlterDialog(context,"提示","请设置留言咨询的完成时间!",null);
            return;
        }
        if (replyMinute < 240) {
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "您设置的留言完成时间太短，建议填写的分钟数大于240（4小时），避免您因为来不及回复造成的咨询失败。", null);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", myid + "");
        params.put("configId", teacherConfig.ConfigId + "");
        // Entered yuan are sent back as hundredths, for example "12.5" becomes "1250". An empty
        // money field sends null for that key. The reply minutes are never empty here: an empty
        // field reads as 0 and the save stopped above.
        params.put("wordMoney", (!TextUtils.isEmpty(et_teacherConfigWordMoney.getText().toString())) ? "" + Math.round(Double.parseDouble(et_teacherConfigWordMoney.getText().toString()) * 100) : null);
        params.put("videoMoney", (!TextUtils.isEmpty(et_teacherConfigVideoMoney.getText().toString())) ? "" + Math.round(Double.parseDouble(et_teacherConfigVideoMoney.getText().toString()) * 100) : null);
        params.put("audioMoney", (!TextUtils.isEmpty(et_teacherConfigAudioMoney.getText().toString())) ? "" + Math.round(Double.parseDouble(et_teacherConfigAudioMoney.getText().toString()) * 100) : null);
        // Sends the field text as typed, not the parsed int checked above.
        params.put("replyMinute", et_teacherConfigReplyMinute.getText().toString());

        NetManager manager = new NetManager(context);
        // The server message is shown in a dialog whatever the outcome; the response code is not
        // inspected.
        manager.post("", "/Consult/SetConsultTeacherConfigWordsMoney", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSON.parseObject(response.body());
                    String msg = obj.getString("msg");
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty slot price stops the save with a toast. The amount goes out in hundredths, and
     * Math.round absorbs binary error: "0.29" times 100 is 28.999999999999996, which rounds to 29.
     */
    private void bindSaveSTap() {
        String slotMoney = et_teacherConfigSlotMoney.getText().toString();
        if (TextUtils.isEmpty(slotMoney)) {
            Toast.makeText(context, "请设置实时互动咨询的收费标准！", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", myid + "");
        params.put("configId", teacherConfig.ConfigId + "");
        params.put("slotMoney", "" + Math.round(Double.parseDouble(slotMoney) * 100));
        // This screen does not edit BespeakMinute. It sends back the loaded value, or "0" when
        // that value is null.
        params.put("bespeakMinute", teacherConfig.BespeakMinute==null? "0": ""+teacherConfig.BespeakMinute);
        NetManager manager = new NetManager(context);
        manager.post("", "/Consult/SetConsultTeacherConfigSlotMoneyJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSON.parseObject(response.body());
                    String msg = obj.getString("msg");
                    // Same handling as bindSaveTap: parse failures are printed, and any msg is
                    // shown in a dialog.
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * The config panel is shown only while the teacher config is enabled.
     */
    private void showSwitchView()
    {
        if (teacherConfig.IsEnable) {
            ll_teacher_config_enable.setVisibility(View.VISIBLE);
        } else {
            ll_teacher_config_enable.setVisibility(View.GONE);
        }
        // Setting firstIn true makes the listener drop the event that setChecked raises. Resetting
        // it to false afterwards covers the case where the value is unchanged, since no event then
        // fires to clear it.
        firstIn = true;
        sw_isCharge.setChecked(teacherConfig.IsEnable);
        firstIn = false;
    }
    /**
     * Ignored until the teacher config has loaded. The local flag and the panel update at once,
     * before the server replies, and a failed request does not revert them. The configId sent here
     * comes from consultConfig, not teacherConfig.
     */
    private void bindSwitchTap(boolean enable) {
        if (teacherConfig==null) return;
        teacherConfig.IsEnable = enable;
        // The switch already holds the new value, so setChecked inside showSwitchView raises no
        // event and nothing is posted twice.
        showSwitchView();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", myid + "");
        params.put("configId", consultConfig.ConfigId + "");
        params.put("isEnable", enable + "");
        NetManager manager = new NetManager(context);
        manager.post("", "/Consult/SetConsultTeacherConfigEnable", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject obj = JSON.parseObject(response.body());
                    String msg = obj.getString("msg");
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through, and nothing happens.
        switch (v.getId()) {
            case R.id.btn_infoExpand:
                expandInfo();
                break;
            case R.id.btn_bindSaveTap:
                bindSaveTap();
                break;
            case R.id.btn_bindSaveSTap:
                bindSaveSTap();
                break;
            case R.id.iv_time_setting:
                timeSettingHelp();
                break;
            case R.id.rl_time_setting:
                timeSetting();
                break;
        }
    }


    /**
     * Attached to the four money fields. On every text change, including those from setText while
     * loading, it hands its own field to EditTextUtil.keepTwoDecimals.
     */
    class MyTextWatcher implements TextWatcher {

        EditText et;

        public MyTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts on the field given to the constructor, not on the CharSequence passed in.
            EditTextUtil.keepTwoDecimals(et, 5);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
