/*
 * Wheel adapter over a fixed array given to the constructor. It reports the array length as the
 * item count, shows each element's text and finds elements by position.
 */
package com.cms.peixun.widget.spinnerwheel.adapters;

import android.content.Context;

/**
 * The simple Array wheel adapter.
 *
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // Items
    private final T items[];

    /**
     * Constructor.
     *
     * @param context the current context.
     * @param items the items.
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index yields null text, while getItem below indexes the array directly
        // and has no such check.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public T getItem(int index) {
        return items[index];
    }

    @Override
    public int getPosition(Object object) {
        for (int i = 0; i < items.length; i++) {
            // Matches by identity first, so a null argument finds the first null element.
            // Otherwise equals decides, and the lowest matching index wins. For ["a","b","a"], "a"
            // gives 0.
            if (items[i] == object || (items[i] != null && items[i].equals(object))) {
                return i;
            }
        }

        return -1;
    }
}
