/*
 * Supplies two-digit number labels to a wheel picker, starting from a fixed array of default
 * values. updateMinutes rebuilds the list. When the current calendar falls in the same hour as the
 * minimum calendar, it offers minutes from the minimum's minute up to a limit, in steps of 30;
 * otherwise it restores the defaults. The current calendar is held by reference, so the caller
 * changes it and then calls updateMinutes.
 */
package com.cms.peixun.widget;

import android.content.Context;

import com.cms.peixun.widget.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class ArrayWheelAdapter extends AbstractWheelTextAdapter {

    private int[] defaultValues;

    private ArrayList<Integer> realValue;

    private final Calendar mCurrent;

    protected final Calendar cmMaximum;

    protected final Calendar cmMinimum;

    /**
     * Pads to two digits, so 5 is shown as "05".
     */
    private final String format = "%02d";

    private int step = 30;

    private int mMaximum, mMinimum;

    public ArrayWheelAdapter(Context context, int[] defaultValues, Calendar current, Calendar cmMaximum,
            Calendar cmMinimum) {
        super(context);
        this.defaultValues = defaultValues;
        realValue = new ArrayList<Integer>();
        mCurrent = current;
        this.cmMaximum = cmMaximum;
        this.cmMinimum = cmMinimum;

        for (int i = 0; i < defaultValues.length; i++) {
            realValue.add(defaultValues[i]);
        }
    }

    @Override
    public int getItemsCount() {
        return realValue.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.format(format, realValue.get(index));

    }

    @Override
    public Integer getItem(int index) {
        return realValue.get(index);
    }

    @Override
    public int getPosition(Object value) {
        for (int i = 0; i < realValue.size(); i++) {
            if (realValue.get(i) == value) {
                return i;
            }
        }
        // When no entry matches, position 0 is returned rather than a not-found marker.
        return 0;
    }

    public void updateMinutes() {
        realValue.clear();
        if (mCurrent.get(Calendar.YEAR) == cmMinimum.get(Calendar.YEAR)
                && mCurrent.get(Calendar.MONTH) == cmMinimum.get(Calendar.MONTH)
                && mCurrent.get(Calendar.DAY_OF_MONTH) == cmMinimum.get(Calendar.DAY_OF_MONTH)
                && mCurrent.get(Calendar.HOUR_OF_DAY) == cmMinimum.get(Calendar.HOUR_OF_DAY)) {
            // Worked example with defaults {0, 30}: a minimum at minute 15 and a maximum in a
            // later hour leave mMaximum at 0, so it becomes 30 and the loop adds only 15. A
            // maximum at minute 50 in the same hour gives 15 and 45.
            mMaximum = 0;
            mMinimum = 0;
            if (cmMinimum != null) {
                mMinimum = cmMinimum.get(Calendar.MINUTE);
            }
            if (cmMaximum != null
                    && cmMaximum.get(Calendar.YEAR) == mCurrent.get(Calendar.YEAR)
                    && cmMaximum.get(Calendar.MONTH) == mCurrent.get(Calendar.MONTH)
                    && cmMaximum.get(Calendar.DAY_OF_MONTH) == mCurrent.get(Calendar.DAY_OF_MONTH)
                    && cmMaximum.get(Calendar.HOUR_OF_DAY) == mCurrent.get(Calendar.HOUR_OF_DAY)) {
                mMaximum = cmMaximum.get(Calendar.MINUTE);
            }
            // A maximum at minute 0 in the same hour also falls back to the last default value
            // here.
            if (mMaximum <= 0) {
                mMaximum = defaultValues[defaultValues.length - 1];
            }
            for (int i = mMinimum; i <= mMaximum; i += step) {
                realValue.add(i);
            }
        } else {
            for (int i = 0; i < defaultValues.length; i++) {
                realValue.add(defaultValues[i]);
            }
        }
    }
}
