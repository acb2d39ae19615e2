/*
 * Shows a date picker in a frameless, cancelable dialog fragment and reports the chosen Calendar
 * to a listener. getInstance puts the title and the default, max and min calendars into the
 * arguments Bundle and keeps the listener in a field. onCreate reads these values back,
 * onCreateView builds the picker inside the date-dialog layout, and onResume sets the window
 * width.
 */
package com.cms.common.widget.fragmentdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.UIArrayDatePickerView;

import java.util.Calendar;

/**
 * 选择日期
 * 
 */
public class DialogSelectDate extends DialogFragment implements View.OnClickListener{

	public  interface OnSubmitClickListener{
		void onSubmitClick(Calendar calendar);
	}
	
	public static final String TITLE ="title";
	public static final String CALENDAR_MIN ="min";
	public static final String CALENDAR_MAX ="max";
	public static final String CALENDAR_DEFAULT ="default";
	
	private OnSubmitClickListener onSubmitClickListener;

	private String title;
	private Calendar calendarMin;
	private Calendar calendarMax;
	private Calendar calendarDefault;
	
	/**
	 * The parameter order is default, max, min. The listener is kept only in the field, not in the
	 * Bundle, so onClick checks it for null.
	 */
	public static DialogSelectDate getInstance(String title,Calendar defaultCalendar,Calendar max,Calendar min,OnSubmitClickListener onSubmitClickListener){
		DialogSelectDate dialogSelectTime = new DialogSelectDate();
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putSerializable(CALENDAR_DEFAULT, defaultCalendar);
		bundle.putSerializable(CALENDAR_MAX, max);
		bundle.putSerializable(CALENDAR_MIN, min);
		dialogSelectTime.onSubmitClickListener =onSubmitClickListener;
		dialogSelectTime.setArguments(bundle);
		return dialogSelectTime;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 setCancelable(true);
		 setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		 
		 // getArguments is used unchecked, so the fragment must come from getInstance; an instance
		 // built any other way has no Bundle and fails here.
		 Bundle bundle = getArguments();
		 title = bundle.getString(TITLE);
		 calendarDefault = (Calendar) bundle.getSerializable(CALENDAR_DEFAULT);
		 calendarMax = (Calendar) bundle.getSerializable(CALENDAR_MAX);
		 calendarMin = (Calendar) bundle.getSerializable(CALENDAR_MIN);
		 super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// A one-element array handed to the picker's constructor; this method does not read it
		// afterwards.
		int[] isReturnItem = new int[1];
		UIArrayDatePickerView datePickerView = new UIArrayDatePickerView(getActivity(),isReturnItem );
		
		datePickerView.initDatePicker(R.layout.view_spinnerwheel_picker_date);
		datePickerView.setCalendar(calendarDefault);
		// The range is passed max first, then min. resetCurrent runs only after both the default
		// and the range are set.
		datePickerView.setCalendarRange(calendarMax,calendarMin);
		datePickerView.resetCurrent();

		
		
		View alertDialog = View.inflate(getActivity(),R.layout.view_dialog_date, null);
		ViewGroup dialog_date_time_container =(ViewGroup) alertDialog.findViewById(R.id.dialog_date_time_container);
		dialog_date_time_container.addView(datePickerView);
		
		TextView textView = (TextView) alertDialog.findViewById(R.id.textview_alert_title);
		textView.setText(title);
		
		Button cancel = (Button) alertDialog.findViewById(R.id.cancelBtn);
		Button ok = (Button) alertDialog.findViewById(R.id.okBtn);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		// Tagging OK with the picker lets onClick reach it from the clicked view without keeping a
		// field.
		ok.setTag(datePickerView);
		
		return alertDialog;
	}
	
	
	@Override
	public void onResume() {
		int width =getResources()
				.getInteger(R.integer.date_dialog_width);
		// The integer resource is a width in dp, converted to pixels here; -2 is WRAP_CONTENT, so
		// the height follows the content.
		getDialog().getWindow().setLayout(Util.dp2px(getActivity(),width), -2);
		super.onResume();
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			Util.hideSoftInputWindow(getActivity(), v);
			dismiss();
			break;
		// The listener receives the picker's calendar before the dialog is dismissed; with no
		// listener, OK just closes the dialog.
		case R.id.okBtn:
			UIArrayDatePickerView view= (UIArrayDatePickerView) v.getTag();
			Calendar calendar =view.getCalendar();
			if(onSubmitClickListener!=null) onSubmitClickListener.onSubmitClick(calendar);
			dismiss();
			break;

		default:
			break;
		}
	}

}
