/*
 * Minute wheel over 0 to 59. It is narrowed to the bound Calendar's minute only when mCurrent
 * matches that Calendar in year, month, date and hour of day.
 */
package com.cms.peixun.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

public class MinuteAdapter extends DateTimeFieldAdapter
{

	public MinuteAdapter(Context context, Calendar current, Calendar maximum,Calendar minimum)
	{
		super(context, current, maximum,minimum, Calendar.MINUTE, "%02d");
	}

	@Override
	protected int getMaxValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMaximum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMaximum.get(Calendar.MONTH)									
				&& mCurrent.get(Calendar.DATE) == mMaximum.get(Calendar.DATE)
				&& mCurrent.get(Calendar.HOUR_OF_DAY)==mMaximum.get(Calendar.HOUR_OF_DAY)) {
			// Example: a maximum at minute 30 in the same hour gives items 0 to 30, 31 in all; in
			// any earlier hour all 60 appear.
			return mMaximum.get(mField);
		}
		return mCurrent.getActualMaximum(mField);
	}

	@Override
	protected int getMinValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMinimum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMinimum.get(Calendar.MONTH)
				&& mCurrent.get(Calendar.DATE) == mMinimum.get(Calendar.DATE)	
				&& mCurrent.get(Calendar.HOUR_OF_DAY)==mMinimum.get(Calendar.HOUR_OF_DAY))
		{
			return mMinimum.get(mField);
		}
		return mCurrent.getActualMinimum(mField);
	}
	
    
    
    
}
