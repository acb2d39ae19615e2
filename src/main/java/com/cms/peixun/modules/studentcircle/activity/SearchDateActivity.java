/*
 * Lets the user pick an optional start date and end date, each through a DialogSelectDate, and
 * returns both to the caller. Each date is held as formatted text, and its close icon resets it to
 * an empty string. The search button returns both values with RESULT_OK under startTime and
 * endTime, then finishes.
 */
package com.cms.peixun.modules.studentcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.base.widget.fragmentdialog.DialogSelectDate;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.Util;

import java.util.Calendar;

/**
 * 选择时间
 */
public class SearchDateActivity extends BaseFragmentActivity implements View.OnClickListener{

    RelativeLayout rl_start_time;
    RelativeLayout rl_end_time;
    TextView tv_start_time;
    TextView tv_end_time;
    ImageView iv_close_starttime;
    ImageView iv_close_endtime;
    Button btn_search;

    /**
     * Empty until a date is picked, and empty again after the date is cleared.
     */
    String startTime = "";
    String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sameclass_studentcircle_searchdate);

        initView();
    }

    private void initView() {
        rl_start_time = findViewById(R.id.rl_start_time);
        rl_end_time = findViewById(R.id.rl_end_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        iv_close_starttime = findViewById(R.id.iv_close_starttime);
        iv_close_endtime = findViewById(R.id.iv_close_endtime);
        btn_search = findViewById(R.id.btn_search);

        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        iv_close_starttime.setOnClickListener(this);
        iv_close_endtime.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_start_time:
                DialogSelectDate dialogSelectDate = DialogSelectDate.getInstance("", null, null, null, new DialogSelectDate.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar cal) {
                        // Formatted once with Util.DATE_FORMAT_DATE, so the text shown and the
                        // value returned are the same string.
                        startTime = Util.DATE_FORMAT_DATE.format(cal.getTime());
                        tv_start_time.setText(startTime);
                    }
                });
                dialogSelectDate.show(getSupportFragmentManager(), "");
                break;
            case R.id.rl_end_time:
                DialogSelectDate endDateDialog = DialogSelectDate.getInstance("", null, null, null, new DialogSelectDate.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar cal) {
                        endTime = Util.DATE_FORMAT_DATE.format(cal.getTime());
                        tv_end_time.setText(endTime);
                    }
                });
                endDateDialog.show(getSupportFragmentManager(), "");
                break;

            // Clears the value and restores the placeholder text, so the search button then
            // returns an empty string for this date.
            case R.id.iv_close_starttime:
                startTime = "";
                tv_start_time.setText("请选择");
                break;
            case R.id.iv_close_endtime:
                endTime = "";
                tv_end_time.setText("请选择");
                break;
            // Returns both values even if neither was picked, in which case the caller gets two
            // empty strings.
            case R.id.btn_search:
                Intent intent = new Intent();
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
