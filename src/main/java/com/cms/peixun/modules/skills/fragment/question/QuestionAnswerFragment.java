/*
 * Shows one practice question of a given type (1 single choice, 2 multiple choice, 3 true/false)
 * with its solution already revealed, and reports the learner's choice to a host. newInstance
 * packs the type, position, total count, title, test flag and two JSON strings into the arguments
 * Bundle. onCreate unpacks them and parses the JSON with fastjson. onCreateView inflates the
 * matching layout, and initView fills the header and hands the shared question entity to the
 * type's option view. When an option is picked, the option view's callback writes the answer into
 * that same entity and passes it on to onQuestionSelectListener.
 */
package com.cms.peixun.modules.skills.fragment.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionResultModel;
import com.cms.peixun.bean.plan.question.ElectricityPlanQuestionAnswerEntity;
import com.cms.peixun.common.Util;

public class QuestionAnswerFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared with the option view and with the host listener; the select callbacks change its
     * selectanswer field in place, so the host sees the very same object updated.
     */
    ElectricityPlanQuestionAnswerEntity question = null;

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String QUESTION_TYPE = "QUESTION_TYPE";//题目类型
    private static final String QUESTION_isTest = "QUESTION_isTest";//是测试
    private static final String QUESTION_selectIndex = "QUESTION_selectIndex";//第几个
    private static final String QUESTION_length = "QUESTION_length";//总共几个
    private static final String QUESTION_title = "QUESTION_title";//标题
    private static final String QUESTION_questionInfo = "QUESTION_questionInfo";//题目设置信息
    private static final String QUESTION_question = "QUESTION_question";//当前题目数据
    /**
     * Stays 1 only when no arguments are set at all; with a Bundle lacking the key, onCreate's
     * getInt default turns it into 0.
     */
    private int questionType = 1;
    private int selectIndex = 0;
    private int length = 0;
    private String title = "";
    boolean isTest=false;
    ElectricityPlanQuestionResultModel questionInfo = null;//题目设置信息

    /**
     * questionInfo and question are JSON text, not objects; onCreate parses them, and an empty or
     * null string leaves the matching field null.
     */
    public static QuestionAnswerFragment newInstance(int questionType, int selectIndex, int length, String title, boolean isTest, String questionInfo,String question) {
        QuestionAnswerFragment fragment = new QuestionAnswerFragment();
        Bundle args = new Bundle();
        args.putInt(QUESTION_TYPE, questionType);
        args.putInt(QUESTION_selectIndex, selectIndex);
        args.putInt(QUESTION_length, length);
        args.putString(QUESTION_title, title);
        args.putBoolean(QUESTION_isTest,isTest);
        args.putString(QUESTION_questionInfo,questionInfo);
        args.putString(QUESTION_question,question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only 1, 2 and 3 have a layout in onCreateView, so any other value here, including
            // this default 0, leaves no view inflated.
            questionType = getArguments().getInt(QUESTION_TYPE, 0);
            selectIndex = getArguments().getInt(QUESTION_selectIndex, 0);
            length = getArguments().getInt(QUESTION_length, 0);
            title = getArguments().getString(QUESTION_title);
            isTest=getArguments().getBoolean(QUESTION_isTest);
            String questionInfoStr=getArguments().getString(QUESTION_questionInfo);
            // With no settings JSON, questionInfo stays null and initView skips the score line,
            // leaving the layout's own text.
            if (!TextUtils.isEmpty(questionInfoStr)) {
                questionInfo = JSON.parseObject(questionInfoStr, ElectricityPlanQuestionResultModel.class);
            }
            String questionStr =getArguments().getString(QUESTION_question);
            // Parses only while question is still null, so an entity passed through setQuestion
            // before onCreate is not replaced by the argument copy.
            if (question==null&&!TextUtils.isEmpty(questionStr)) {
                question = JSON.parseObject(questionStr, ElectricityPlanQuestionAnswerEntity.class);
            }

        }
    }

    private int layoutRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (questionType == 1) {
            view = inflater.inflate(R.layout.fragment_question_answer_questiontype1, container, false);
        } else if (questionType == 2) {
            view = inflater.inflate(R.layout.fragment_question_answer_questiontype2, container, false);
        } else if (questionType == 3) {
            view = inflater.inflate(R.layout.fragment_question_answer_questiontype3, container, false);
        }
        // Runs after onCreate (the fragment lifecycle calls it first), so questionType, title,
        // questionInfo and question are already unpacked, and the view field has just been set.
        initView();
        return view;
    }

    public ElectricityPlanQuestionBankEntity getQuestion() {
        return question;
    }

    /**
     * Repaints by running initView again with the new entity, so it needs onCreateView to have set
     * view already.
     */
    public void setQuestion(ElectricityPlanQuestionAnswerEntity question) {
        this.question = question;
        initView();
    }

    View view;

    LinearLayout ll_answer;//答案
    TextView tv_questiontype;//题目类型
    TextView tv_questionscore;//题目分数
    TextView tv_title;//标题
    QuestionAnswerSingleView questionAnswerSingleView;//单选题
    QuestionAnswerMultipleView questionAnswerMultipleView;//多选题
    QuestionAnswerJudgeView questionAnswerJudgeView;//判断题
    TextView tv_answer;//答案
    Button btn_sure_answer;//确定答案

    /**
     * Looks up views inside the inflated layout, so which ids exist depends on questionType; each
     * branch touches only the ids its own layout holds. It reads question in every branch, so
     * question must be non-null.
     */
    private void initView() {
        tv_questiontype = view.findViewById(R.id.tv_questiontype);
        tv_questionscore = view.findViewById(R.id.tv_questionscore);
        // In test mode the score line is hidden, even though its text is still filled below.
        if (isTest){
            tv_questionscore.setVisibility(View.GONE);
        }else{
            tv_questionscore.setVisibility(View.VISIBLE);
        }

        if (questionType == 1) {
            tv_questiontype.setText("单选题");
            if(questionInfo!=null)
            tv_questionscore.setText("每题" + Util.toFixed2(questionInfo.SingleEachQuestionScore) + "分，"+"满分" + Util.toFixed2(questionInfo.SingleFullScore) + "分");
        } else if (questionType == 2) {
            tv_questiontype.setText("多选题");
            if(questionInfo!=null)
            tv_questionscore.setText("每题" + Util.toFixed2(questionInfo.MultipleEachQuestionScore) + "分，"+"满分" + Util.toFixed2(questionInfo.MultipleFullScore) + "分");
        } else if (questionType == 3) {
            tv_questiontype.setText("判断题");
            if(questionInfo!=null)
            tv_questionscore.setText("每题" + Util.toFixed2(questionInfo.JudgeEachQuestionScore) + "分，"+"满分" + Util.toFixed2(questionInfo.JudgeFullScore) + "分");
        }

        tv_title =  view.findViewById(R.id.tv_title);
        // selectIndex is zero-based and shown one-based: selectIndex 0, length 10 and title "Q"
        // give "【1/10】Q".
        tv_title.setText("【" + (selectIndex + 1) + "/" +length+ "】" + title);

        if (questionType == 1) {
            questionAnswerSingleView =  view.findViewById(R.id.question_single);
            questionAnswerSingleView.setQuestion(question);
            questionAnswerSingleView.setShowSolution(true);
            // Same callback shape in all three branches: record the chosen letters on the shared
            // entity, then notify the host if one is registered.
            questionAnswerSingleView.setOnOptionSelectClickListener(new QuestionAnswerSingleView.OnOptionSelectClickListener() {
                @Override
                public void onSelectClickListener(String selectanswer) {
                    question.selectanswer = selectanswer;
                    if(onQuestionSelectListener!=null) onQuestionSelectListener.onSelectListener(question);
                }
            });
            ll_answer =  view.findViewById(R.id.ll_answer);
            tv_answer =  view.findViewById(R.id.tv_answer);
            // Called after ll_answer and tv_answer are found, because showAnswer uses them without
            // looking them up.
            showAnswer(1);
        } else if (questionType == 2) {
            questionAnswerMultipleView =  view.findViewById(R.id.question_multiple);
            questionAnswerMultipleView.setQuestion(question);
            questionAnswerMultipleView.setShowSolution(true);
            questionAnswerMultipleView.setOnOptionSelectClickListener(new QuestionAnswerMultipleView.OnOptionSelectClickListener() {
                @Override
                public void onSelectClickListener(String selectanswer) {
                    question.selectanswer = selectanswer;
                    if(onQuestionSelectListener!=null) onQuestionSelectListener.onSelectListener(question);
                }
            });
            ll_answer =  view.findViewById(R.id.ll_answer);
            tv_answer =  view.findViewById(R.id.tv_answer);
            btn_sure_answer =  view.findViewById(R.id.btn_sure_answer);
            // The confirm button is hidden here and again in showAnswer(2), so multiple-choice
            // answers are reported on each toggle instead.
            btn_sure_answer.setVisibility(View.GONE);
            showAnswer(2);
        } else if (questionType == 3) {
            questionAnswerJudgeView =  view.findViewById(R.id.question_judge);
            questionAnswerJudgeView.setQuestion(question);
            questionAnswerJudgeView.setShowSolution(true);
            questionAnswerJudgeView.setOnOptionSelectClickListener(new QuestionAnswerJudgeView.OnOptionSelectClickListener() {
                @Override
                public void onSelectClickListener(String selectanswer) {
                    question.selectanswer = selectanswer;
                    if(onQuestionSelectListener!=null) onQuestionSelectListener.onSelectListener(question);
                }
            });
            ll_answer =  view.findViewById(R.id.ll_answer);
            tv_answer =  view.findViewById(R.id.tv_answer);
            showAnswer(3);
        }

        ll_answer =  view.findViewById(R.id.ll_answer);
        tv_answer =  view.findViewById(R.id.tv_answer);
    }
    /**
     * The parameter shadows the field but is always passed the same value by initView. Each branch
     * shows the answer row with question.Solution as text; type 2 also needs btn_sure_answer,
     * which only its branch sets.
     */
    private void showAnswer(int questionType){
        if (questionType==1){
            ll_answer.setVisibility(View.VISIBLE);
            tv_answer.setText("正确答案：" + question.Solution);
        }else if (questionType==2){
            btn_sure_answer.setVisibility(View.GONE);
            ll_answer.setVisibility(View.VISIBLE);
            tv_answer.setVisibility(View.VISIBLE);
            tv_answer.setText("正确答案：" + question.Solution);
        }else if (questionType==3){
            ll_answer.setVisibility(View.VISIBLE);
            tv_answer.setText("正确答案：" + question.Solution);
        }
    }
    /**
     * May stay null; every select callback checks for null before calling it.
     */
    public OnQuestionSelectListener onQuestionSelectListener;
    public void setOnQuestionSelectListener(OnQuestionSelectListener onQuestionSelectListener){
        this.onQuestionSelectListener=onQuestionSelectListener;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Receives the same entity this fragment holds, with selectanswer already updated to the
     * latest choice.
     */
    public interface OnQuestionSelectListener {
        void onSelectListener(ElectricityPlanQuestionAnswerEntity question);
    }


}
