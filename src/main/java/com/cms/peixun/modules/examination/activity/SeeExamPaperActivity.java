/*
 * Shows one user's answered paper for an exam as pages of question fragments, with a total-score
 * bar, a question-picker popup and a next-question button. onCreate reads the exam id, user id and
 * test flag, dims the window behind a tip overlay, and fetches every answer in a single page of up
 * to 1000. The reply gives the score info (data2) and the question list (data). Each question has
 * its selection fields cleared and multiple-choice answers turned into option flags, and is then
 * wrapped in a fragment. selectIndex is shared by the pager listener, the popup and the button; it
 * tracks the shown question and drives the last-question notice in setCurrentItem.
 */
package com.cms.peixun.modules.examination.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.MainProgressDialog;
import com.cms.common.widget.QuestionAnswerPopwindow;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionResultModel;
import com.cms.peixun.bean.plan.question.ElectricityPlanQuestionAnswerEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.adapter.question.FragmentQuestionAnswerAdapter;
import com.cms.peixun.modules.skills.fragment.question.QuestionAnswerFragment;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeeExamPaperActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    final String Tag = "QuestionActivity";

    TitleBarView title_bar;
    TextView tv_datika;
    Button btn_next_question;
    RelativeLayout root_view;

    RelativeLayout rl_tip;

    RelativeLayout rl_totalscore;
    TextView tv_totalscore;

    //切换页面
    ViewPager viewPager;
    /**
     * Parsed questions in server order; the popup receives this list, and the fragment at index i
     * in questions is built from entry i.
     */
    List<ElectricityPlanQuestionAnswerEntity> questionList = new ArrayList<>();
    FragmentQuestionAnswerAdapter adapter;
    int length = 0;
    /**
     * Index of the question on screen; page swipes, the popup and the next button all update it.
     */
    int selectIndex = 0;
    boolean isShow = false;
    boolean isHelpShow = false;
    boolean noAnswer = false;
    double questionWeight = 0;
    MainProgressDialog progressDialog;
    int backNum = 1;
    /**
     * Sent as the request's makeQuestionType and compared with 1 to decide whether the score bar
     * shows. It stays 3 here, so the bar shows whenever score info was parsed.
     */
    int makeQuestionType = 3;
    String submittext = "下一题";

    /**
     * Read from the intent and passed to every fragment and to the popup.
     */
    boolean isTest = false;
    /**
     * Score info parsed from the reply's data2; each fragment also receives it as a JSON copy.
     */
    ElectricityPlanQuestionResultModel questionInfo;

    /**
     * Fragments backing the pager, one per question in questionList order; the selection listener
     * looks up entries here by QuestionId.
     */
    List<Fragment> questions = new ArrayList<>();

    int examid = 0;
    int userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_see_exam_paper);
        isTest = getIntent().getBooleanExtra("isTest", false);
        examid = getIntent().getIntExtra("examid", 0);
        userId = getIntent().getIntExtra("userId", 0);
        initView();
        _getquestionList();
    }

    private void initView() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window starts at 60% opacity while the tip overlay is shown; tapping rl_tip restores
        // full opacity and hides the tip.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        rl_totalscore = (RelativeLayout) findViewById(R.id.rl_totalscore);
        tv_totalscore = (TextView) findViewById(R.id.tv_totalscore);

        rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
        rl_tip.setOnClickListener(this);
        root_view = findViewById(R.id.root_view);

        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        title_bar.setTitle("问答题考核");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tv_datika = (TextView) findViewById(R.id.tv_datika);
        btn_next_question = (Button) findViewById(R.id.btn_next_question);
        tv_datika.setOnClickListener(this);
        btn_next_question.setOnClickListener(this);
        progressDialog = new MainProgressDialog(context);
    }

    //获取问答题题库列表
    private void _getquestionList() {
        Map<String, String> params = new HashMap<>();
        // planId and examId both carry the exam id. Requesting page 1 with a page size of 1000
        // fetches the whole paper in one call, so this screen does no paging.
        params.put("planId", examid + "");//计划id
        params.put("courseId", "0");//课程id
        params.put("examId", examid + "");//考试id
        params.put("catalogId", "0");//目录id
        params.put("module", "2");
        params.put("userId", userId + "");//员工id
        params.put("makeQuestionType", makeQuestionType + "");
        params.put("page", "1");//页码
        params.put("pageSize", "1000");//每页数量
        NetManager nm = new NetManager(context);
        progressDialog.setMsg("正在加载");
        progressDialog.show();
        nm.get("", "/api/electricity/exam/question/getanswerpage", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSON.parseObject(response.body());
                    // If data2 or data is absent, the null result makes the following toJSONString
                    // call throw. The outer catch swallows it, and the pager gets no adapter.
                    JSONObject jsonObjResult = result.getJSONObject("data2");
                    questionInfo = JSON.parseObject(jsonObjResult.toJSONString(), ElectricityPlanQuestionResultModel.class);
                    JSONArray jsonArray = result.getJSONArray("data");
                    questionList = JSON.parseArray(jsonArray.toJSONString(), ElectricityPlanQuestionAnswerEntity.class);
                    if (questionList != null && questionList.size() > 0) {
                        for (int i = 0; i < questionList.size(); i++) {
                            final ElectricityPlanQuestionAnswerEntity tmpQuestionAnswer = questionList.get(i);
                            // Selection state is reset before serializing, so each fragment starts
                            // with no recorded selection and only the option flags set below.
                            tmpQuestionAnswer.selectanswer = "";
                            tmpQuestionAnswer.selectoption = "";
                            tmpQuestionAnswer.multiselectanswer = "";
                            tmpQuestionAnswer.answer = false;
                            tmpQuestionAnswer.option1check = false;
                            tmpQuestionAnswer.option2check = false;
                            tmpQuestionAnswer.option3check = false;
                            tmpQuestionAnswer.option4check = false;
                            if (tmpQuestionAnswer.QuestionType == 2) {
                                // Multiple-choice answers (QuestionType 2) are split into single
                                // characters, and each of A to D sets the matching option flag;
                                // any other character is ignored. Example: "AC" sets option1check
                                // and option3check and leaves 2 and 4 false.
                                String[] tmpList = tmpQuestionAnswer.AnswerSolution.split("");
                                for (int j = 0; j < tmpList.length; j++) {
                                    String tmpOption = tmpList[j];
                                    if (tmpOption.equals("A")) {
                                        tmpQuestionAnswer.option1check = true;
                                    } else if (tmpOption.equals("B")) {
                                        tmpQuestionAnswer.option2check = true;
                                    } else if (tmpOption.equals("C")) {
                                        tmpQuestionAnswer.option3check = true;
                                    } else if (tmpOption.equals("D")) {
                                        tmpQuestionAnswer.option4check = true;
                                    }
                                }
                            }
                            // The fragment receives the type, its index, the total count, the
                            // title and the test flag, plus JSON strings of the score info and the
                            // question. Later changes to these objects therefore do not reach it.
                            QuestionAnswerFragment answerFragment = QuestionAnswerFragment.newInstance(tmpQuestionAnswer.QuestionType, i, questionList.size(), tmpQuestionAnswer.Title, isTest, JSON.toJSONString(questionInfo), JSON.toJSONString(tmpQuestionAnswer));
                            answerFragment.setOnQuestionSelectListener(new QuestionAnswerFragment.OnQuestionSelectListener() {
                                @Override
                                public void onSelectListener(ElectricityPlanQuestionAnswerEntity result) {
                                    try {
                                        // When a fragment reports a selection, the first fragment
                                        // whose question has the same QuestionId takes the new
                                        // entity, and the pager adapter is told to refresh.
                                        for (int i = 0; i < questions.size(); i++) {
                                            if (((QuestionAnswerFragment) questions.get(i)).getQuestion() != null && (((QuestionAnswerFragment) questions.get(i)).getQuestion().QuestionId == result.QuestionId)) {
                                                ((QuestionAnswerFragment) questions.get(i)).setQuestion(result);
                                                break;
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            questions.add(answerFragment);
                        }
                        // The adapter is built only after every fragment exists. It and the page
                        // listener are set up only for a non-empty list, so an empty paper leaves
                        // the pager without an adapter.
                        adapter = new FragmentQuestionAnswerAdapter(getSupportFragmentManager(), questions);
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Swipes keep selectIndex in step with the visible page before the
                                // last-question check runs.
                                selectIndex = position;
                                setCurrentItem();
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        if (questions.size() > 0) {
                            btn_next_question.setVisibility(View.VISIBLE);
                        } else {
                            btn_next_question.setVisibility(View.GONE);
                        }
                        viewPager.setAdapter(adapter);
                        // The score bar shows AnswerScore formatted by Util.toFixed2, unless
                        // makeQuestionType is 1 or no score info was parsed.
                        if (makeQuestionType == 1 || questionInfo == null) {
                            rl_totalscore.setVisibility(View.GONE);
                        } else {
                            rl_totalscore.setVisibility(View.VISIBLE);
                            tv_totalscore.setText("问答题总得分：" + Util.toFixed2(questionInfo.AnswerScore));
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the loading dialog after success or error alike.
                progressDialog.dismiss();
            }
        });

    }

    private void bindoptionsTap() {
        // The popup gets the full question list and the current index; choosing an entry moves the
        // pager to that entry's index. setCurrentItem() may then run twice, once from
        // onPageSelected and once here.
        QuestionAnswerPopwindow answerPopwindow = new QuestionAnswerPopwindow(context, questionList, isTest, selectIndex);
        answerPopwindow.setOnItemClickListener(new QuestionAnswerPopwindow.OnItemClickListener() {
            @Override
            public void onItemClickListener(ElectricityPlanQuestionBankEntity entity) {
                selectIndex = entity.index;
                viewPager.setCurrentItem(selectIndex);
                setCurrentItem();
            }
        });
        answerPopwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_datika: {
                bindoptionsTap();
                break;
            }
            case R.id.btn_next_question: {
                // Moves forward by one. On the last question the pager has no further page to
                // show, and setCurrentItem() shows the last-question notice.
                selectIndex += 1;
                viewPager.setCurrentItem(selectIndex);
                setCurrentItem();
                break;
            }
            case R.id.rl_tip: {
                // Restores the opacity lowered in initView, then hides the tip overlay.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                rl_tip.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void setCurrentItem() {
        // Last-question test. Example with 5 questions: indices 0 to 3 take the else branch, and
        // index 4 or higher shows the notice. With no questions, size - 1 is -1, so any index
        // shows it.
        if (selectIndex >= questions.size() - 1) {
            //已是最后一题
            btn_next_question.setText("下一题");
            Toast.makeText(context, "已是最后一题！", Toast.LENGTH_SHORT).show();
        } else {
            //重新赋值为 下一题
            btn_next_question.setText("下一题");
        }
    }
}
