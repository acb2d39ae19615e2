/*
 * Shows a picker with its split line hidden in a rounded-corner dialog built from a Context,
 * without a fragment. getInstance keeps the context, the title, the default, max and min
 * calendars, and a DialogSelectTime.OnSubmitClickListener in fields. show builds the view and the
 * dialog from these fields, and onClick acts on the appDialog that show created.
 */
package com.cms.common.widget.fragmentdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.UIDatePickerView;

import java.util.Calendar;

/**
 * 选择时分秒
 * 
 */
public class DialogSelectDateTime implements View.OnClickListener{

	/**
	 * Assigned only in show. The buttons exist only after show, so onClick always finds it set.
	 */
	private DefaultCircleCornerDialog appDialog;
	private Context context;

	private String title;
	private Calendar calendarMin;
	private Calendar calendarMax;
	private Calendar calendarDefault;
	private DialogSelectTime.OnSubmitClickListener onSubmitClickListener;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private DialogSelectDateTime() {

	}

	public static DialogSelectDateTime getInstance(Context context,String title,
			Calendar defaultCalendar, Calendar max, Calendar min,
			DialogSelectTime.OnSubmitClickListener onSubmitClickListener) {
		DialogSelectDateTime dialogSelectDateTime = new DialogSelectDateTime();
		dialogSelectDateTime.context = context;
		dialogSelectDateTime.title = title;
		dialogSelectDateTime.calendarDefault = defaultCalendar;
		dialogSelectDateTime.calendarMax= max;
		dialogSelectDateTime.calendarMin= min;
		dialogSelectDateTime.onSubmitClickListener = onSubmitClickListener;

		return dialogSelectDateTime;
	}

	/**
	 * Each call builds a fresh picker and dialog. appDialog then holds the newest one, and that
	 * is the one onClick dismisses.
	 */
	public void show() {
		UIDatePickerView datePickerView = new UIDatePickerView(context);
		datePickerView.setCalendar(calendarDefault);
		// The range is passed max first, then min.
		datePickerView.setCalendarRange(calendarMax, calendarMin);
		datePickerView.setShowSplitLine(false);
		datePickerView.resetCurrent();

		View alertDialog = View.inflate(context,R.layout.view_dialog_date, null);
		ViewGroup dialog_date_time_container = (ViewGroup) alertDialog
				.findViewById(R.id.dialog_date_time_container);
		dialog_date_time_container.addView(datePickerView);

		TextView textView = (TextView) alertDialog
				.findViewById(R.id.textview_alert_title);
		textView.setText(title);

		Button cancel = (Button) alertDialog.findViewById(R.id.cancelBtn);
		Button ok = (Button) alertDialog.findViewById(R.id.okBtn);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		ok.setTag(datePickerView);
		
		appDialog = new DefaultCircleCornerDialog(context, R.style.defaultPageDialog, alertDialog);
		// A touch outside closes the dialog without calling the listener.
		appDialog.setCanceledOnTouchOutside(true);
		appDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			// Cancel hides the soft keyboard for the clicked view before closing.
			Util.hideSoftInputWindow(context, v);
			appDialog.dismiss();
			break;
		case R.id.okBtn:
			// The picker comes from the OK button's tag. If a listener is set, it receives the
			// picker's calendar before the dialog is dismissed.
			UIDatePickerView view = (UIDatePickerView) v.getTag();
			Calendar calendar = view.getCalendar();
			
			if(onSubmitClickListener!=null)
				onSubmitClickListener.onSubmitClick(calendar);
			
			appDialog.dismiss();
			break;

		default:
			break;
		}
	}

}
