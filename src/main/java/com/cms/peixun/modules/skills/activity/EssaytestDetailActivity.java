/*
 * Shows per-section statistics for one course of a plan in one of two modes, chosen by the "type"
 * intent extra: type 1 lists exam scores and type 2 lists class hours and attendance (any other
 * type takes the type 2 data path). onCreate copies the intent extras and the logged-in user id
 * into fields. initView then sets the header texts and builds the single adapter, and initData
 * either fetches the section list or shows a list passed in as JSON. Both fetch methods call the
 * same cataloglist endpoint with different query parameters, work out totals, push state and
 * totals into the shared adapter, and stop the pull-to-refresh spinner when the request finishes.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.skills.adapter.PlanLearnCatalogModelAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 班级考试统计明细  (type=1)  /  按照计划统计班级学员的到课率(type=2)
 */

public class EssaytestDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener
{
    Context context = EssaytestDetailActivity.this;

    TextView tv_topview,tv_title,tv_sumsetclasshour;

    boolean isshowprogress = true;

    // 是否到了列表尾部
    boolean noAnyMore = false;

    /**
     * 1 selects exam statistics and 2 selects class-hour statistics; the else branches in initData
     * and onRefresh send every value other than 1 to the statistics fetch.
     */
    int type ;

    PullToRefreshListView pullToRefreshListView;
    PlanLearnCatalogModelAdapter adapter;
    /**
     * Replaced with the parsed server list on each successful fetch; its rows are then appended to
     * the adapter.
     */
    List<ElectricityPlanLearnCatalogModel> catalogModelList = new ArrayList<ElectricityPlanLearnCatalogModel>();
    /**
     * Logged-in user id from SharedPreferences, or 0 when none is stored; used only when no
     * positive userid extra was passed.
     */
    int myid;
    int userid;
    boolean isInfo;
    boolean iscoursedetail;
    boolean isStudent;
    int planId;
    int courseId;
    String coursename;
    String username;

    /**
     * Total of answerscore over all sections after a fetch; for a passed-in list it is taken from
     * the first element instead.
     */
    double sumnumber;
    double AnswerGrade;

    boolean issetplanexam;
    int questionsettype; // 卷子的类型
    /**
     * Rows passed in by the caller; stays null when the "list" extra is missing or empty, and the
     * adapter is then built with null.
     */
    List<ElectricityPlanLearnCatalogModel> list;
    int state; // 计划的状态，3：已结束
    TextView tv_exam_formula;

    int sumsetclasshour; // 总计划课时
    int sumauthratio; // 总到课率
    int sumclasshour;// 总有效课时

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essaytest_detail);

        type = getIntent().getIntExtra("type",0);
        userid = getIntent().getIntExtra("userid", 0);
        isInfo = getIntent().getBooleanExtra("isInfo", false);
        iscoursedetail = getIntent().getBooleanExtra("iscoursedetail", false);
        isStudent = getIntent().getBooleanExtra("isStudent", false);
        planId  = getIntent().getIntExtra("planId", 0);
        courseId  = getIntent().getIntExtra("courseId", 0);
        coursename  = getIntent().getStringExtra("coursename");
        username  = getIntent().getStringExtra("username");
        questionsettype  = getIntent().getIntExtra("questionsettype", 0);
        // The default is the field's current value, which is still false at this point.
        issetplanexam = getIntent().getBooleanExtra("issetplanexam", issetplanexam);
        AnswerGrade  = getIntent().getDoubleExtra("AnswerGrade", 0);
        String listJson  = getIntent().getStringExtra("list");
        if(!TextUtils.isEmpty(listJson))
        {
            list = JSON.parseArray(listJson,ElectricityPlanLearnCatalogModel.class);
        }
        SharedPreferencesUtils su = SharedPreferencesUtils.getInstance(context);
        myid = su.getParam("LOGIN_USER_ID", 0).intValue();
        
        // initView must run before initData, because initData uses tv_title and the adapter that
        // initView creates.
        initView();
        initData();
    }

    private void initView()
    {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_topview = (TextView) findViewById(R.id.tv_topview);
        tv_sumsetclasshour = (TextView) findViewById(R.id.tv_sumsetclasshour);
        if(type == 1)
        {
            tv_topview.setVisibility(View.VISIBLE);
            if(issetplanexam)
            {
                tv_topview.setText("考试统计详情");
            }
            else
            {
                tv_topview.setText(coursename + "考试统计");
            }

        }
        else if(type == 2)
        {
            tv_title.setText("课时考核统计");
            tv_topview.setText(coursename + "课时统计详情");
            tv_topview.setVisibility(View.VISIBLE);
            // 显示总计划课时
            if(!iscoursedetail || isStudent)
            {
                tv_sumsetclasshour.setVisibility(View.GONE);
            }
            else
            {
                tv_sumsetclasshour.setVisibility(View.VISIBLE);
            }
        }

        tv_exam_formula = (TextView) findViewById(R.id.tv_exam_formula);
        // The formula hint appears only for type 1 with questionsettype 0, which is the case whose
        // rows and totals are fetched and computed here.
        if(type == 1 && questionsettype == 0)
        {
            tv_exam_formula.setVisibility(View.VISIBLE);
            tv_exam_formula.setOnClickListener(this);
        }
        else
        {
            tv_exam_formula.setVisibility(View.GONE);
        }
        // state is still 0 here; the real state reaches the adapter only after a fetch completes.
        adapter = new PlanLearnCatalogModelAdapter( context,list);

        adapter.setCoursename(coursename);
        adapter.setIssetplanexam(issetplanexam);
        adapter.setQuestionsettype(questionsettype);
        adapter.setState(state);
        adapter.setStudent(isStudent);
        adapter.setType(type);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setAdapter(adapter);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Only type 1 with questionsettype 0 reloads; a passed-in list has nothing to
                // refetch, so the spinner is simply stopped.
                if(type == 1)
                {
                    if(questionsettype == 0)
                    {
                        adapter.clear();
                        loadcataloglist();
                    }
                    else
                    {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
                else
                {
                    // The adapter is cleared before refetching because the fetch appends with
                    // addAll, and rows would otherwise be duplicated.
                    adapter.clear();
                    _getStatisticsList();
                }

            }
        });
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
            }

        });
    }

    private void initData()
    {
        if(type == 1)
        {
            if(issetplanexam)
            {
                tv_title.setText(username);
            }
            else
            {
                tv_title.setText("课程考试统计");
            }

            // questionsettype 0 means the rows come from the server; any other value shows the
            // passed-in list with its own sumnumber.
            if(questionsettype == 0)
            {
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadcataloglist();
            }
            else
            {
                // The guard avoids indexing an empty or null list; sumnumber then stays 0.
                if(list != null && list.size() > 0)
                {
                    sumnumber = list.get(0).sumnumber;
                    adapter.setSumnumber(sumnumber);
                }
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            // 按照计划课程统计班级的学员
            tv_title.setText("课时考核统计");
            adapter.clear();
            _getStatisticsList();
        }
    }

    private void loadcataloglist()
    {
        // The target user is the userid extra if it is positive, else the logged-in user; for
        // example userid 0 and myid 57 query user 57.
        int queryUserId = myid;
        if (userid > 0)
        {
            queryUserId = userid;
        }

        // With no user id at all no request is sent, so the spinner must be stopped here because
        // onFinish will never run.
        if (queryUserId == 0)
        {
            pullToRefreshListView.onRefreshComplete();
            return;
        }

        // With planId 12, user 57 and courseId 3 the path is
        // "/api/electricity/plan/12/57/3/cataloglist"; the type 1 request adds planType=3.
        String url = "/api/electricity/plan/" + planId+ "/" + queryUserId + "/" + courseId + "/cataloglist";
        Map<String, String> map = new HashMap<String, String>();
        map.put("planType", "3");
        new NetManager(context).get("", url, map, new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                JSONObject jsonObject = JSON.parseObject(response.body());
                // A positive code means success; otherwise nothing changes on screen and only
                // onFinish stops the spinner.
                if (jsonObject.getInteger("code") > 0)
                {
                    String models = jsonObject.getJSONArray("data").toJSONString();
                    catalogModelList = JSON.parseArray(models,ElectricityPlanLearnCatalogModel.class);
                    JSONObject data2 = jsonObject.getJSONObject("data2");

                    ElectricityPlanLearnCatalogModel model;

                    sumnumber = 0;
                    // A single pass adds up the total score and resets, then recomputes, each
                    // question type's per-question score on the model.
                    for (int i = 0; i < catalogModelList.size(); i++)
                    {
                        model = catalogModelList.get(i);
                        // 总分值
                        sumnumber += model.answerscore;
                        model.singlescore = 0;
                        model.multiplescore = 0;
                        model.judgescore = 0;
                        if(model.singlequestionweight > 0 && model.setsinglequestionnumber > 0)
                        {
                            // The score per question is the weight times 100 divided by the number
                            // of questions set, so weight 2 with 10 questions gives 20; the count
                            // check prevents division by zero and leaves the score at 0.
                            model.singlescore = model.singlequestionweight * 100 / model.setsinglequestionnumber;
                        }
                        if(model.multiplequestionweight > 0 && model.setmultiplequestionnumber > 0)
                        {
                            model.multiplescore =  model.multiplequestionweight * 100 / model.setmultiplequestionnumber;
                        }
                        if(model.judgequestionweight > 0 && model.setjudgequestionnumber > 0)
                        {
                            model.judgescore = model.judgequestionweight * 100 / model.setjudgequestionnumber;
                        }
                    }
                    // 设置考试的状态
                    state = 1;
                    // state stays 1 unless data2 exists and Util.compareDate returns false for
                    // today against data2's endtime, which sets 3 (ended).
                    String servertime = Util.getDateToday();
                    if(data2 != null)
                    {
                        if(!Util.compareDate(servertime, data2.getString("endtime"), false))
                        {
                            state = 3;
                        }
                    }
                    // State and total go to the adapter before the rows are added, so the
                    // refreshed rows use the new values.
                    adapter.setState(state);
                    adapter.setSumnumber(sumnumber);
                    adapter.addAll(catalogModelList);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFinish()
            {
                super.onFinish();
                // This runs after success and failure alike, so the spinner always stops once a
                // request was sent.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * @Description: 班级中的学员到课率统计
     */
    private void _getStatisticsList()
    {
        int queryUserId = myid;

        if (userid > 0)
        {
            queryUserId = userid;
        }

        // Stops the spinner and returns, like loadcataloglist.
        if(queryUserId == 0)
        {
            pullToRefreshListView.onRefreshComplete();
            return;
        }

        String url = "/api/electricity/plan/" + planId+ "/" + queryUserId + "/" + courseId + "/cataloglist";
        Map<String, String> map = new HashMap<String, String>();
        // Unlike the exam fetch, this request sends the company rootid instead of planType.
        map.put("rootid", Company.rootid(context));

        new NetManager(context).get("", url, map, new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (jsonObject.getInteger("code") > 0)
                {
                    String models = jsonObject.getJSONArray("data").toJSONString();
                    catalogModelList = JSON.parseArray(models,ElectricityPlanLearnCatalogModel.class);
                    JSONObject data2 = jsonObject.getJSONObject("data2");
                    ElectricityPlanLearnCatalogModel model;
                    double sumsetclasshour = 0;
                    double allauthratio = 0;
                    double sumclasshour = 0;
                    // Planned hours, attendance ratios and effective hours are summed across all
                    // sections in one pass.
                    for (int i = 0; i < catalogModelList.size(); i++)
                    {
                        model = catalogModelList.get(i);
                        // 计划总课时
                        sumsetclasshour+=model.setclasshour;

                        allauthratio+=model.authratio;
                        // 总有效时长
                        sumclasshour+=model.classhour;

                    }
                    double average_authratio = 0;
                    // The average is the sum divided by the section count, so ratios 80, 90 and
                    // 100 give 90; the check avoids dividing by zero for an empty list.
                    if(allauthratio > 0)
                    {
                        average_authratio = allauthratio/catalogModelList.size();
                    }
                    // 设置考试的状态
                    int state = 1;
                    String servertime = Util.getDateToday();
                    if(data2 != null)
                    {
                        if(!Util.compareDate(servertime, data2.getString("endtime"), false))
                        {
                            state = 3;
                        }
                    }
                    // The totals go through Util.toFixed2, but the average is printed as the raw
                    // double; the view is shown only when iscoursedetail is true and isStudent is
                    // false.
                    tv_sumsetclasshour.setText("计划课时:"+ Util.toFixed2(sumsetclasshour)+"；到课率:" + average_authratio +"%；有效课时:" + Util.toFixed2(sumclasshour));
                    adapter.setState(state);
                    // This mode has no score total, so the adapter's total is reset to 0.
                    adapter.setSumnumber(0);
                    adapter.addAll(catalogModelList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private void showFormula()
    {
        // The dialog text states that the score is the sum over all sections of each section's
        // exam score multiplied by its weight.
        DialogUtils.showSingleButtonAlterDialog(context, "所得分数计算公式", "全部小节得分（小节考试分数*本小节考核权重系数）之和", null);
    }

    @Override
    public void onClick(View v)
    {
        // A listener is registered only on tv_exam_formula, so it is the only id handled.
        switch (v.getId())
        {
            case R.id.tv_exam_formula:
                showFormula();
                break;
        }
    }

}
