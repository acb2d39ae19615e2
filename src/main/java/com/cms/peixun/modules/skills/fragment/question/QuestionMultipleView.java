/*
 * Shows a four-option multiple-choice question and lets the user toggle any combination of options
 * on and off. A click on an option row runs onSelectOptionView. It flips that option's selected
 * flag, restyles its letter badge, and adds or removes the matching letter A to D in the shared
 * answer buffer. After a click, the buffer's letters are sorted and passed to the registered
 * listener, so the caller receives them in alphabetical order. setQuestion fills the option texts
 * and replays a saved answer through the same toggle path without notifying.
 */
package com.cms.peixun.modules.skills.fragment.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;

import java.util.Arrays;

public class QuestionMultipleView extends LinearLayout implements View.OnClickListener {

    LinearLayout ll_option1, ll_option2, ll_option3, ll_option4;
    TextView tv_option_1, tv_option_2, tv_option_3, tv_option_4;
    TextView tv_option_1_content, tv_option_2_content, tv_option_3_content, tv_option_4_content;
    ElectricityPlanQuestionBankEntity question;
    /**
     * One flag per option, true while that option is highlighted; each toggle inverts its flag, so
     * the flags and the letters held in answer must change together.
     */
    boolean option1_select = false, option2_select = false, option3_select = false, option4_select = false;
    Context context;
    OnOptionSelectClickListener onOptionSelectClickListener;
    /**
     * Selected letters in the order they were picked, each at most once; for example picking C
     * then A leaves "CA", which is sorted only when handed to the listener.
     */
    StringBuffer answer = new StringBuffer();

    public QuestionMultipleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public QuestionMultipleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    public QuestionMultipleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        // Inflates the layout with this view as parent, so the option rows and badges below are
        // looked up among this view's own children and must exist in that layout under these ids.
        View v = inflate(context, R.layout.layout_question_multiple, this);

        ll_option1 = v.findViewById(R.id.ll_option1);
        ll_option2 = v.findViewById(R.id.ll_option2);
        ll_option3 = v.findViewById(R.id.ll_option3);
        ll_option4 = v.findViewById(R.id.ll_option4);

        // All four rows share this view as click handler; onClick tells them apart by id.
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


    // 选中某一选项
    private void onSelectOptionView(int index, boolean needNotify) {
        // Options 1 to 4 map to letters A to D. An unselected option becomes selected, with a blue
        // badge, white text and its letter appended. A selected option returns to the grey badge
        // and option text colour, and its letter is removed. Any other index changes nothing.
        if (index == 1) {
            if (!option1_select) {
                tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_blue_option));
                tv_option_1.setTextColor(context.getResources().getColor(R.color.white));
                option1_select = true;

                // The contains check keeps each letter in the buffer at most once.
                if (!answer.toString().contains("A")) {
                    answer.append("A");
                }
            } else {
                tv_option_1.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_grey_option));
                tv_option_1.setTextColor(context.getResources().getColor(R.color.option));
                option1_select = false;

                // indexOf finds the single occurrence, and replacing that one-character range with
                // an empty string deletes it, e.g. "CAB" without A becomes "CB".
                if (answer.toString().contains("A")) {
                    int i = answer.indexOf("A");
                    answer.replace(i, i + 1, "");
                }
            }

        }

        if (index == 2) {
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
                    int i = answer.indexOf("B");
                    answer.replace(i, i + 1, "");
                }
            }
        }

        if (index == 3) {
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
                    int i = answer.indexOf("C");
                    answer.replace(i, i + 1, "");
                }
            }
        }

        if (index == 4) {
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
                    int i = answer.indexOf("D");
                    answer.replace(i, i + 1, "");
                }
            }
        }


        // Only user clicks notify; restoring a saved answer passes needNotify false. With no
        // listener set, the selection still changes silently.
        if (needNotify && onOptionSelectClickListener != null) {
            if (!TextUtils.isEmpty(answer)) {

                // Letters are sorted in a copy, leaving the click-ordered buffer untouched; a
                // buffer of "DBA" is reported as "ABD".
                char[] temp = answer.toString().toCharArray();
                Arrays.sort(temp);

                StringBuffer newAnswer = new StringBuffer();
                for (int i = 0; i < temp.length; i++) {
                    newAnswer.append(temp[i]);
                }

                onOptionSelectClickListener.onSelectClickListener(newAnswer.toString());
            } else {
                // When every option has been deselected, the listener receives an empty string
                // rather than null.
                onOptionSelectClickListener.onSelectClickListener("");
            }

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


        // Restores a stored answer on the badges without calling the listener; question and its
        // selectanswer must not be null, since their members are read directly.
        changeSelectView(question.selectanswer);
    }


    /**
     * Each letter found anywhere in the saved string toggles its option once, in A-to-D order, so
     * "BD" selects options 2 and 4 and other characters are ignored. Because each toggle inverts
     * the current flag, the options must start unselected for this to select them.
     */
    private void changeSelectView(String selectanswer) {
        if (selectanswer.contains("A")) {
            onSelectOptionView(1, false);
        }
        if (selectanswer.contains("B")) {
            onSelectOptionView(2, false);
        }
        if (selectanswer.contains("C")) {
            onSelectOptionView(3, false);
        }
        if (selectanswer.contains("D")) {
            onSelectOptionView(4, false);
        }
    }

    /**
     * Maps the clicked row id to its 1-based option index and toggles it with notification; clicks
     * from any other id fall through the switch with no effect.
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
     * Callback receiving the current selection as sorted letters, such as "AC", or an empty string
     * when nothing is selected.
     */
    public interface OnOptionSelectClickListener {
        void onSelectClickListener(String select_index);
    }
}
