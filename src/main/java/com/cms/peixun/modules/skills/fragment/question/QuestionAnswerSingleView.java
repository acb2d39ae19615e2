/*
 * A custom LinearLayout that inflates a four-option single-choice layout, fills the option texts
 * from an ElectricityPlanQuestionAnswerEntity and highlights one option at a time. A tap on an
 * option row goes through onClick to onSelectOptionView, which repaints every badge and reports
 * the chosen letter, A to D, to the registered listener. setQuestion and setShowSolution repaint
 * through the same path but pass callback false, so restoring a saved answer or revealing the
 * solution never fires the listener. setQuestion must run before setShowSolution, because
 * setShowSolution reads the stored question.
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

public class QuestionAnswerSingleView extends LinearLayout implements View.OnClickListener {
    LinearLayout ll_option1, ll_option2, ll_option3, ll_option4;
    TextView tv_option_1, tv_option_2, tv_option_3, tv_option_4;
    TextView tv_option_1_content, tv_option_2_content, tv_option_3_content, tv_option_4_content;
    Context context;
    OnOptionSelectClickListener onOptionSelectClickListener;
    /**
     * The question last passed to setQuestion; it stays null until then, and setShowSolution reads
     * its AnswerSolution.
     */
    ElectricityPlanQuestionAnswerEntity question;
    boolean showSolution = false;

    public QuestionAnswerSingleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public QuestionAnswerSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public QuestionAnswerSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.layout_question_single, this);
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

    public void setShowSolution(boolean showSolution) {
        this.showSolution = showSolution;
        // Highlights the option matching AnswerSolution without notifying the listener; a result
        // of 0, from an empty or unrecognised letter, leaves the current highlight untouched.
        int index = getSolution(question.AnswerSolution);
        if (index > 0) {
            onSelectOptionView(index, false);
        }
    }

    // Maps the answer letter A-D to option 1-4; 0 when empty or unknown
    public int getSolution(String solution) {
        // Works in two steps: the letter first becomes a zero-based index, then the second switch
        // shifts it to the one-based option number, so "C" gives index 2 and returns 3. The string
        // switch matches exactly, so "c" or any other string keeps index -1 and falls to the
        // default 0.
        int index = -1;
        if (TextUtils.isEmpty(solution)) {
            return 0;
        }
        switch (solution) {
            case "A":
                index = 0;
                break;
            case "B":
                index = 1;
                break;
            case "C":
                index = 2;
                break;
            case "D":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Puts all four letter badges back to the grey circle and the option text colour, so that
     * after onSelectOptionView at most one badge is highlighted.
     */
    private void resetOptionView() {
        tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
        tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
        tv_option_3.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
        tv_option_4.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));

        tv_option_1.setTextColor(context.getResources().getColor(R.color.option));
        tv_option_2.setTextColor(context.getResources().getColor(R.color.option));
        tv_option_3.setTextColor(context.getResources().getColor(R.color.option));
        tv_option_4.setTextColor(context.getResources().getColor(R.color.option));
    }

    private void onSelectOptionView(int index, boolean callback) {
        // Clearing first means a new pick replaces the old one rather than adding to it.
        resetOptionView();
        // Starts empty, so an index outside 1 to 4 leaves every badge grey and, with callback set,
        // reports an empty string.
        String selectanswer = "";
        if (index == 1) {
            tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_1.setTextColor(context.getResources().getColor(R.color.white));
            selectanswer = "A";
        }
        if (index == 2) {
            tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_2.setTextColor(context.getResources().getColor(R.color.white));
            selectanswer = "B";
        }
        if (index == 3) {
            tv_option_3.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_3.setTextColor(context.getResources().getColor(R.color.white));
            selectanswer = "C";
        }
        if (index == 4) {
            tv_option_4.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_4.setTextColor(context.getResources().getColor(R.color.white));
            selectanswer = "D";
        }

        // Only taps pass callback true; the repaints from setQuestion and setShowSolution pass
        // false, so they don't reach the listener as a fresh answer.
        if (callback) {
            if (onOptionSelectClickListener != null) {
                onOptionSelectClickListener.onSelectClickListener(selectanswer);
            }
        }
    }

    public void setOnOptionSelectClickListener(OnOptionSelectClickListener onOptionSelectClickListener) {
        this.onOptionSelectClickListener = onOptionSelectClickListener;
    }

    public void setQuestion(ElectricityPlanQuestionAnswerEntity question) {
        this.question = question;
        tv_option_1_content.setText(question.Option1);
        tv_option_2_content.setText(question.Option2);
        tv_option_3_content.setText(question.Option3);
        tv_option_4_content.setText(question.Option4);

        // Restores a previously chosen answer; question.selectanswer must not be null, because
        // changeSelectView calls equals on it.
        changeSelectView(question.selectanswer);
    }

    private void changeSelectView(String selectanswer) {
        // The comparison is case-sensitive; an empty or unmatched value calls nothing, so the
        // badges keep whatever state they had.
        if (selectanswer.equals("A")) {
            onSelectOptionView(1, false);
        } else if (selectanswer.equals("B")) {
            onSelectOptionView(2, false);
        } else if (selectanswer.equals("C")) {
            onSelectOptionView(3, false);
        } else if (selectanswer.equals("D")) {
            onSelectOptionView(4, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row maps to its one-based option number, and the listener then receives the
        // matching letter; tapping ll_option3, for example, reports "C".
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
