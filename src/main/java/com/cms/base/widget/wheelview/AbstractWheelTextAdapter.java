package com.cms.base.widget.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter whose items are one line of text each, shown centred in a TextView: the text
 * adapter of com.cms.peixun.widget.spinnerwheel, under this package's adapter calls. These
 * adapters have views but no item objects, so an item's position stands for the item.
 */
public abstract class AbstractWheelTextAdapter
        extends com.cms.peixun.widget.spinnerwheel.adapters.AbstractWheelTextAdapter
        implements WheelViewAdapter {

    protected AbstractWheelTextAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return getView(index, cachedView, parent);
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        return getEmptyView(cachedView, parent);
    }

    @Override
    public Object getItem(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.valueOf(index) : null;
    }

    @Override
    public int getPosition(Object object) {
        return object instanceof Integer ? (Integer) object : -1;
    }
}
