package com.cms.peixun.widget.calendar;

/**
 * Calendar sums in the Gregorian calendar: leap years and the length of each month.
 */
public class WeekSpecialCalendar {

    /**
     * Divisible by 4, except centuries not divisible by 400.
     */
    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * The days of month (1 for January to 12 for December) in a leap year or another year.
     */
    public int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
