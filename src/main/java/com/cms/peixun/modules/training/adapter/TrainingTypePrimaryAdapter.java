/*
 * Backs an Android list widget with a list of KeTypesEntity: count and item lookup read straight
 * from that list, the row position doubles as the item id, and every row is a newly inflated
 * layout.
 */
package com.cms.peixun.modules.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cms.peixun.R;
import com.cms.peixun.bean.ke.KeTypesEntity;

import java.util.ArrayList;
import java.util.List;

public class TrainingTypePrimaryAdapter extends BaseAdapter {
    Context context;
    List<KeTypesEntity> list = new ArrayList<KeTypesEntity>();

    public TrainingTypePrimaryAdapter(Context context, List<KeTypesEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the id for an item changes whenever the list is replaced or
        // reordered.
        return position;
    }

    public void setList(List<KeTypesEntity> list) {
        // A null argument keeps the current list; the widget only redraws once
        // notifyDataSetChanged is called.
        if (list == null) {
            return;
        }
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        view = LayoutInflater.from(context).inflate(R.layout.trtcliveroom_item_user, null);

        return view;
    }
}
