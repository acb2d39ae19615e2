/*
 * Binds course models into the home course list rows: cover, state label, end marker, manager
 * marker, name, teacher, rating, price and buyer count. State handling runs in ordered steps, so
 * later checks overwrite the generic label.
 */
package com.cms.peixun.modules.training.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TrainingListAdapter extends BaseAdapter<CouresListModel, TrainingListAdapter.Holder> {
	List<CouresListModel> list = new ArrayList<CouresListModel>();
	public TrainingListAdapter(Context context, List<CouresListModel> list) {
		super(context,list);
		this.list = list;
	}


	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.home_course_list_adapter_item, null);
		holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
		holder.tv_LectureState = (TextView) view.findViewById(R.id.tv_LectureState);
		holder.tv_end = (TextView) view.findViewById(R.id.tv_end);
		holder.tv_hasmanager = (TextView) view.findViewById(R.id.tv_hasmanager);
		holder.tv_CourseName = (TextView) view.findViewById(R.id.tv_CourseName);
		holder.tv_TeacherRealName = (TextView) view.findViewById(R.id.tv_TeacherRealName);
		holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		holder.tv_Price = (TextView) view.findViewById(R.id.tv_Price);
		holder.tv_BuyUserCount = (TextView) view.findViewById(R.id.tv_BuyUserCount);
		holder.rl_name_rating = (RelativeLayout) view.findViewById(R.id.rl_name_rating);
		
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, CouresListModel model, int position) {
		
		// No display options are passed, so ImageLoader's defaults apply; empty ImgUrl falls back
		// to the theme image path.
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)+(TextUtils.isEmpty(model.ImgUrl)?"/Themes/1/images/live/cynelin-webinar.png":model.ImgUrl), holder.iv_cover);

		if(model.IsLiveing){
			holder.tv_LectureState.setText("正在直播");
			holder.tv_LectureState.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.tv_end.setVisibility(View.GONE);
		}else{
			// Types 1 and 3 are labelled when StartTime is null or empty; types 2 and 4 only when
			// it is null.
			if((TextUtils.isEmpty(model.StartTime)&&(model.CourseType==1||model.CourseType==3))||(model.StartTime==null&&(model.CourseType==2||model.CourseType==4))){
				holder.tv_LectureState.setText(Util.getLectureState(model.CourseType));
				holder.tv_LectureState.setBackgroundColor(Util.getLectureStateColorInt(mContext, Util.getLectureStateColor(model.CourseType)));
			}else{
				holder.tv_LectureState.setText("");
				holder.tv_LectureState.setBackgroundColor(Color.TRANSPARENT);
			}
			
			// Runs after the generic label so it wins. A type 3 course with an empty StartTime
			// ends up showing "已结束" in the state-isend color.
			if(TextUtils.isEmpty(model.StartTime)&&(model.IsLiveing==false)&&(model.CourseType==1||model.CourseType==3)){
				holder.tv_LectureState.setText("已结束");
				holder.tv_LectureState.setBackgroundColor(Util.getLectureStateColorInt(mContext, "state-isend"));
			}
			// The same condition shows the end marker, so an ended course gets both the label and
			// the marker.
			if(TextUtils.isEmpty(model.StartTime)&&(model.CourseType==1||model.CourseType==3)){
				holder.tv_end.setVisibility(View.VISIBLE);
			}else{
				holder.tv_end.setVisibility(View.GONE);
			}
		}
		
		if(model.hasmanager){
			holder.tv_hasmanager.setVisibility(View.VISIBLE);
		}else{
			holder.tv_hasmanager.setVisibility(View.GONE);
		}
		holder.tv_CourseName.setText(model.CourseName);
		holder.tv_TeacherRealName.setText(model.TeacherRealName);
		holder.ratingBar.setRating((float) model.AvgScore);
		// The stored price is in hundredths, so 2500 is formatted from 25.0.
		holder.tv_Price.setText("¥： " +Util.toFixed2(model.Price/100.0));
		// Concatenation yields text such as "12人购买" rather than an int that setText would take as
		// a resource id.
		holder.tv_BuyUserCount.setText(model.BuyUserCount+"人购买");
	}
	class Holder {
		ImageView iv_cover;
		TextView tv_LectureState;
		TextView tv_end;
		TextView tv_hasmanager,tv_CourseName, tv_TeacherRealName;
		RatingBar ratingBar;
		TextView tv_Price,tv_BuyUserCount;
		RelativeLayout rl_name_rating;
	}
}
