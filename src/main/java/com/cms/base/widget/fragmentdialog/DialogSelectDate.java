/*
 * Shows a dialog fragment holding an array-based date picker, set to a default date and bounds,
 * and returns the picked Calendar to a callback. The factory puts the title and three Calendars
 * into the arguments Bundle as Serializable values, and onCreate reads them back. onCreateView
 * builds the picker inside the dialog layout and stores it as the OK button's tag. onClick reads
 * that tag to fetch the result.
 */
package com.cms.base.widget.fragmentdialog;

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

public class DialogSelectDate extends DialogFragment implements
        android.view.View.OnClickListener {
    public static final String TITLE = "title";
    public static final String CALENDAR_DEFAULT = "default";
    public static final String CALENDAR_MAX = "max";
    public static final String CALENDAR_MIN = "min";
    private OnSubmitClickListener onSubmitClickListener;
    private String title;
    private Calendar calendarDefault;
    private Calendar calendarMax;
    private Calendar calendarMin;

    /**
     * The callback is kept as a field, not in the Bundle; the calendars go through the Bundle
     * under the key constants above.
     */
    public static DialogSelectDate getInstance(String title, Calendar c,
                                               Calendar max, Calendar min,
                                               OnSubmitClickListener onSubmitClickListenern) {
        DialogSelectDate dialogBoard = new DialogSelectDate();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putSerializable(CALENDAR_DEFAULT, c);
        bundle.putSerializable(CALENDAR_MAX, max);
        bundle.putSerializable(CALENDAR_MIN, min);

        dialogBoard.onSubmitClickListener = onSubmitClickListenern;
        dialogBoard.setArguments(bundle);
        return dialogBoard;
    }

    /**
     * Needs the arguments from getInstance, since getArguments() is used without a null check; the
     * frameless style is set before super creates the dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        calendarDefault = (Calendar) bundle
                .getSerializable(CALENDAR_DEFAULT);
        calendarMax = (Calendar) bundle.getSerializable(CALENDAR_MAX);
        calendarMin = (Calendar) bundle.getSerializable(CALENDAR_MIN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int[] resultOffset = {0};
        UIArrayDatePickerView dateTimeView = new UIArrayDatePickerView(
                getActivity(), resultOffset);
        dateTimeView.initDatePicker(R.layout.view_spinnerwheel_picker_date);
        // The default date is set before the range, and resetCurrent is called last;
        // setCalendarRange takes the maximum first and the minimum second.
        dateTimeView.setCalendar(calendarDefault);
        dateTimeView.setCalendarRange(calendarMax, calendarMin);
        dateTimeView.resetCurrent();

        View dialogView = View.inflate(getActivity(),
                R.layout.view_dialog_date, null);
        ViewGroup dialog_container = (ViewGroup) dialogView
                .findViewById(R.id.dialog_date_time_container);
        dialog_container.addView(dateTimeView);
        TextView title_dl = (TextView) dialogView.findViewById(R.id.textview_alert_title);
        title_dl.setText(title);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // The tag lets onClick reach the picker from the clicked button without keeping a field.
        okBtn.setTag(dateTimeView);
        return dialogView;
    }

    /**
     * The width comes from an integer resource in dp and is converted to pixels on each resume;
     * the height wraps the content.
     */
    @Override
    public void onResume() {
        int width = getResources().getInteger(R.integer.date_dialog_width);
        getDialog().getWindow().setLayout(
                Util.dp2px(getActivity(), width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelBtn:
                /*隐藏系统软键盘*/
                Util.hideSoftInputWindow(getActivity(), view);
                dismiss();
                break;
            // The picked Calendar is read only when a callback exists; unlike cancel, this path
            // does not hide the keyboard.
            case R.id.okBtn:
                UIArrayDatePickerView dateTimeView = (UIArrayDatePickerView) view
                        .getTag();
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick(dateTimeView
                            .getCalendar());
                }
                dismiss();
                break;
        }
    }

    /**
     * Receives the Calendar returned by the picker when OK is pressed.
     */
    public interface OnSubmitClickListener {
        void onSubmitClick(Calendar result);
    }
}
