package com.cms.peixun.modules.experts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.fragmentdialog.ExpertQuitDialog;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.export_assistant.AgreeInviteAssistantModel;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.sales.activity.SalesListActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ExpertDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    TitleBarView titleBarView;
    SalesAssistantModel expert;
    ImageView iv_avatar;
    TextView tv_name;
    Button btn_agree, btn_unagree, btn_quitTap;
    LinearLayout ll_agree_opt;
    TextView tv_type, tv_time, tv_time1;
    RelativeLayout rl_expert_commission_rate, rl_expert_refuse_commission_rate, rl_type1;
    String title;
    int type = 0;//显示的类型：0任命，1邀请，2申请，3被辞退，4辞职
    TextView tv_refuse;
    LinearLayout ll_refuse;

    TextView tv_tip2, tv_content2;
    LinearLayout ll_type2;
    LinearLayout ll_type34;
    TextView tv_tip34, tv_content34;
    TextView tv_commission_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_detail);
        String expertString = getIntent().getStringExtra("expert");
        type = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(expertString)) {
            expert = JSON.parseObject(expertString, SalesAssistantModel.class);
            expert.State = 0;
        }
        initView();
    }

    private void initView() {
        ll_type2 = (LinearLayout) findViewById(R.id.ll_type2);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_agree_opt = (LinearLayout) findViewById(R.id.ll_agree_opt);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_unagree = (Button) findViewById(R.id.btn_unagree);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBarView.setTitle(title);
        }
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_type1 = findViewById(R.id.rl_type1);
        tv_time1 = findViewById(R.id.tv_time1);
        tv_tip2 = findViewById(R.id.tv_tip2);
        ll_refuse = (LinearLayout) findViewById(R.id.ll_refuse);
        tv_refuse = (TextView) findViewById(R.id.tv_refuse);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);

        ll_type34 = (LinearLayout) findViewById(R.id.ll_type34);
        tv_tip34 = (TextView) findViewById(R.id.tv_tip34);
        tv_content34 = (TextView) findViewById(R.id.tv_content34);
        rl_expert_commission_rate = (RelativeLayout) findViewById(R.id.rl_expert_commission_rate);
        rl_expert_refuse_commission_rate = (RelativeLayout) findViewById(R.id.rl_expert_refuse_commission_rate);
        tv_commission_detail = (TextView) findViewById(R.id.tv_commission_detail);

        btn_quitTap = (Button) findViewById(R.id.btn_quitTap);
        btn_quitTap.setOnClickListener(this);
        if (type == 0) {
            tv_commission_detail.setVisibility(View.VISIBLE);
            tv_commission_detail.setOnClickListener(this);
            btn_quitTap.setVisibility(View.VISIBLE);
        } else {
            tv_commission_detail.setVisibility(View.GONE);
            btn_quitTap.setVisibility(View.GONE);
        }
        if (expert != null) {
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + expert.avatar, iv_avatar);
            tv_name.setText(expert.realname);

            if (type == 0) {
                tv_type.setText("任命时间:");
                tv_time.setText(expert.UpdateTime);
            } else if (type == 1) {
                tv_type.setText("邀请时间:");
                tv_time.setText(expert.UpdateTime);
                rl_type1.setVisibility(View.VISIBLE);
                tv_time1.setText(expert.DeadLineTime);
            } else if (type == 2) {
                tv_type.setText("申请时间:");
                tv_time.setText(expert.UpdateTime);
            } else if (type == 3) {
                tv_type.setText("被辞退时间:");
                tv_time.setText(expert.CreateTime);
            } else if (type == 4) {
                tv_type.setText("辞职时间:");
                tv_time.setText(expert.UpdateTime.startsWith("0001-01-01") ? expert.CreateTime : expert.UpdateTime);
            }
            if ((type == 1 || type == 2) && expert.State == 2) {
                ll_refuse.setVisibility(View.VISIBLE);
                tv_refuse.setText(TextUtils.isEmpty(expert.Reason) ? "无" : expert.Reason);
                LinearLayout rately = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_expert_commission_rate, null);
                rately.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                TextView tv_livepercent = (TextView) rately.findViewById(R.id.tv_livepercent);//直播培训
                TextView tv_coursepercent = (TextView) rately.findViewById(R.id.tv_coursepercent);//点播课程
                TextView tv_meetingpercent = (TextView) rately.findViewById(R.id.tv_meetingpercent);//会议
                TextView tv_consultpercent = (TextView) rately.findViewById(R.id.tv_consultpercent);//咨询
                TextView tv_publicclasspercent = (TextView) rately.findViewById(R.id.tv_publicclasspercent);//公开课

                //佣金比例
                tv_livepercent.setText("直播培训" + Util.formatDouble(expert.LivePercent) + "%");
                tv_coursepercent.setText("点播课程" + Util.formatDouble(expert.CoursePercent) + "%");
                tv_meetingpercent.setText("会 议 " + Util.formatDouble(expert.MeetingPercent) + "%");
                tv_consultpercent.setText("咨  询 " + Util.formatDouble(expert.ConsultPercent) + "%");
                tv_publicclasspercent.setText("公开课" + Util.formatDouble(expert.PublicClassPercent) + "%");
                rl_expert_refuse_commission_rate.addView(rately);
            } else {
                ll_refuse.setVisibility(View.GONE);
            }

            if (type == 2) {//申请：自我介绍
                tv_tip2.setText("自我介绍");
                tv_content2.setText(expert.Profiles);
            } else {
                tv_tip2.setText("工作要求");
                tv_content2.setText(expert.Require);
            }

            if (type == 3 || type == 4) {
                ll_type34.setVisibility(View.VISIBLE);
                if (type == 3) {
                    tv_content34.setText(expert.Reason);
                    tv_tip34.setText("我被辞退的理由");
                } else if (type == 4) {
                    tv_content34.setText(expert.Reason);
                    tv_tip34.setText("我辞职的理由");
                }
                ll_type2.setVisibility(View.GONE);
            } else {
                ll_type34.setVisibility(View.GONE);
            }

            LinearLayout rately = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_expert_commission_rate, null);
            rately.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            TextView tv_livepercent = (TextView) rately.findViewById(R.id.tv_livepercent);//直播培训
            TextView tv_coursepercent = (TextView) rately.findViewById(R.id.tv_coursepercent);//点播课程
            TextView tv_meetingpercent = (TextView) rately.findViewById(R.id.tv_meetingpercent);//会议
            TextView tv_consultpercent = (TextView) rately.findViewById(R.id.tv_consultpercent);//咨询
            TextView tv_publicclasspercent = (TextView) rately.findViewById(R.id.tv_publicclasspercent);//公开课

            //佣金比例
            tv_livepercent.setText("直播培训" + Util.formatDouble(expert.LivePercent) + "%");
            tv_coursepercent.setText("点播课程" + Util.formatDouble(expert.CoursePercent) + "%");
            tv_meetingpercent.setText("会 议 " + Util.formatDouble(expert.MeetingPercent) + "%");
            tv_consultpercent.setText("咨  询 " + Util.formatDouble(expert.ConsultPercent) + "%");
            tv_publicclasspercent.setText("公开课" + Util.formatDouble(expert.PublicClassPercent) + "%");
            rl_expert_commission_rate.addView(rately);


            if (type == 1 && expert.State == 0) {
                ll_agree_opt.setVisibility(View.VISIBLE);
            }
            btn_agree.setOnClickListener(this);
            btn_unagree.setOnClickListener(this);
        }

    }

    private void agree() {
        if (expert.IsRequireIdCard || expert.IsRequireProfiles) {
            Intent intent = new Intent();
            intent.putExtra("expert", JSON.toJSONString(expert));
            intent.setClass(context, AgreeActivity.class);
            intent.putExtra("title", "填写个人信息");
            startActivity(intent);
        } else {
            String url = "/api/sales/assistant/" + expert.InviteId + "/agreeinvite/" + expert.TeacherUserId;
            Map<String, String> params = new HashMap<>();
            AgreeInviteAssistantModel postInfo = new AgreeInviteAssistantModel();
            new NetManager(context).post("", url, JSON.toJSONString(postInfo), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code < 1) {
                        String msg = json.getString("msg");
                        DialogUtils.showSingleButtonAlterDialog(context, "提示", "" + msg, null);
                    } else {
                        DialogUtils.showSingleButtonAlterDialog(context, "提示", "已同意！", new DialogUtils.OnDialogListener<Void>() {
                            @Override
                            public void onDialogSubmit(Void aVoid) {
                                finish();
                            }

                            @Override
                            public void onDialogCancel() {

                            }

                            @Override
                            public void onDialogDismiss(View view) {

                            }

                            @Override
                            public void onDialogShow(View view) {

                            }
                        });
                    }
                }
            });
        }
    }

    private void unagree() {
        Intent intent = new Intent();
        intent.putExtra("expert", JSON.toJSONString(expert));
        intent.setClass(context, UnAgreeActivity.class);
        startActivity(intent);
    }

    private void quitTap() {
        ExpertQuitDialog.getInstance(new ExpertQuitDialog.OnItemClickListener() {

            @Override
            public void onSubmitClick(String reason) {
                quit(reason);
            }
        })
                .show(getSupportFragmentManager(), "");
    }

    private void quit(String reason) {
        String url = "/api/sales/assistant/" + expert.TeacherPercentId + "/dismiss/" + expert.TeacherUserId;
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("reason", reason);
        new NetManager(context).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = null;
                try {
                    json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code < 1) {
                        String msg = json.getString("msg");
                        DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, null);
                    } else if (code > 0) {
                        DialogAlertDialog.getInstance("", "", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                finish();
                            }
                        })
                                .show(getSupportFragmentManager(), "");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agree:
                agree();
                break;
            case R.id.btn_unagree:
                unagree();
                break;
            case R.id.btn_quitTap:
                quitTap();
                break;
            case R.id.tv_commission_detail:
                Intent intent = new Intent();
                intent.setClass(context, SalesListActivity.class);
                startActivity(intent);

                break;

        }
    }
}
