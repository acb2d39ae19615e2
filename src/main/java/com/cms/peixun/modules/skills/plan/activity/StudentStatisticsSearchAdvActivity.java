/*
 * Collects up to four filter conditions for the student statistics list and returns them to the
 * screen that started this one. Each of the four rows opens a bottom popup of comparison choices
 * built from "statistics_range.json"; the chosen NamePair is stored in a field and its name is
 * shown in that row. On OK, each condition is built as the chosen operator followed by the text
 * typed beside it, returned with RESULT_OK, and the screen closes. Cancel closes the screen
 * without setting a result.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.common.widget.UICommonPopwindow;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;

public class StudentStatisticsSearchAdvActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    Button btn_ok;
    Button btn_cancel;
    LinearLayout rootview;

    RelativeLayout rl_ClassRate;
    RelativeLayout rl_ClassTime;
    RelativeLayout rl_AnswerScore;
    RelativeLayout rl_PlanExam;

    TextView tv_ClassRate;
    TextView tv_ClassTime;
    TextView tv_AnswerScore;
    TextView tv_PlanExam;

    EditText et_ClassRate;
    EditText et_ClassTime;
    EditText et_AnswerScore;
    EditText et_PlanExam;

    /**
     * Last choice from each popup; it is replaced only when the popup confirms a non-null item,
     * and func_ok reads it through getRangeCondition.
     */
    NamePair npClassRate = new NamePair();
    NamePair npClassTime = new NamePair();
    NamePair npAnswerScore = new NamePair();
    NamePair npPlanExam = new NamePair();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_statistics_search_adv);
        initView();
    }

    private void initView() {

        rootview = (LinearLayout) findViewById(R.id.rootview);
        btn_ok  = (Button)findViewById(R.id.btn_ok);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        rl_ClassRate = (RelativeLayout)findViewById(R.id.rl_ClassRate);
        rl_ClassTime = (RelativeLayout)findViewById(R.id.rl_ClassTime);
        rl_AnswerScore = (RelativeLayout)findViewById(R.id.rl_AnswerScore);
        rl_PlanExam = (RelativeLayout)findViewById(R.id.rl_PlanExam);

        tv_ClassRate= (TextView) findViewById(R.id.tv_ClassRate);
        tv_ClassTime= (TextView) findViewById(R.id.tv_ClassTime);
        tv_AnswerScore= (TextView) findViewById(R.id.tv_AnswerScore);
        tv_PlanExam= (TextView) findViewById(R.id.tv_PlanExam);

        et_ClassRate=(EditText)findViewById(R.id.et_ClassRate);
        et_ClassTime=(EditText)findViewById(R.id.et_ClassTime);
        et_AnswerScore=(EditText)findViewById(R.id.et_AnswerScore);
        et_PlanExam=(EditText)findViewById(R.id.et_PlanExam);

        rl_ClassRate.setOnClickListener(this);
        rl_ClassTime.setOnClickListener(this);
        rl_AnswerScore.setOnClickListener(this);
        rl_PlanExam.setOnClickListener(this);

    }

    /**
     * 到课率范围的弹框
     */
    private void showClassRateDialog() {

        // All four rows share the same choice list; the row methods differ only in the field and
        // label they write.
        final UICommonPopwindow popwindow = new UICommonPopwindow(context, "statistics_range.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {

            @Override
            public void onClick(NamePair item) {

                // A null confirmation keeps the earlier choice and label.
                if (item == null) {
                    return;
                }
                npClassRate = item;
                tv_ClassRate.setText(npClassRate.name);
            }

            @Override
            public void onChanged(String content) {
            }
        });
        // The popup is anchored to the root layout at the bottom of the screen.
        popwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 有效课时范围的弹框
     */
    private void showClassTimeDialog() {

        final UICommonPopwindow popwindow = new UICommonPopwindow(context, "statistics_range.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {

            @Override
            public void onClick(NamePair item) {

                // A null item keeps the previous choice, as in the class-rate popup.
                if (item == null) {
                    return;
                }
                npClassTime = item;
                tv_ClassTime.setText(npClassTime.name);
            }

            @Override
            public void onChanged(String content) {
            }
        });
        popwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 课程考试得分范围的弹框
     */
    private void showAnswerScoreDialog() {

        final UICommonPopwindow popwindow = new UICommonPopwindow(context, "statistics_range.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {

            @Override
            public void onClick(NamePair item) {

                // A null item keeps the previous choice, as in the class-rate popup.
                if (item == null) {
                    return;
                }
                npAnswerScore = item;
                tv_AnswerScore.setText(npAnswerScore.name);
            }

            @Override
            public void onChanged(String content) {
            }
        });
        popwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 培训计划得分范围的弹框
     */
    private void showPlanExamDialog() {

        final UICommonPopwindow popwindow = new UICommonPopwindow(context, "statistics_range.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {

            @Override
            public void onClick(NamePair item) {

                // A null item keeps the previous choice, as in the class-rate popup.
                if (item == null) {
                    return;
                }
                npPlanExam = item;
                tv_PlanExam.setText(npPlanExam.name);
            }

            @Override
            public void onChanged(String content) {
            }
        });
        popwindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 隐藏输入法键盘
     */
    public static void hideKeyboard(View v) {
        // The service lookup is checked for null before the keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * All four extras are always set, even when empty, so the calling screen replaces every
     * filter. For example, operator id 1 with "80" typed gives ">=80"; id 0 with "80" gives just
     * "80", which means equals; an operator chosen with nothing typed gives the operator alone.
     */
    private void func_ok() {
        Intent intent = new Intent();

        intent.putExtra("whereTotalClassRate",getRangeCondition(npClassRate) + et_ClassRate.getText().toString());
        intent.putExtra("whereTotalClassTime",getRangeCondition(npClassTime) + et_ClassTime.getText().toString());
        intent.putExtra("whereAskAnswerScore",getRangeCondition(npAnswerScore)+ et_AnswerScore.getText().toString());
        intent.putExtra("whereTotalPlanExam",getRangeCondition(npPlanExam)+ et_PlanExam.getText().toString());
        // The calling screen checks RESULT_OK, together with request code 100, before reading
        // these extras.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Turns a popup choice into a comparison prefix: ids 0 to 4 map to equals (an empty string),
     * ">=", ">", "<" and "<="; a null pair or any other id also gives an empty prefix.
     */
    private String getRangeCondition(NamePair np){
        String rangeCondition = "";

        if(np==null) return "";

        switch (np.id){
            case 0:
                rangeCondition = "";  //等于
                break;
            case 1:
                rangeCondition = ">=";  //大于等于
                break;
            case 2:
                rangeCondition = ">";   //大于
                break;
            case 3:
                rangeCondition = "<";   //小于
                break;
            case 4:
                rangeCondition = "<=";  //小于等于
                break;
        }

        return  rangeCondition;

    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden before any action, so it does not stay over the popup or the
        // screen being returned to.
        hideKeyboard(rootview);

        switch (v.getId()) {
            case R.id.btn_ok:
                func_ok();
                break;
            case R.id.btn_cancel:
                // Finishing without setResult returns no RESULT_OK, so the calling screen keeps
                // its current filters.
                finish();
                break;
            case R.id.rl_ClassRate:
                showClassRateDialog();
                break;
            case R.id.rl_ClassTime:
                showClassTimeDialog();
                break;
            case R.id.rl_AnswerScore:
                showAnswerScoreDialog();
                break;
            case R.id.rl_PlanExam:
                showPlanExamDialog();
                break;
            default:
                break;
        }
    }


}
