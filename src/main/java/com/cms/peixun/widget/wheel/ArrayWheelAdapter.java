/*
 * Text wheel adapter over an array. Each element's text comes from its CharSequence value or from
 * toString, and the array length is the item count.
 */
package com.cms.peixun.widget.wheel;

import android.content.Context;

import com.cms.base.widget.wheelview.AbstractWheelTextAdapter;
import com.cms.common.widget.wheelview.WheelViewAdapter;

/**
 * Array wheel adapter.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter implements WheelViewAdapter {

	// Items
	private T[] items;
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		
		this.items = items;
	}
	
	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside 0..length-1 return null instead of throwing.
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
	
}
