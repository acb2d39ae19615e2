/*
 * Lists the days of the month that mCurrent is in, clipped to mMaximum's day when both share year
 * and month, and to mMinimum's day in the same way. Each item shows a two-digit day followed by a
 * smaller grey weekday name. When the item matches the device's current date, the weekday is
 * replaced by a green today label.
 */
package com.cms.peixun.widget.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DayAdapter extends DateTimeFieldAdapter
{

	public DayAdapter(Context context, Calendar current, Calendar maximum,
			Calendar minimum)
	{
		super(context, current, maximum, minimum, Calendar.DATE, null);
	}

	private static final float WEEK_RELATIVE_SIZE = 0.6f;
	private static final int WEEK_COLOR = Color.GRAY;
	/**
	 * The label starts after the two digits from "dd"; the today label is two characters long, so
	 * it ends at 4.
	 */
	private static final int WEEK_POS_START = 2;
	private static final int WEEK_POS_END = 4;

	private static final SimpleDateFormat TODAY_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat DAY_WEEK_FORMAT = new SimpleDateFormat(
			"ddEEE", Locale.getDefault());
	private static final SimpleDateFormat TODAY_WEEK_FORMAT = new SimpleDateFormat(
			"dd今天", Locale.getDefault());

	private static final int TODAY_COLOR = Color.argb(255, 51, 153, 51);

	private final RelativeSizeSpan mWeekRelativeSize = new RelativeSizeSpan(
			WEEK_RELATIVE_SIZE);
	private final ForegroundColorSpan mWeekForegroundColor = new ForegroundColorSpan(
			WEEK_COLOR);

	private final ForegroundColorSpan mTodayForegroundColor = new ForegroundColorSpan(
			TODAY_COLOR);

	@Override
	public CharSequence getItemText(int index)
	{
		// Builds the date on a separate Calendar, so setting DATE leaves the shared mCurrent
		// untouched; index 0 with a minimum day of 5 yields day 5.
		final int position = index + getMinValue();
		Calendar today = Calendar.getInstance();

		final Calendar cal = Calendar.getInstance();
		cal.setTime(mCurrent.getTime());
		cal.set(mField, position);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// 判断是否是今天
		if (TODAY_FORMAT.format(cal.getTime()).equals(
				TODAY_FORMAT.format(today.getTime())))
		{
			// Dates are compared as yyyy-MM-dd text, so the time of day is ignored. For today the
			// whole text is coloured green and only the label is shrunk.
			sb.append(TODAY_WEEK_FORMAT.format(cal.getTime()));
			sb.setSpan(mWeekRelativeSize, WEEK_POS_START, WEEK_POS_END,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(mTodayForegroundColor, 0, WEEK_POS_END,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else
		{
			sb.append(DAY_WEEK_FORMAT.format(cal.getTime()));
			// Weekday names vary in length by locale, so the span runs to the end of the text
			// rather than to a fixed position.
			sb.setSpan(mWeekRelativeSize, WEEK_POS_START, sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(mWeekForegroundColor, WEEK_POS_START, sb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	@Override
	protected int getMaxValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMaximum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMaximum.get(Calendar.MONTH))
		{
			// Example: when the maximum is on the 20th of the same month, the last item is day 20;
			// otherwise a 30-day month ends at 30.
			return mMaximum.get(mField);
		}
		return mCurrent.getActualMaximum(mField);
	}

	@Override
	protected int getMinValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMinimum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMinimum.get(Calendar.MONTH))
		{
			return mMinimum.get(mField);
		}
		return mCurrent.getActualMinimum(mField);
	}

}
