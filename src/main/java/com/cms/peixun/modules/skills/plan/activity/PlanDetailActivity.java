/*
 * Shows one training plan's details, the current user's progress against the plan's targets, and
 * the plan's course list, and sends taps on to course, exam, exam-setting and statistics screens.
 * onCreate reads the plan id, the login user id and two flags, then initView wires the views and
 * listeners. Every load goes through initData, which runs from onResume, from pull-down refresh
 * and from a refresh event. initData stores the parsed plan, the user's entry and the lists in
 * fields and sets text and visibility from them. The navigation methods read those fields, so they
 * assume a load has succeeded.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.eventbus.MessageEvent;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.plan.ElectricityPlanCourseModel;
import com.cms.peixun.bean.plan.ElectricityPlanInfoModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserEntity;
import com.cms.peixun.bean.plan.ElectricityPlanUserModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.plan.adapter.PlanCourseListAdapter;
import com.cms.peixun.modules.skills.activity.PlanCourseDetailActivity;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.modules.skills.activity.QuestionAnswerActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Several methods repeat one viewer test: Power.isuniversal, Power.trainingpatrol and
 * Power.trainingclassmanager all return false and myid differs from HeadmasterUserId. When that
 * test holds, the screen shows the viewer's own figures; when it fails, it shows only the
 * plan-wide targets.
 */
public class PlanDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    PullToRefreshScrollView pullToRefreshScrollView;
    TextView tv_plan_title_tip, tv_title, tv_plan_state_text, tv_planinfo_tip, tv_plan_title, tv_profession, tv_contents_tip, tv_contents, tv_students, tv_teacher, tv_time, tv_issequentiallearn,
            tv_daylearnminutelimit, tv_totalclassrate, tv_totallearnrate, tv_my_totallearnrate, tv_totalclasstime, tv_my_totalclasstime, tv_askanswerscore, tv_my_AnswerScore, tv_totalplanexam, tv_my_PlanAnswerScore,
            tv_check_setting, tv_see_questions,tv_reanswer,tv_my_AuthRatio;
    LinearLayout ll_issetplanexam, ll_go2answer;
    /**
     * The activity itself, used for dialogs, toasts, intents, the network manager and every Power
     * check.
     */
    Context context = this;
    NoScrollListView listView;
    TextView btn_statistics;
    /**
     * planid comes from the intent and myid from stored preferences, both 0 when absent; state is
     * the date-derived code from Util.getState and stays 0 until a load sets it.
     */
    int planid, state, myid;
    /**
     * Null until a load succeeds, which is why the course gating compares the literal with
     * equals(stateText) rather than calling equals on this field.
     */
    String stateText;
    /**
     * Each successful load replaces this with a new list instead of changing it, and the item
     * click listener reads this field, so tapped row indices match the list last given to the
     * adapter.
     */
    List<ElectricityPlanCourseModel> planCourselist = new ArrayList<>();
    PlanCourseListAdapter adapter;
    Util util = new Util();
    RelativeLayout rl_has_answer;
    /**
     * fromInternal switches labels between the class wording and the plan wording and hides the
     * profession line; isStudent is only forwarded to the course detail screen.
     */
    boolean fromInternal = false, isStudent = false;
    /**
     * The last parsed plan; during a load its IsNoLearn is overwritten from the user entry and its
     * status is overwritten with the date-derived state.
     */
    ElectricityPlanInfoModel plainInfo;
    /**
     * Null when the response has no data5 object; each "my current" figure and each exam control
     * checks it before use.
     */
    ElectricityPlanUserEntity planUserEntity;
    List<ElectricityPlanUserModel> planUserlist;
    List<ElectricityBaseUserInfoModel> userInfolist;
    MainProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_plan_detail);
        planid = getIntent().getIntExtra("planid", 0);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        fromInternal = getIntent().getBooleanExtra("fromInternal", false);
        isStudent = getIntent().getBooleanExtra("isStudent", false);
        // initView must run before the first initData, which onResume triggers, because the load
        // writes to these views and shows progressDialog.
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent messageEvent) {
        String msg = messageEvent.getMessage();
        // Only an event whose message is exactly this string triggers a reload; null or empty
        // messages are ignored.
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("Message_refresh_getLearning")) {
                initData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so changes made on the screens this one opens
        // show up on return; it also performs the first load.
        initData();
    }

    private void initView() {
        tv_plan_title_tip = (TextView) findViewById(R.id.tv_plan_title_tip);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_planinfo_tip = (TextView) findViewById(R.id.tv_planinfo_tip);
        tv_planinfo_tip.setText(fromInternal ? "培训班基本信息" : "培训计划基本信息");
        btn_statistics = (TextView) findViewById(R.id.btn_statistics);
        btn_statistics.setOnClickListener(this);
        tv_plan_state_text = (TextView) findViewById(R.id.tv_plan_state_text);
        tv_plan_title = (TextView) findViewById(R.id.tv_plan_title);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        tv_contents = (TextView) findViewById(R.id.tv_contents);
        tv_contents_tip = (TextView) findViewById(R.id.tv_contents_tip);
        tv_students = (TextView) findViewById(R.id.tv_students);
        tv_teacher = (TextView) findViewById(R.id.tv_teacher);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_issequentiallearn = (TextView) findViewById(R.id.tv_issequentiallearn);
        tv_daylearnminutelimit = (TextView) findViewById(R.id.tv_daylearnminutelimit);
        tv_totalclassrate = (TextView) findViewById(R.id.tv_totalclassrate);
        tv_totallearnrate = (TextView) findViewById(R.id.tv_totallearnrate);
        tv_my_totallearnrate = (TextView) findViewById(R.id.tv_my_totallearnrate);
        tv_totalclasstime = (TextView) findViewById(R.id.tv_totalclasstime);
        tv_my_totalclasstime = (TextView) findViewById(R.id.tv_my_totalclasstime);
        tv_my_AuthRatio=(TextView) findViewById(R.id.tv_my_AuthRatio);
        tv_askanswerscore = (TextView) findViewById(R.id.tv_askanswerscore);
        tv_my_AnswerScore = (TextView) findViewById(R.id.tv_my_AnswerScore);
        tv_totalplanexam = (TextView) findViewById(R.id.tv_totalplanexam);
        tv_my_PlanAnswerScore = (TextView) findViewById(R.id.tv_my_PlanAnswerScore);
        ll_go2answer = (LinearLayout) findViewById(R.id.ll_go2answer);
        ll_go2answer.setOnClickListener(this);
        tv_check_setting = (TextView) findViewById(R.id.tv_check_setting);
        tv_check_setting.setOnClickListener(this);
        listView = (NoScrollListView) findViewById(R.id.listview);
        // The adapter starts with the still-empty list, so no rows can be tapped before a load has
        // set plainInfo.
        adapter = new PlanCourseListAdapter(context, planCourselist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the field list, which matches what the adapter was last
                // given through setList.
                int courseId = planCourselist.get(i).CourseId;
                go2PlanCourseDetailActivity(courseId);
            }
        });
        rl_has_answer = (RelativeLayout) findViewById(R.id.rl_has_answer);
        tv_reanswer=(TextView) findViewById(R.id.tv_reanswer);
        tv_reanswer.setOnClickListener(this);
        tv_see_questions = (TextView) findViewById(R.id.tv_see_questions);
        tv_see_questions.setOnClickListener(this);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Only pulling from the top is enabled, so pull-down is the only refresh gesture.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Do work to refresh the list here.
                adapter.clear();
                // On success initData gives the adapter a fresh list, and its onFinish ends the
                // refresh animation whether the request succeeds or fails.
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling up loads nothing; it only ends the refresh state.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
        // One dialog is reused for every load: shown when initData starts and dismissed in its
        // onFinish.
        progressDialog = new MainProgressDialog(context);
        ll_issetplanexam = (LinearLayout) findViewById(R.id.ll_issetplanexam);
    }

    /**
     * Opens one course's detail screen after access checks. Date-based checks apply only under the
     * viewer test; the no-learning block applies to everyone. Its extras pass the plan's type,
     * role flags and status on.
     */
    private void go2PlanCourseDetailActivity(int courseId) {
        if (!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid
                && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) {
            // A plan whose stateText reads not-started blocks the course with a dialog for
            // restricted viewers.
            if ("未开始".equals(stateText)) {
                DialogUtils.showSingleButtonAlterDialog(context, "提示", "计划未开始", null);
                return;
            }
            if ("已结束".equals(stateText)) {
                boolean flag = false;
                // An ended plan stays open only when ReviewTime is non-empty and
                // util.compareDate(today, ReviewTime, false) returns true; an empty ReviewTime
                // leaves flag false and shows the ended toast.
                if (!TextUtils.isEmpty(plainInfo.ReviewTime)) {
                    flag = util.compareDate(util.getDateToday(), plainInfo.ReviewTime, false);
                }
                if (!flag) {
                    Toast.makeText(context, "计划已结束", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // IsNoLearn was copied from the user entry during the load; when set, it blocks even
        // viewers who passed the checks above.
        if (plainInfo.IsNoLearn) {
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "您已被禁止学习，请联系管理员！", null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, PlanCourseDetailActivity.class);
        intent.putExtra("CourseId", courseId);
        intent.putExtra("planId", planid);
        intent.putExtra("plantype", plainInfo.PlanType);
        // True for both the headmaster and the plan's creator (UserId).
        intent.putExtra("isheadmaster", plainInfo.HeadmasterUserId == myid || plainInfo.UserId == myid);
        //是否未开始
        intent.putExtra("isnostart", plainInfo.PlanStatus == 0);

        // The status here is the date-derived state written during the load, not the value the
        // server sent.
        intent.putExtra("status", plainInfo.status);
        intent.putExtra("isStudent", isStudent);
        intent.putExtra("isAllowFreeExam", plainInfo.IsAllowFreeExam);
        // These three extras are set only for plans with IsTianJinPlan; otherwise they are absent
        // and the receiving screen uses its defaults.
        if (plainInfo.IsTianJinPlan) {
            intent.putExtra("istianjinplan", true);
            intent.putExtra("videoonhook", plainInfo.VideoOnHook);
            intent.putExtra("videoplayrecord", plainInfo.VideoPlayRecord);
        }
        startActivity(intent);
    }

    /**
     * Fetches the plan info for planid, parses the response into the fields, then sets every
     * label, visibility and the course list from them.
     */
    private void initData() {
        // With planid 0, when no extra was given, the request still goes to the plan path with id
        // 0.
        String temp = "/api/electricity/plan/" + planid + "/info";
        HashMap<String, String> params = new HashMap<>();
        NetManager p = new NetManager(context);
        progressDialog.setMsg("正在加载");
        progressDialog.show();
        p.get("", temp, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    // The response carries the plan in data, users in data2, courses in data3,
                    // user names in data4 and the current user's entry in data5.
                    JSONObject object = JSON.parseObject(result);
                    //基本信息
                    plainInfo = JSON.parseObject(object.getJSONObject("data").toJSONString(), ElectricityPlanInfoModel.class);
                    planUserEntity = object.getJSONObject("data5") != null ? JSON.parseObject(object.getJSONObject("data5").toJSONString(), ElectricityPlanUserEntity.class) : null;
                    planUserlist = object.getJSONArray("data2") != null ? JSON.parseArray(object.getJSONArray("data2").toJSONString(), ElectricityPlanUserModel.class) : null;
                    // The course list falls back to an empty list rather than null, so setList and
                    // later item clicks always have a list.
                    planCourselist = object.getJSONArray("data3") != null ? JSON.parseArray(object.getJSONArray("data3").toJSONString(), ElectricityPlanCourseModel.class) : new ArrayList<ElectricityPlanCourseModel>();
                    userInfolist = object.getJSONArray("data4") != null ? JSON.parseArray(object.getJSONArray("data4").toJSONString(), ElectricityBaseUserInfoModel.class) : null;
                    if (plainInfo != null) {
                        if (planUserEntity != null) {
                            // Copies the per-user ban onto the plan so go2PlanCourseDetailActivity
                            // can check one object.
                            plainInfo.IsNoLearn = planUserEntity.IsNoLearn;
                        }
                        tv_title.setText("培训计划PX" + util.getFormatId(plainInfo.PlanId + ""));
                        tv_plan_title_tip.setText(fromInternal ? "培训班名称：" : "培训计划名称：");
                        tv_plan_title.setText(plainInfo.Title);
                        //显示状态展示
                        String planStateTemp = Util.getState(plainInfo.BeginTime, plainInfo.EndTime);
                        if (!TextUtils.isEmpty(planStateTemp)) {
                            JSONObject o = JSON.parseObject(planStateTemp);
                            state = o.getInteger("state");
                            stateText = o.getString("stateText");
                            plainInfo.status = state;
                            tv_plan_state_text.setVisibility(View.VISIBLE);
                            // Only PlanStatus 1 shows the date-based text and color. Otherwise 0
                            // shows creating, 3 shows under review, and any other value shows
                            // cancelled, each with its own color key.
                            if (plainInfo.PlanStatus == 1) {
                                tv_plan_state_text.setText(stateText);
                                String stateColor = Util.getManageStateColor(state);
                                tv_plan_state_text.setBackgroundDrawable(Util.getManagetStateColorDrawable(context, stateColor));
                            } else {
                                tv_plan_state_text.setText(plainInfo.PlanStatus == 0 ? "创建中" : plainInfo.PlanStatus == 3 ? "审核中" : "已取消");
                                String stateColor = plainInfo.PlanStatus == 0 ? "chuangjianzhong" : plainInfo.PlanStatus == 3 ? "shenhezhong" : "yiquxiao";
                                tv_plan_state_text.setBackgroundDrawable(Util.getManagetStateColorDrawable(context, stateColor));
                            }
                        }
                        if (fromInternal) {
                            tv_profession.setVisibility(View.GONE);
                        } else {
                            //工种
                            util.setTextViewGrayTitleBlackContent(tv_profession, "培训职业(工种)：", plainInfo.Profession != null ? plainInfo.Profession + "(" + util.getPlanProfessionText(plainInfo.ProfessionLevel) + ")" : "");
                        }
                        if (fromInternal) {
                            tv_contents_tip.setText("培训班说明：");
                        } else {
                            tv_contents_tip.setText("培训计划说明：");
                        }
                        tv_contents.setText(plainInfo.Contents);
                    }
                    //学员
                    if (planUserlist != null && planUserlist.size() > 0) {
                        // One user shows just that name; more show the first name plus a count,
                        // e.g. five users give the first name followed by 等5人.
                        util.setTextViewGrayTitleBlackContent(tv_students, "学员：", planUserlist.size() == 1 ? getUserName(planUserlist.get(0).UserId) : getUserName(planUserlist.get(0).UserId) + "等" + planUserlist.size() + "人");
                    }
                    //班主任
                    util.setTextViewGrayTitleBlackContent(tv_teacher, "班主任：", getUserName(plainInfo.HeadmasterUserId));
                    //计划周期
                    util.setTextViewGrayTitleBlackContent(tv_time, "培训计划周期：", plainInfo.BeginTime + "至" + plainInfo.EndTime);
                    //是否要求顺序学习
                    util.setTextViewGrayTitleBlackContent(tv_issequentiallearn, "是否要求顺序学习：", plainInfo.IsSequentialLearn == 1 ? "是" : "否");
                    //是否要求学习限制
                    util.setTextViewGrayTitleBlackContent(tv_daylearnminutelimit, fromInternal ? "每天限制学习时长" : "是否开启学习限制：", plainInfo.DayLearnMinuteLimit == 0 ? "不限制" : "限制每天学习" + util.positiveInteger(plainInfo.DayLearnMinuteLimit) + (plainInfo.DayLearnMinuteLimit > 0 ? "分钟" : "课时"));
                    //总到课率达标值
                    util.setTextViewGrayTitleBlackContent(tv_totalclassrate, "总到课率达标值：", plainInfo.TotalClassRate + "%");
                    // Under the viewer test, the user's own AuthRatio is shown when an entry
                    // exists; with no entry the view keeps its earlier visibility. Viewers who
                    // fail the test never see it.
                    if (!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid
                            && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) {
                        if (planUserEntity != null) {
                            tv_my_AuthRatio.setVisibility(View.VISIBLE);
                            tv_my_AuthRatio.setText("我当前的：" +planUserEntity.AuthRatio+ "%");
                        }
                    }else {
                        tv_my_AuthRatio.setVisibility(View.GONE);
                    }
                    //总学习进度达标值
                    util.setTextViewGrayTitleBlackContent(tv_totallearnrate, "总学习进度达标值：", plainInfo.TotalLearnRate + "%");
                    if (!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid
                            && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) {
                        if (planUserEntity != null) {
                            tv_my_totallearnrate.setVisibility(View.VISIBLE);
                            tv_my_totallearnrate.setText("我当前的" + planUserEntity.LearnRate + "%");
                        }
                    } else {
                        tv_my_totallearnrate.setVisibility(View.GONE);
                    }
                    //总有效课时达标值
                    util.setTextViewGrayTitleBlackContent(tv_totalclasstime, "总有效课时达标值：", plainInfo.TotalClassTime + "课时");
                    if (!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid
                            && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) {
                        if (planUserEntity != null) {
                            tv_my_totalclasstime.setVisibility(View.VISIBLE);
                            // util.toFixed2 formats the hour count; the same pattern is used for
                            // the answer scores below.
                            tv_my_totalclasstime.setText("我当前的：" + util.toFixed2(planUserEntity.ClassHour));
                        }
                    } else {
                        tv_my_totalclasstime.setVisibility(View.GONE);
                    }
                    //课程考试达标值
                    util.setTextViewGrayTitleBlackContent(tv_askanswerscore, "课程考试达标值：", plainInfo.AskAnswerScore + "分");
                    if (!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid
                            && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) {
                        if (planUserEntity != null) {
                            tv_my_AnswerScore.setVisibility(View.VISIBLE);
                            tv_my_AnswerScore.setText("我当前的：" + util.toFixed2(planUserEntity.AnswerScore));
                        }
                    } else {
                        tv_my_AnswerScore.setVisibility(View.GONE);
                    }
                    // The plan-exam row is shown only when IsSetPlanExam is positive.
                    if (plainInfo.IsSetPlanExam > 0) {
                        ll_issetplanexam.setVisibility(View.VISIBLE);
                    } else {
                        ll_issetplanexam.setVisibility(View.GONE);
                    }
                    //培训计划考试达标值
                    util.setTextViewGrayTitleBlackContent(tv_totalplanexam, "培训计划考试达标值：", plainInfo.TotalPlanExam + "分");
                    // The score shows only with an entry whose PlanAnswerState is 1 and which is
                    // not an unfinished plan without free exams and with no positive score. E.g.
                    // status 2, IsAllowFreeExam 0, score 80, answer state 1: every clause is
                    // false, so the score shows.
                    if ((plainInfo.status != 3 && plainInfo.IsAllowFreeExam <= 0
                            && (planUserEntity == null || !(planUserEntity.PlanAnswerScore > 0)))
                            || planUserEntity == null || planUserEntity.PlanAnswerState != 1) {
                        tv_my_PlanAnswerScore.setVisibility(View.GONE);
                    } else if (planUserEntity != null) {
                        tv_my_PlanAnswerScore.setVisibility(View.VISIBLE);
                        tv_my_PlanAnswerScore.setText("我当前的：" + util.toFixed2(planUserEntity.PlanAnswerScore));
                    } else {
                        tv_my_PlanAnswerScore.setVisibility(View.GONE);
                    }
                    // The take-exam entry shows for a restricted viewer who is not the creator, in
                    // state 3, with an unanswered entry, or for anyone with an unanswered entry
                    // when free exams are allowed and a plan exam is set.
                    if ((!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid
                            && !Power.trainingpatrol(context)
                            && !Power.trainingclassmanager(context) && (plainInfo.UserId != myid) && state == 3 && planUserEntity != null && planUserEntity.PlanAnswerState == 0) ||
                            (plainInfo.IsAllowFreeExam > 0 && plainInfo.IsSetPlanExam > 0 && planUserEntity != null && planUserEntity.PlanAnswerState == 0)) {
                        ll_go2answer.setVisibility(View.VISIBLE);
                    } else {
                        ll_go2answer.setVisibility(View.GONE);
                    }
                    // Exam settings stay hidden when the plan has no exam, for restricted viewers
                    // other than the creator, and for the headmaster; others who pass see it.
                    if ((!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid &&
                            plainInfo.UserId != myid
                            && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) || plainInfo.IsSetPlanExam <= 0) {
                        tv_check_setting.setVisibility(View.GONE);
                    } else {
                        if (plainInfo.HeadmasterUserId == myid) {
                            tv_check_setting.setVisibility(View.GONE);
                        } else {
                            tv_check_setting.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs after the settings-link check above, so admins always see it.
                    if (Power.isAdmin(context)) {
                        tv_check_setting.setVisibility(View.VISIBLE);
                    }
                    // The adapter always gets the parsed list, so an empty response leaves no
                    // courses shown.
                    adapter.setList(planCourselist);
                    adapter.notifyDataSetChanged();
                    // Unlike the statistics navigation, this label test also excludes the creator,
                    // so the creator gets the plan-wide label.
                    if (!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid &&
                            plainInfo.UserId != myid
                            && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) {
                        btn_statistics.setText("我的培训过程统计");
                    } else {
                        btn_statistics.setText("培训过程考核统计");
                    }
                    if (plainInfo.PlanStatus == 0) {
                        // While the plan has PlanStatus 0, the scroll view fills the screen with
                        // no bottom margin and the statistics button is hidden.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                                .LayoutParams.MATCH_PARENT);
                        params.bottomMargin = 0;
                        pullToRefreshScrollView.setLayoutParams(params);
                        btn_statistics.setVisibility(View.GONE);
                    }
                    // The answered block needs a set exam and an entry with PlanAnswerState 1,
                    // plus either free exams allowed or, when IsAllowFreeExam is not 1, state 3.
                    if ((plainInfo.IsSetPlanExam > 0) && planUserEntity != null && planUserEntity.PlanAnswerState == 1 && (plainInfo.IsAllowFreeExam > 0 || (plainInfo.IsAllowFreeExam != 1 && state == 3))) {
                        rl_has_answer.setVisibility(View.VISIBLE);
                    } else {
                        rl_has_answer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or binding, such as a missing data object, ends
                    // here with a load-failed toast; views already updated keep their new values.
                    e.printStackTrace();
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the refresh animation and the dialog always end.
                pullToRefreshScrollView.onRefreshComplete();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Searches data4 in order and returns the first matching RealName. It returns an empty string
     * when the list is null or empty or no id matches; e.g. id 7 with no user 7 gives an empty
     * string.
     */
    private String getUserName(int userId) {
        String userName = "";
        if (userInfolist != null && userInfolist.size() > 0) {
            for (int i = 0; i < userInfolist.size(); i++) {
                if (userInfolist.get(i).UserId == userId) {
                    userName = userInfolist.get(i).RealName;
                    break;
                }
            }
        }
        return userName;
    }

    /**
     * Opens the plan exam. Type 1, from the retake link and the take-exam entry, asks for
     * confirmation and opens QuestionActivity; any other type, from the see-questions link, opens
     * QuestionAnswerActivity directly.
     */
    private void go2AnswerActivity(int type) {
        //未设置考题时提示
        if (plainInfo.SetSingleQuestionNumber == 0 && plainInfo.SetMultipleQuestionNumber == 0 && plainInfo.SetJudgeQuestionNumber == 0) {
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "未设置考题", null);
            return;
        }
        if (type == 1) {
            DialogAlertDialog.getInstance("提示", "请完成" + plainInfo.Title + "考试", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    Intent intent = new Intent();
                    intent.setClass(context, QuestionActivity.class);
                    intent.putExtra("planId", plainInfo.PlanId);
                    // Both targets receive the plan id and makeQuestionType 3.
                    intent.putExtra("makeQuestionType", 3);
                    startActivity(intent);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getSupportFragmentManager(), "");
        } else {
            Intent intent = new Intent();
            intent.setClass(context, QuestionAnswerActivity.class);
            intent.putExtra("planId", plainInfo.PlanId);
            intent.putExtra("makeQuestionType", 3);
            startActivity(intent);
        }
    }

    /**
     * Opens TestSetActivity with the whole current plan serialized to JSON under info.
     */
    private void go2SettingActivity() {
        Intent intent = new Intent();
        intent.setClass(context, TestSetActivity.class);
        intent.putExtra("info", JSON.toJSONString(plainInfo));
        startActivity(intent);
    }

    //培训过程考核统计
    private void go2StudentStatisticsActivity() {
        Intent intent = new Intent();
        // As with course detail, these extras are added only for plans with IsTianJinPlan.
        if (plainInfo.IsTianJinPlan) {
            intent.putExtra("istianjinplan", plainInfo.IsTianJinPlan);
            intent.putExtra("videostartface", plainInfo.VideoStartFace);
            intent.putExtra("videoonhook", plainInfo.VideoOnHook);
        }
        // Viewers who pass the test get their own StatisticsDetailActivity keyed by myid and their
        // real name; everyone else gets StudentStatisticsActivity for the whole plan. The two
        // targets receive the plan id under different extra keys, planId and planid.
        if (!Power.isuniversal(context) && plainInfo.HeadmasterUserId != myid
                && !Power.trainingpatrol(context) && !Power.trainingclassmanager(context)) {
            intent.putExtra("isStudent", Power.isStudent(context));
            intent.putExtra("userId", myid);
            intent.putExtra("realname", User.realname(context));
            intent.putExtra("planId", plainInfo.PlanId);
            intent.putExtra("isopensign", plainInfo.IsOpenSign);
            intent.putExtra("needtrainingaudits", plainInfo.NeedTrainingAudits);
            intent.setClass(context, StatisticsDetailActivity.class);
        } else {
            intent.putExtra("planid", planid);
            intent.putExtra("issetplanexam", plainInfo.IsSetPlanExam);
            intent.putExtra("isopensign", plainInfo.IsOpenSign);
            intent.putExtra("needtrainingaudits", plainInfo.NeedTrainingAudits);
            intent.setClass(context, StudentStatisticsActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Each click goes by view id; the retake link and the take-exam entry share the confirming
        // exam path.
        switch (view.getId()) {
            case R.id.tv_check_setting:
                go2SettingActivity();
                break;
            case R.id.tv_see_questions:
                go2AnswerActivity(2);
                break;
            case R.id.tv_reanswer:
                go2AnswerActivity(1);
                break;
            case R.id.ll_go2answer:
                go2AnswerActivity(1);
                break;
            case R.id.btn_statistics:
                go2StudentStatisticsActivity();
                break;
        }
    }
}
