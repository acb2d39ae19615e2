/*
 * Screen for adding a consultation status to an existing consult: it reads the consult id, the
 * preset type and the consult JSON from the launching Intent, then hands the teacher id and type
 * to a ConsultUnitTypeView. That view reports back through one listener: price config, type
 * changes, unit and number changes, pay type, and a request to pick time slots. The activity keeps
 * those values in its fields. On submit it checks them, posts them with the typed text and
 * attachment ids, and opens the consult detail screen when the server answers with a positive
 * code.
 */
package com.cms.peixun.modules.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.fragmentdialog.DialogConsultSlots;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.consult.ConsultConfigEntity;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.consult.ConsultTeacherConfigEntity;
import com.cms.peixun.bean.consult.ConsultType;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.ConsultUnitTypeView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsultStatusActivity extends BaseFragmentActivity implements View.OnClickListener{

    EditText et_content;
    /**
     * Attachment area placed into R.id.rl_att; submit reads its ids through getAttIds for
     * AttachmentIds.
     */
    ContentFragment contentFragment;
    FragmentManager fm;
    Context context = this;

    ScrollView scrollview;

    // 单位
    ConsultUnitTypeView consult_unit_type;

    TextView tv_SlotMoney, tv_WordMoney, tv_AudioMoney, tv_VideoMoney;

    TextView tv_submit;

    /**
     * Missing extras give 0 for consultid and typeId and null for typeName.
     */
    int consultid;
    /**
     * Stays 0 unless a "consult" JSON extra was passed and parsed.
     */
    int touserid;

    /**
     * Starts from the Intent and is replaced by bindTypeChange; while it is 0, submit stops at its
     * first check.
     */
    int typeId;
    String typeName;

    /**
     * Only filled when a nonzero typeId came in, so init otherwise gets whatever typeId a fresh
     * ConsultType holds.
     */
    ConsultType consultType = new ConsultType();

    int unit = 0;
    int price = 0;
    /**
     * Range sent as StartTime/EndTime; 0 until slots are picked, and cleared again on a type
     * change.
     */
    int starttime = 0;
    int endtime = 0;
    /**
     * Set by bindUntiChange or by the slot count; in this class it only serves as the gate in
     * submit, since the posted Number is read from the view.
     */
    int number = 0;
    int money = 0;
    String bespekday;

    boolean showCheckbox = false;

    ConsultInfoEntity consultInfo = null;

    ConsultConfigEntity consultConfig = null;
    ConsultTeacherConfigEntity teacherConfig = null;

    /**
     * Set through changePayType; 0 makes submit ask for a pay method.
     */
    int payType = 0;

    /**
     * Slots chosen in the dialog; their slots values are joined into SlotConfigIds.
     */
    List<TeacherSlotsModel> selectTimes = new ArrayList<TeacherSlotsModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_status_activity);
        consultid = getIntent().getIntExtra("consultid", 0);

        typeId = getIntent().getIntExtra("typeId", 0);
        typeName = getIntent().getStringExtra("typeName");

        // An empty or missing extra leaves consultInfo null and touserid at 0.
        String consultStr = getIntent().getStringExtra("consult");
        if (!TextUtils.isEmpty(consultStr)) {
            consultInfo = JSON.parseObject(consultStr, ConsultInfoEntity.class);
        }

        if(typeId!=0) {
            consultType.typeId = typeId;
            consultType.typeName = typeName;
        }

        if(consultInfo!=null) {
            touserid = consultInfo.ToUserId;
        }

        // Must run after touserid and consultType are set, because initView passes both to
        // consult_unit_type.init.
        initView();
    }

    private void initView() {

        scrollview = (ScrollView) findViewById(R.id.scrollview);

        et_content = (EditText) findViewById(R.id.et_content);

        // The guard keeps a second ContentFragment from being added if initView runs again with
        // the field set.
        if (contentFragment == null) {
            if (fm == null)
                fm = getSupportFragmentManager();
            contentFragment = ContentFragment.newInstance("");
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("content_show", false);
            contentFragment.setArguments(bundle);
            ft.add(R.id.rl_att, contentFragment);
            ft.commit();
            // commit only schedules the transaction; running it here attaches the fragment before
            // the method goes on.
            fm.executePendingTransactions();
        }

        consult_unit_type = (ConsultUnitTypeView) findViewById(R.id.consult_unit_type);
        // Receives the teacher id and preset type worked out in onCreate; the listener below is
        // how the view reports every later change.
        consult_unit_type.init(scrollview, touserid,consultType.typeId,false);
        consult_unit_type.setOnDataListener(new ConsultUnitTypeView.OnDataListener() {
            @Override
            public void getConfig(ConsultTeacherConfigEntity teacherConfig, ConsultConfigEntity consultConfig) {
                try {
                    ConsultStatusActivity.this.teacherConfig = teacherConfig;
                    ConsultStatusActivity.this.consultConfig = consultConfig;
                    // Both configs are stored even when one is null, but the price lines are only
                    // drawn when both are present.
                    if (ConsultStatusActivity.this.teacherConfig == null || ConsultStatusActivity.this.consultConfig == null) {
                        return;
                    }
                    // Prices arrive as strings in hundredths. For example, "2500" with Slots 30
                    // shows "25.0元" and "/30分钟". "0" shows "免费" with no suffix, and null shows
                    // "未配置". A string that is not a number throws, and the catch only prints it.
                    Util.setTextViewBlackTitleRedContentBlack(tv_SlotMoney,
                            "实时互动咨询：",
                            ConsultStatusActivity.this.teacherConfig.SlotMoney == null ? "未配置" : ConsultStatusActivity.this.teacherConfig.SlotMoney.equals("0") ? "免费" : Double.parseDouble(ConsultStatusActivity.this.teacherConfig.SlotMoney) / 100 + "元",
                            ConsultStatusActivity.this.teacherConfig.SlotMoney == null || ConsultStatusActivity.this.teacherConfig.SlotMoney.equals("0") ? "" : "/" + consultConfig.Slots + "分钟");
                    Util.setTextViewBlackTitleRedContentBlack(tv_WordMoney,
                            "文字留言咨询：",
                            ConsultStatusActivity.this.teacherConfig.WordMoney == null ? "未配置" : ConsultStatusActivity.this.teacherConfig.WordMoney.equals("0") ? "免费" : Double.parseDouble(ConsultStatusActivity.this.teacherConfig.WordMoney) / 100 + "元",
                            ConsultStatusActivity.this.teacherConfig.WordMoney == null || ConsultStatusActivity.this.teacherConfig.WordMoney.equals("0") ? "" : "/" + consultConfig.Words + "字");
                    Util.setTextViewBlackTitleRedContentBlack(tv_AudioMoney,
                            "音频留言咨询：",
                            ConsultStatusActivity.this.teacherConfig.AudioMoney == null ? "未配置" : ConsultStatusActivity.this.teacherConfig.AudioMoney.equals("0") ? "免费" : Double.parseDouble(ConsultStatusActivity.this.teacherConfig.AudioMoney) / 100 + "元",
                            ConsultStatusActivity.this.teacherConfig.AudioMoney == null || ConsultStatusActivity.this.teacherConfig.AudioMoney.equals("0") ? "" : "/" + consultConfig.Audios + "分钟");
                    Util.setTextViewBlackTitleRedContentBlack(tv_VideoMoney,
                            "视频留言咨询：",
                            ConsultStatusActivity.this.teacherConfig.VideoMoney == null ? "未配置" : ConsultStatusActivity.this.teacherConfig.VideoMoney.equals("0") ? "免费" : Double.parseDouble(ConsultStatusActivity.this.teacherConfig.VideoMoney) / 100 + "元",
                            ConsultStatusActivity.this.teacherConfig.VideoMoney == null || ConsultStatusActivity.this.teacherConfig.VideoMoney.equals("0") ? "" : "/" + consultConfig.Videos + "分钟");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void bindTypeChange(int typeId, String typeName) {
                LogUtil.i("", typeId + " - " + typeName);
                // A type change clears the stored money and any chosen time slots. The number
                // from the previous type is kept.
                ConsultStatusActivity.this.money = 0;
                ConsultStatusActivity.this.typeId = typeId;
                ConsultStatusActivity.this.selectTimes = new ArrayList<TeacherSlotsModel>();
                ConsultStatusActivity.this.starttime = 0;
                ConsultStatusActivity.this.endtime = 0;
                ConsultStatusActivity.this.bespekday = null;
            }

            @Override
            public void bindUntiChange(int number, String unit, int money) {
                // The unit string is only logged; money and number are kept.
                LogUtil.i("", number + " - " + unit + " - " + money);
                ConsultStatusActivity.this.money=money;
                ConsultStatusActivity.this.number=number;
            }

            @Override
            public void changePayType(int payType) {
                ConsultStatusActivity.this.payType = payType;
            }

            @Override
            public void selectSlots(List<TeacherSlotsModel> list) {
                // The dialog gets the slot list from the view; cancelling leaves every field as it
                // was.
                DialogConsultSlots.getInstance(list, new DialogConsultSlots.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(List<TeacherSlotsModel> list) {
                        selectTimes = list;
                        // Preset values that are kept only when the dialog returns null or an
                        // empty list. In that case number and bespekday keep their previous
                        // values.
                        starttime = 99990;
                        endtime = 0;
                        if(selectTimes!=null && selectTimes.size()>0){
                            int number=selectTimes.size();
                            // The range runs from the first entry's StartTime to the last entry's
                            // EndTime, and the day comes from the last entry, so it follows the
                            // list's order.
                            starttime = selectTimes.get(0).StartTime;
                            endtime = selectTimes.get(number-1).EndTime;
                            String startTimeName = selectTimes.get(0).StartTimeStr;
                            String endTimeName = selectTimes.get(number-1).EndTimeStr;
                            ConsultStatusActivity.this.bespekday = selectTimes.get(number-1).bespekday;

                            // The slot count becomes the number. With three slots the label reads
                            // bespekday+"日"+start+"-"+end+"共3个字段", and seSlotstMoney(3) passes the
                            // count back to the view.
                            ConsultStatusActivity.this.number=number;
                            consult_unit_type.setUnitTypeName(bespekday+"日"+startTimeName+"-"+endTimeName+"共"+number+"个字段");
                            consult_unit_type.seSlotstMoney(number);
                        }
                    }
                }, new DialogConsultSlots.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getSupportFragmentManager(), "");
            }
        });

        tv_SlotMoney = (TextView) findViewById(R.id.tv_SlotMoney);
        tv_WordMoney = (TextView) findViewById(R.id.tv_WordMoney);
        tv_AudioMoney = (TextView) findViewById(R.id.tv_AudioMoney);
        tv_VideoMoney = (TextView) findViewById(R.id.tv_VideoMoney);

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only tv_submit registers this activity as its listener, so any other id falls through.
        switch (v.getId()) {
            case R.id.tv_submit: {
                submit();
                break;
            }
        }
    }

    private void submit() {

        // The checks run in order and each one toasts and returns, so the first missing choice is
        // the one reported.
        if (typeId == 0) {
            Toast.makeText(context,"请选择咨询方式",Toast.LENGTH_SHORT).show();
            return;
        }
        if (number == 0) {
            Toast.makeText(context,"请选择咨询方式",Toast.LENGTH_SHORT).show();
            return;
        }
        if (payType == 0) {
            Toast.makeText(context,"请选择支付方式！",Toast.LENGTH_SHORT).show();
            return;
        }

        // Needs contentFragment, which initView always creates before the submit button gets its
        // listener.
        String attIds=contentFragment.getAttIds();
        String slotConfigId="";
        // Joins each slots value with commas, so slots 4, 5 and 6 give "4,5,6". With no slots
        // chosen the string stays empty.
        if(selectTimes!=null&&selectTimes.size()>0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selectTimes.size(); i++) {
                if (i == 0) {
                    sb.append(selectTimes.get(i).slots);
                } else {
                    sb.append(",");
                    sb.append(selectTimes.get(i).slots);
                }
            }
            slotConfigId=sb.toString();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("ConsultId", consultid + "");
        map.put("Title", "");
        map.put("Contents", et_content.getText().toString());
        map.put("AttachmentIds", attIds);
        map.put("ToUserId", touserid + "");
        map.put("Client", "1");
        map.put("ConsultType", typeId + "");
        // Null when no slots were picked or after a type change.
        map.put("BespeakDay", bespekday);
        map.put("SlotConfigIds", slotConfigId);
        map.put("StartTime", starttime + "");
        map.put("EndTime", endtime + "");
        // Unit, price, number and money are read from the view at submit time, not from this
        // activity's fields of the same names.
        map.put("Unit", consult_unit_type.getUnit() + "");
        map.put("Price", consult_unit_type.getPrice() + "");
        map.put("Number", consult_unit_type.getNumber() + "");
        map.put("Money", consult_unit_type.getMoney() + "");
        // A fresh random value goes with each post.
        map.put("rnd", Util.getRandom());
        NetManager netManager = new NetManager(context);
        // The reply is handled only through onSuccess; a failed request shows no message here.
        netManager.post("", "/Api/Consult/AddConsultStatusJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject ret = JSON.parseObject(result);
                    String msg = ret.getString("msg");
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                    // The msg toast appears whatever the code is. A missing code fails on unboxing
                    // and falls into the catch, so no detail screen opens.
                    int code = ret.getInteger("code");
                    if (code > 0) {
                        Intent intent = new Intent();
                        // The detail screen is opened with the same consultid that was posted.
                        intent.setClass(context, ConsultDetailActivity.class);
                        intent.putExtra("consultid", consultid);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
