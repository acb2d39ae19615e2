/*
 * Binds course entities into sales list rows, each showing a cover image, a live or scheduled
 * state label, course and teacher names, a price, and a button that hands the row's course to a
 * registered listener. getView inflates one row and caches its child views in a Holder, and
 * fillView copies one KeCourseEntity into those views. Beyond the base class, the only shared
 * state is the listener field. The click handlers read that field when tapped, so the listener can
 * be set before or after rows are bound.
 */
package com.cms.peixun.modules.sales.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.KeCourseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表适配器
 *
 */
public class CanSalesCourseAdapter extends BaseAdapter<KeCourseEntity, CanSalesCourseAdapter.Holder> {

    /**
     * Holds the same list object that the constructor also passes to the base class.
     */
    List<KeCourseEntity> list=new ArrayList<KeCourseEntity>();

    public CanSalesCourseAdapter(Context context, List<KeCourseEntity> list) {
        super(context, list);
        this.list=list;
    }

    @Override
    protected View getView(int position) {
        // Each inflated row gets its own Holder, attached as the view's tag so the looked-up
        // children travel with the row view.
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.can_sales_course_list_adapter_item, null);
        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tv_LectureState = (TextView) convertView.findViewById(R.id.tv_LectureState);
        holder.tv_end= (TextView) convertView.findViewById(R.id.tv_end);
        holder.tv_CourseName = (TextView) convertView.findViewById(R.id.tv_CourseName);
        holder.tv_TeacherRealName = (TextView) convertView.findViewById(R.id.tv_TeacherRealName);
        holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
        holder.iv_dai= (ImageView)convertView.findViewById(R.id.iv_dai);
        convertView.setTag(holder);
        return convertView;
    }
    @Override
    protected void fillView(Holder holder, final KeCourseEntity item, int position) {
        // A null or empty ImgUrl falls back to a fixed theme image path, and either path is
        // appended to the HTTP base from Constants, so ImgUrl is treated as a server-relative
        // path.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + (TextUtils.isEmpty(item.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl), holder.iv_cover);
        // A live course skips all of the CourseType and StartTime rules below: it always gets the
        // red label and a hidden tv_end.
        if(item.IsLiveing){
            holder.tv_LectureState.setText("正在直播");
            holder.tv_LectureState.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.tv_end.setVisibility(View.GONE);
        }else {
            // Types 2 and 4 always get their state label. Types 1 and 3 get it only when StartTime
            // is set and is not 0001-01-01 00:00:00. Otherwise the label is cleared.
            if ((item.StartTime!=null&&!item.StartTime.equals("0001-01-01 00:00:00")&&(item.CourseType==1||item.CourseType==3))||item.CourseType==2||item.CourseType==4) {
                holder.tv_LectureState.setText(Util.getLectureState(item.CourseType));
                holder.tv_LectureState.setBackgroundColor(Util.getLectureStateColorInt(mContext, Util.getLectureStateColor(item.CourseType)));
            } else {
                holder.tv_LectureState.setText("");
                holder.tv_LectureState.setBackgroundColor(Color.TRANSPARENT);
            }
            // tv_end shows for a null or empty StartTime of any type, or for the 0001-01-01
            // 00:00:00 placeholder on types 1 and 3. For example, type 1 with that placeholder
            // gets a cleared label but a visible tv_end, while type 2 with a null StartTime gets
            // both its state label and tv_end.
            if (TextUtils.isEmpty(item.StartTime)|| (item.StartTime.equals("0001-01-01 00:00:00")&&(item.CourseType==1||item.CourseType==3))) {
                holder.tv_end.setVisibility(View.VISIBLE);
            } else {
                holder.tv_end.setVisibility(View.GONE);
            }
        }
        holder.tv_CourseName.setText(item.CourseName);
        holder.tv_TeacherRealName.setText(item.TeacherRealName);
        // Dividing by 100.0 rather than 100 keeps the fraction, so a Price of 1999 becomes 19.99
        // before it goes to Util.toFixed2.
        holder.tv_Price.setText("¥： "+ Util.toFixed2(item.Price/100.0));
        // Each bind replaces the button's click listener with one that captures this call's item,
        // so the button reports the course most recently bound into it.
        holder.iv_dai.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // With no listener registered, the tap does nothing.
                if(onAgentItemsClickListener!=null){
                    onAgentItemsClickListener.onButtonClickListener(item);
                }
            }
        });
    }

    class Holder {

        ImageView iv_cover;
        TextView tv_LectureState;
        TextView tv_end;
        TextView tv_CourseName;
        TextView tv_TeacherRealName;
        TextView tv_Price;
        ImageView iv_dai;
    }
    /**
     * Null until setOnAgnetClickListener is called, and read anew on every click.
     */
    OnAgentClickListener onAgentItemsClickListener;
    public void setOnAgnetClickListener(OnAgentClickListener listener){
        this.onAgentItemsClickListener=listener;
    }
    /**
     * Receives the whole course entity of the tapped row.
     */
    public interface OnAgentClickListener{
        void onButtonClickListener(KeCourseEntity item);
    }
}
