/*
 * Shows a date-time picker made of five vertical wheels (year, month, day, hour, minute), inflated
 * from a layout and driven by one working Calendar plus a minimum and a maximum Calendar that
 * every wheel adapter receives. Callers set the flags first (hour and minute visibility, split
 * line, 24:00 mode) and then call initDatePicker, which inflates the layout, binds the views,
 * builds the adapters and installs the listeners. setCalendarRange, setCalendar and resetCurrent
 * only work after that. Each wheel listener writes its value into the working calendar, pulls it
 * back inside the range, refreshes the minute choices and re-positions the wheels below it.
 * getCalendar returns a copy with seconds cleared.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.widget.calendar.WeekSpecialCalendar;
import com.cms.peixun.widget.datepicker.DateTimeFieldAdapter;
import com.cms.peixun.widget.datepicker.DayAdapter;
import com.cms.peixun.widget.datepicker.Hour24Adapter;
import com.cms.peixun.widget.datepicker.HourAdapter;
import com.cms.peixun.widget.datepicker.MonthAdapter;
import com.cms.peixun.widget.datepicker.YearAdapter;
import com.cms.peixun.widget.spinnerwheel.AbstractWheel;
import com.cms.peixun.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import java.util.Calendar;

public class UIArrayDatePickerView extends LinearLayout {

	private final Context context;

	private WheelVerticalView mWheelYear;

	private WheelVerticalView mWheelMonth;

	private WheelVerticalView mWheelDay;

	private WheelVerticalView mWheelHour;

	private WheelVerticalView mWheelMinute;

	private ImageView splitLineIv;
	private TextView hmColonTv;
	private MonthAdapter mAdapterMonth;
	private DayAdapter mAdapterDay;
	private YearAdapter mAdapterYear;
	private ArrayWheelAdapter mAdapterMinute;
	/**
	 * Built as an Hour24Adapter when isHourMax24 is true at initData time, otherwise as an
	 * HourAdapter. The casts to Hour24Adapter elsewhere depend on that choice.
	 */
	private DateTimeFieldAdapter mAdapterHour;

	/**
	 * Lets the hour wheel offer 24, meaning midnight at the end of a day. It must be set before
	 * initDatePicker, because initData picks the hour adapter from it and later code casts on that
	 * adapter.
	 */
	private boolean isHourMax24;
	/**
	 * Last hour picked while isHourMax24 is on, from 0 to 24. Only getCalendar reads it, to tell a
	 * picked 24 apart from a plain 0.
	 */
	private int selectedHour;
	/**
	 * The allowed minute values. Every stored minute is replaced by an entry of this array. The
	 * default holds only 0, so unless the minutes constructor is used, every snapped minute is 0.
	 */
	private int[] minutes = { 0 };
	
	private boolean showHour = false;
	private boolean showMin = false;
	/**
	 * A View visibility constant that is passed straight to the split line's setVisibility.
	 */
	private int showSplitLine = View.GONE;
	
	/**
	 * 
	 * @param context
	 *            Context
	 */
	public UIArrayDatePickerView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Initialize UIArrayDatePickerView
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public UIArrayDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflates right away with the default flags. Later calls to setShowHour, setShowMin,
		// setShowSplitLine or setHourMax24 only take effect after another initDatePicker call.
		initDatePicker(R.layout.view_spinnerwheel_picker_date);
	}

	/**
	 * Initialize UIArrayDatePickerView
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 * @param defStyle
	 *            default style
	 */
	public UIArrayDatePickerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDatePicker(R.layout.view_spinnerwheel_picker_date);
	}

	// --******************************************************************************--
	// Fields
	// --******************************************************************************--

	private Calendar calendar;
	/**
	 * Upper and lower bounds of the selectable range. The wheel listeners clamp the working
	 * calendar between them, and initData hands them to every adapter.
	 */
	private Calendar maxCalendar;
	private Calendar minCalendar;

	// --******************************************************************************--
	// Constructor
	// --******************************************************************************--

	public UIArrayDatePickerView(Context context, int[] minutes) {
		// Neither this constructor nor the single-Context one inflates anything. initDatePicker
		// must run before any other method, because the wheel and adapter fields stay null until
		// then.
		super(context);

		this.minutes = minutes;

		this.context = context;
	}

	public boolean isHourMax24() {
		return isHourMax24;
	}

	public void setHourMax24(boolean isHourMax24) {
		this.isHourMax24 = isHourMax24;
	}

	/**
	 * @param resource
	 *            the current view resource
	 **/
	public void initDatePicker(int resource) {
		// Removing the existing children first lets initDatePicker be called again without
		// stacking a second copy of the layout.
		removeAllViews();
		inflate(context, resource, this);

		calendar = Calendar.getInstance();
		// Starts from the current time with minutes zeroed. Seconds are cleared only later, by
		// setCalendarRange, by setCalendar, or on the copy that getCalendar returns.
		calendar.set(Calendar.MINUTE, 0);

		maxCalendar = (Calendar) calendar.clone();
		// The default maximum is year 9999, the last month, that month's last day, the last hour
		// and minute 0. The month is set before the day so that the day's maximum is taken for the
		// final month.
		maxCalendar.set(Calendar.YEAR, 9999);
		maxCalendar.set(Calendar.MONTH, maxCalendar.getActualMaximum(Calendar.MONTH));
		maxCalendar.set(Calendar.DAY_OF_MONTH, maxCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		maxCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
		maxCalendar.set(Calendar.MINUTE, 0); // 计算最大日期范围时，跳过最后的分钟限制

		minCalendar = (Calendar) calendar.clone();
		// The default minimum is the calendar's smallest year with the first month, day, hour and
		// minute.
		minCalendar.set(Calendar.YEAR, calendar.getActualMinimum(Calendar.YEAR));
		minCalendar.set(Calendar.MONTH, minCalendar.getActualMinimum(Calendar.MONTH));
		minCalendar.set(Calendar.DAY_OF_MONTH, minCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		minCalendar.set(Calendar.HOUR_OF_DAY, minCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
		minCalendar.set(Calendar.MINUTE, minCalendar.getActualMinimum(Calendar.MINUTE));

		// The order matters. initContext finds the views and applies visibility, initData needs
		// those wheels to attach and position its adapters, and initEvents reads the minute
		// adapter back from the minute wheel.
		initContext();
		initData();
		initEvents();
	}

	/**
	 * Get DateTime
	 * 
	 * @return Calendar
	 */
	public Calendar getCalendar() {
		// Works on a clone so that callers cannot move the picker's working calendar.
		Calendar result = (Calendar) calendar.clone();
		if (isHourMax24) {
			if (selectedHour == 24) {
				// Setting HOUR_OF_DAY to 24 on a lenient Calendar normalizes to hour 0 of the day
				// after the one the copy holds.
				result.set(Calendar.HOUR_OF_DAY, selectedHour);
			}
		}
		clearSeconds(result);
		return result;
	}

	/**
	 * 设置日期选择器的可选范围
	 * @param smallerMaxCalendar  可选范围的最大值
	 * @param biggerMinCalendar   可选范围的最小值
	 */
	public void setCalendarRange(Calendar smallerMaxCalendar, Calendar biggerMinCalendar){
		
		// Needs initDatePicker to have run, because both branches write into the existing bound
		// objects and use the minute adapter. A null argument leaves that bound unchanged.
		if(smallerMaxCalendar != null){ //处理最大时间
			maxCalendar.setTime(smallerMaxCalendar.getTime());
			// Snaps the bound's minute to a configured value. The minute adapter maps the raw
			// minute to an index into minutes, and the entry at that index is stored.
			int position = mAdapterMinute.getPosition(smallerMaxCalendar.get(Calendar.MINUTE)) ;
			maxCalendar.set(Calendar.MINUTE, minutes[position]);
		}
		
		if(biggerMinCalendar != null){ //处理最小时间
			
			//可选24点时，起始时间为0点则视为前一天的24:00
			if(isHourMax24){
				// Example: a minimum of 00:00 on day 10 becomes day 9 with its hour field cleared,
				// and the hour adapter's lowest hour becomes 24, so the earliest pick reads as
				// 24:00 of day 9. The cast only works if setHourMax24(true) came before
				// initDatePicker.
				if(biggerMinCalendar.get(Calendar.HOUR_OF_DAY) == 0){ //TODO 此处有依赖顺序：一定是在setHourMax24()后面调用
					Calendar nextDayCal = (Calendar) biggerMinCalendar.clone();
					nextDayCal.add(Calendar.DAY_OF_MONTH, -1);
					minCalendar.setTime(nextDayCal.getTime());
					minCalendar.clear(Calendar.HOUR_OF_DAY);
					((Hour24Adapter)mAdapterHour).setDefaultMinHour(24); //将最小可用的小时改成24
				}else{
					minCalendar.setTime(biggerMinCalendar.getTime());
				}
			}else{
				minCalendar.setTime(biggerMinCalendar.getTime());
			}
			
			int position = mAdapterMinute.getPosition(biggerMinCalendar.get(Calendar.MINUTE)) ;
			minCalendar.set(Calendar.MINUTE, minutes[position]);
			System.out.println("this.minCalendar defaultMinite: " + minutes[position]);
		}
		
		clearSeconds(maxCalendar); 
		clearSeconds(minCalendar);
		
		//如果已设置的日历对象现在超出可选范围，则恢复到最近的可选边界
		if(this.calendar.after(maxCalendar)){
			// Only the working calendar is changed here. The wheels keep their positions until
			// resetCurrent runs.
			this.calendar.setTime(maxCalendar.getTime());
		}else if(this.calendar.before(minCalendar)){
			this.calendar.setTime(minCalendar.getTime());
		}
	}

	/**
	 * 显示指定的日期（外部动态初始化）
	 * @param dateTime
	 */
	public void setCalendar(Calendar dateTime){
		// A null argument is ignored. The value is copied in and its minute is snapped to a
		// configured value, but it is not clamped to the range. The wheels keep their positions
		// until resetCurrent runs.
		if(dateTime != null){
			this.calendar.setTime(dateTime.getTime());
			clearSeconds(this.calendar);
			int position = mAdapterMinute.getPosition(dateTime.get(Calendar.MINUTE)) ;
			this.calendar.set(Calendar.MINUTE, minutes[position]);
			
			LogDate(dateTime);
		}
	}
	
	/**
	 * Reset Current
	 **/
	public void resetCurrent() {
		// Marks each wheel's item layout invalid before positioning the wheels from the working
		// calendar.
		invalidatedLayout();
		
		mWheelYear.setCurrentItem(mAdapterYear.getPosition(calendar.get(Calendar.YEAR)));
		
		// Calendar.MONTH is zero-based, while the month wheel is positioned by month numbers 1 to
		// 12, hence the +1. The month listener undoes it with month - 1.
		mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar.get(Calendar.MONTH) + 1));

		if (isHourMax24) { //对于设置成可选24:00的情况
			// In 24:00 mode, a calendar hour of 0 is shown on the hour wheel as 24.
			if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
				mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
				mWheelHour.setCurrentItem(mAdapterHour.getPosition(24));
			} else {
				mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
				mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
			}
		} else {
			mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
			mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
		}
		
		mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));
	}

	/**
	 * Used by resetCurrent so that all five wheels are redrawn.
	 */
	private void invalidatedLayout() {
		mWheelYear.invalidateItemsLayout(true);
		mWheelMonth.invalidateItemsLayout(true);
		mWheelDay.invalidateItemsLayout(true);
		mWheelHour.invalidateItemsLayout(true);
		mWheelMinute.invalidateItemsLayout(true);
	}

	/**
	 * Clearing both fields makes two calendars on the same minute compare as equal in before and
	 * after.
	 */
	private void clearSeconds(Calendar targetCalendar) {
		targetCalendar.clear(Calendar.SECOND);
		targetCalendar.clear(Calendar.MILLISECOND);
	}

	private void initContext() {
		mWheelYear = (WheelVerticalView) findViewById(R.id.spinner_wheel_year);
		mWheelMonth = (WheelVerticalView) findViewById(R.id.spinner_wheel_month);
		mWheelDay = (WheelVerticalView) findViewById(R.id.spinner_wheel_day);
		splitLineIv = (ImageView) findViewById(R.id.splitLineIv);
		hmColonTv = (TextView) findViewById(R.id.hmColon_tv);

		mWheelHour = (WheelVerticalView) findViewById(R.id.spinner_wheel_hour);
		mWheelMinute = (WheelVerticalView) findViewById(R.id.spinner_wheel_minute);

		mWheelYear.setCyclic(false);
		mWheelMonth.setCyclic(false);
		mWheelDay.setCyclic(false);
		mWheelHour.setCyclic(false);
		mWheelMinute.setCyclic(false);
		
		if(!showHour){
			mWheelHour.setVisibility(View.GONE);
			hmColonTv.setVisibility(View.GONE);
		}else{
			mWheelHour.setVisibility(View.VISIBLE);
			hmColonTv.setVisibility(View.VISIBLE);
		}
		
		// Runs after the hour block, so the colon's final visibility comes from showMin. For
		// example, showHour true with showMin false leaves the colon hidden.
		if(!showMin){
			mWheelMinute.setVisibility(View.GONE);
			hmColonTv.setVisibility(View.GONE);
		}else{
			mWheelMinute.setVisibility(View.VISIBLE);
			hmColonTv.setVisibility(View.VISIBLE);
		}
		
		splitLineIv.setVisibility(showSplitLine);
		
	}
	
	public boolean isShowHour() {
		return showHour;
	}

	/**
	 * This setter and the other show setters are read only by initContext, so a change needs a
	 * following initDatePicker call to show.
	 */
	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
	}
	
	public boolean isShowMin() {
		return showMin;
	}

	public void setShowMin(boolean showMin) {
		this.showMin = showMin;
	}

	public int isShowSplitLine() {
		return showSplitLine;
	}

	public void setShowSplitLine(int showSplitLine) {
		this.showSplitLine = showSplitLine;
	}

	private void initData() {
		
		// Every adapter receives the same working calendar and the same two bounds.
		mAdapterYear = new YearAdapter(context, calendar, maxCalendar, minCalendar);
		mAdapterMonth = new MonthAdapter(context, calendar, maxCalendar, minCalendar);
		mAdapterDay = new DayAdapter(context, calendar, maxCalendar, minCalendar);
		// The hour adapter type is fixed here by isHourMax24. Changing the flag later does not
		// swap it.
		if(isHourMax24){
			mAdapterHour = new Hour24Adapter(context, calendar, 0, maxCalendar, minCalendar);
		}else{
			mAdapterHour = new HourAdapter(context, calendar, maxCalendar, minCalendar);
		}
		
		mWheelYear.setViewAdapter(mAdapterYear);
		mWheelMonth.setViewAdapter(mAdapterMonth);
		mWheelDay.setViewAdapter(mAdapterDay);
		mWheelHour.setViewAdapter(mAdapterHour);
		
		// The minute adapter receives the minutes array, so its positions index into that array.
		// Every hour, day, month and year change calls its updateMinutes.
		mAdapterMinute = new ArrayWheelAdapter(context, minutes, calendar, maxCalendar, minCalendar);
		mWheelMinute.setViewAdapter(mAdapterMinute);
		
		// Puts every wheel on the working calendar's current value.
		resetCurrent();
	}

	private void initEvents() {
		// Years
		mWheelYear.addOnWheelChangingListener(new OnWheelChangedListener() {

			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Fires while the wheel is changing. The day is trimmed to the month length that
				// WeekSpecialCalendar gives for the new year before the year is written, so a day
				// past that month's end is not carried into the new year.
				int year = (Integer) wheel.getItem(newValue);
				WeekSpecialCalendar wsc = new WeekSpecialCalendar();
				int maxdayOfMon = wsc.getDaysOfMonth(wsc.isLeapYear(year), calendar.get(Calendar.MONTH) + 1);
				if(maxdayOfMon < calendar.get(Calendar.DAY_OF_MONTH)){
					calendar.set(Calendar.DAY_OF_MONTH, maxdayOfMon);
				}
				calendar.set(Calendar.YEAR, year);
				
				//对于临时超出可选范围的项，一一特殊处理：
				if(calendar.before(minCalendar)){
					calendar.setTime(minCalendar.getTime()); //Restore to the min time allowed.
				}else if(calendar.after(maxCalendar)){
					calendar.setTime(maxCalendar.getTime()); //Restore to the max time allowed.
				}
				
				/**勿删！这里不需要调用initData来刷新，否则重新调用月份的setViewAdapter又会重置默认月份，结果变成一月了，反而是错的*/
				
				mAdapterMinute.updateMinutes(); //收尾：更新可选的分钟值序列
				
				//切换年份之后，按当前日历刷新月、日、时、分的显示值
				mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar.get(Calendar.MONTH) + 1));
				// Clamping may have changed any field, so the lower wheels are re-positioned from
				// the calendar instead of keeping their old items.
				mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
				mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));
				
				mWheelMonth.invalidateItemsLayout(true);
				mWheelDay.invalidateItemsLayout(true);
				mWheelHour.invalidateItemsLayout(true);
				mWheelMinute.invalidateItemsLayout(true);
				
				LogDate(calendar);
			}
		});

		// Months
		mWheelMonth.addOnWheelChangingListener(new OnWheelChangedListener() {

			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				
				int month = (Integer) wheel.getItem(newValue);
				
				// 当前的日是否超过选定月份的最大日数？如有必要，调整至选定月份的1日
				int previousDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				
				WeekSpecialCalendar wsc = new WeekSpecialCalendar();
				// Unlike the year wheel, an overlong day moves to day 1, not to the month's last
				// day: day 31 moved into a 30-day month becomes day 1. The day is changed before
				// the month so the lenient calendar does not roll into the following month.
				int maxdayOfMon = wsc.getDaysOfMonth(wsc.isLeapYear(calendar.get(Calendar.YEAR)), month);
				if(maxdayOfMon < previousDayOfMonth){ //如果选定月份的最大日数是小于当前的日的，则移置选定月份的1日
					calendar.set(Calendar.DAY_OF_MONTH, 1);
				}
				
				// The wheel item runs from 1 to 12, while Calendar.MONTH runs from 0 to 11.
				calendar.set(Calendar.MONTH, month - 1);

				//对于临时超出可选范围的项，一一特殊处理：
				if(calendar.before(minCalendar)){
					calendar.setTime(minCalendar.getTime()); //Restore to the min time allowed.
				}else if(calendar.after(maxCalendar)){
					calendar.setTime(maxCalendar.getTime()); //Restore to the max time allowed.
				}
				
				mAdapterMinute.updateMinutes(); //收尾：更新可选的分钟值序列
				
				if (isHourMax24) {
					if (calendar.get(Calendar.HOUR_OF_DAY) == 0) { //0点视为前一天的24点
						// In 24:00 mode, midnight is shown as 24 on the previous day, so the day
						// wheel is set one day back.
						mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH) - 1));
						mWheelHour.setCurrentItem(mAdapterHour.getPosition(24));
					} else {
						mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
						mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
					}
				} else {
					mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar.get(Calendar.DAY_OF_MONTH)));
					mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
				}
				
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));
				
				mWheelMonth.invalidateItemsLayout(true);
				mWheelDay.invalidateItemsLayout(true);
				mWheelHour.invalidateItemsLayout(true);
				mWheelMinute.invalidateItemsLayout(true);
				
				LogDate(calendar);
			}
		});

		// Days
		mWheelDay.addOnWheelChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// The day item is written directly. Afterwards only the hour and minute wheels are
				// re-positioned.
				calendar.set(Calendar.DAY_OF_MONTH, (Integer) wheel.getItem(newValue));
				
				//对于临时超出可选范围的项，一一特殊处理：
				if(calendar.before(minCalendar)){
					calendar.setTime(minCalendar.getTime()); //Restore to the min time allowed.
				}else if(calendar.after(maxCalendar)){
					calendar.setTime(maxCalendar.getTime()); //Restore to the max time allowed.
				}
				mAdapterMinute.updateMinutes(); //收尾：更新可选的分钟值序列
				
				if (isHourMax24) { //对于设置成可选24:00的情况
					if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {

						mWheelHour.setCurrentItem(mAdapterHour.getPosition(24));
					} else {

						mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
					}
				} else {

					mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar.get(Calendar.HOUR_OF_DAY)));
				}
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));
				
				mWheelHour.invalidateItemsLayout(true);
				mWheelMinute.invalidateItemsLayout(true);
				
				LogDate(calendar);
			}
		});

		// Hours
		mWheelHour.addOnWheelChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				
				int hourValue = (Integer) wheel.getItem(newValue);
				
				//可选24点时，记录所选的小时（0~24）
				if(isHourMax24){
					// selectedHour keeps a picked 24 for getCalendar, because the calendar itself
					// cannot hold hour 24.
					selectedHour = hourValue;
					((Hour24Adapter) mAdapterHour).setHour(hourValue);
				}
				
				// In 24:00 mode, a value of 24 makes the lenient calendar roll to hour 0 of the
				// next day.
				calendar.set(Calendar.HOUR_OF_DAY, hourValue);

				//对于临时超出可选范围的项，一一特殊处理：
				if(calendar.before(minCalendar)){
					calendar.setTime(minCalendar.getTime()); //Restore to the min time allowed.
				}else if(calendar.after(maxCalendar)){
					calendar.setTime(maxCalendar.getTime()); //Restore to the max time allowed.
				}
				
				mAdapterMinute.updateMinutes(); //收尾：更新可选的分钟值序列
				
				mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar.get(Calendar.MINUTE)));
				mWheelMinute.invalidateItemsLayout(true);
				
				LogDate(calendar);
			}
		});

		// Minute
		final ArrayWheelAdapter wheelTextAdapter = (ArrayWheelAdapter) mWheelMinute.getViewAdapter();
		// The adapter read back just above is the ArrayWheelAdapter that initData attached to the
		// minute wheel.
		mWheelMinute.addOnWheelChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				
				// The minute is taken from the item's displayed text, so that text must parse as a
				// plain integer or parseInt throws.
				int minuteValue = Integer.parseInt(String.valueOf(wheelTextAdapter.getItemText(newValue)));
				
				// Unlike the other wheels, a minute change is not clamped to the range, and no
				// other wheel is refreshed.
				calendar.set(Calendar.MINUTE, minuteValue);

				LogDate(calendar);
			}
		});

	}
	
	/**
	 * Called with the working calendar after each change on the year, month, day, hour and minute
	 * wheels and from setCalendar. Its body does nothing.
	 */
	private void LogDate(Calendar calendar) {
	}
}
