package com.othershe.calendarview.bean;

/** Stand-in for othershe CalendarView's DateBean: one day, as {year, month (1-12), day}. */
public class DateBean {
    private final int[] solar;

    public DateBean(int year, int month, int day) {
        solar = new int[]{year, month, day};
    }

    public int[] getSolar() {
        return solar;
    }
}
