/*
 * Month wheel with values 1 to 12, because Calendar.MONTH counts from 0 and every bound adds one.
 * A value taken from getItem needs one subtracted before it goes back into Calendar.MONTH.
 */
package com.cms.peixun.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

public class MonthAdapter extends DateTimeFieldAdapter
{

	public MonthAdapter(Context context, Calendar current, Calendar maximum,
			Calendar minimum)
	{
		super(context, current, maximum, minimum, Calendar.MONTH, "%02d月");
	}

	@Override
	protected int getMaxValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMaximum.get(Calendar.YEAR))
		{
			return mMaximum.get(mField)+1;
		}
		return mCurrent.getActualMaximum(mField)+1;
	}

	@Override
	protected int getMinValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMinimum.get(Calendar.YEAR))
		{
			return mMinimum.get(mField)+1;
		}

		return mCurrent.getActualMinimum(mField)+1;
	}

}
