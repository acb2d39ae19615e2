package com.cms.base.widget.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for wheel adapter.
 */
public interface WheelViewAdapter {

    /**
     * Returns count of items in wheel.
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Returns wheel item for specified index.
     *
     * @param index the item index
     * @param cachedView the cached view, can be reused if not null
     * @param parent the parent view that will contain the result view
     * @return the wheel item view
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Get an empty view.
     *
     * @param cachedView the cached view, can be reused if not null.
     * @param parent the parent view that will contain the result view
     * @return the empty item view
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an DataSetObserver to receive change events.
     *
     * @param observer the observer to register
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer.
     *
     * @param observer the observer to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
