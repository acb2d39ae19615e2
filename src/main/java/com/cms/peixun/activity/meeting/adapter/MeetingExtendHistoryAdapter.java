/*
 * Lists a meeting's promotion records as three lines each: start time, end time and state. getView
 * builds an empty row and tags its holder, and fillView writes one ChinaMeetingHot into that
 * holder.
 */
package com.cms.peixun.activity.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.meeting.ChinaMeetingHot;
import com.cms.peixun.common.Util;

import java.util.List;

/**
 * Rows of a meeting's earlier promotions: when each ran and its state (pending, running, expired,
 * refused ...), as the history screen shows its latest one.
 */
public class MeetingExtendHistoryAdapter extends BaseAdapter<ChinaMeetingHot, MeetingExtendHistoryAdapter.Holder> {

    public MeetingExtendHistoryAdapter(Context context, List<ChinaMeetingHot> list) {
        super(context, list);
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // A new row is inflated for each call, with no parent, and holds its views in the tagged
        // Holder.
        View view = mInflater.inflate(R.layout.item_meeting_extend_history, null);
        holder.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        holder.tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, ChinaMeetingHot info, int position) {
        // The start line prints CreateTime, while the state below is judged from StartTime and
        // EndTime.
        holder.tv_start_time.setText("开始时间： " + info.CreateTime);
        holder.tv_end_time.setText("结束时间： " + info.EndTime);
        // State text from the audit status and where today falls in StartTime–EndTime. Audit
        // status 1 with today inside the period gives "推广中". Status 0 gives "已过期" once the period
        // ends and "待审核" before that. Any other status gives "已拒绝".
        holder.tv_state.setText(Util.getMeetingExtendState(info));
    }

    class Holder {
        TextView tv_start_time;
        TextView tv_end_time;
        TextView tv_state;
    }
}
