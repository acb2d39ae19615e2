package com.cms.base.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel taking this package's adapters and change listeners: the wheel of
 * com.cms.peixun.widget.spinnerwheel, showing a WheelViewAdapter's item views and telling the
 * listeners added with addChangingListener of each change of the current item.
 */
public class WheelView extends WheelVerticalView {

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void notifyChangingListeners(int oldValue, int newValue) {
        super.notifyChangingListeners(oldValue, newValue);
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        super.setViewAdapter(new AdapterBridge(viewAdapter));
    }

    /**
     * Shows a WheelViewAdapter of this package to the wheel. These adapters have views but no
     * item objects, so an item's position stands for the item.
     */
    private static class AdapterBridge implements com.cms.peixun.widget.spinnerwheel.adapters.WheelViewAdapter {

        private final WheelViewAdapter adapter;

        AdapterBridge(WheelViewAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            return adapter.getItem(index, convertView, parent);
        }

        @Override
        public View getEmptyView(View convertView, ViewGroup parent) {
            return adapter.getEmptyItem(convertView, parent);
        }

        @Override
        public Object getItem(int index) {
            return index >= 0 && index < adapter.getItemsCount() ? Integer.valueOf(index) : null;
        }

        @Override
        public int getItemsCount() {
            return adapter.getItemsCount();
        }

        @Override
        public int getPosition(Object object) {
            return object instanceof Integer ? (Integer) object : -1;
        }

        @Override
        public void registerDataSetObserver(android.database.DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        /**
         * Changes are told by the wrapped adapter to the observers registered through here.
         */
        @Override
        public void notifyDataChanged() {
        }

        @Override
        public void notifyDataInvalidated() {
        }
    }
}
