package com.cms.common.widget.wheelview;

import android.content.Context;

/**
 * Wheel adapter over an array, each item shown as its text. The same as the array adapter of
 * com.cms.peixun.widget.wheel, under the name this package's pickers use.
 */
public class ArrayWheelAdapter<T> extends com.cms.peixun.widget.wheel.ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, items);
    }
}
