package com.othershe.calendarview.listener;

/** Stand-in for othershe CalendarView's OnPagerChangeListener: the month shown is now {year, month}. */
public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
