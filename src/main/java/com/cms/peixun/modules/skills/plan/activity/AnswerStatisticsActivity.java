/*
 * Shows a user's exam score breakdown for a training plan or for one course, with a total score
 * line handed to AnswerStatistcsListAdapter. onCreate reads ids and flags from the intent and
 * seeds the row list from the "userPlaninfo" and "list" JSON extras, then initView chooses the
 * path. Plan exams and courses with questionsettype other than 0 show only the rows passed in.
 * Per-chapter weighted courses clear those rows and fetch catalog rows from the server. In that
 * case each row's per-question weight score is computed and the total is the sum of the fetched
 * answerscore values.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.bean.plan.ElectricityPlanUserGainModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.adapter.AnswerStatistcsListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试成绩明细
 */
public class AnswerStatisticsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 0 means the course exam is weighted per chapter, so rows are fetched per catalog entry; any
     * other value uses the first passed-in row as the total.
     */
    int questionsettype;
    TextView tv_title;
    Context context = this;
    PullToRefreshListView listview;
    AnswerStatistcsListAdapter adapter;
    int planId;//计划id
    int userId;
    int courseId;//课程id
    int issetplanexam;//0:课程考试成绩，1:计划考试成绩
    ElectricityPlanUserGainModel userPlaninfo = null;
    /**
     * The shown total. It starts from userPlaninfo's answerscore in initView and is replaced by
     * the sum of the fetched rows' answerscore in loadcataloglist.
     */
    double scoretotal = 0;
    TextView tv_exam_formula;
    TextView tv_coursename;
    String coursename;
    int pageIndex = 1;
    int pageSize = 10;
    List<ElectricityPlanLearnCatalogModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_plan_answer_statistics);
        planId = getIntent().getIntExtra("planId", 0);
        userId = getIntent().getIntExtra("userId", 0);
        courseId = getIntent().getIntExtra("courseId", 0);
        coursename = getIntent().getStringExtra("coursename");
        issetplanexam = getIntent().getIntExtra("issetplanexam", 0);
        questionsettype = getIntent().getIntExtra("questionsettype", 0);
        String plancourseuser = getIntent().getStringExtra("userPlaninfo");
        if (!TextUtils.isEmpty(plancourseuser)) {
            userPlaninfo = JSON.parseObject(plancourseuser, ElectricityPlanUserGainModel.class);
            ElectricityPlanLearnCatalogModel catalogModel = Util.convert2ElectricityPlanLearnCatalogModel(userPlaninfo);
            list.add(catalogModel);
        }
        String plancoursecatauser = getIntent().getStringExtra("list");
        if (!TextUtils.isEmpty(plancoursecatauser)) {
            // When the "list" extra is present it replaces the whole list, so the row built from
            // userPlaninfo above is dropped.
            list = JSON.parseArray(plancoursecatauser, ElectricityPlanLearnCatalogModel.class);
        }
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_coursename = findViewById(R.id.tv_coursename);
        tv_exam_formula = findViewById(R.id.tv_exam_formula);
        tv_exam_formula.setOnClickListener(this);
        // The formula link appears only on the path where the total is a sum of weighted chapter
        // scores, which is the same case that calls loadcataloglist.
        if (questionsettype == 0 && issetplanexam == 0)
            tv_exam_formula.setVisibility(View.VISIBLE);
        else
            tv_exam_formula.setVisibility(View.GONE);
        adapter = new AnswerStatistcsListAdapter(context, list);
        adapter.setIssetplanexam(issetplanexam == 1 ? true : false);
        // The adapter gets type 1 whenever either flag is 1, so plan exams are always shown in the
        // non-chapter layout.
        adapter.setQuestionsettype(questionsettype == 1 || issetplanexam == 1 ? 1 : 0);
        adapter.showTitle(false);
        if (userPlaninfo != null) {
            scoretotal = userPlaninfo.answerscore;
            // The label prefix follows issetplanexam: a plan exam score when it is positive,
            // otherwise a course exam score.
            adapter.setScroretotal((issetplanexam > 0 ? "培训计划考试得分" : "课程考试分数") + "：" + Util.toFixed2(scoretotal));
        }
        listview = findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // Plan exams need no request; the adapter already holds the rows passed in.
        if (issetplanexam > 0) {
            tv_title.setText("培训计划考试统计");
            adapter.notifyDataSetChanged();
        } else {
            tv_title.setText("课程考试统计");
            tv_coursename.setText(coursename);
            if (questionsettype == 0) {//分章节设置考核权重
                // The passed-in rows are cleared first, so only the rows fetched by
                // loadcataloglist are shown on this path.
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadcataloglist();
            } else {
                if (list != null && list.size() > 0) {
                    scoretotal = list.get(0).answerscore;
                    adapter.setScroretotal((issetplanexam > 0 ? "培训计划考试得分" : "课程考试分数") + "：" + Util.toFixed2(scoretotal));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 课程考试统计
     */
    private void loadcataloglist() {
        // Without a user id no request is made, and the cleared list stays empty.
        if (userId == 0)
            return;
        String url = "/api/electricity/plan/" + planId + "/" + userId + "/" + courseId + "/cataloglist";
        Map<String, String> params = new HashMap<String, String>();
        params.put("planType", "3");
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jb = JSON.parseObject(response.body());
                int code = jb.getInteger("code");
                // Only a positive code updates the rows and total; any other response leaves the
                // screen as it was.
                if (code > 0) {
                    list = JSON.parseArray(jb.getJSONArray("data").toJSONString(),
                            ElectricityPlanLearnCatalogModel.class);
                    JSONObject plancouseuser = jb.getJSONObject("data2");
                    // Reset so the total equals the sum of the fetched rows, replacing the value
                    // seeded from userPlaninfo.
                    scoretotal = 0;
                    for (int i = 0; i < list.size(); i++) {
                        ElectricityPlanLearnCatalogModel catalogModel = list.get(i);
                        scoretotal += catalogModel.answerscore;
                        //计算课程的权重分值
                        catalogModel.singlescore = 0;
                        catalogModel.multiplescore = 0;
                        catalogModel.judgescore = 0;
                        if (catalogModel.singlequestionweight > 0 && catalogModel.setsinglequestionnumber > 0)
                            catalogModel.singlescore = (catalogModel.singlequestionweight * 100) / catalogModel.setsinglequestionnumber;
                        if (catalogModel.multiplequestionweight > 0 && catalogModel.setmultiplequestionnumber > 0)
                            catalogModel.multiplescore = (catalogModel.multiplequestionweight * 100) / catalogModel.setmultiplequestionnumber;
                        if (catalogModel.judgequestionweight > 0 && catalogModel.setjudgequestionnumber > 0)
                            catalogModel.judgescore = (catalogModel.judgequestionweight * 100) / catalogModel.setjudgequestionnumber;
                    }
                    adapter.setScroretotal((issetplanexam > 0 ? "培训计划考试得分" : "课程考试分数") + "：" + Util.toFixed2(scoretotal));
                    // The adapter was cleared in initView, so these rows are appended to an empty
                    // adapter.
                    adapter.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showFormula() {
        String msg = "全部小节得分（小节考试分数*本小节考核权重系数）之和";
        DialogUtils.showSingleButtonAlterDialog(context, "所得分数计算公式", msg, null);
    }

    @Override
    public void onClick(View view) {
        // Only the formula link is handled; clicks from other views fall through.
        switch (view.getId()) {
            case R.id.tv_exam_formula://所得分数计算公式

                showFormula();
                break;
        }
    }
}
