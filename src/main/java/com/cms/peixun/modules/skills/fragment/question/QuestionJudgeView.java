/*
 * A two-option true/false picker built like the single-choice view: it inflates a judge layout,
 * labels the options √ and ×, and highlights the tapped one. A tap on the first row reports "A"
 * and a tap on the second reports "B" to the listener. setQuestion restores a saved selectanswer
 * with callback false, so the listener is not fired.
 */
package com.cms.peixun.modules.skills.fragment.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;

public class QuestionJudgeView extends LinearLayout implements View.OnClickListener {
    LinearLayout ll_option1, ll_option2;
    TextView tv_option_1, tv_option_2;
    TextView tv_option_1_content, tv_option_2_content;
    Context context;
    OnOptionSelectClickListener onOptionSelectClickListener;
    /**
     * Set by setQuestion; its selectanswer picks the badge to highlight and must be non-null.
     */
    ElectricityPlanQuestionBankEntity question;

    public QuestionJudgeView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public QuestionJudgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public QuestionJudgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.layout_question_judge, this);
        ll_option1 = view.findViewById(R.id.ll_option1);
        ll_option2 = view.findViewById(R.id.ll_option2);
        ll_option1.setOnClickListener(this);
        ll_option2.setOnClickListener(this);
        tv_option_1 = view.findViewById(R.id.tv_option_1);
        tv_option_2 = view.findViewById(R.id.tv_option_2);
        tv_option_1_content = view.findViewById(R.id.tv_option_1_content);
        tv_option_2_content = view.findViewById(R.id.tv_option_2_content);
    }


    /**
     * Greys both badges so onSelectOptionView can highlight exactly one.
     */
    private void resetOptionView() {
        tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
        tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));

        tv_option_1.setTextColor(context.getResources().getColor(R.color.option));
        tv_option_2.setTextColor(context.getResources().getColor(R.color.option));
    }

    private void onSelectOptionView(int index, boolean callback) {
        resetOptionView();
        // Stays empty for any index other than 1 or 2, in which case both badges end grey.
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
        // Only onClick passes true, so restoring a saved answer does not report it again.
        if (callback) {
            if (onOptionSelectClickListener != null) {
                onOptionSelectClickListener.onSelectClickListener(selectanswer);
            }
        }
    }

    public void setOnOptionSelectClickListener(OnOptionSelectClickListener onOptionSelectClickListener) {
        this.onOptionSelectClickListener = onOptionSelectClickListener;
    }

    public void setQuestion(ElectricityPlanQuestionBankEntity question) {
        this.question = question;
        // The labels are fixed here rather than taken from the question, so every judge question
        // shows the same two choices.
        tv_option_1_content.setText("√");
        tv_option_2_content.setText("×");
        changeSelectView(question.selectanswer);
    }

    /**
     * "A" and "B" highlight the first and second badge; "C" and "D" pass 3 and 4, which match
     * neither branch of onSelectOptionView and leave both badges grey. Any other value changes
     * nothing.
     */
    private void changeSelectView(String selectanswer) {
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
        // Each tap repaints and notifies the listener, even when the same option is tapped again.
        switch (v.getId()) {
            case R.id.ll_option1:
                onSelectOptionView(1, true);
                break;
            case R.id.ll_option2:
                onSelectOptionView(2, true);
                break;
        }
    }

    public interface OnOptionSelectClickListener {
        void onSelectClickListener(String selectanswer);
    }
}
