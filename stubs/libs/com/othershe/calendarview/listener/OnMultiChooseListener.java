package com.othershe.calendarview.listener;

import android.view.View;

import com.othershe.calendarview.bean.DateBean;

/** Stand-in for othershe CalendarView's OnMultiChooseListener: a day was chosen or unchosen. */
public interface OnMultiChooseListener {
    void onMultiChoose(View view, DateBean date, boolean flag);
}
