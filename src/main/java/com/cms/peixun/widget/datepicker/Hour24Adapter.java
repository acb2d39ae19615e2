/*
 * Hour wheel that runs from 1 to 24 rather than 0 to 23 on an ordinary day, giving 24 items shown
 * as "01" to "24". On the minimum's or maximum's date, the bound comes from that Calendar's hour,
 * with hour 0 lifted to 1. The matching default hour field overrides this bound when it is set to
 * 24. An hour field of 24 is folded into hour 0 of the previous day.
 */
package com.cms.peixun.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

public class Hour24Adapter extends DateTimeFieldAdapter
{

	public Hour24Adapter(Context context, Calendar current,int hour,
			Calendar maximum, Calendar minimum)
	{
		super(context, current, maximum, minimum, Calendar.HOUR_OF_DAY, "%02d");
		this.hour=hour;
	}

	@Override
	protected int getMaxValue()
	{
		if (mCurrent.get(Calendar.YEAR) == mMaximum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMaximum.get(Calendar.MONTH)				
				&& mCurrent.get(Calendar.DATE) == mMaximum.get(Calendar.DATE))
		{   
			if(defaultMaxHour==24)
			{
				return defaultMaxHour;
			}
			return mMaximum.get(mField);
		}
		return 24;
	}

	protected int hour=0;
	
	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	
	protected int defaultMinHour;
	private int defaultMaxHour;
	
	public int getDefaultMinHour()
	{
		return defaultMinHour;
	}

	public void setDefaultMinHour(int defaultMinHour)
	{
		this.defaultMinHour = defaultMinHour;
	}

	public int getDefaultMaxHour()
	{
		return defaultMaxHour;
	}

	public void setDefaultMaxHour(int defaultMaxHour)
	{
		this.defaultMaxHour = defaultMaxHour;
	}

	@Override
	protected int getMinValue()
	{
		// This shifts the shared mCurrent back one day and clears hour, so it happens once per
		// hour set to 24. getItemsCount calls getMaxValue before getMinValue, so the maximum is
		// read before the shift.
		if(hour==24){                                        // 24点按前一天处理
			hour=0;
			mCurrent.add(Calendar.DATE, -1);
		}
			
		if (mCurrent.get(Calendar.YEAR) == mMinimum.get(Calendar.YEAR)
				&& mCurrent.get(Calendar.MONTH) == mMinimum.get(Calendar.MONTH)
				&& mCurrent.get(Calendar.DATE) == mMinimum.get(Calendar.DATE))
		{
			if(defaultMinHour==24)
			{
				return defaultMinHour;
			}
			int currentCalenderMaxHour=mMinimum.get(mField);			
			
			return currentCalenderMaxHour==0?1:currentCalenderMaxHour;

		}
		int currentCalenderMinHour=mCurrent.getActualMinimum(mField);
		return currentCalenderMinHour==0?1:currentCalenderMinHour;
	}

}
