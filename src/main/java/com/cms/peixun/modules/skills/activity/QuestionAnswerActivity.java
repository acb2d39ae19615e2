/*
 * Shows a swipeable set of question-and-answer assessment items for the plan, course and catalog
 * ids passed in the launching intent. onCreate binds the views and requests the whole question
 * page once. The success callback turns each returned entity into a QuestionAnswerFragment,
 * collects them in questions and hands that list to the pager adapter. selectIndex tracks the
 * visible page and is updated by swipes, the next button and the answer-sheet popup, each followed
 * by setCurrentItem. When a fragment reports an edited entity, the fragment with the same
 * QuestionId receives it and the adapter is refreshed.
 */
package com.cms.peixun.modules.skills.activity;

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

/**
 * Acts as its own click listener for the answer-sheet link, the next button and the tip overlay,
 * and onClick dispatches on view id.
 */
public class QuestionAnswerActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    final String Tag = "QuestionActivity";

    TitleBarView title_bar;
    ViewPager viewPager;
    TextView tv_datika;
    Button btn_next_question;
    RelativeLayout root_view, rl_tip;

    RelativeLayout rl_totalscore;
    TextView tv_totalscore;

    MainProgressDialog progressDialog;

    /**
     * Holds the entities from the last successful load in server order; the answer-sheet popup
     * receives it, and entry i matches fragment i and pager position i.
     */
    List<ElectricityPlanQuestionAnswerEntity> questionList = new ArrayList<>();

    int courseid = 0;
    int catalogId = 0;
    int planId = 0;
    // 数据总长度
    int length = 0;
    /**
     * Index of the current page, written by swipes, the next button and popup picks, and compared
     * with questions.size() to detect the last question.
     */
    int selectIndex = 0;

    boolean isShow = false;
    boolean isHelpShow = false;

    /**
     * Summary parsed from the response's data2 object; each fragment gets it as a JSON string, and
     * its AnswerScore feeds the total score label.
     */
    ElectricityPlanQuestionResultModel questionInfo;

    FragmentQuestionAnswerAdapter adapter;
    boolean noAnswer = false;
    double questionWeight = 0;
    int backNum = 1;

    int makeQuestionType = 1;

    String submittext = "下一题";
    boolean isTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_question_answer);

        // Missing extras fall back to 0 rather than to the field initializers, so makeQuestionType
        // and backNum both become 0 when the caller omits them.
        isTest = getIntent().getBooleanExtra("isTest", false);
        catalogId = getIntent().getIntExtra("catalogId", 0);
        planId = getIntent().getIntExtra("planId", 0);
        courseid = getIntent().getIntExtra("courseid", 0);
        length = getIntent().getIntExtra("length", 0);
        makeQuestionType = getIntent().getIntExtra("makeQuestionType", 0);
        backNum = getIntent().getIntExtra("backNum", 0);
        questionWeight = getIntent().getDoubleExtra("questionWeight", 0);

        // Views are bound before the request starts because the callback writes to the pager,
        // button and score views and uses progressDialog.
        initView();
        _getquestionList();
    }

    private void initView() {
        // The window opens at 60% opacity together with the tip overlay; tapping rl_tip in onClick
        // sets alpha back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        rl_totalscore = (RelativeLayout) findViewById(R.id.rl_totalscore);
        tv_totalscore = (TextView) findViewById(R.id.tv_totalscore);
        rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
        rl_tip.setOnClickListener(this);
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        title_bar.setTitle("问答题考核");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tv_datika = (TextView) findViewById(R.id.tv_datika);
        btn_next_question = (Button) findViewById(R.id.btn_next_question);
        tv_datika.setOnClickListener(this);
        btn_next_question.setOnClickListener(this);

        progressDialog = new MainProgressDialog(context);
    }

    /**
     * Runs once from onCreate; the progress dialog is shown before the asynchronous get, and all
     * page setup happens later in onSuccess.
     */
    private void _getquestionList() {
        HashMap<String, String> map = new HashMap<>();
        // Ids are sent as decimal strings, and page 1 with pageSize 1000 asks for up to 1000
        // questions in a single request, since no other page is fetched.
        map.put("planId", planId + "");
        map.put("courseId", courseid + "");
        map.put("catalogId", catalogId + "");
        map.put("makeQuestionType", "" + makeQuestionType);
        map.put("page", "1");
        map.put("pageSize", "1000");
        map.put("makeQuestionType", "" + makeQuestionType);
        NetManager manager = new NetManager(context);

        progressDialog.setMsg("正在加载");
        progressDialog.show();
        manager.get(
                "",
                "/api/electricity/plan/question/getanswerpage",
                map, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsObject = JSON.parseObject(response.body());

                            // If "data" or "data2" is absent, the null result fails here or on the
                            // next parse. The catch below shows a message, and no pages are shown.
                            questionInfo = JSON.parseObject(jsObject.getJSONObject("data2").toJSONString(), ElectricityPlanQuestionResultModel.class);

                            questionList = JSON.parseArray(jsObject.getJSONArray("data").toJSONString(), ElectricityPlanQuestionAnswerEntity.class);
                            if (questionList != null && questionList.size() > 0) {
                                for (int i = 0; i < questionList.size(); i++) {
                                    ElectricityPlanQuestionAnswerEntity itemBean = questionList.get(i);

                                    // Answer state is cleared on every entity so each fragment
                                    // starts blank, whatever the server sent in these fields.
                                    itemBean.selectanswer = "";
                                    itemBean.selectoption = "";
                                    itemBean.multiselectanswer = "";

                                    itemBean.answer = false;
                                    itemBean.option1check = false;
                                    itemBean.option2check = false;
                                    itemBean.option3check = false;
                                    itemBean.option4check = false;

                                    // For QuestionType 2, AnswerSolution is split into single
                                    // characters and each letter A to D checks the matching
                                    // option. For example, "AC" sets option1check and
                                    // option3check, and any other character is ignored.
                                    if (itemBean.QuestionType == 2) {
                                        String[] answersolution = itemBean.AnswerSolution.split("");
                                        for (int j = 0; j < answersolution.length; j++) {
                                            String answer = answersolution[j];
                                            if (answer.equals("A")) {
                                                itemBean.option1check = true;
                                            } else if (answer.equals("B")) {
                                                itemBean.option2check = true;
                                            } else if (answer.equals("C")) {
                                                itemBean.option3check = true;
                                            } else if (answer.equals("D")) {
                                                itemBean.option4check = true;
                                            }
                                        }
                                    }

                                    // Each fragment gets its position i, the total count and
                                    // serialized strings of the summary and entity, so later
                                    // changes to itemBean here do not reach it.
                                    QuestionAnswerFragment questionAnswerFragment = QuestionAnswerFragment.newInstance(
                                            itemBean.QuestionType,
                                            i,
                                            questionList.size(),
                                            itemBean.Title,
                                            isTest,
                                            JSON.toJSONString(questionInfo),
                                            JSON.toJSONString(itemBean)
                                    );
                                    // Edits come back as a whole entity; the loop finds the first
                                    // fragment holding the same QuestionId, swaps the entity in
                                    // and then refreshes the adapter. Exceptions are only logged,
                                    // so a failed update leaves the pages as they were.
                                    questionAnswerFragment.setOnQuestionSelectListener(new QuestionAnswerFragment.OnQuestionSelectListener() {
                                        @Override
                                        public void onSelectListener(ElectricityPlanQuestionAnswerEntity _itemBean) {

                                            try {
                                                for (int i = 0; i < questions.size(); i++) {
                                                    QuestionAnswerFragment fragment = (QuestionAnswerFragment) questions.get(i);
                                                    if (fragment.getQuestion() != null && fragment.getQuestion().QuestionId == _itemBean.QuestionId) {
                                                        fragment.setQuestion(_itemBean);
                                                        break;
                                                    }
                                                }
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    questions.add(questionAnswerFragment);
                                }

                                // The adapter is built after the loop so it sees every fragment,
                                // and swipes report back through onPageSelected to keep
                                // selectIndex in step.
                                adapter = new FragmentQuestionAnswerAdapter(getSupportFragmentManager(), questions);
                                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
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
                                // Setting the adapter last shows page 0 with all fragments already
                                // in place.
                                viewPager.setAdapter(adapter);

                                // The total score row is shown for any makeQuestionType other than
                                // 1, including the default 0. For example, type 2 shows
                                // AnswerScore formatted by Util.toFixed2, while type 1 hides the
                                // row.
                                if(makeQuestionType != 1 && questionInfo!=null){
                                    rl_totalscore.setVisibility(View.VISIBLE);
                                    tv_totalscore.setText("问答题总得分："+ Util.toFixed2(questionInfo.AnswerScore));
                                }else{
                                    rl_totalscore.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception thrown while building the pages also lands here;
                            // fragments already added stay in questions, but the adapter is never
                            // set.
                            ex.printStackTrace();
                            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // OkGo calls onFinish after the request ends, so the loading dialog closes
                        // on success and on error alike.
                        super.onFinish();
                        progressDialog.dismiss();
                    }
                });
    }

    private void bindoptionsTap() {
        // The popup is built anew on each tap and given the current selectIndex, so it opens on
        // the question being shown.
        QuestionAnswerPopwindow popwindow = new QuestionAnswerPopwindow(context, questionList, isTest, selectIndex);
        popwindow.setOnItemClickListener(new QuestionAnswerPopwindow.OnItemClickListener() {
            @Override
            public void onItemClickListener(ElectricityPlanQuestionBankEntity bean) {
                // A pick moves the pager to the chosen index and refreshes the button;
                // setCurrentItem is called here too because onPageSelected does not fire when the
                // chosen page is already showing.
                selectIndex = bean.index;
                viewPager.setCurrentItem(selectIndex);
                setCurrentItem();
            }
        });
        popwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    // 更新“下一题”按钮，到最后一题时给出提示
    private void setCurrentItem() {
        // At or past the last index a toast says this is the last question; with 5 questions, for
        // example, index 4 triggers it.
        if (selectIndex >= questions.size() - 1) {
            btn_next_question.setText("下一题");
            Toast.makeText(context, "已是最后一题！", Toast.LENGTH_SHORT).show();
        } else {
            btn_next_question.setText("下一题");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_datika:
                bindoptionsTap();
                break;
            case R.id.btn_next_question:
                // ViewPager clamps out-of-range positions to the last page, so pressing next on
                // the last question leaves the page in place and only the last-question toast
                // appears.
                selectIndex += 1;
                viewPager.setCurrentItem(selectIndex);
                setCurrentItem();
                break;
            case R.id.rl_tip:
                // Tapping the tip restores the full window opacity that initView lowered and hides
                // the overlay.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                rl_tip.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Fragments in the same order as questionList; the adapter receives this list, and the
     * selection listener searches it by QuestionId to update a page.
     */
    List<Fragment> questions = new ArrayList<>();


}
