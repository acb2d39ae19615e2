/*
 * Drives the calendar of a fresh meeting form, shown once the catering switch is on, reading
 * chosen days straight from the calendar view and the form's board list. Expected titles and keys
 * are built from the clock at run time, so the test holds on any current date; helpers find a
 * day's cell by its number and a month button by its content description.
 */
package com.cms.peixun.activity.meeting.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.cms.peixun.R;
import com.othershe.calendarview.bean.DateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The board days of a new offline meeting: the calendar opens on this month with today chosen,
 * a tapped day is chosen too and gets a board entry, tapping it again unchooses it, and the
 * month buttons turn the calendar within the year the form allows, the title following.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMeetingCalendarTest {

    /**
     * Each chosen day becomes year.month.day from its solar array with no zero padding, the same
     * shape as the keys built from Calendar below, e.g. {Y, 3, 7} gives Y.3.7.
     */
    private static List<String> chosen(EditMeetingActivity form) {
        List<String> days = new ArrayList<>();
        for (DateBean day : form.calendarView.getMultiDate()) {
            int[] d = day.getSolar();
            days.add(d[0] + "." + d[1] + "." + d[2]);
        }
        return days;
    }

    /** The cell of the calendar showing this day of the month. */
    private static View cell(ViewGroup calendar, int day) {
        // The first child is skipped and the rows after it scanned; the first cell whose text
        // equals the day number is returned, and a missing day fails the test.
        for (int row = 1; row < calendar.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) calendar.getChildAt(row);
            for (int col = 0; col < line.getChildCount(); col++) {
                TextView cell = (TextView) line.getChildAt(col);
                if (cell.getText().toString().equals(String.valueOf(day))) return cell;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static View button(EditMeetingActivity form, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions, not shown text; get(0) throws if no view carries it.
        form.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void calendarChoosesBoardDaysAndTurnsMonths() {
        EditMeetingActivity form = Robolectric.buildActivity(EditMeetingActivity.class).setup().get();
        ((Switch) form.findViewById(R.id.sw_catering)).setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_calendar).getVisibility());

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1 to match the title and the keys.
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DATE);
        String todayKey = year + "." + month + "." + today;
        TextView title = form.findViewById(R.id.tv_calendar_title);
        assertEquals(year + "年" + month + "月", title.getText().toString());
        assertEquals(Arrays.asList(todayKey), chosen(form));

        // A day other than today that every month has: 15, or 16 when today is the 15th.
        int other = today == 15 ? 16 : 15;
        String otherKey = year + "." + month + "." + other;
        ViewGroup calendar = form.findViewById(R.id.calendar);
        cell(calendar, other).performClick();
        assertEquals(Arrays.asList(todayKey, otherKey), chosen(form));
        // Each chosen day has its own board entry: two after the tap, back to one after the second
        // tap.
        assertEquals(2, form.boardList.size());
        cell(calendar, other).performClick();
        assertEquals(Arrays.asList(todayKey), chosen(form));
        assertEquals(1, form.boardList.size());

        View last = button(form, "上一月"), next = button(form, "下一月");
        // Stepping back before the current month is refused, so the title stays put.
        last.performClick();
        assertEquals(year + "年" + month + "月", title.getText().toString());
        // Twelve steps reach the same month a year ahead; the thirteenth is refused at that limit,
        // so the title shows year + 1 and this month.
        for (int i = 0; i < 13; i++) next.performClick();
        assertEquals((year + 1) + "年" + month + "月", title.getText().toString());
        last.performClick();
        // One step back from the limit: for month 5 the title reads (year + 1)年4月, while for month
        // 1 it wraps to 12月 of the current year.
        int back = month == 1 ? 12 : month - 1;
        assertEquals((month == 1 ? year : year + 1) + "年" + back + "月", title.getText().toString());
    }
}
