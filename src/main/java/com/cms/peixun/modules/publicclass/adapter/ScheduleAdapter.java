/*
 * Lists schedule entries as plain strings. Each row shows its 1-based position next to the entry's
 * text, and getView inflates the row layout and stores its two text views in a Holder for
 * fillView.
 */
package com.cms.peixun.modules.publicclass.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;

/**
 * 日程
 */

public class ScheduleAdapter extends BaseAdapter<String, ScheduleAdapter.Holder> {
    public ScheduleAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.layout_publicclass_detail_schedule_item, null, false);
        Holder holder = new Holder();

        holder.tv_index = (TextView) view.findViewById(R.id.tv_index);
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, String item, int position) {
        // Addition runs before string concatenation, so position 0 shows "1" and position 4 shows
        // "5".
        holder.tv_index.setText(position + 1 + "");
        holder.tv_content.setText(item);
    }

    class Holder {
        TextView tv_index;
        TextView tv_content;
    }
}
