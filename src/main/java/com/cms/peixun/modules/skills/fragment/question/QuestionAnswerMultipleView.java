/*
 * A four-option multiple-choice picker: each tap toggles one option's highlight and adds or
 * removes its letter (A to D) in a shared buffer. The boolean flags hold what is highlighted, and
 * the buffer holds the chosen letters in the order they were picked. setQuestion fills the option
 * texts and toggles on the saved answer, then setShowSolution toggles the letters of the solution.
 * Only taps report, and they send the buffer's letters sorted to onOptionSelectClickListener.
 */
package com.cms.peixun.modules.skills.fragment.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.bean.plan.question.ElectricityPlanQuestionAnswerEntity;

import java.util.Arrays;

public class QuestionAnswerMultipleView extends LinearLayout implements View.OnClickListener {
    Context context;

    public QuestionAnswerMultipleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public QuestionAnswerMultipleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public QuestionAnswerMultipleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Index n pairs with answer letter A, B, C or D in that order: the row takes the click, the
     * badge shows highlight, and the content shows the option text.
     */
    LinearLayout ll_option1, ll_option2, ll_option3, ll_option4;
    TextView tv_option_1, tv_option_2, tv_option_3, tv_option_4;
    TextView tv_option_1_content, tv_option_2_content, tv_option_3_content, tv_option_4_content;

    /**
     * Inflates into this view itself, so every child lookup is done before any constructor returns
     * and before setQuestion runs.
     */
    private void initView() {
        View view = View.inflate(context, R.layout.layout_question_multiple, this);

        ll_option1 = view.findViewById(R.id.ll_option1);
        ll_option2 = view.findViewById(R.id.ll_option2);
        ll_option3 = view.findViewById(R.id.ll_option3);
        ll_option4 = view.findViewById(R.id.ll_option4);

        ll_option1.setOnClickListener(this);
        ll_option2.setOnClickListener(this);
        ll_option3.setOnClickListener(this);
        ll_option4.setOnClickListener(this);

        tv_option_1 = view.findViewById(R.id.tv_option_1);
        tv_option_2 = view.findViewById(R.id.tv_option_2);
        tv_option_3 = view.findViewById(R.id.tv_option_3);
        tv_option_4 = view.findViewById(R.id.tv_option_4);

        tv_option_1_content = view.findViewById(R.id.tv_option_1_content);
        tv_option_2_content = view.findViewById(R.id.tv_option_2_content);
        tv_option_3_content = view.findViewById(R.id.tv_option_3_content);
        tv_option_4_content = view.findViewById(R.id.tv_option_4_content);

    }

    /**
     * Mirror of which badges are blue; onSelectOptionView reads the flag to decide whether a call
     * selects or deselects, so each call toggles.
     */
    boolean option1_select = false,
            option2_select = false,
            option3_select = false,
            option4_select = false;

    /**
     * Toggles one option: it flips the flag, recolours the badge and adds or removes the letter in
     * answer. Calling it twice for the same option brings both the view and the buffer back to
     * where they started.
     */
    private void onSelectOptionView(int option, boolean isListener) {

        if (option == 1) {
            if (!option1_select) {
                tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
                tv_option_1.setTextColor(context.getResources().getColor(R.color.white));
                option1_select = true;
                // The contains check keeps each letter at most once, even if flag and buffer ever
                // disagree.
                if (!answer.toString().contains("A")) {
                    answer.append("A");
                }
            } else {
                tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
                tv_option_1.setTextColor(context.getResources().getColor(R.color.option));
                option1_select = false;
                if (answer.toString().contains("A")) {
                    // Removes only the first match, which is the only one given the guard on
                    // adding.
                    int aIndex = answer.indexOf("A");
                    answer.replace(aIndex, aIndex + 1, "");
                }
            }
        }

        if (option == 2) {
            if (!option2_select) {
                tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
                tv_option_2.setTextColor(context.getResources().getColor(R.color.white));
                option2_select = true;
                if (!answer.toString().contains("B")) {
                    answer.append("B");
                }
            } else {
                tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
                tv_option_2.setTextColor(context.getResources().getColor(R.color.option));
                option2_select = false;

                if (answer.toString().contains("B")) {
                    int aIndex = answer.indexOf("B");
                    answer.replace(aIndex, aIndex + 1, "");
                }
            }
        }

        if (option == 3) {
            if (!option3_select) {
                tv_option_3.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
                tv_option_3.setTextColor(context.getResources().getColor(R.color.white));
                option3_select = true;
                if (!answer.toString().contains("C")) {
                    answer.append("C");
                }
            } else {
                tv_option_3.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
                tv_option_3.setTextColor(context.getResources().getColor(R.color.option));
                option3_select = false;

                if (answer.toString().contains("C")) {
                    int aIndex = answer.indexOf("C");
                    answer.replace(aIndex, aIndex + 1, "");
                }
            }
        }

        if (option == 4) {
            if (!option4_select) {
                tv_option_4.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
                tv_option_4.setTextColor(context.getResources().getColor(R.color.white));
                option4_select = true;
                if (!answer.toString().contains("D")) {
                    answer.append("D");
                }
            } else {
                tv_option_4.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
                tv_option_4.setTextColor(context.getResources().getColor(R.color.option));
                option4_select = false;

                if (answer.toString().contains("D")) {
                    int aIndex = answer.indexOf("D");
                    answer.replace(aIndex, aIndex + 1, "");
                }
            }
        }

        // Reports only when the call came from a tap. The buffer keeps pick order, so the letters
        // are sorted first; tapping D then A leaves "DA" in the buffer and reports "AD".
        if (isListener) {
            if (onOptionSelectClickListener != null) {
                if (!TextUtils.isEmpty(answer)) {
                    char[] answers = answer.toString().toCharArray();
                    Arrays.sort(answers);
                    StringBuffer selectanswer = new StringBuffer();
                    for (int i = 0; i < answers.length; i++) {
                        selectanswer.append(answers[i]);
                    }
                    onOptionSelectClickListener.onSelectClickListener(selectanswer.toString());
                } else {
                    // When every option has been toggled off, the host gets an empty string rather
                    // than null.
                    onOptionSelectClickListener.onSelectClickListener("");
                }
            }
        }
    }

    OnOptionSelectClickListener onOptionSelectClickListener;

    public void setOnOptionSelectClickListener(OnOptionSelectClickListener onOptionSelectClickListener) {
        this.onOptionSelectClickListener = onOptionSelectClickListener;
    }

    ElectricityPlanQuestionAnswerEntity question;

    /**
     * Needs the view already built, since it writes the four option texts. selectanswer must be
     * non-null, and its letters are toggled on through changeSelectView without calling the
     * listener.
     */
    public void setQuestion(ElectricityPlanQuestionAnswerEntity question) {
        this.question = question;
        tv_option_1_content.setText(question.Option1);
        tv_option_2_content.setText(question.Option2);
        tv_option_3_content.setText(question.Option3);
        tv_option_4_content.setText(question.Option4);
        changeSelectView(question.selectanswer);
    }

    boolean showSolution = false;

    /**
     * Must follow setQuestion, because it reads question.AnswerSolution. It toggles each solution
     * letter through the same path, not setting them outright.
     */
    public void setShowSolution(boolean showSolution) {
        this.showSolution = showSolution;
        changeSelectView(question.AnswerSolution);
    }

    /**
     * Chosen letters in the order they were selected, with no repeats; sorting happens only when
     * reporting.
     */
    StringBuffer answer = new StringBuffer();

    /**
     * Uses contains, so letter order and separators in the string do not matter, and each of A to
     * D is toggled at most once per call; a null string cannot be handled.
     */
    private void changeSelectView(String selectAnswer) {
        if (selectAnswer.contains("A")) {
            onSelectOptionView(1, false);
        }
        if (selectAnswer.contains("B")) {
            onSelectOptionView(2, false);
        }
        if (selectAnswer.contains("C")) {
            onSelectOptionView(3, false);
        }
        if (selectAnswer.contains("D")) {
            onSelectOptionView(4, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four rows maps to its option index and reports to the listener.
        switch (v.getId()) {
            case R.id.ll_option1:
                onSelectOptionView(1, true);
                break;
            case R.id.ll_option2:
                onSelectOptionView(2, true);
                break;
            case R.id.ll_option3:
                onSelectOptionView(3, true);
                break;
            case R.id.ll_option4:
                onSelectOptionView(4, true);
                break;
        }
    }

    public interface OnOptionSelectClickListener {
        void onSelectClickListener(String selectanswer);
    }
}
