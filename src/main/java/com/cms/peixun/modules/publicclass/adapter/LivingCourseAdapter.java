/*
 * Binds each PublicClassArrangeModel to one row of a course-arrangement list. getView inflates the
 * row and keeps its four TextViews in a Holder stored as the view's tag. fillView then writes the
 * state badge, course name, time span and teacher name into that Holder.
 */
package com.cms.peixun.modules.publicclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.publicclass.PublicClassArrangeModel;

public class LivingCourseAdapter extends BaseAdapter<PublicClassArrangeModel, LivingCourseAdapter.Holder> {

    public LivingCourseAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position) {
        // Because the root is null, the layout parameters declared on the item layout's root
        // element are not applied here.
        View convertView = mInflater.inflate(R.layout.layout_publicclass_detail_living_course_item,
                null, false);
        Holder holder = new Holder();
        holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        holder.tv_coursename = (TextView) convertView.findViewById(R.id.tv_coursename);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, PublicClassArrangeModel item, int position) {
        // State 0 shows as live, 1 as upcoming and 2 as ended, each with its own background
        // colour; any other value leaves the badge's text and colour as they already were.
        if(item.state == 0){
            holder.tv_state.setText("直播中");
            holder.tv_state.setBackgroundColor(mContext.getColor(R.color.color_blue));
        }else if(item.state == 1){
            holder.tv_state.setText("预告");
            holder.tv_state.setBackgroundColor(mContext.getColor(R.color.yellow));
        }else if(item.state == 2){
            holder.tv_state.setText("已结束");
            holder.tv_state.setBackgroundColor(mContext.getColor(R.color.gray));
        }
        holder.tv_coursename.setText(item.CourseName);
        // An empty StartTime blanks the whole range even when EndTime is set. An empty EndTime
        // keeps the separator, so StartTime "09:00" with no EndTime shows "09:00 - ".
        holder.tv_time.setText(TextUtils.isEmpty(item.StartTime) ? "" : item.StartTime + " - "
                + (TextUtils.isEmpty(item.EndTime) ? "" : item.EndTime));
        holder.tv_teacher.setText(item.TeacherRealName);
    }

    class Holder {
        TextView tv_state;
        TextView tv_coursename;
        TextView tv_time;
        TextView tv_teacher;
    }

}
