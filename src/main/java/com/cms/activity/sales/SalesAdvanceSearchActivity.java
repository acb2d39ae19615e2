/*
 * Collects a start and end date-time for an advanced search and returns them to the calling
 * screen. Tapping either time label opens a date-time dialog that writes the chosen value into
 * that label. Tapping the back icon reads both labels, returns them as the result and finishes the
 * screen.
 */
package com.cms.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.common.Adapter00HourTo24Hour;
import com.cms.common.widget.fragmentdialog.DialogSelectDateTime;
import com.cms.common.widget.fragmentdialog.DialogSelectTime;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.common.Util;

import java.util.Calendar;

/**
 * 高级搜索
 */
public class SalesAdvanceSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
	ImageView iv_back;
	TextView tv_title;
	TextView tv_start_time, tv_end_time;

	/**
	 * Filled only when leaving through the back icon, from the labels' current text.
	 */
	String starttime, endtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_advance_search);
		initView();
	}

	private void initView() {
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("高级搜索");
		iv_back.setOnClickListener(this);
	}

	private void showDatePicker(View v) {
		final TextView textView = (TextView) v;
		Adapter00HourTo24Hour.getInstance();
		// The dialog title depends on which label was tapped; the three nulls are passed through
		// to the dialog factory as given.
		DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(this, v.getId() == R.id.tv_start_time ? "选择开始时间" : "选择结束时间", null, null, null, new DialogSelectTime.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(Calendar calendar) {
				// The Calendar is stored as the view's tag, while the formatted text is what
				// onClick later reads back.
				textView.setTag(calendar);
				textView.setText(Util.DATE_FORMAT_DATE_TIME.format(calendar.getTime()));
			}
		});
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			starttime = tv_start_time.getText().toString();
			endtime = tv_end_time.getText().toString();
			Intent data = new Intent();
			// A label still showing 请选择 is sent as an empty string; the result code is RESULT_OK
			// even when both times are empty.
			data.putExtra("start_time", starttime.equals("请选择") ? "" : starttime);
			data.putExtra("end_time", endtime.equals("请选择") ? "" : endtime);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.tv_start_time:
			showDatePicker(tv_start_time);
			break;
		case R.id.tv_end_time:
			showDatePicker(tv_end_time);
			break;
		}

	}
}
