/*
 * Lets the user pick a start date, an end date and a keyword, and hands them back to the list
 * screen that opened it. Taps on the two date labels open a date dialog through selectTime, and
 * the chosen day is written into that label as yyyy-MM-dd. The search button reads both labels and
 * the keyword field and returns them as the activity result under the names stime, etime and
 * keyword, the same keys CommissionManagerActivity.onActivityResult reads.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.base.widget.fragmentdialog.DialogSelectDate;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 佣金管理搜索
 */
public class CommissionManagerSearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView tv_stime, tv_etime;
    EditText et_keyword;
    Button btn_search;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_commission_manager_search);
        initView();
    }

    private void initView() {
        tv_stime = findViewById(R.id.tv_stime);
        tv_etime = findViewById(R.id.tv_etime);
        tv_stime.setOnClickListener(this);
        tv_etime.setOnClickListener(this);

        btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        et_keyword = findViewById(R.id.et_keyword);
    }

    /**
     * type 0 targets the start label and type 1 the end label; the dialog title follows the same
     * choice.
     */
    private void selectTime(final int type) {
        DialogSelectDate.getInstance((type == 0 ? "选择开始时间" : "选择结束时间"), null, null, null, new DialogSelectDate.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(Calendar cld) {
                // Same pattern as the list screen's default range, so dates reach the server in
                // one format whichever screen set them.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                if (type == 0) {
                    tv_stime.setText(sdf.format(cld.getTime()));
                } else if (type == 1) {
                    tv_etime.setText(sdf.format(cld.getTime()));
                }
            }
        }).show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stime:
                selectTime(0);
                break;
            case R.id.tv_etime:
                selectTime(1);
                break;
            case R.id.btn_search:
            {
                // Dates come from the labels' current text, so a label never picked returns
                // whatever text it shows.
                Intent data = new Intent();
                data.putExtra("stime", tv_stime.getText().toString());
                data.putExtra("etime", tv_etime.getText().toString());
                data.putExtra("keyword", et_keyword.getText().toString());
                // RESULT_OK is required by the list screen before it applies these values and
                // reloads.
                setResult(RESULT_OK, data);
                finish();
            }
                break;
        }
    }
}
