/*
 * Keeps its own copy of the item list and turns each item into a view for TagFlowListView. A
 * subclass creates views through getView(position) or getView(position, parent), stores a holder
 * in the view's tag, and binds data in fillView. The selection hooks do nothing here. The list
 * view calls them on clicks and on state restore, so a subclass that wants selection must keep
 * that state itself. add, remove and clear change the list without notifying observers, so callers
 * must call notifyDataSetChanged to rebuild the list.
 */
package com.cms.common.widget.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag流式布局的Adapter
 * <p/>
 * <br/>
 * <br/>
 * Tag首尾相连，自动换行的 <br/>
 * 布局容器。与 {@link TagFlowListView} 配合进行使用。
 */
public abstract class TagFlowAdapter<TItem, THolder> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    private final List<TItem> mDataList;

    public TagFlowAdapter(Context context) {
        this(context, new ArrayList<TItem>());
    }

    public TagFlowAdapter(Context context, List<TItem> list) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        mDataList = new ArrayList<TItem>(list);
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(TItem t) {
        mDataList.add(t);
    }

    public void remove(int position) {
        mDataList.remove(position);
    }

    public void clear() {
        mDataList.clear();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public TItem getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so removing an item shifts the id of every item after it.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is built only when none is passed in. The parent-aware factory is tried first,
        // and getView(position) is used when it returns null.
        if (convertView == null) {
            View view = getView(position, parent);
            convertView = view != null ? view : getView(position);
        }

        // The factory must have set the view's tag to a THolder. This cast is unchecked, so a
        // wrong type fails only when the subclass uses the holder.
        THolder holder = (THolder) convertView.getTag();
        fillView(holder, getItem(position), position);
        return convertView;
    }

    protected abstract View getView(int position);

    protected View getView(int position, ViewGroup parent) {
        return null;
    }

    protected abstract void fillView(THolder rowView, TItem item, int position);

    /**
     * Called by TagFlowListView after setSelected, with the item's own view, so a subclass can
     * restyle it.
     */
    public void onSelected(View view, int position, boolean selected) {

    }

    public boolean isSelected(int position) {
        return false;
    }

    public void setSelected(int position, boolean selected) {

    }
}
