/*
 * A two-option true/false picker that inflates its own layout, labels the options √ and ×, and
 * tracks which one is highlighted. The options map to answer letters "A" and "B". setQuestion
 * paints the saved choice, setShowSolution then paints the solution, and a tap repaints and
 * reports the letter to onOptionSelectClickListener. Only taps report; painting done by code never
 * calls the listener.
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

public class QuestionAnswerJudgeView extends LinearLayout implements View.OnClickListener {
    Context context;

    public QuestionAnswerJudgeView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public QuestionAnswerJudgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public QuestionAnswerJudgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Index 1 is the √ option with answer letter "A", and index 2 is the × option with letter "B".
     */
    LinearLayout ll_option1, ll_option2;
    TextView tv_option_1, tv_option_2;
    TextView tv_option_1_content, tv_option_2_content;

    /**
     * Inflates into this view itself, so the looked-up children exist as soon as any constructor
     * returns, before setQuestion can be called.
     */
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

    private void resetOptionView() {
        tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
        tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));

        tv_option_1.setTextColor(context.getResources().getColor(R.color.option));
        tv_option_2.setTextColor(context.getResources().getColor(R.color.option));

    }

    /**
     * Single choice: resetOptionView greys both options first, then at most one is highlighted, so
     * a new pick replaces the old one. Option 1 gives "A" and 2 gives "B"; any other number leaves
     * both grey and reports "".
     */
    private void onSelectOptionView(int option, boolean isListener) {
        String selectanswer = "";
        resetOptionView();
        if (option == 1) {
            tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_1.setTextColor(context.getResources().getColor(R.color.white));
            selectanswer = "A";
        }
        if (option == 2) {
            tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_2.setTextColor(context.getResources().getColor(R.color.white));
            selectanswer = "B";
        }

        // isListener is true only from onClick, so painting from setQuestion or setShowSolution
        // does not report back to the host.
        if (isListener && onOptionSelectClickListener != null) {
            onOptionSelectClickListener.onSelectClickListener(selectanswer);
        }
    }

    OnOptionSelectClickListener onOptionSelectClickListener;

    public void setOnOptionSelectClickListener(OnOptionSelectClickListener onOptionSelectClickListener) {
        this.onOptionSelectClickListener = onOptionSelectClickListener;
    }

    ElectricityPlanQuestionAnswerEntity question;

    /**
     * Option labels are fixed rather than taken from the entity. selectanswer must be non-null,
     * because changeSelectView calls equals on it.
     */
    public void setQuestion(ElectricityPlanQuestionAnswerEntity question) {
        this.question = question;
        tv_option_1_content.setText("√");
        tv_option_2_content.setText("×");
        changeSelectView(question.selectanswer);
    }

    boolean showSolution = false;

    /**
     * Needs setQuestion first, since it reads question.AnswerSolution. Because onSelectOptionView
     * resets both options, the solution replaces any saved choice that setQuestion painted; an
     * unknown solution maps to 0 and changes nothing.
     */
    public void setShowSolution(boolean showSolution) {
        this.showSolution = showSolution;
        int answer = getSolution(question.AnswerSolution);
        if (answer > 0) {
            onSelectOptionView(answer, false);
        }
    }

    /**
     * Turns a letter into an option index: "A" gives 1, "B" gives 2, and null, empty or anything
     * else gives 0, meaning no option.
     */
    public int getSolution(String answer) {
        if (TextUtils.isEmpty(answer)) return 0;
        switch (answer) {
            case "A":
                return 1;
            case "B":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Repaints a stored answer without calling the listener; a string that matches no letter
     * leaves the current highlight as it is.
     */
    private void changeSelectView(String selectAnswer) {
        if (selectAnswer.equals("A")) {
            onSelectOptionView(1, false);
        } else if (selectAnswer.equals("B")) {
            onSelectOptionView(2, false);
        } else if (selectAnswer.equals("C")) {
            onSelectOptionView(3, false);
        } else if (selectAnswer.equals("D")) {
            onSelectOptionView(4, false);
        }

    }

    @Override
    public void onClick(View v) {
        // Both rows share this handler, and the clicked row's id decides which option is picked
        // and reported.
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
