/*
 * Shows a dialog fragment listing a start time and an end time, each as separate hour and minute
 * text, and leaves the picking itself to the caller. Tapping the start row calls the select
 * callback with 0, and tapping the end row calls it with 1. A caller can then push a chosen time
 * back through setStartTime or setEndTime, which overwrite the displayed text. The OK callback
 * carries no values, so the caller keeps track of the chosen times itself.
 */
package com.cms.base.widget.fragmentdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

/**
 * 选择起止时间用的Dialog
 */
public class DialogSelectStartDateAndEndDate extends DialogFragment implements
        android.view.View.OnClickListener {

    private OnSubmitClickListener onSubmitClickListener;
    /**
     * Public and also settable through setOnSelectTime, so it can be replaced after creation.
     */
    public OnSelectTimeListener onSelectTimeListener;
    TextView tv_start_time_hour;
    TextView tv_start_time_minute;
    TextView tv_end_time_hour;
    TextView tv_end_time_minute;
    String startTime;
    String endTime;
    String startTimeHour;
    String startTimeMinute;
    String endTimeHour;
    String endTimeMinute;
    RelativeLayout rl_starttime;
    RelativeLayout rl_endtime;

    /**
     * The argument is 0 when the start row was tapped and 1 when the end row was tapped.
     */
    public interface OnSelectTimeListener {
        public void onSelectTime(int type);
    }

    public void setOnSelectTime(OnSelectTimeListener listener) {
        onSelectTimeListener = listener;
    }


    /**
     * The initial hour and minute strings and both callbacks are stored directly on the instance;
     * the Bundle set as arguments stays empty.
     */
    public static DialogSelectStartDateAndEndDate getInstance(String starttimeHour
            , String starttimeMinute, String endtimeHour, String endtimeMinute
            , OnSubmitClickListener onSubmitClickListenern
            , OnSelectTimeListener onSelectTimeListener) {
        DialogSelectStartDateAndEndDate dialogBoard = new DialogSelectStartDateAndEndDate();
        Bundle bundle = new Bundle();
        dialogBoard.onSubmitClickListener = onSubmitClickListenern;
        dialogBoard.onSelectTimeListener = onSelectTimeListener;
        dialogBoard.startTimeHour = starttimeHour;
        dialogBoard.startTimeMinute = starttimeMinute;
        dialogBoard.endTimeHour = endtimeHour;
        dialogBoard.endTimeMinute = endtimeMinute;
        dialogBoard.setArguments(bundle);

        return dialogBoard;
    }

    /**
     * Allows cancelling by back press or an outside tap, and applies the frameless custom style
     * before the dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bundle = getArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = View.inflate(getActivity(),
                R.layout.view_dialog_startdate_enddate, null);
        tv_start_time_hour = (TextView) dialogView.findViewById(R.id.tv_start_time_hour);
        tv_start_time_minute = (TextView) dialogView.findViewById(R.id.tv_start_time_minute);
        tv_end_time_hour = (TextView) dialogView.findViewById(R.id.tv_end_time_hour);
        tv_end_time_minute = (TextView) dialogView.findViewById(R.id.tv_end_time_minute);
        // The texts come from the factory values; a null value shows as empty text.
        tv_start_time_hour.setText(startTimeHour);
        tv_start_time_minute.setText(startTimeMinute);
        tv_end_time_hour.setText(endTimeHour);
        tv_end_time_minute.setText(endTimeMinute);
        rl_starttime = (RelativeLayout) dialogView.findViewById(R.id.rl_starttime);
        rl_endtime = (RelativeLayout) dialogView.findViewById(R.id.rl_endtime);
        // Row taps only notify the caller; no picker is opened here.
        rl_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSelectTimeListener != null) {
                    onSelectTimeListener.onSelectTime(0);
                }

            }
        });
        rl_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSelectTimeListener != null) {
                    onSelectTimeListener.onSelectTime(1);
                }
            }
        });
        //确定取消按钮
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        return dialogView;
    }

    /**
     * Only valid after onCreateView has run, because the TextView fields are assigned there and
     * are null before that.
     */
    public void setStartTime(String hour, String minuter) {
        tv_start_time_hour.setText(hour);
        tv_start_time_minute.setText(minuter);
    }

    /**
     * Same precondition as setStartTime; the hour and minute arrive as already formatted strings.
     */
    public void setEndTime(String hour, String minuter) {
        tv_end_time_hour.setText(hour);
        tv_end_time_minute.setText(minuter);
    }

    /**
     * Sets a fixed width from the dp integer resource, converted to pixels, and wraps the height.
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
            // OK passes no data; any hour and minute shown were supplied by the caller, who
            // already holds them.
            case R.id.okBtn:
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
                dismiss();
                break;
        }
    }

    public interface OnSubmitClickListener {
        public void onSubmitClick();
    }
}
