/*
 * Shows a four-option single-choice question in which at most one option is highlighted at a time.
 * A click on an option row goes to onSelectOptionView. It first greys all four letter badges
 * through resetOptionView, then highlights the chosen one and reports its letter A to D to the
 * registered listener. setQuestion fills the option texts and highlights the saved answer through
 * the same path without notifying. It relies on the child views that initView finds after
 * inflating the layout in every constructor.
 */
package com.cms.peixun.modules.skills.fragment.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;

public class QuestionSingleView extends LinearLayout implements View.OnClickListener {

    LinearLayout ll_option1, ll_option2, ll_option3, ll_option4;
    TextView tv_option_1, tv_option_2, tv_option_3, tv_option_4;
    TextView tv_option_1_content, tv_option_2_content, tv_option_3_content, tv_option_4_content;
    ElectricityPlanQuestionBankEntity question;
    boolean showSolution = false;
    Context context;
    OnOptionSelectClickListener onOptionSelectClickListener;

    public QuestionSingleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public QuestionSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public QuestionSingleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflates with this view as parent, so the ids below resolve among this view's own
        // children.
        View v = inflate(context, R.layout.layout_question_single, this);

        ll_option1 = v.findViewById(R.id.ll_option1);
        ll_option2 = v.findViewById(R.id.ll_option2);
        ll_option3 = v.findViewById(R.id.ll_option3);
        ll_option4 = v.findViewById(R.id.ll_option4);

        // The rows share this view as click handler, and onClick tells them apart by id.
        ll_option1.setOnClickListener(this);
        ll_option2.setOnClickListener(this);
        ll_option3.setOnClickListener(this);
        ll_option4.setOnClickListener(this);

        tv_option_1 = v.findViewById(R.id.tv_option_1);
        tv_option_2 = v.findViewById(R.id.tv_option_2);
        tv_option_3 = v.findViewById(R.id.tv_option_3);
        tv_option_4 = v.findViewById(R.id.tv_option_4);

        tv_option_1_content = v.findViewById(R.id.tv_option_1_content);
        tv_option_2_content = v.findViewById(R.id.tv_option_2_content);
        tv_option_3_content = v.findViewById(R.id.tv_option_3_content);
        tv_option_4_content = v.findViewById(R.id.tv_option_4_content);
    }


    /**
     * Returns every badge to the grey background and option text colour, so the option highlighted
     * afterwards is the only highlighted one.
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


    // 选中某一选项
    private void onSelectOptionView(int index, boolean needNotify) {
        // Clearing first is what makes the choice exclusive: picking option 3 after option 1 greys
        // option 1 before option 3 turns blue.
        resetOptionView();

        // Stays empty for an index outside 1 to 4; in that case all badges end grey, and the
        // listener, if notified, gets an empty string.
        String selected_index = "";

        if (index == 1) {
            tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_1.setTextColor(context.getResources().getColor(R.color.white));
            selected_index = "A";
        }

        if (index == 2) {
            tv_option_2.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_2.setTextColor(context.getResources().getColor(R.color.white));
            selected_index = "B";
        }

        if (index == 3) {
            tv_option_3.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_3.setTextColor(context.getResources().getColor(R.color.white));
            selected_index = "C";
        }

        if (index == 4) {
            tv_option_4.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
            tv_option_4.setTextColor(context.getResources().getColor(R.color.white));
            selected_index = "D";
        }

        // Clicks notify even when the same option is clicked again, since nothing here compares
        // against the previous choice; restoring a saved answer passes false.
        if (needNotify && onOptionSelectClickListener != null) {
            onOptionSelectClickListener.onSelectClickListener(selected_index);
        }
    }


    public void setOnOptionSelectClickListener(OnOptionSelectClickListener onOptionSelectClickListener) {
        this.onOptionSelectClickListener = onOptionSelectClickListener;
    }


    public void setQuestion(ElectricityPlanQuestionBankEntity question) {
        this.question = question;
        tv_option_1_content.setText(question.Option1);
        tv_option_2_content.setText(question.Option2);
        tv_option_3_content.setText(question.Option3);
        tv_option_4_content.setText(question.Option4);

        // Highlights the saved answer without calling the listener; question and selectanswer must
        // be non-null, as their members are read directly.
        changeSelectView(question.selectanswer);
    }


    /**
     * The saved answer must equal a single uppercase letter exactly; a value such as "AB", "a" or
     * an empty string matches no branch, and no badge is changed.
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

    /**
     * Maps the clicked row id to its 1-based option index and selects it with notification; any
     * other id does nothing.
     */
    @Override
    public void onClick(View v) {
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

    /**
     * Callback receiving the chosen option as a single letter, A to D.
     */
    public interface OnOptionSelectClickListener {
        void onSelectClickListener(String select_index);
    }
}
