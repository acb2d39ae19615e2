/*
 * Unlike the library's calendar, which is a ViewPager and also changes month when the user swipes,
 * this one changes month only through lastMonth and nextMonth.
 */
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnMultiChooseListener;
import com.othershe.calendarview.listener.OnPagerChangeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for othershe CalendarView (weiget.CalendarView): a month grid under a row of weekday
 * names, moved between the start and end months with lastMonth/nextMonth; tapping a day chooses or
 * unchooses it (multiple choice). Dates are "year.month" and "year.month.day" strings.
 */
public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int CHOSEN = 0xFFAC0000;
    private int[] start = {1900, 1};
    private int[] end = {2100, 12};
    private int[] initMonth;
    private int[] shown;
    private String singleDate;
    private List<String> multiDate;
    private final List<int[]> chosen = new ArrayList<>();
    private final TextView[] cells = new TextView[42];
    private OnMultiChooseListener onMultiChooseListener;
    private OnPagerChangeListener onPagerChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int row = -1; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                if (row < 0) {
                    cell.setText(WEEK[col]);
                    cell.setTextColor(Color.GRAY);
                } else {
                    cells[row * 7 + col] = cell;
                }
                line.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public CalendarView setStartEndDate(String startMonth, String endMonth) {
        start = parse(startMonth);
        end = parse(endMonth);
        return this;
    }

    public CalendarView setInitDate(String month) {
        initMonth = parse(month);
        return this;
    }

    public CalendarView setSingleDate(String date) {
        singleDate = date;
        return this;
    }

    public CalendarView setMultiDate(List<String> dates) {
        multiDate = dates;
        return this;
    }

    /** Applies the dates set; the first call shows the init month, later calls keep the month shown. */
    public void init() {
        chosen.clear();
        List<String> dates = new ArrayList<>();
        if (multiDate != null) dates.addAll(multiDate);
        else if (singleDate != null) dates.add(singleDate);
        for (String date : dates) {
            try {
                int[] day = parse(date);
                if (day.length == 3 && indexOf(day) < 0) chosen.add(day);
            } catch (NumberFormatException notADate) {
                // skipped, as a day the grid can't show
            }
        }
        if (shown == null) {
            Calendar now = Calendar.getInstance();
            shown = initMonth != null ? initMonth : new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1};
        }
        render();
    }

    public List<DateBean> getMultiDate() {
        List<DateBean> list = new ArrayList<>();
        for (int[] day : chosen) list.add(new DateBean(day[0], day[1], day[2]));
        return list;
    }

    public void lastMonth() {
        turn(-1);
    }

    public void nextMonth() {
        turn(1);
    }

    public void setOnMultiChooseListener(OnMultiChooseListener listener) {
        onMultiChooseListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        onPagerChangeListener = listener;
    }

    private void turn(int by) {
        if (shown == null) return;
        int months = shown[0] * 12 + shown[1] - 1 + by;
        if (months < start[0] * 12 + start[1] - 1 || months > end[0] * 12 + end[1] - 1) return;
        shown = new int[]{months / 12, months % 12 + 1};
        render();
        if (onPagerChangeListener != null) onPagerChangeListener.onPagerChanged(shown.clone());
    }

    private void render() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shown[0], shown[1] - 1, 1);
        int first = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int d = i - first + 1;
            if (d < 1 || d > days) {
                cell.setText("");
                cell.setBackground(null);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            int[] day = {shown[0], shown[1], d};
            boolean on = indexOf(day) >= 0;
            cell.setText(String.valueOf(d));
            cell.setTextColor(on ? Color.WHITE : Color.BLACK);
            if (on) cell.setBackgroundColor(CHOSEN);
            else cell.setBackground(null);
            cell.setOnClickListener(v -> {
                int at = indexOf(day);
                if (at >= 0) chosen.remove(at);
                else chosen.add(day);
                render();
                if (onMultiChooseListener != null) {
                    // The flag is always true here, even when the tap has just unchosen the day.
                    // The library passes true for a day that was chosen and false for one that was
                    // unchosen.
                    onMultiChooseListener.onMultiChoose(v, new DateBean(day[0], day[1], day[2]), true);
                }
            });
        }
    }

    private int indexOf(int[] day) {
        for (int i = 0; i < chosen.size(); i++) {
            int[] o = chosen.get(i);
            if (o[0] == day[0] && o[1] == day[1] && o[2] == day[2]) return i;
        }
        return -1;
    }

    private static int[] parse(String text) {
        String[] parts = text.trim().split("\\.");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Integer.parseInt(parts[i].trim());
        return values;
    }
}
