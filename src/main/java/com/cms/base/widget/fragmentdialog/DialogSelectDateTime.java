/*
 * Builds and shows a date-time picker dialog directly from a Context, without a fragment, and
 * reports the chosen Calendar through the callback type declared by DialogSelectTime. getInstance
 * only stores the arguments. show() builds a new picker and dialog on each call and keeps the
 * dialog in a field, which onClick later dismisses.
 */
package com.cms.base.widget.fragmentdialog;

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
 * 不依赖Fragment、直接用Context弹出的时间选择Dialog
 */
public class DialogSelectDateTime implements View.OnClickListener {
    private String title;
    private Calendar calendarDefault;
    private Calendar calendarMax;
    private Calendar calendarMin;
    private DialogSelectTime.OnSubmitClickListener onSubmitClickListener;
    private DefaultCircleCornerDialog appDialog;
    private Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private DialogSelectDateTime() {
    }

    public static DialogSelectDateTime getInstance(Context context,String title, Calendar c,
                                                   Calendar max, Calendar min,
                                                   DialogSelectTime.OnSubmitClickListener onSubmitClickListenern) {
        DialogSelectDateTime dialog = new DialogSelectDateTime();
        dialog.context = context;
        dialog.title = title;
        dialog.calendarDefault = c;
        dialog.calendarMax = max;
        dialog.calendarMin = min;
        dialog.onSubmitClickListener = onSubmitClickListenern;
        return dialog;
    }

    /**
     * Each call makes a fresh picker, view and dialog and replaces the stored dialog, so onClick
     * dismisses only the latest one.
     */
    public void show() {
        UIDatePickerView dateTimeView = new UIDatePickerView(context);
        dateTimeView.setCalendar(calendarDefault);
        dateTimeView.setCalendarRange(calendarMax, calendarMin);
        dateTimeView.setShowSplitLine(false);
        dateTimeView.resetCurrent();

        View dialogView = View.inflate(context,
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
        // The tag carries the picker to onClick so the result can be read without another field.
        okBtn.setTag(dateTimeView);

        appDialog = new DefaultCircleCornerDialog(context, R.style.defaultPageDialog, dialogView);
        // Touching outside closes the dialog without calling the submit callback.
        appDialog.setCanceledOnTouchOutside(true);

        appDialog.show();
    }

    /**
     * Only reachable after show(), which sets appDialog; both buttons end by dismissing it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelBtn:
                /*隐藏系统软键盘*/
                Util.hideSoftInputWindow(context, view);
                appDialog.dismiss();
                break;
            case R.id.okBtn:
                // The picker value is read from the button tag only when a callback is set.
                if (onSubmitClickListener != null) {
                    UIDatePickerView dateTimeView = (UIDatePickerView) view.getTag();
                    onSubmitClickListener.onSubmitClick(dateTimeView.getCalendar());
                }
                appDialog.dismiss();
                break;
        }
    }
}
