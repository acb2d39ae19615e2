/*
 * A date and time picker view with five vertical wheels (year, month, day, hour, minute), all
 * backed by one shared Calendar, `calendar`, held between inclusive bounds `minCalendar` and
 * `maxCalendar`. Setup runs in a fixed order: inflate a layout, build the bounds, then initContext
 * finds the views and applies the show flags, initData builds the adapters over the shared
 * calendars and positions the wheels, and initEvents registers the listeners. When a wheel turns,
 * its listener writes the picked value into `calendar`, clamps it into range and moves only the
 * wheels below it to match. The public setters change the value or range without moving any wheel,
 * so callers follow them with resetCurrent.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.widget.calendar.WeekSpecialCalendar;
import com.cms.peixun.widget.datepicker.DayAdapter;
import com.cms.peixun.widget.datepicker.HourAdapter;
import com.cms.peixun.widget.datepicker.MinuteAdapter;
import com.cms.peixun.widget.datepicker.MonthAdapter;
import com.cms.peixun.widget.datepicker.YearAdapter;
import com.cms.peixun.widget.spinnerwheel.AbstractWheel;
import com.cms.peixun.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import java.util.Calendar;

public class UIDatePickerView extends LinearLayout {
    private final Context context;
    private WheelVerticalView mWheelYear;
    private WheelVerticalView mWheelMonth;
    private WheelVerticalView mWheelDay;
    private ImageView splitLineIv;
    private TextView hmColonTv;
    private WheelVerticalView mWheelHour;
    private WheelVerticalView mWheelMinute;
    private LinearLayout date_ll;
    private LinearLayout time_ll;

    private YearAdapter mAdapterYear;
    private MonthAdapter mAdapterMonth;
    private DayAdapter mAdapterDay;
    private HourAdapter mAdapterHour;
    private MinuteAdapter mAdapterMinute;

    /**
     * The selected value. The adapters and every listener share this one object, and it is changed
     * in place with set/setTime rather than replaced, so its reference never changes after setup.
     */
    private Calendar calendar;
    /**
     * Inclusive upper bound. setCalendarRange overwrites this object in place, so the adapters
     * built with it in initData keep referring to the same object.
     */
    private Calendar maxCalendar;
    private Calendar minCalendar;
    /**
     * These flags are applied to the views by initContext during setup; afterwards only the
     * setShow* methods change the views.
     */
    private boolean showHour = true;
    private boolean showMin = true;
    private boolean showSplitLine = true;

    // Only keeps the context; the layout is set up later through initDatePickerView
    public UIDatePickerView(Context context, int ignored) {
        super(context);
        this.context = context;
    }

    public UIDatePickerView(Context context) {
        this(context, null);
    }

    public UIDatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Second half of the one-argument-int construction path: it inflates `resId` instead of the
     * fixed layout and then runs the same setup as the three-argument constructor. It must be
     * called exactly once before any other method, because until then the wheels and calendars are
     * null.
     */
    public void initDatePickerView(int resId) {
        inflate(context, resId, this);
        calendar = Calendar.getInstance();
        // The upper bound starts as a copy of now with each field pushed to its maximum: year
        // 9999, then December, then day 31. That day maximum is valid only because the month was
        // set first. Hour becomes 23 and minute 59; seconds keep the current time's value until
        // setCalendarRange clears them.
        maxCalendar = (Calendar) calendar.clone();
        maxCalendar.set(Calendar.YEAR, 9999);
        maxCalendar.set(Calendar.MONTH, maxCalendar.getActualMaximum(Calendar.MONTH));
        maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        maxCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        maxCalendar.set(Calendar.MINUTE, maxCalendar.getActualMaximum(Calendar.MINUTE));

        // The lower bound is built the same way from minimums: the calendar's smallest year,
        // January, day 1, 00:00.
        minCalendar = (Calendar) calendar.clone();
        minCalendar.set(Calendar.YEAR, calendar.getActualMinimum(Calendar.YEAR));
        minCalendar.set(Calendar.MONTH, maxCalendar.getActualMinimum(Calendar.MONTH));
        minCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        minCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        minCalendar.set(Calendar.MINUTE, maxCalendar.getActualMinimum(Calendar.MINUTE));

        // The order matters: initData needs the wheels found by initContext, and initEvents adds
        // listeners only after initData has positioned the wheels, so that initial positioning
        // never reaches a handler.
        initContext();
        initData();
        initEvents();
    }

    public UIDatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates the fixed layout and reads the three show flags before initContext runs, so the
        // XML attributes decide the initial visibility.
        inflate(context, R.layout.view_spinnerwheel_picker_datetime, this);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UIDatePickerView);
        // attribute indices: 0 showHour, 1 showMin, 2 showSplitLine
        showHour = a.getBoolean(0, true);
        showMin = a.getBoolean(1, true);
        showSplitLine = a.getBoolean(2, true);
        a.recycle();
        this.context = context;
        calendar = Calendar.getInstance();
        maxCalendar = (Calendar) calendar.clone();
        maxCalendar.set(Calendar.YEAR, 9999);
        maxCalendar.set(Calendar.MONTH, maxCalendar.getActualMaximum(Calendar.MONTH));
        maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        maxCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        maxCalendar.set(Calendar.MINUTE, maxCalendar.getActualMaximum(Calendar.MINUTE));

        minCalendar = (Calendar) calendar.clone();
        minCalendar.set(Calendar.YEAR, calendar.getActualMinimum(Calendar.YEAR));
        minCalendar.set(Calendar.MONTH, maxCalendar.getActualMinimum(Calendar.MONTH));
        minCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        minCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        minCalendar.set(Calendar.MINUTE, maxCalendar.getActualMinimum(Calendar.MINUTE));

        initContext();
        initData();
        initEvents();
    }

    /**
     * Returns a copy, so callers can change it without moving the picker. Seconds and milliseconds
     * are cleared on the copy even after setCalendarWithoutClearSecond.
     */
    public Calendar getCalendar() {
        Calendar clone = (Calendar) calendar.clone();
        clearSeconds(clone);
        return clone;
    }

    /**
     * 设置日期范围
     *
     * @param maxDate 最大日期
     * @param minDate 最小日期
     */
    public void setCalendarRange(Calendar maxDate, Calendar minDate) {
        // A null argument leaves that bound as it was, so one side can be changed alone.
        if (maxDate != null) {
            maxCalendar.setTime(maxDate.getTime());
        }
        if (minDate != null) {
            minCalendar.setTime(minDate.getTime());
        }
        clearSeconds(maxCalendar);
        clearSeconds(minCalendar);
        // Clamps the current value into the new range. For example, with a max of 2025-06-30
        // 10:00, a current value of 2025-07-01 08:00 becomes 2025-06-30 10:00. The wheels are not
        // moved here; call resetCurrent afterwards.
        if (calendar.after(maxCalendar)) {
            calendar.setTime(maxCalendar.getTime());
        } else if (calendar.before(minCalendar)) {
            calendar.setTime(minCalendar.getTime());
        }
    }

    /**
     * Copies the instant into the shared calendar and drops seconds. Null is ignored. The value is
     * not clamped to the range, and the wheels stay where they are until resetCurrent runs.
     */
    public void setCalendar(Calendar calendar) {
        if (calendar != null) {
            this.calendar.setTime(calendar.getTime());
            clearSeconds(this.calendar);
        }
    }

    /**
     * Same as setCalendar, except that seconds and milliseconds are kept in the internal value.
     */
    public void setCalendarWithoutClearSecond(Calendar calendar) {
        if (calendar != null) {
            this.calendar.setTime(calendar.getTime());
        }
    }

    /**
     * Moves every wheel to the position of the matching calendar field. The month adds 1 because
     * Calendar.MONTH counts from 0 while the adapter is looked up by month number: March is MONTH
     * 2, so getPosition(3) is used.
     */
    public void resetCurrent() {
        // The layouts are invalidated first, so the wheels rebuild their items (for example after
        // a range change) before positions are set.
        invalidatedLayout();
        mWheelYear.setCurrentItem(mAdapterYear.getPosition(calendar.get(Calendar.YEAR)));
        mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar.get(Calendar.MONTH) + 1));
        mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
        mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
        mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));
    }

    private void invalidatedLayout() {
        // 重新更新布局
        mWheelYear.invalidateItemsLayout(true);
        mWheelMonth.invalidateItemsLayout(true);
        mWheelDay.invalidateItemsLayout(true);
        mWheelHour.invalidateItemsLayout(true);
        mWheelMinute.invalidateItemsLayout(true);
    }

    private void clearSeconds(Calendar calendar) {
        // clear() marks the field as unset, so it reads as 0 on the next recompute. That keeps
        // before()/after() comparisons against the bounds from depending on seconds.
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
    }

    private void initContext() {
        mWheelYear = (WheelVerticalView) findViewById(R.id.spinner_wheel_year);
        mWheelMonth = (WheelVerticalView) findViewById(R.id.spinner_wheel_month);
        mWheelDay = (WheelVerticalView) findViewById(R.id.spinner_wheel_day);
        splitLineIv = (ImageView) findViewById(R.id.splitLineIv);
        hmColonTv = (TextView) findViewById(R.id.hmColon_tv);
        mWheelHour = (WheelVerticalView) findViewById(R.id.spinner_wheel_hour);
        mWheelMinute = (WheelVerticalView) findViewById(R.id.spinner_wheel_minute);

        date_ll = (LinearLayout) findViewById(R.id.date_ll);
        time_ll = (LinearLayout) findViewById(R.id.time_ll);

        // With cyclic off, no wheel wraps around, for example from minute 59 back to 0.
        mWheelYear.setCyclic(false);
        mWheelMonth.setCyclic(false);
        mWheelDay.setCyclic(false);
        mWheelHour.setCyclic(false);
        mWheelMinute.setCyclic(false);

        // The colon is shared by the hour and minute wheels.
        if (!showHour) {
            mWheelHour.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
        } else {
            mWheelHour.setVisibility(VISIBLE);
            hmColonTv.setVisibility(VISIBLE);
        }

        // This block runs after the hour block, so it sets the colon's final visibility: with
        // showHour false and showMin true, the colon ends up VISIBLE.
        if (!showMin) {
            mWheelMinute.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
        } else {
            mWheelMinute.setVisibility(VISIBLE);
            hmColonTv.setVisibility(VISIBLE);
        }

        if (!showSplitLine) {
            splitLineIv.setVisibility(GONE);
        } else {
            splitLineIv.setVisibility(VISIBLE);
        }
    }

    /**
     * Every adapter gets the same calendar and bound objects, so later in-place changes to them
     * are what the adapters see.
     */
    private void initData() {
        mAdapterYear = new YearAdapter(context, calendar, maxCalendar, minCalendar);
        mAdapterMonth = new MonthAdapter(context, calendar, maxCalendar, minCalendar);
        mAdapterDay = new DayAdapter(context, calendar, maxCalendar, minCalendar);
        mAdapterHour = new HourAdapter(context, calendar, maxCalendar, minCalendar);
        mAdapterMinute = new MinuteAdapter(context, calendar, maxCalendar, minCalendar);

        mWheelYear.setViewAdapter(mAdapterYear);
        mWheelMonth.setViewAdapter(mAdapterMonth);
        mWheelDay.setViewAdapter(mAdapterDay);
        mWheelHour.setViewAdapter(mAdapterHour);
        mWheelMinute.setViewAdapter(mAdapterMinute);
        resetCurrent();
    }

    private void initEvents() {
        mWheelYear.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The wheel position is mapped to the year value through the wheel's adapter item,
                // not used as a year directly.
                int year = (Integer) wheel.getItem(newValue);
                // 2024-02-29 set to 2023 becomes 2023-02-28, not 2023-03-01 under lenient Calendar.
                WeekSpecialCalendar weekSpecialCalendar = new WeekSpecialCalendar();
                int daysOfMonth = weekSpecialCalendar.getDaysOfMonth(weekSpecialCalendar.isLeapYear(year), calendar.get(Calendar.MONTH) + 1);
                // The day is clamped before the year is set; the existing comment shows the Feb 29
                // case.
                if (daysOfMonth < calendar.get(Calendar.DAY_OF_MONTH)) {
                    calendar.set(Calendar.DAY_OF_MONTH, daysOfMonth);
                }
                calendar.set(Calendar.YEAR, year);
                // Changing the year can push the date out of range. That is why the lower wheels
                // are re-read from calendar.
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }
                mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar.get(Calendar.MONTH) + 1));
                mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
                mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));

                // 重新更新布局
                mWheelMonth.invalidateItemsLayout(true);
                mWheelDay.invalidateItemsLayout(true);
                mWheelHour.invalidateItemsLayout(true);
                mWheelMinute.invalidateItemsLayout(true);

                LogDate(calendar);
            }
        });

        mWheelMonth.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The day is read before the month changes, so it can be checked against the new
                // month's length.
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int month = (Integer) wheel.getItem(newValue);
                WeekSpecialCalendar weekSpecialCalendar = new WeekSpecialCalendar();
                boolean leapYear = weekSpecialCalendar.isLeapYear(calendar.get(Calendar.YEAR));
                int daysOfMonth = weekSpecialCalendar.getDaysOfMonth(leapYear, month);
                // Unlike the year wheel, an overflowing day falls back to 1, not the month's last
                // day. For example, Jan 31 turned to February becomes Feb 1. Setting the day first
                // stops lenient Calendar from rolling Feb 31 into March.
                if (daysOfMonth < dayOfMonth) {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                }
                calendar.set(Calendar.MONTH, month - 1);

                // The month wheel re-syncs only the wheels below it; the month itself is still
                // re-invalidated because clamping may change which months are shown.
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }
                mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
                mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));

                // 重新更新布局
                mWheelMonth.invalidateItemsLayout(true);
                mWheelDay.invalidateItemsLayout(true);
                mWheelHour.invalidateItemsLayout(true);
                mWheelMinute.invalidateItemsLayout(true);

                LogDate(calendar);
            }
        });

        mWheelDay.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The value from the day wheel is set directly, with no month-length check, then
                // clamped into range like the other wheels.
                calendar.set(Calendar.DAY_OF_MONTH, (Integer) wheel.getItem(newValue));
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }
                mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));

                // 重新更新布局
                mWheelHour.invalidateItemsLayout(true);
                mWheelMinute.invalidateItemsLayout(true);

                LogDate(calendar);
            }
        });

        mWheelHour.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Only the minute wheel lies below the hour, so it is the only wheel re-synced.
                calendar.set(Calendar.HOUR_OF_DAY, (Integer) wheel.getItem(newValue));
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }
                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));

                // 重新更新布局
                mWheelMinute.invalidateItemsLayout(true);

                LogDate(calendar);
            }
        });

        mWheelMinute.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The lowest wheel clamps into range but repositions nothing, so if clamping
                // changes the minute, the minute wheel is not moved back by this handler.
                calendar.set(Calendar.MINUTE, (Integer) wheel.getItem(newValue));
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }
                LogDate(calendar);
            }
        });
    }

    public boolean isShowHour() {
        return showHour;
    }

    /**
     * Sets the visibility of the whole time row, whatever the showHour/showMin flags say.
     */
    public void setShowTimell(int visibility) {
        time_ll.setVisibility(visibility);
    }

    /**
     * Both branches leave the hour at 0, since the actual minimum of HOUR_OF_DAY is 0. Showing
     * makes the hour wheel visible but leaves the colon as it is, and no wheel is repositioned.
     */
    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
        if (!showHour) {
            mWheelHour.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        } else {
            mWheelHour.setVisibility(VISIBLE);
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        }
    }
    /**
     * Like setShowHour, but when showing it keeps the current hour; setting the field to its own
     * value changes nothing.
     */
    public void setShowHour2(boolean showHour) {
        this.showHour = showHour;
        if (!showHour) {
            mWheelHour.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        } else {
            mWheelHour.setVisibility(VISIBLE);
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        }
    }

    public boolean isShowMin() {
        return showMin;
    }

    /**
     * Both branches leave the minute at 0. Showing leaves the colon's visibility untouched.
     */
    public void setShowMin(boolean showMin) {
        this.showMin = showMin;
        if (!showMin) {
            mWheelMinute.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            mWheelMinute.setVisibility(VISIBLE);
            calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        }
    }
    /**
     * Like setShowMin, but when showing it keeps the current minute.
     */
    public void setShowMin2(boolean showMin) {
        this.showMin = showMin;
        if (!showMin) {
            mWheelMinute.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            mWheelMinute.setVisibility(VISIBLE);
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        }
    }

    public boolean isShowSplitLine() {
        return showSplitLine;
    }

    /**
     * Hiding uses INVISIBLE, so the line keeps its space, whereas initContext hides it with GONE.
     */
    public void setShowSplitLine(boolean showSplitLine) {
        this.showSplitLine = showSplitLine;
        if (!showSplitLine) {
            splitLineIv.setVisibility(INVISIBLE);
        } else {
            splitLineIv.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies the given visibility directly and does not update showSplitLine, so isShowSplitLine
     * may then disagree with the view.
     */
    public void setShowSplitLine(int visibility) {
        splitLineIv.setVisibility(visibility);
    }

    /**
     * Sets the visibility of the whole date row; the calendar value is unchanged.
     */
    public void setShowDatell(int visibility) {
        date_ll.setVisibility(visibility);
    }

    private void LogDate(Calendar calendar) {
    }
}
