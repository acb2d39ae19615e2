/*
 * Shows the exam settings of one training plan and offers two actions on it. onCreate reads the
 * plan from the "info" intent extra as JSON. initView then binds the views and click listeners,
 * and only after that does initData write plan values into them, because initData uses those bound
 * views. Tapping the question bank link fetches the plan's questions and lists them in a dialog;
 * tapping the statistics link opens EssaytestActivity for the plan. Each path checks plan for null
 * first, so a plan that failed to parse leaves the labels at their layout defaults and both taps
 * do nothing.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.fragmentdialog.question.DialogQuestionList;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.plan.ElectricityPlanInfoModel;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.activity.EssaytestActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//电力培训计划考试设置页面
public class TestSetActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Refers to this activity and serves as the NetManager context and the Intent source; inside
     * the anonymous callback, this would mean the callback instead.
     */
    Context context = this;
    TextView tv_totalplanexam,tv_setsnumber,tv_setsweight,tv_setmnumber,
    tv_setmweight,tv_setjnumber,tv_setjweight,tv_question_bank,tv_question_statistics;
    /**
     * Parsed once in onCreate and only read afterwards; it stays null when parsing throws.
     */
    ElectricityPlanInfoModel plan = null;
    /**
     * Holds the list from the last successful load in _getquestionList; each load replaces it.
     */
    List<ElectricityPlanQuestionBankEntity> questionList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_plan_testset);
        // A parse exception is printed and swallowed, so the screen still opens, only with empty
        // labels.
        try {
            String info = getIntent().getStringExtra("info");
            plan = JSON.parseObject(info,ElectricityPlanInfoModel.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        initView();
        initData();
    }

    private void initView(){
        tv_totalplanexam = findViewById(R.id.tv_totalplanexam);
        tv_setsnumber = findViewById(R.id.tv_setsnumber);
        tv_setsweight = findViewById(R.id.tv_setsweight);
        tv_setmnumber = findViewById(R.id.tv_setmnumber);
        tv_setmweight = findViewById(R.id.tv_setmweight);
        tv_setjnumber = findViewById(R.id.tv_setjnumber);
        tv_setjweight = findViewById(R.id.tv_setjweight);
        tv_question_bank = findViewById(R.id.tv_question_bank);
        tv_question_statistics = findViewById(R.id.tv_question_statistics);
        tv_question_bank.setOnClickListener(this);
        tv_question_statistics.setOnClickListener(this);
    }

    private void initData(){
        if(plan!=null){
            tv_totalplanexam.setText("培训计划考试达标值："+plan.TotalPlanExam);
            tv_setsnumber.setText(""+plan.SetSingleQuestionNumber);
            // Weights are multiplied by 100 before formatting, so a stored 0.25 reaches
            // Util.toFixed2Double as 25.0; the multiple-choice and judge weights below follow the
            // same rule.
            tv_setsweight.setText(""+ Util.toFixed2Double(plan.SetSingleQuestionWeight*100));
            tv_setmnumber.setText(""+plan.SetMultipleQuestionNumber);
            tv_setmweight.setText(""+Util.toFixed2Double(plan.SetMultipleQuestionWeight*100));
            tv_setjnumber.setText(""+plan.SetJudgeQuestionNumber);
            tv_setjweight.setText(""+Util.toFixed2Double(plan.SetJudgeQuestionWeight*100));
            // The link text carries the bank size, e.g. a QuestionBankCount of 12 gives 查看题库(12).
            tv_question_bank.setText("查看题库("+plan.QuestionBankCount+")");
        }
    }

    private void _getquestionList(){
        if(plan==null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        // courseId and catalogId are fixed at 0; planId is the only value taken from the plan.
        params.put("courseId", "0");
        params.put("catalogId", "0");
        params.put("planId", ""+plan.PlanId);
        // The request is asynchronous and the dialog is built in onSuccess, so nothing appears
        // until a reply arrives, and each tap sends a new request and may open another dialog.
        new NetManager(context).get("", "/api/electricity/plan/question/getquestion", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A reply without a "data" array of question bank entries (an error) shows nothing.
                JSONObject JsonData = JSON.parseObject(response.body());
                if (JsonData.getJSONArray("data") == null) return;
                // The data array is serialized back to text and parsed again to obtain typed
                // entities.
                questionList = JSON.parseArray(JsonData.getJSONArray("data").toJSONString(),ElectricityPlanQuestionBankEntity.class);
                // The submit listener is empty, so the dialog only displays the list.
                DialogQuestionList.getInstance("查看题库", questionList, new DialogQuestionList.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {

                    }
                }).show(getSupportFragmentManager(), "");
            }
        });
    }

    private void bindShowTiTap(){
        // Each tap reloads the questions from the server instead of reusing questionList.
        _getquestionList();
    }

    private void go2questionStatisticsActivity(){
        if(plan==null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context,EssaytestActivity.class);
        // All settings for EssaytestActivity travel as extras, and coursename is filled from the
        // plan Title.
        intent.putExtra("type",1);
        intent.putExtra("planAnswer",1);//计划的题
        intent.putExtra("questionsettype",1);//计划的分类设置考试
        intent.putExtra("issetplanexam",true);//是计划中的考试
        intent.putExtra("planId",plan.PlanId);//计划id
        intent.putExtra("coursename", plan.Title);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Views other than the two registered in initView are ignored.
        switch (v.getId()){
            case R.id.tv_question_bank:
                bindShowTiTap();
                break;
            case R.id.tv_question_statistics:
                go2questionStatisticsActivity();
                break;
        }
    }
}
