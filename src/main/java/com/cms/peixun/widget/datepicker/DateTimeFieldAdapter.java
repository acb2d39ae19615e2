/*
 * Turns one Calendar field into a wheel of consecutive integers from getMinValue() to
 * getMaxValue(), which each subclass derives from the current, maximum and minimum Calendars. Item
 * count, text, value and position all map index i to value min+i. Bounds are recomputed on every
 * call, so changes to the held Calendars show up on the next query.
 */
package com.cms.peixun.widget.datepicker;

import android.content.Context;

import com.cms.peixun.widget.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.Calendar;

public abstract class DateTimeFieldAdapter extends AbstractWheelTextAdapter {

    /**
     * Holds the caller's Calendar reference, so changes the caller makes to it later move the
     * bounds too.
     */
    protected final Calendar mCurrent;
    protected final Calendar mMaximum;
    protected final Calendar mMinimum;
    protected final String mFormat;
    protected final int mField;

    protected DateTimeFieldAdapter(final Context context, final Calendar current, final Calendar maximum, final Calendar minimum, final int field, final String format) {
        super(context);
        mCurrent = current;
        mMaximum = maximum;
        mMinimum = minimum;
        mField = field;
        mFormat = format;
    }

    protected abstract int getMaxValue();

    protected abstract int getMinValue();

    @Override
    public int getItemsCount() {
        return getMaxValue() - getMinValue() + 1;
    }

    @Override
    protected CharSequence getItemText(final int index) {
        if (index >= 0 && index < getItemsCount()) {
            final int value = getMinValue() + index;
            // Example: with format "%02d" and a minimum of 1, index 2 gives "03"; with a null
            // format it gives "3".
            return (mFormat == null) ? Integer.toString(value) : String.format(mFormat, value);
        }
        return null;
    }

    @Override
    public Integer getItem(final int index) {
        if (index >= 0 && index < getItemsCount())
            return getMinValue() + index;
        return null;
    }

    @Override
    public int getPosition(final Object item) {
        // Inverse of getItem. A non-Integer item throws ClassCastException, and the result is not
        // range-checked, so a value below the minimum gives a negative position.
        return ((Integer) item) - getMinValue();
    }

}
