/*
 * A Fragment that shows one exam question of one of three types: single-choice, multiple-choice or
 * true/false. newInstance packs the type, position, total count, title, test flag and two JSON
 * strings into arguments. onCreate unpacks them and parses the JSON with fastjson, then
 * onCreateView inflates the layout for the type before initView binds the header, the option view
 * and the answer panel. When the user picks an answer, the option view's callback writes it into
 * question.selectanswer and forwards the whole question to onQuestionSelectListener. Single-choice
 * and true/false questions reveal the answer right after a pick, while multiple-choice waits for a
 * button.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionResultModel;
import com.cms.peixun.common.Util;

public class QuestionFragment extends Fragment implements View.OnClickListener {
    private static final String QUESTION_TYPE = "QUESTION_TYPE";
    private static final String QUESTION_selectIndex = "QUESTION_selectIndex";
    private static final String QUESTION_title = "QUESTION_title";
    private static final String QUESTION_length = "QUESTION_length";
    private static final String QUESTION_questionInfo = "QUESTION_questionInfo";
    private static final String QUESTION_isTest = "QUESTION_isTest";
    private static final String QUESTION_question = "QUESTION_question";//ElectricityPlanQuestionBankEntity
    TextView tv_questiontype, tv_questionscore;
    TextView tv_title;
    QuestionSingleView questionSingleView;
    QuestionMultipleView questionMultipleView;
    QuestionJudgeView questionJudgeView;
    private int layoutRes;
    public OnQuestionSelectListener onQuestionSelectListener;
    ElectricityPlanQuestionBankEntity question = null;
    private int questionType = 1;//1:单选 2:多选 3:判断
    /**
     * Zero-based position of this question; the title shows it plus one.
     */
    private int selectIndex = 0;
    private int length = 0;
    private String title = "";
    /**
     * These point at the answer panel of whichever type layout was inflated, so showAnswer works
     * on the right views for every type.
     */
    LinearLayout ll_answer;
    TextView tv_answer;
    View view;
    /**
     * When true, the score line is hidden and the correct answer can be shown once a selection
     * exists; when false, the answer panel starts hidden for every type.
     */
    boolean isTest = false;
    /**
     * Parsed from the questionInfo JSON argument, it supplies the per-question and full scores for
     * the header; it stays null when that argument is empty.
     */
    ElectricityPlanQuestionResultModel questionInfo = null;
    Button btn_show_answer, btn_sure_answer;

    /**
     * Both JSON strings are stored as raw text and parsed only in onCreate, so they must be
     * readable by fastjson into the two model classes.
     */
    public static QuestionFragment newInstance(int questionType, int selectIndex, int length, String title, boolean isTest, String sQuestionInfo, String sQuestion) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt(QUESTION_TYPE, questionType);
        args.putInt(QUESTION_selectIndex, selectIndex);
        args.putInt(QUESTION_length, length);
        args.putString(QUESTION_title, title);
        args.putBoolean(QUESTION_isTest, isTest);
        args.putString(QUESTION_questionInfo, sQuestionInfo);
        args.putString(QUESTION_question, sQuestion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments without a type read as 0, unlike the field default of 1.
            questionType = getArguments().getInt(QUESTION_TYPE, 0);//1:单选 2:多选 3:判断
            selectIndex = getArguments().getInt(QUESTION_selectIndex, 0);
            length = getArguments().getInt(QUESTION_length, 0);
            title = getArguments().getString(QUESTION_title);
            isTest = getArguments().getBoolean(QUESTION_isTest);
            String sQuestionInfo = getArguments().getString(QUESTION_questionInfo);
            if (!TextUtils.isEmpty(sQuestionInfo)) {
                questionInfo = JSON.parseObject(sQuestionInfo, ElectricityPlanQuestionResultModel.class);
            }
            String sQuestion = getArguments().getString(QUESTION_question);
            // Parsing only while question is still null keeps a question already given through
            // setQuestion; an empty string leaves it null.
            if (question == null) {
                if (!TextUtils.isEmpty(sQuestion))
                    question = JSON.parseObject(sQuestion, ElectricityPlanQuestionBankEntity.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view field is set only for types 1, 2 and 3, and each layout must hold the ids that
        // initView looks up for its type.
        if (questionType == 1) {//单选
            view = inflater.inflate(R.layout.fragment_question_questiontype1, container, false);
        } else if (questionType == 2) {//多选
            view = inflater.inflate(R.layout.fragment_question_questiontype2, container, false);
        } else if (questionType == 3) {//判断
            view = inflater.inflate(R.layout.fragment_question_questiontype3, container, false);
        }
        initView();
        return view;
    }

    public ElectricityPlanQuestionBankEntity getQuestion() {
        return question;
    }

    /**
     * Must run only after onCreateView, since initView reads the inflated view; it rebinds every
     * widget and listener for the new question.
     */
    public void setQuestion(ElectricityPlanQuestionBankEntity question) {
        this.question = question;
        initView();
    }

    private void initView() {
        tv_questiontype = view.findViewById(R.id.tv_questiontype);
        tv_questionscore = view.findViewById(R.id.tv_questionscore);

        if (isTest) {
            tv_questionscore.setVisibility(View.GONE);
        } else {
            tv_questionscore.setVisibility(View.VISIBLE);
        }

        // The score line joins the type's per-question score and full score, each passed through
        // Util.toFixed2, into the text 每题…分，满分…分; without questionInfo the layout's own text
        // stays.
        if (questionType == 1) {//单选
            tv_questiontype.setText("单选题");
            if (questionInfo != null) {
                tv_questionscore.setText("每题" + Util.toFixed2(questionInfo.SingleEachQuestionScore) + "分，满分" + Util.toFixed2(questionInfo.SingleFullScore) + "分");
            }
        } else if (questionType == 2) {//多选
            tv_questiontype.setText("多选题");
            if (questionInfo != null) {
                tv_questionscore.setText("每题" + Util.toFixed2(questionInfo.MultipleEachQuestionScore) + "分，满分" + Util.toFixed2(questionInfo.MultipleFullScore) + "分");
            }
        } else if (questionType == 3) {//判断
            tv_questiontype.setText("判断题");
            if (questionInfo != null) {
                tv_questionscore.setText("每题" + Util.toFixed2(questionInfo.JudgeEachQuestionScore) + "分，满分" + Util.toFixed2(questionInfo.JudgeFullScore) + "分");
            }
        }

        tv_title = view.findViewById(R.id.tv_title);
        // For selectIndex 2 and length 10, this shows "【3/10】" followed by the title.
        tv_title.setText("【" + (selectIndex + 1) + "/" + length + "】" + title);

        if (questionType == 1) {
            questionSingleView = view.findViewById(R.id.question_single);
            // question must already be set, since the child view and the listener below read its
            // fields.
            questionSingleView.setQuestion(question);
            questionSingleView.setOnOptionSelectClickListener(new QuestionSingleView.OnOptionSelectClickListener() {
                @Override
                public void onSelectClickListener(String selectanswer) {
                    // Single choice reveals the correct answer as soon as a pick arrives, before
                    // the selection is saved and forwarded.
                    showAnswer(1);
                    question.selectanswer = selectanswer;
                    if (onQuestionSelectListener != null) {
                        onQuestionSelectListener.onSelectListener(question);
                    }
                }
            });
            ll_answer = view.findViewById(R.id.ll_answer1);
            tv_answer = view.findViewById(R.id.tv_answer1);
            // On a rebuild in test mode, an answer already chosen brings the panel back; otherwise
            // it stays hidden until the next pick.
            if (isTest) {
                if (!TextUtils.isEmpty(question.selectanswer)) {
                    ll_answer.setVisibility(View.VISIBLE);
                    tv_answer.setText("正确答案：" + question.Solution);
                } else {
                    ll_answer.setVisibility(View.GONE);
                }
            } else {
                ll_answer.setVisibility(View.GONE);
            }
        } else if (questionType == 2) {//多选
            questionMultipleView = view.findViewById(R.id.question_multiple);
            questionMultipleView.setQuestion(question);
            questionMultipleView.setOnOptionSelectClickListener(new QuestionMultipleView.OnOptionSelectClickListener() {
                @Override
                public void onSelectClickListener(String selectanswer) {
                    // Multiple choice saves and forwards each change but does not reveal the
                    // answer; that waits for btn_sure_answer or btn_show_answer.
                    question.selectanswer = selectanswer;
                    if (onQuestionSelectListener != null) {
                        onQuestionSelectListener.onSelectListener(question);
                    }
                }
            });
            ll_answer = view.findViewById(R.id.ll_answer2);
            tv_answer = view.findViewById(R.id.tv_answer2);

            btn_show_answer = view.findViewById(R.id.btn_show_answer);
            tv_answer.setText("正确答案：" + question.Solution);
            btn_sure_answer = view.findViewById(R.id.btn_sure_answer);
            // The confirm button appears only in test mode while question.answer is false, and its
            // clicks go to this fragment's onClick.
            if (isTest) {
                if (!question.answer) {
                    btn_sure_answer.setVisibility(View.VISIBLE);
                    btn_sure_answer.setOnClickListener(this);
                } else {
                    btn_sure_answer.setVisibility(View.GONE);
                }
            } else {
                btn_sure_answer.setVisibility(View.GONE);
            }
            if (isTest) {
                // With a saved selection, the panel is shown, and tapping btn_show_answer hides
                // that button and shows the answer text.
                if (!TextUtils.isEmpty(question.selectanswer)) {
                    ll_answer.setVisibility(View.VISIBLE);
                    btn_show_answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn_show_answer.setVisibility(View.GONE);
                            tv_answer.setVisibility(View.VISIBLE);
                        }
                    });
                    tv_answer.setText("正确答案：" + question.Solution);
                } else {
                    ll_answer.setVisibility(View.GONE);
                }
            } else {
                ll_answer.setVisibility(View.GONE);
            }
        } else if (questionType == 3) {//判断
            questionJudgeView = view.findViewById(R.id.question_judge);
            questionJudgeView.setQuestion(question);
            questionJudgeView.setOnOptionSelectClickListener(new QuestionJudgeView.OnOptionSelectClickListener() {
                @Override
                public void onSelectClickListener(String selectanswer) {
                    // The answer is saved before showAnswer(3) and before the listener is called,
                    // so the forwarded question already carries the new pick.
                    question.selectanswer = selectanswer;
                    //用户做答完毕后直接显示答案
                    showAnswer(3);
                    if (onQuestionSelectListener != null) {
                        onQuestionSelectListener.onSelectListener(question);
                    }
                }
            });
            ll_answer = view.findViewById(R.id.ll_answer3);
            tv_answer = view.findViewById(R.id.tv_answer3);
            if (isTest) {
                // Unlike the other types, a rebuilt true/false question shows its answer only when
                // question.answer is also true.
                if (question.answer && !TextUtils.isEmpty(question.selectanswer)) {
                    ll_answer.setVisibility(View.VISIBLE);
                    tv_answer.setText("正确答案：" + question.Solution);
                } else {
                    ll_answer.setVisibility(View.GONE);
                }
            } else {
                ll_answer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works on the ll_answer and tv_answer that initView last bound, so it must not run before
     * initView; the type argument picks which extra widgets to touch.
     */
    private void showAnswer(int questiontype) {
        if (questiontype == 1) {
            ll_answer.setVisibility(View.VISIBLE);
            tv_answer.setText("正确答案：" + question.Solution);
            tv_answer.setVisibility(View.VISIBLE);
        } else if (questiontype == 2) {
            // Hides the confirm button once the answer is shown, so it cannot be tapped again on
            // this view.
            btn_sure_answer.setVisibility(View.GONE);
            ll_answer.setVisibility(View.VISIBLE);
            tv_answer.setVisibility(View.VISIBLE);
            tv_answer.setText("正确答案：" + question.Solution);
        } else if (questiontype == 3) {
            ll_answer.setVisibility(View.VISIBLE);
            tv_answer.setText("正确答案：" + question.Solution);
        }
    }

    public void setOnQuestionSelectListener(OnQuestionSelectListener onQuestionSelectListener) {
        this.onQuestionSelectListener = onQuestionSelectListener;
    }

    @Override
    public void onClick(View v) {
        // Only btn_sure_answer is given this fragment as its click listener, so it is the only
        // case handled.
        switch (v.getId()) {
            case R.id.btn_sure_answer:
                showAnswer(2);
                break;
        }
    }

    public interface OnQuestionSelectListener {
        void onSelectListener(ElectricityPlanQuestionBankEntity question);
    }
}
