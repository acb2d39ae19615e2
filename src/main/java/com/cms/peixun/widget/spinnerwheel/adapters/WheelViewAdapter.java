package com.cms.peixun.widget.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 * 用于包装WheelView数据项的接口
 */
public interface WheelViewAdapter {
    /**
     * 获取从指定索引到的一个文本项的View对象，这个不是一个模板类
     *
     * @param index        the item index
     * @param convertView  the old view to reuse if possible
     * @param parent       the parent that this view will eventually be attached to
     * @return the wheel item {@link View}
     */
    View getView(int index, View convertView, ViewGroup parent);

    /**
     * 获取没有项目的View,当枚举适配器枚举到某一项是空的时候，就使用这个接口获取.
     *
     * @param convertView  the old view to reuse if possible
     * @param parent       the parent that this view will eventually be attached to
     * @return the wheel item {@link View}
     */
    View getEmptyView(View convertView, ViewGroup parent);

    /**
     * 获取指定位置的项目
     *
     * @param index item索引
     * @return 如果存在这个项目，则返回这个项目，否则返回null
     */
    Object getItem(int index);

    /**
     * 获取当前项数,注意，当项数发生变化后，不会主动发出通知，在发生项数变化的时候，必须手动调用 {@link #notifyDataChanged()}
     *
     * @return 适配器中项目的数量
     */
    int getItemsCount();

    /**
     * 获取指定item对应的位置
     *
     * @param object item对象
     * @return 对应的索引值，否则返回-1
     */
    int getPosition(Object object);

    /**
     * 在添加、删除或改变项目时，注册一个观察者来被通知。
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * 发出数据结构已更改的通知。在通知回调返回后，返回值将重新检查返回的值。
     * 任何注册的WheelView都将更新自己的状态。
     */
    void notifyDataChanged();

    /**
     * 通知有适配器及其包含的数据无效的情况已经发生
     */
    void notifyDataInvalidated();
}
