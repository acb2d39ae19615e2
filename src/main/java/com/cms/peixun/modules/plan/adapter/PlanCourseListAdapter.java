/*
 * Shows the courses of a plan as list rows. getView inflates plan_course_list_item and attaches a
 * Holder of its views as the row tag, and fillView fills that Holder from one
 * ElectricityPlanCourseModel. The cover is loaded through the ImageLoader singleton from httpBase
 * plus the course's ImgUrl. The state badge shows a fixed live label in red when IsLive is set,
 * otherwise text and colour that Util derives from CourseType.
 */
package com.cms.peixun.modules.plan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanCourseModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划课程列表adapter
 */
public class PlanCourseListAdapter extends BaseAdapter<ElectricityPlanCourseModel, PlanCourseListAdapter.Holder>{

	/**
	 * The constructor swaps this default for the caller's list, the same reference handed to the
	 * base class.
	 */
	List<ElectricityPlanCourseModel> list = new ArrayList<ElectricityPlanCourseModel>();
	String httpBase; 
	Util util = new Util();

	public PlanCourseListAdapter(Context context,List<ElectricityPlanCourseModel> list) {
		super(context,list);

		this.list = list;

		// mContext is set by the base constructor, so this must follow super; the base address is
		// read only once, when the adapter is built.
		this.httpBase = Constants.getHttpBase(mContext);
	}

	class Holder{

		ImageView iv_cover_image;
		TextView tv_username,tv_num,tv_state,tv_title;

	}

	@Override
	protected View getView(int position) {

		Holder holder = new Holder();

		View convertView = mInflater.inflate(R.layout.plan_course_list_item, null);
		holder.iv_cover_image = (ImageView) convertView.findViewById(R.id.iv_cover_image);
		holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder, ElectricityPlanCourseModel item,
			int position) {

		final ImageLoader imageLoader = ImageLoader.getInstance();
		// Plain concatenation with no separator added, so ImgUrl is expected to continue httpBase
		// directly.
		imageLoader.displayImage(this.httpBase+item.Course.ImgUrl,holder.iv_cover_image);
		holder.tv_title.setText(item.Course.CourseName);
		holder.tv_username.setText(item.Course.TeacherRealName);
		// Appending an empty string makes a String, so setText shows the count as text and never
		// reads it as a resource id.
		holder.tv_num.setText(item.Course.Num+"");

		// IsLive takes priority, so CourseType is ignored for a live course.
		if(item.Course.IsLive){

			holder.tv_state.setText("直播中");
			holder.tv_state.setBackgroundColor(mContext.getResources().getColor(R.color.red));
		}else{

			holder.tv_state.setText(util.getLectureState(item.Course.CourseType));
			holder.tv_state.setBackgroundColor(util.getLectureStateColorInt(mContext, util.getLectureStateColor(item.Course.CourseType)));
		}


	}

}
