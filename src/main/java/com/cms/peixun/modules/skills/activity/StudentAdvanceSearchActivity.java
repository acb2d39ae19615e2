/*
 * Search filter form that gathers a keyword, a sex, an authentication state and a start and end
 * date, then returns them to the caller. Sex and state come from bottom popups opened with the
 * named JSON sources, and dates from a date dialog; each choice is kept both as label text and as
 * a value field. Pressing search packs the values into a Bundle under the "data" extra, sets
 * RESULT_OK and closes, so callers read them in onActivityResult.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.common.widget.UICommonPopwindow;
import com.cms.common.widget.fragmentdialog.DialogSelectDate;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.DateUtils;

import java.util.Calendar;

public class StudentAdvanceSearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    View root_view;
    EditText et_keyword;
    TextView tv_sex;
    TextView tv_auth_state;
    TextView tv_start_time;
    TextView tv_end_time;
    Button btn_search;

    Context context = this;

    /**
     * Last confirmed sex choice; its id is returned under "sex", and it keeps its initial default
     * if the user never picks one.
     */
    NamePair sexNp = new NamePair();//性别
    /**
     * Last confirmed authentication state; its id is returned under "auth_state".
     */
    NamePair authNp = new NamePair();//认证状态

    /**
     * Stay null until a date is confirmed. The result carries them as formatted by
     * DateUtils.getDateYMD, not as the label text.
     */
    Calendar startTime;
    Calendar endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_advance_search);
        initView();
    }

    private void initView() {
        root_view = findViewById(R.id.root_view);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_sex.setOnClickListener(this);

        tv_auth_state = (TextView) findViewById(R.id.tv_auth_state);
        tv_auth_state.setOnClickListener(this);

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);

        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);

        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
    }

    private void selectSex() {
        // Opens the common popup with "sex.json" as its source. Confirming replaces sexNp and
        // updates the label only when the choice is non-null.
        UICommonPopwindow popwindow = new UICommonPopwindow(context, "sex.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair np) {
                sexNp = np;
                if (sexNp != null) {
                    tv_sex.setText(sexNp.name);
                }
            }

            @Override
            public void onChanged(String name) {

            }
        });
        popwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
    }

    private void selectAuthState() {
        // Works like selectSex, with "auth_state.json" as the source and authNp and tv_auth_state
        // as the targets.
        UICommonPopwindow popwindow = new UICommonPopwindow(context, "auth_state.json");
        popwindow.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair np) {
                authNp = np;
                if (authNp != null) {
                    tv_auth_state.setText(authNp.name);
                }
            }

            @Override
            public void onChanged(String name) {

            }
        });
        popwindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
    }

    private void startTime() {

        // The confirmed Calendar is stored for the result and also formatted with
        // Util.DATE_FORMAT_DATE into the label.
        DialogSelectDate.getInstance("选择开始时间", null, null, null, new DialogSelectDate.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(Calendar calendar) {
                String dateStr = Util.DATE_FORMAT_DATE.format(calendar.getTime());
                startTime = calendar;
                tv_start_time.setText(dateStr);
            }
        }).show(getSupportFragmentManager(), "start_time");
    }

    private void endTime() {
        // Uses its own fragment tag, "end_time", and stores its Calendar in endTime.
        DialogSelectDate.getInstance("选择结束时间", null, null, null, new DialogSelectDate.OnSubmitClickListener() {

            @Override
            public void onSubmitClick(Calendar calendar) {
                String dateStr = Util.DATE_FORMAT_DATE.format(calendar.getTime());
                endTime = calendar;
                tv_end_time.setText(dateStr);
            }
        }).show(getSupportFragmentManager(), "end_time");
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action so popups and date dialogs open unobstructed
        // and it is not left showing after finish().
        Util.hideSoftInputWindow(context, root_view);
        switch (v.getId()) {
            case R.id.tv_auth_state:
                selectAuthState();
                break;
            case R.id.tv_sex:
                selectSex();
                break;
            case R.id.tv_start_time:
                startTime();
                break;
            case R.id.tv_end_time:
                endTime();
                break;
            case R.id.btn_search:
                // The keyword is sent as typed, possibly empty; sex and auth_state are the ids of
                // the current choices.
                Intent result = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("keyword", et_keyword.getText().toString());
                bundle.putInt("sex", sexNp.id);
                bundle.putInt("auth_state", authNp.id);
                bundle.putString("startTime", DateUtils.getDateYMD(startTime));
                bundle.putString("endTime", DateUtils.getDateYMD(endTime));

                // Callers find every value inside the "data" Bundle, not as top-level extras.
                result.putExtra("data", bundle);
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }
}
