/*
 * Sets up a DialogSelectTime whose default, minimum and maximum are 07:00, 00:00 and 23:59 of
 * today. The date part of its wheels is hidden, and the confirm click is handled here so that only
 * the hour and minute are reported. The position travels in the arguments and is read back in
 * onCreate, while the listener is a plain field set by getInstance.
 */
package com.cms.base.widget.fragmentdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.peixun.R;
import com.cms.peixun.widget.UIDatePickerView;

import java.util.Calendar;
import java.util.Locale;

/**
 * DialogSelectTime with its date wheels hidden: picks an hour and a minute of the day. Confirm
 * hands back the position it was opened for (0 start time, 1 end time) with the hour and the
 * minute as two-digit strings, e.g. "07" and "30".
 */
public class DialogSelectTimeHM extends DialogSelectTime {
    private static final String POSITION = "position";

    private int position;
    private OnSubmitClickListener onSubmitClickListener;

    public interface OnSubmitClickListener {
        void onSubmitClick(int position, String hour, String minute);
    }

    public static DialogSelectTimeHM getInstance(int position, OnSubmitClickListener onSubmitClickListener) {
        DialogSelectTimeHM dialog = new DialogSelectTimeHM();
        // Starts at 07:00 of today, the hour the consultation times start from.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 7);
        start.set(Calendar.MINUTE, 0);
        // Min and max are cloned from start, so all three share today's date; min keeps minute 0,
        // which makes it 00:00.
        Calendar min = (Calendar) start.clone();
        min.set(Calendar.HOUR_OF_DAY, 0);
        Calendar max = (Calendar) start.clone();
        max.set(Calendar.HOUR_OF_DAY, 23);
        max.set(Calendar.MINUTE, 59);
        Bundle bundle = new Bundle();
        // Position 0 gets the start-time title, and any other value gets the end-time title.
        bundle.putString(TITLE, position == 0 ? "开始时间" : "结束时间");
        bundle.putSerializable(CALENDAR_DEFAULT, start);
        bundle.putSerializable(CALENDAR_MAX, max);
        bundle.putSerializable(CALENDAR_MIN, min);
        bundle.putInt(POSITION, position);
        dialog.setArguments(bundle);
        dialog.onSubmitClickListener = onSubmitClickListener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        picker(view).setShowDatell(View.GONE);
        return view;
    }

    private static UIDatePickerView picker(View dialogView) {
        // The picker is read from the OK button's tag, the same place onClick reads it from.
        return (UIDatePickerView) dialogView.findViewById(R.id.okBtn).getTag();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.okBtn) {
            Calendar time = ((UIDatePickerView) view.getTag()).getCalendar();
            if (onSubmitClickListener != null) {
                // Both values are padded to two digits, e.g. 9:05 gives "09" and "05"; Locale.US
                // keeps ASCII digits whatever the device locale.
                onSubmitClickListener.onSubmitClick(position,
                        String.format(Locale.US, "%02d", time.get(Calendar.HOUR_OF_DAY)),
                        String.format(Locale.US, "%02d", time.get(Calendar.MINUTE)));
            }
            dismiss();
        } else {
            // Clicks on anything other than the OK button keep the parent's handling.
            super.onClick(view);
        }
    }
}
