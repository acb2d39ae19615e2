/*
 * Shows a dialog fragment with a date-time picker set to a default Calendar with maximum and
 * minimum bounds, then returns the picked Calendar to a callback. The factory puts the title and
 * calendars into the arguments Bundle, and onCreate reads them back. onCreateView builds the
 * picker into the shared date dialog layout and tags the OK button with it. onClick reads that tag
 * to fetch the result. Its callback interface is also used by DialogSelectDateTime.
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
import com.cms.peixun.widget.UIDatePickerView;

import java.util.Calendar;

public class DialogSelectTime extends DialogFragment implements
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
     * The calendars are stored as Serializable arguments, while the callback is kept only in a
     * field.
     */
    public static DialogSelectTime getInstance(String title, Calendar c,
                                               Calendar max, Calendar min,
                                               OnSubmitClickListener onSubmitClickListenern) {
        DialogSelectTime dialogBoard = new DialogSelectTime();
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
     * Needs the arguments set by getInstance, since getArguments() is used without a null check;
     * the style is set before super creates the dialog.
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
        // The default date is set first, then the range with the maximum before the minimum; split
        // lines are turned off, and resetCurrent is called last.
        UIDatePickerView dateTimeView = new UIDatePickerView(
                getActivity());
        dateTimeView.setCalendar(calendarDefault);
        dateTimeView.setCalendarRange(calendarMax, calendarMin);
        dateTimeView.setShowSplitLine(false);
        dateTimeView.resetCurrent();

        View dialogView = inflater.inflate(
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
        // The tag is how onClick reaches this picker.
        okBtn.setTag(dateTimeView);
        return dialogView;
    }

    /**
     * The window width is the dp value from the integer resource converted to pixels; the height
     * wraps the content.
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
            // The picker is read only when a callback is set, and this path closes without hiding
            // the keyboard.
            case R.id.okBtn:
                if (onSubmitClickListener != null) {
                    UIDatePickerView dateTimeView = (UIDatePickerView) view
                            .getTag();
                    onSubmitClickListener.onSubmitClick(dateTimeView
                            .getCalendar());
                }
                dismiss();
                break;
        }
    }

    /**
     * Shared with DialogSelectDateTime, which takes the same callback type.
     */
    public interface OnSubmitClickListener {
        void onSubmitClick(Calendar result);
    }
}
