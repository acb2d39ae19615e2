/*
 * Hour-of-day wheel offering 0 to 23. The range is clipped to mMaximum's or mMinimum's hour only
 * when mCurrent falls on that Calendar's exact date.
 */
package com.cms.peixun.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

public class HourAdapter extends DateTimeFieldAdapter
{

	public HourAdapter(Context context, Calendar current, Calendar maximum,
			Calendar minimum)
	{
		super(context, current, maximum, minimum, Calendar.HOUR_OF_DAY, "%02d");
	}

	@Override
	protected int getMaxValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMaximum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMaximum.get(Calendar.MONTH)				
				&& mCurrent.get(Calendar.DATE) == mMaximum.get(Calendar.DATE))
		{   

			// Example: a maximum at hour 17 on the same date ends the wheel at 17, giving 18 items
			// that start at hour 0.
			return mMaximum.get(mField);
		}
		return mCurrent.getActualMaximum(mField);
	}

	@Override
	protected int getMinValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMinimum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMinimum.get(Calendar.MONTH)
				&& mCurrent.get(Calendar.DATE) == mMinimum.get(Calendar.DATE))
		{
			return mMinimum.get(mField);
		}
		return mCurrent.getActualMinimum(mField);
	}

}
