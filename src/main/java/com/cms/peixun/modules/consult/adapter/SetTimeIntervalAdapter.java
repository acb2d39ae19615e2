/*
 * Shows a list of time-interval strings as numbered rows, each with a delete icon, and forwards
 * delete taps and time taps to optional listeners. getView inflates a fixed-height row and
 * attaches a new Holder as its tag, while fillView writes one string and its position into a
 * Holder and wires the two click handlers. Only the first 11 characters of each string are
 * displayed and passed to the item listener, whereas the delete listener receives the full string.
 */
package com.cms.peixun.modules.consult.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class SetTimeIntervalAdapter extends BaseAdapter<String, SetTimeIntervalAdapter.Holder> {

    /**
     * Replaced in the constructor by the caller's list, the same instance that is handed to the
     * base adapter.
     */
    List<String> list = new ArrayList();
    OnDeleteListener onDeleteListener;
    OnItemClickListener onItemClickListener;

    public SetTimeIntervalAdapter(Context context, List<String> list) {
        super(context, list);
        this.list = list;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected View getView(final int position) {
        final Holder holder = new Holder();
        View v = mInflater.inflate(R.layout.consult_settime_inverval_item, null);
        holder.tv_interval_num = (TextView) v.findViewById(R.id.tv_interval_num);
        holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
        holder.iv_del = (ImageView) v.findViewById(R.id.iv_del);
        // Each row is fixed at 50dp high, converted to pixels for the current screen density.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp2px(mContext, 50));
        v.setLayoutParams(lp);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void fillView(Holder holder, final String info, final int position) {
        // Numbering starts at 1: position 0 shows "第1时间区间", and position 2 shows "第3时间区间".
        holder.tv_interval_num.setText("第" + (position + 1) + "时间区间");
        // Takes characters 0 through 10; a string shorter than 11 characters throws
        // StringIndexOutOfBoundsException here.
        holder.tv_time.setText(info.substring(0, 11));
        // The tag holds the same truncated text, so the click handler can read it back from the
        // view.
        holder.tv_time.setTag(info.substring(0, 11));
        // Both handlers are set again on every fill, so they capture the info and position of the
        // current binding.
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    // Receives the untruncated string, which lets the listener match the exact
                    // list entry.
                    onDeleteListener.onDelete(info);
                }
            }
        });
        holder.tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    String seTime = (String) v.getTag();
                    // The position is the one captured when this row was last filled.
                    onItemClickListener.onClick(seTime, position);
                }
            }
        });
    }

    public interface OnDeleteListener {
        void onDelete(String info);
    }

    public interface OnItemClickListener {
        void onClick(String time, int posiotion);
    }

    class Holder {
        TextView tv_interval_num;
        TextView tv_time;
        ImageView iv_del;
    }
}
