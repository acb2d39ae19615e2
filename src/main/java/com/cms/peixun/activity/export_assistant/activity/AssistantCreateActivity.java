/*
 * Lets the logged-in teacher invite an assistant, giving a work requirement, a deadline, flags for
 * required ID card and resume, and commission percentages per course type. On creation it starts
 * two asynchronous requests: one loads an assistant already bound to the teacher, the other loads
 * the teacher's commission limits. Their callbacks fill the assistant and maxPercent fields and
 * update the views. Clicks go through onClick to the user picker (its result returns in
 * onActivityResult), to the date-time dialog, or to bindSureTap. bindSureTap checks the inputs
 * against those shared fields, copies them into the form and posts it as JSON, with isSend
 * allowing one request at a time, then closes the screen after a positive reply.
 */
package com.cms.peixun.activity.export_assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.widget.fragmentdialog.DialogSelectTime;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.export_assistant.InviteAssistantModel;
import com.cms.peixun.bean.export_assistant.SalesInviteTeacherEntity;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, so the three clickable views share one onClick.
 */
public class AssistantCreateActivity extends BaseFragmentActivity implements View.OnClickListener {


    TextView tv_AssistantRealName;
    RelativeLayout rl_no_assistant;
    LinearLayout ll_has_assistant;
    TextView tv_select_assistant;
    TextView tv_select_endtime;

    TextView tv_work_require;
    EditText et_work_require;

    EditText et_livepercent;
    EditText et_coursepercent;
    EditText et_meetingpercent;
    EditText et_consultpercent;
    EditText et_publicClassPercent;

    Switch sw_idcard;
    Switch sw_resume;

    TextView tv_bindSureTap;

    Context context = this;
    /**
     * UserId of the user chosen in the picker; 0 means nobody has been chosen yet.
     */
    int selectAssistant = 0;
    /**
     * Formatted deadline from the time dialog; while it is empty, submission is refused.
     */
    String deadlinetime = "";

    /**
     * One request body reused by every submission; each send overwrites all the fields bindSureTap
     * sets.
     */
    InviteAssistantModel form = new InviteAssistantModel();
    /**
     * Assistant already bound to this teacher, set by _teacherassistantInfo; when non-null it is
     * sent instead of any user chosen in the picker.
     */
    SalesInviteTeacherEntity assistant = null;
    /**
     * Login user id read from shared preferences when the activity object is built, defaulting to
     * 0. It serves as the teacher id in the percent query and is compared with a bound assistant's
     * id.
     */
    int myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);

    /**
     * Limits for the entered percentages, filled in by _allPercent; while they are still 0, any
     * positive entry fails validation.
     */
    double maxPercent1 = 0; //直播课程和点播课程 的组合
    double maxPercent2 = 0; // 会议
    double maxPercent3 = 0;// 咨询
    double maxPercent4 = 0;// 公开课

    /**
     * Parsed from the percent inputs on each submit attempt; an empty box counts as 0.
     */
    int livepercent = 0; // 直播培训
    int coursepercent = 0; // 点播课程
    int meetingpercent = 0; // 会议
    int consultpercent = 0; // 咨询
    int publicClassPercent = 0; // 公开课

    /**
     * Set just before the post and cleared in onFinish, so further taps do nothing while a request
     * is pending.
     */
    int isSend = 0; // 1 表示邀请请求进行中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_assistant_create);
        // initView must run before the two requests, because their callbacks write to the views it
        // looks up.
        initView();
        _teacherassistantInfo();
        _allPercent();
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_AssistantRealName = (TextView) findViewById(R.id.tv_AssistantRealName);
        rl_no_assistant = (RelativeLayout) findViewById(R.id.rl_no_assistant);
        ll_has_assistant = (LinearLayout) findViewById(R.id.ll_has_assistant);
        tv_select_assistant = (TextView) findViewById(R.id.tv_select_assistant);
        tv_select_endtime = (TextView) findViewById(R.id.tv_select_endtime);
        tv_select_assistant.setOnClickListener(this);
        tv_select_endtime.setOnClickListener(this);

        et_livepercent = (EditText) findViewById(R.id.et_livepercent);
        et_coursepercent = (EditText) findViewById(R.id.et_coursepercent);
        et_meetingpercent = (EditText) findViewById(R.id.et_meetingpercent);
        et_consultpercent = (EditText) findViewById(R.id.et_consultpercent);
        et_publicClassPercent = (EditText) findViewById(R.id.et_publicClassPercent);

        tv_work_require = (TextView) findViewById(R.id.tv_work_require);
        Util.setTextViewGrayTitleRedContent(tv_work_require, "工作要求", "*");
        et_work_require = (EditText) findViewById(R.id.et_work_require);

        sw_idcard = (Switch) findViewById(R.id.sw_idcard);
        sw_resume = (Switch) findViewById(R.id.sw_resume);

        tv_bindSureTap = (TextView) findViewById(R.id.tv_bindSureTap);

        tv_bindSureTap.setOnClickListener(this);

    }

    /**
     * Checks run in this order: requirement text, deadline, assistant, then each percentage
     * against its limit. The first failure shows a toast and returns without sending.
     */
    private void bindSureTap() {
        String work_require = et_work_require.getText().toString();
        if (TextUtils.isEmpty(work_require)) {
            Toast.makeText(context, "请填写工作要求", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(deadlinetime)) {
            Toast.makeText(context, "请选择最晚完成时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Passes if a user was chosen in the picker or a bound assistant was loaded.
        if (selectAssistant == 0 && assistant == null) {
            Toast.makeText(context, "请选择助理", Toast.LENGTH_SHORT).show();
            return;
        }

        // Empty input becomes "0". The int values are compared with double limits, so 30 against a
        // maxPercent1 of 29.5 is rejected.
        livepercent = Integer.parseInt(TextUtils.isEmpty(et_livepercent.getText().toString()) ? "0" : et_livepercent.getText().toString());
        coursepercent = Integer.parseInt(TextUtils.isEmpty(et_coursepercent.getText().toString()) ? "0" : et_coursepercent.getText().toString());
        meetingpercent = Integer.parseInt(TextUtils.isEmpty(et_meetingpercent.getText().toString()) ? "0" : et_meetingpercent.getText().toString());
        consultpercent = Integer.parseInt(TextUtils.isEmpty(et_consultpercent.getText().toString()) ? "0" : et_consultpercent.getText().toString());
        publicClassPercent = Integer.parseInt(TextUtils.isEmpty(et_publicClassPercent.getText().toString()) ? "0" : et_publicClassPercent.getText().toString());

        if (livepercent > maxPercent1) {
            Toast.makeText(context, "直播培训 佣金设置总额，不能超过" + maxPercent1, Toast.LENGTH_SHORT).show();
            return;
        }
        // Live and on-demand courses share maxPercent1 but are checked one at a time, so entries
        // of 40 and 40 both pass a limit of 50.
        if (coursepercent > maxPercent1) {
            Toast.makeText(context, "点播课程 佣金设置总额，不能超过" + maxPercent1, Toast.LENGTH_SHORT).show();
            return;
        }
        if (meetingpercent > maxPercent2) {
            Toast.makeText(context, "会议 佣金设置总额，不能超过" + maxPercent2, Toast.LENGTH_SHORT).show();
            return;
        }
        if (consultpercent > maxPercent3) {
            Toast.makeText(context, "咨询 佣金设置总额，不能超过" + maxPercent3, Toast.LENGTH_SHORT).show();
            return;
        }
        if (publicClassPercent > maxPercent4) {
            Toast.makeText(context, "公开课 佣金设置总额，不能超过" + maxPercent4, Toast.LENGTH_SHORT).show();
            return;
        }

        // While a request is pending, isSend is 1 and the tap has no effect.
        if (isSend == 0) {
            isSend = 1;
            // A bound assistant takes precedence over the user chosen in the picker.
            form.AssistantUserId = assistant == null ? selectAssistant : assistant.AssistantUserId;
            form.Require = work_require;
            form.LivePercent = livepercent;
            form.CoursePercent = coursepercent;
            form.ConsultPercent = consultpercent;
            form.MeetingPercent = meetingpercent;
            form.PublicClassPercent = publicClassPercent;
            // Switch states are sent as 1 or 0 flags.
            form.IsRequireIdCard = sw_idcard.isChecked() ? 1 : 0;
            form.IsRequireProfiles = sw_resume.isChecked() ? 1 : 0;
            form.DeadLineTime = deadlinetime;

            // Posts the form serialized by fastjson; the callback reads code and msg from the
            // reply and shows msg as a toast whatever the code.
            new NetManager(context).post("", "/api/sales/assistant/inviteassistant", JSON.toJSONString(form), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject json = JSON.parseObject(response.body());
                        int code = json.getInteger("code");
                        String msg = json.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // Only a positive code closes the screen; otherwise the user stays here
                        // with the inputs intact.
                        if (code > 0) {

                            // The activity finishes 3000 ms later, so the message toast stays up
                            // until then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AssistantCreateActivity.this.finish();
                                }
                            }, 3000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Clears the in-flight flag once the request ends, letting the user submit
                    // again after any reply.
                    isSend = 0;
                }
            });
        }
    }

    private void _teacherassistantInfo() {//获取 已经绑定的助理信息
        // GET with no parameters; the data object of the reply describes the bound assistant.
        new NetManager(context).get("", "/api/sales/assistant/teacherassistant/info", new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    String jsonStr = json.getJSONObject("data").toJSONString();
                    // A null data field serializes to the string "null"; returning here leaves the
                    // picker section showing.
                    if (TextUtils.isEmpty(jsonStr) || jsonStr.equals("null")) return;
                    // assistant is stored only when the code is positive and the assistant is not
                    // the current user. Otherwise the panel stays hidden and bindSureTap sends the
                    // picked user.
                    SalesInviteTeacherEntity bound = JSON.parseObject(jsonStr, SalesInviteTeacherEntity.class);
                    if (code > 0 && (bound != null && bound.AssistantUserId != myid)) {
                        assistant = bound;
                        ll_has_assistant.setVisibility(View.VISIBLE);
                        rl_no_assistant.setVisibility(View.GONE);

                        tv_AssistantRealName.setText("注：由于您是" + assistant.AssistantRealName + "邀请的专家，");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查找本 专家/老师的小比例
     */
    private void _allPercent() {
        // The teacher id is appended straight into the query string. The data array of the reply
        // is read by fixed indexes 0 to 3, so it needs at least four entries.
        String url = "/api/ke/sales/all/percent?teacherUserId=" + myid;
        new NetManager(context).get("", url, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code > 0) {
                        List<SalesTeacherPercent> percentList = JSON.parseArray(json.getJSONArray("data").toJSONString(), SalesTeacherPercent.class);
                        // Entry 1 gives the shared live/on-demand limit: 100 minus SystemPercent,
                        // Percent1 to Percent3 and TechnologyPercent. For example, 10, 5, 3, 2 and
                        // 5 leave 75.
                        maxPercent1 = 100 - percentList.get(1).SystemPercent - percentList.get(1).Percent1 - percentList.get(1).Percent2
                                - percentList.get(1).Percent3 - percentList.get(1).TechnologyPercent;    //直播课程和点播课程 的组合

                        // Entry 0 gives the meeting limit by the same formula.
                        maxPercent2 = 100 - percentList.get(0).SystemPercent - percentList.get(0).Percent1 - percentList.get(0).Percent2 - percentList
                                .get(0).Percent3
                                - percentList.get(0).TechnologyPercent; // 会议
                        // The consult limit subtracts only the system and technology shares; for
                        // example, 10 and 5 leave 85.
                        maxPercent3 = 100 - percentList.get(2).SystemPercent - percentList.get(2).TechnologyPercent; // 咨询
                        // Entry 3 gives the public class limit by the full formula.
                        maxPercent4 = 100 - percentList.get(3).SystemPercent - percentList.get(3).Percent1 - percentList.get(3).Percent2
                                - percentList.get(3).Percent3
                                - percentList.get(3).TechnologyPercent;// 公开课
                        // The limits appear as input hints before the user types; they print as
                        // doubles, for example 75.0.
                        et_livepercent.setHint("最大不得超过" + maxPercent1);
                        et_coursepercent.setHint("最大不得超过" + maxPercent1);
                        et_meetingpercent.setHint("最大不得超过" + maxPercent2);
                        et_consultpercent.setHint("最大不得超过" + maxPercent3);
                        et_publicClassPercent.setHint("最大不得超过" + maxPercent4);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the user picker is handled; any other result leaves the current
        // choice unchanged.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_selectuser) {//组织架构
            String selectDataStr = data.getStringExtra("selectUsers");//组织架构获得之员工
            if (!TextUtils.isEmpty(selectDataStr)) {
                // Replaces the kept list with the picker's JSON reply, so the next picker launch
                // sends it back as selectedUsers.
                selectUsers = JSON.parseArray(selectDataStr, GraduallyUsersEntity.class);
                if (selectUsers != null && selectUsers.size() > 0) {
                    // The picker runs in single selection mode, so only the first user becomes the
                    // assistant.
                    GraduallyUsersEntity entity = selectUsers.get(0);
                    selectAssistant = entity.UserId;
                    tv_select_assistant.setText(entity.RealName);
                }
            }
        }
    }

    /**
     * Latest picker result, passed back to the picker under selectedUsers; it starts empty.
     */
    List<GraduallyUsersEntity> selectUsers = new ArrayList<>();


    /**
     * Opens the picker for one user; the result arrives in onActivityResult under
     * REQUEST_selectuser.
     */
    private void getTeacher() {
        Intent intent = new Intent();
        intent.setClass(context, SelectUserActivity.class);
        intent.putExtra("isMultipleSelected", false);
        intent.putExtra("userLevel", 9);
        intent.putExtra("selectedUsers", JSON.toJSONString(selectUsers));
        startActivityForResult(intent, Constants.REQUEST_selectuser);
    }

    private void selectTime() {
        // The dialog callback stores the chosen time in three places: the Calendar as the view's
        // tag, and the same formatted string as the display text and in deadlinetime.
        DialogSelectTime.getInstance("", null, null, null, new DialogSelectTime.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(Calendar calendar) {
                tv_select_endtime.setTag(calendar);
                tv_select_endtime.setText(Util.DATE_FORMAT_DATE_TIME.format(calendar.getTime()));
                // deadlinetime is later sent as DeadLineTime in the Util.DATE_FORMAT_DATE_TIME
                // pattern.
                deadlinetime = Util.DATE_FORMAT_DATE_TIME.format(calendar.getTime());
            }

        }).show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; initView registers this listener only on the assistant picker,
        // the time picker and the submit button.
        switch (v.getId()) {
            case R.id.tv_select_assistant://选择助理
                getTeacher();
                break;
            case R.id.tv_select_endtime://选择时间
                selectTime();
                break;
            case R.id.tv_bindSureTap://邀请
                bindSureTap();
                break;
        }
    }
}
