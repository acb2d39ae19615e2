/*
 * Lists course catalog entries, one row per LiveCatalogEntity, each with its title and its
 * SetClassHour value. getView inflates a row and tags it with a Holder of the two TextViews, and
 * fillView fills them from the entity.
 */
package com.cms.peixun.modules.skills.adapter.coursedetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.LiveCatalogEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SetClassHourAdapter extends BaseAdapter<LiveCatalogEntity, SetClassHourAdapter.Holder> {
    List<LiveCatalogEntity> list = new ArrayList<>();
    public SetClassHourAdapter(Context context, List<LiveCatalogEntity> data) {
        super(context, data);
        list = data;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.skill_coursedetail_setclasshour_adapter_item,null);
        holder.tv_CatalogTitle = view.findViewById(R.id.tv_CatalogTitle);
        holder.tv_SetClassHour = view.findViewById(R.id.tv_SetClassHour);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final LiveCatalogEntity entity, int position) {
        holder.tv_CatalogTitle.setText(entity.CatalogTitle);
        // Concatenating with an empty string gives setText text instead of an int, which it would
        // read as a resource id.
        holder.tv_SetClassHour.setText(""+entity.SetClassHour);
    }

    class Holder{
        TextView tv_CatalogTitle,tv_SetClassHour;
    }

}
