/*
 * Shows one user's course-by-course progress in a training plan as a paged list, with buttons that
 * open evidence and statistics screens. onCreate reads the plan, user and mode flags from the
 * launching intent. initView then sets up the buttons for one of three modes and wires the
 * adapter's callbacks to detail activities. Last, planResult calls a calculation endpoint, and
 * only when that returns a positive code does it load the first page through loadgainlist. The
 * paging fields pageIndex, noMore and loading are shared by pull-to-refresh, the last-item
 * listener and loadgainlist, and a reload from page one needs resetList first.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.plan.ElectricityPlanInfoShortModel;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserCourseModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserGainModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.plan.adapter.PlanUserCourseListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 培训过程考核统计 StatisticsDetailActivity

public class StatisticsDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Holds this activity; it is used for view lookups, intents, dialogs and every NetManager
     * request.
     */
    Context context = this;
    String title;
    TextView tv_title, tv_totalNum;
    Button btn_left, btn_right, btn_bottom;
    int userId;
    boolean isStudent;
    /**
     * istianjinplan picks the button labels, the adapter's TJ mode and which detail screen each
     * button opens in onClick.
     */
    boolean istianjinplan;
    /**
     * Read from the intent only when istianjinplan is true, so otherwise this stays 0; a value of
     * 2 switches the random-check label and title to the face-recognition wording, and any other
     * value gives the verification-code wording.
     */
    int videoonhook = 0;
    int videostartface = 0;
    /**
     * Any positive value selects the exam button layout and makes onCreate parse userPlaninfo.
     */
    int issetplanexam;
    ElectricityPlanUserGainModel userPlaninfo;
    /**
     * The raw JSON is kept so that testTap can forward it unchanged to AnswerStatisticsActivity.
     */
    String userPlaninfoStr;
    int planId;
    String realname = "";
    /**
     * Paging starts at page 1, and pageIndex advances only after a page that still leaves the
     * adapter short of the server's count.
     */
    int pageIndex = 1;
    int pageSize = 10;
    /**
     * noMore and loading both make loadgainlist return early: noMore once every item is shown,
     * loading while a request is in flight.
     */
    boolean noMore = false;
    boolean loading = false;
    PullToRefreshListView listView;
    PlanUserCourseListAdapter adapter;
    TextView tv_noreuslt;
    /**
     * The adapter is built with this list; loadgainlist later reassigns it to each fetched page,
     * and resetList clears it together with the adapter.
     */
    List<ElectricityPlanUserCourseModel> list = new ArrayList<>();

    MainProgressDialog mainProgressDialog;

    /**
     * Any positive isopensign turns on the sign-in item, but needtrainingaudits turns on the
     * regulation item only when it is exactly 1.
     */
    int isopensign = 0;
    int needtrainingaudits = 0;
    boolean flag_isopensign = false;
    boolean flag_needtrainingaudits = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_plan_statistics_detail);
        // Missing extras default to 0 or false; a userId of 0 makes planResult and loadgainlist
        // return early, so the list stays empty.
        planId = getIntent().getIntExtra("planId", 0);
        userId = getIntent().getIntExtra("userId", 0);
        isStudent = getIntent().getBooleanExtra("isStudent", false);
        istianjinplan = getIntent().getBooleanExtra("istianjinplan", false);

        isopensign = getIntent().getIntExtra("isopensign", 0);
        needtrainingaudits = getIntent().getIntExtra("needtrainingaudits", 0);
        if (isopensign > 0) {
            flag_isopensign = true;
        }
        if (needtrainingaudits == 1) {
            flag_needtrainingaudits = true;
        }

        if (istianjinplan) {
            videoonhook = getIntent().getIntExtra("videoonhook", 0);
            videostartface = getIntent().getIntExtra("videostartface", 0);
        }
        issetplanexam = getIntent().getIntExtra("issetplanexam", 0);
        // userPlaninfo is parsed only when an exam is set and the string is non-empty, and
        // otherwise it stays null.
        if (issetplanexam > 0) {
            userPlaninfoStr = getIntent().getStringExtra("userPlaninfo");
            if (!TextUtils.isEmpty(userPlaninfoStr)) {
                userPlaninfo = JSON.parseObject(userPlaninfoStr, ElectricityPlanUserGainModel.class);
            }
        }
        realname = getIntent().getStringExtra("realname");

        // initView must run before planResult, because the network callbacks use listView,
        // adapter, tv_totalNum and tv_noreuslt.
        initView();
        planResult();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        title = "培训过程考核统计";
        tv_title.setText(title);

        tv_totalNum = (TextView) findViewById(R.id.tv_totalNum);

        btn_left = (Button) findViewById(R.id.btn_left);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_bottom = (Button) findViewById(R.id.btn_bottom);

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_bottom.setOnClickListener(this);

        // There are three button layouts: the TJ plan uses left, right and a bottom button shown
        // only when videostartface is 1; exam plans use left and right only; all other plans show
        // only the bottom face button.
        if (istianjinplan) {
            btn_left.setText("随机" + (videoonhook == 2 ? "人脸识别点名" : "验证码输入") + "凭证");
            btn_right.setText("视频录制凭证");

            if (videostartface == 1) {
                btn_bottom.setVisibility(View.VISIBLE);
                btn_bottom.setText("首次学习实名认证凭证");
            } else {
                btn_bottom.setVisibility(View.GONE);
            }
        } else if (issetplanexam > 0) {
            btn_left.setText("到课率人脸识别凭证");
            btn_right.setText("培训计划考试统计");

            btn_bottom.setVisibility(View.GONE);
        } else {
            btn_left.setVisibility(View.GONE);
            btn_right.setVisibility(View.GONE);

            btn_bottom.setVisibility(View.VISIBLE);
            btn_bottom.setText("到课率人脸识别凭证");
        }

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new PlanUserCourseListAdapter(context, list);
        adapter.setTJ(istianjinplan);
        adapter.setIsStudent(isStudent);
        // The adapter shows the sign-in and regulation items only when these flags are set, and
        // their taps come back to bindSignTap and bindRegulationTap.
        adapter.setMoreItemFlags(flag_isopensign, flag_needtrainingaudits);
        adapter.setOnClassHourStatisticsClickListener(new PlanUserCourseListAdapter.OnClassHourStatisticsClickListener() {
            @Override
            public void setOnClickListener(ElectricityPlanUserCourseModel userCourseModel) {
                Intent intent = new Intent();
                intent.setClass(context, ClassHourStatisticsActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("courseId", userCourseModel.CourseId);
                intent.putExtra("planId", planId);
                intent.putExtra("coursename", userCourseModel.CourseName);
                // Course is dereferenced here, so each list item needs a non-null Course for this
                // tap to work.
                intent.putExtra("coursetype", userCourseModel.Course.CourseType);
                intent.putExtra("isStudent", isStudent);
                intent.putExtra("istianjinplan", istianjinplan);

                startActivity(intent);
            }
        });

        adapter.setOnExamStatisticsClickListener(new PlanUserCourseListAdapter.OnExamStatisticsClickListener() {
            @Override
            public void setOnClickListener(ElectricityPlanUserCourseModel userCourseModel) {
                // The three scores are reset and recomputed on every tap, and each division is
                // guarded so a zero weight or zero question count leaves the score at 0. For
                // example, a weight of 30 over 10 questions gives 30 * 100 / 10 = 300.
                userCourseModel.singlescore = 0;
                userCourseModel.multiplescore = 0;
                userCourseModel.judgescore = 0;
                if (userCourseModel.SingleQuestionWeight > 0 && userCourseModel.SetSingleQuestionNumber > 0) {
                    userCourseModel.singlescore = userCourseModel.SingleQuestionWeight * 100 / userCourseModel.SetSingleQuestionNumber;
                }
                if (userCourseModel.MultipleQuestionWeight > 0 && userCourseModel.SetMultipleQuestionNumber > 0) {
                    userCourseModel.multiplescore = userCourseModel.MultipleQuestionWeight * 100 / userCourseModel.SetMultipleQuestionNumber;
                }
                if (userCourseModel.JudgeQuestionWeight > 0 && userCourseModel.SetJudgeQuestionNumber > 0) {
                    userCourseModel.judgescore = userCourseModel.JudgeQuestionWeight * 100 / userCourseModel.SetJudgeQuestionNumber;
                }

                Intent intent = new Intent();
                intent.setClass(context, AnswerStatisticsActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("courseId", userCourseModel.CourseId);
                // The plan id comes from the tapped course model here, not from the activity's
                // planId field.
                intent.putExtra("planId", userCourseModel.PlanId);
                intent.putExtra("coursename", userCourseModel.CourseName);
                intent.putExtra("questionsettype", userCourseModel.QuestionSetType);

                ElectricityPlanLearnCatalogModel planCatalogModel = new ElectricityPlanLearnCatalogModel();
                planCatalogModel = Util.convert2ElectricityPlanLearnCatalogModel(userCourseModel);

                // The scores are copied after the conversion so that they reach
                // AnswerStatisticsActivity in the JSON list, which has one element.
                planCatalogModel.singlescore = userCourseModel.singlescore;
                planCatalogModel.multiplescore = userCourseModel.multiplescore;
                planCatalogModel.judgescore = userCourseModel.judgescore;

                List<ElectricityPlanLearnCatalogModel> plan_list = new ArrayList<>();
                plan_list.add(planCatalogModel);

                String jsonstr_list = JSON.toJSONString(plan_list);
                intent.putExtra("list", jsonstr_list);

                startActivity(intent);
            }
        });

        adapter.setOnisopensignClickListener(new PlanUserCourseListAdapter.OnisopensignClickListener() {
            @Override
            public void onClickListener(int courseId) {
                bindSignTap(courseId);
            }
        });

        adapter.setOnneedtrainingauditsClickListener(new PlanUserCourseListAdapter.OnneedtrainingauditsClickListener() {
            @Override
            public void onClickListener() {
                bindRegulationTap();
            }
        });
        listView.setAdapter(adapter);

        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);

        //listview只支持下拉刷新，滚动到底部时加载下一页
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When a load is already in flight, the list is not cleared, and loadgainlist only
                // closes the refresh header.
                if (!loading) {
                    resetList();
                }
                loadgainlist();
            }
        });
        // Reaching the last row asks for the next page, and loadgainlist's noMore and loading
        // checks stop any extra or overlapping request.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadgainlist();
            }
        });
    }


    /**
     * Opens the face detail screen for one course's sign-in and sign-out evidence, passing
     * courseId and isopensign.
     */
    private void bindSignTap(int courseId) {
        Intent intent = new Intent();
        intent.setClass(context, FaceDetailActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("planId", planId);
        intent.putExtra("isStudent", isStudent);
        intent.putExtra("isopensign", isopensign);
        intent.putExtra("courseId", courseId);
        intent.putExtra("title", "签到签退凭证");
        startActivity(intent);
    }

    /**
     * Opens the same face detail screen as bindSignTap, but it passes needtrainingaudits with a
     * plan-wide title and no courseId.
     */
    private void bindRegulationTap() {
        Intent intent = new Intent();
        intent.setClass(context, FaceDetailActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("planId", planId);
        intent.putExtra("isStudent", isStudent);
        intent.putExtra("needtrainingaudits", needtrainingaudits);
        intent.putExtra("title", "监管点名凭证");
        startActivity(intent);
    }

    /**
     * The adapter gathers pages through addAll, so it has to be cleared along with list and
     * pageIndex, or a refresh would duplicate rows.
     */
    private void resetList() {
        pageIndex = 1;
        noMore = false;
        list.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs the plan result calculation first and chains the first page load only when the response
     * code is positive; otherwise the list stays empty with no message.
     */
    private void planResult() {
        if (userId == 0) {
            return;
        }
        mainProgressDialog = new MainProgressDialog(context);
        mainProgressDialog.setMsg("正在加载，请稍后...");
        mainProgressDialog.show();

        String url = "/api/electricity/plan/result/" + planId + "/calc";

        HashMap<String, String> json = new HashMap<>();
        NetManager netManager = new NetManager(context);
        netManager.get("", url, json, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int code = json.getInteger("code");
                if (code > 0) {
                    loadgainlist();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish closes the progress dialog whether the request succeeded or failed.
                mainProgressDialog.dismiss();
            }
        });
    }

    private void loadgainlist() {
        if (userId == 0) {
            listView.onRefreshComplete();
            return;
        }
        // With no more pages, or a request already in flight, the request is skipped, but the
        // pull-to-refresh header must still be closed here.
        if (noMore || loading) {
            listView.onRefreshComplete();
            return;
        }

        String url = "/api/electricity/plan/" + planId + "/" + userId + "/courselist/page";

        HashMap<String, String> json = new HashMap<>();
        json.put("page", "" + pageIndex);
        json.put("size", "" + pageSize);

        // The flag is set before the request and cleared in onFinish, so a failed request does not
        // block later loads.
        loading = true;
        NetManager netManager = new NetManager(context);
        netManager.get("", url, json, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int code = json.getInteger("code");
                if (code > 0) {
                    int count = json.getInteger("count");
                    if (count > 0) {
                        tv_totalNum.setText("培训计划课程总数：" + count);

                        // Each response holds one page, and addAll appends it to the rows already
                        // in the adapter.
                        list = JSON.parseArray(json.getJSONArray("data").toJSONString(), ElectricityPlanUserCourseModel.class);
                        adapter.addAll(list);

                        // Completion is judged by the adapter's row count against the server's
                        // count. With count 25 and pageSize 10, the totals run 10 and 20, with
                        // pageIndex moving to 2 and then 3, and the third page reaches 25, which
                        // sets noMore.
                        int total = adapter.getCount();
                        if (total >= count) {
                            noMore = true;
                        } else {
                            noMore = false;
                            pageIndex++;
                        }

                        tv_noreuslt.setVisibility(View.GONE);

                        String nowdate = Util.getDateToday();

                        ElectricityPlanInfoShortModel shortplantask = null;
                        shortplantask = json.getObject("data2", ElectricityPlanInfoShortModel.class);

                        if (shortplantask != null) {
                            int state = 1;
                            // state stays 1 when Util.compareDate returns true for today against
                            // the plan's EndTime, and otherwise it becomes 3.
                            if (!Util.compareDate(nowdate, shortplantask.EndTime, false)) {
                                state = 3;
                            }
                            //给adapter设置状态值，按计划结束时间比较今天的日期得出
                            adapter.setState(state);

                            // The prefix is built from the plain title field each time, so later
                            // pages do not stack prefixes; a PlanId of 12 puts "PX12" before the
                            // title.
                            tv_title.setText("PX" + shortplantask.PlanId + title);
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // A count of 0 only shows the empty view, and the total label and noMore
                        // stay unchanged.
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-positive code shows the server's msg in a one-button error dialog, and
                    // paging state is left as it was.
                    String msg = json.getString("msg");
                    DialogUtils.showSingleButtonAlterDialog(context, "错误", msg, null);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
                // Closing the refresh header here covers both outcomes, because the early returns
                // above close it themselves.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * what picks the TJ evidence screen: 1 is the random roll-call screen, whose title follows
     * videoonhook; 2 is video recording; any other value is the first-study identity check.
     */
    private void bindTap(int what) {
        Intent intent = new Intent();
        intent.putExtra("planId", planId);
        intent.putExtra("userId", userId);
        intent.putExtra("isStudent", isStudent);

        if (what == 1) {
            intent.setClass(context, TjCallrollDetailActivity.class);
            intent.putExtra("title", videoonhook == 2 ? "随机人脸识别点名凭证" : "随机验证码输入凭证");
        } else if (what == 2) {
            intent.setClass(context, TjCallvedioDetailActivity.class);
        } else {
            intent.setClass(context, TjCallfirstDetailActivity.class);
        }

        startActivity(intent);
    }

    /**
     * Opens the face detail screen with only plan, user and student extras, without the course or
     * sign extras that bindSignTap adds.
     */
    private void faceTap() {
        Intent intent = new Intent();
        intent.setClass(context, FaceDetailActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("userId", userId);
        intent.putExtra("isStudent", isStudent);
        startActivity(intent);
    }

    /**
     * Passes only the exam flag and the raw userPlaninfo JSON, without planId or userId.
     */
    private void testTap() {
        Intent intent = new Intent();
        intent.setClass(context, AnswerStatisticsActivity.class);
        intent.putExtra("issetplanexam", issetplanexam);
        intent.putExtra("userPlaninfo", userPlaninfoStr);
        startActivity(intent);
    }


    /**
     * In non-TJ mode, btn_left and btn_bottom both open faceTap; they are never shown together,
     * because each of the two non-TJ layouts hides one of them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (istianjinplan) {
                    bindTap(1);
                } else {
                    faceTap();
                }
                break;
            case R.id.btn_right:
                if (istianjinplan) {
                    bindTap(2);
                } else {
                    testTap();
                }
                break;
            case R.id.btn_bottom:
                if (istianjinplan) {
                    bindTap(3);
                } else {
                    faceTap();
                }
                break;
            default:
                break;
        }
    }
}
