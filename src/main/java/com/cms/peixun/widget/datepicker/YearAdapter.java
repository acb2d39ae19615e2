/*
 * Year wheel spanning mMinimum's year to mMaximum's year regardless of mCurrent; years five apart
 * give six items, each shown as four digits.
 */
package com.cms.peixun.widget.datepicker;

import android.content.Context;

import java.util.Calendar;

public class YearAdapter extends DateTimeFieldAdapter
{

	public YearAdapter(Context context, Calendar current, Calendar maximum,
			Calendar minimum)
	{
		super(context, current, maximum, minimum, Calendar.YEAR, "%04d");
	}

	@Override
	public int getMaxValue()
	{
		return mMaximum.get(mField);
	}

	@Override
	public int getMinValue()
	{
		return mMinimum.get(mField);
	}
}
