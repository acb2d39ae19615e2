/*
 * Lists on-demand courses. Each row shows the course name, then the course duration formatted by
 * Util.formatSeconds followed by the teacher's real name. getView inflates the row layout and
 * keeps its text views in a Holder, and fillView writes one PublicClassArrangeModel into them.
 */
package com.cms.peixun.modules.publicclass.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.publicclass.PublicClassArrangeModel;
import com.cms.peixun.common.Util;

/**
 * 点播课程
 */

public class VodCourseAdapter extends BaseAdapter<PublicClassArrangeModel, VodCourseAdapter.Holder> {
    public VodCourseAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.layout_publicclass_detail_vod_course_item, null, false);
        Holder holder = new Holder();

        holder.tv_coursename = (TextView) view.findViewById(R.id.tv_coursename);
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, PublicClassArrangeModel item, int position) {
        holder.tv_coursename.setText(item.CourseName);
        // The two parts are joined with " | ", so the line reads as the formatted duration, a
        // separator, then the teacher's name.
        holder.tv_content.setText(Util.formatSeconds(item.Duration) + " | " + item.TeacherRealName);
    }

    class Holder {
        TextView tv_coursename;
        TextView tv_content;
    }
}
