/*
 * Shows a picker in a frameless, cancelable dialog fragment and passes the picked Calendar to a
 * listener; its OnSubmitClickListener is also the callback type that DialogSelectDateTime uses.
 * getInstance stores the title and the default, max and min calendars in the arguments Bundle and
 * the listener in a field. onCreate restores the Bundle values, onCreateView wraps the picker with
 * its split line hidden in the date-dialog layout, and onResume sizes the window.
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
import com.cms.peixun.widget.UIDatePickerView;

import java.util.Calendar;

/**
 * 选择时分秒
 * 
 */
public class DialogSelectTime extends DialogFragment implements View.OnClickListener{

	/**
	 * Called with the picker's calendar when OK is pressed.
	 */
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
	 * Each key matches a value that onCreate reads back. The listener lives outside the Bundle and
	 * may be null.
	 */
	public static DialogSelectTime getInstance(String title,Calendar defaultCalendar,Calendar max,Calendar min,OnSubmitClickListener onSubmitClickListener){
		DialogSelectTime dialogSelectTime = new DialogSelectTime();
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
		 
		 // Requires the arguments from getInstance; without them getArguments returns null and
		 // this line throws.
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
		UIDatePickerView datePickerView = new UIDatePickerView(getActivity());
		datePickerView.setCalendar(calendarDefault);
		// Max is passed before min, and resetCurrent runs only once the default and the range are
		// in place.
		datePickerView.setCalendarRange(calendarMax,calendarMin);
		datePickerView.setShowSplitLine(false);
		datePickerView.resetCurrent();
		
		
		View alertDialog = inflater.inflate(R.layout.view_dialog_date, null);
		ViewGroup dialog_date_time_container =(ViewGroup) alertDialog.findViewById(R.id.dialog_date_time_container);
		dialog_date_time_container.addView(datePickerView);
		
		TextView textView = (TextView) alertDialog.findViewById(R.id.textview_alert_title);
		textView.setText(title);
		
		Button cancel = (Button) alertDialog.findViewById(R.id.cancelBtn);
		Button ok = (Button) alertDialog.findViewById(R.id.okBtn);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		// onClick takes the picker back from this tag instead of from a field.
		ok.setTag(datePickerView);
		
		return alertDialog;
	}
	
	
	@Override
	public void onResume() {
		int width =getResources()
				.getInteger(R.integer.date_dialog_width);
		// The width resource is in dp and is converted to pixels; -2 is WRAP_CONTENT for the
		// height.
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
		case R.id.okBtn:
			// The listener, if set, gets the calendar before dismiss; with none, OK only closes
			// the dialog.
			UIDatePickerView view=(UIDatePickerView) v.getTag();
			Calendar calendar =view.getCalendar();
			
			if(onSubmitClickListener!=null) onSubmitClickListener.onSubmitClick(calendar);
			dismiss();
			break;

		default:
			break;
		}
	}

}
