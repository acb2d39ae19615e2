/*
 * Turns course entries into list rows. getView inflates a row layout and stores its child views in
 * a Holder set as the row's tag. fillView writes one course into those stored views. A row shows a
 * cover image, a live or course-type badge, an end marker, a flag for courses with Q&A, the name,
 * teacher, rating, price and buyer count.
 */
package com.cms.peixun.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeCouresListModelAdapter extends BaseAdapter<CouresListModel, HomeCouresListModelAdapter.Holder> {

	public HomeCouresListModelAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		HomeCouresListModelAdapter.Holder holder = new HomeCouresListModelAdapter.Holder();
		View convertView = mInflater.inflate(R.layout.home_course_list_adapter_item, null);

		// 缩略图
		holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
		// 直播状态标志
		holder.tv_LectureState = (TextView) convertView.findViewById(R.id.tv_LectureState);
		holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
		// 带答疑标志
		holder.tv_hasmanager = (TextView) convertView.findViewById(R.id.tv_hasmanager);
		// 课程名称
		holder.tv_CourseName = (TextView) convertView.findViewById(R.id.tv_CourseName);
		// 老师名称
		holder.tv_TeacherRealName = (TextView) convertView.findViewById(R.id.tv_TeacherRealName);
		// 课程评分
		holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
		// 课程售价
		holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
		// 购买人数
		holder.tv_BuyUserCount = (TextView) convertView.findViewById(R.id.tv_BuyUserCount);

		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Every branch below sets the badge text, its background and tv_end visibility, so the row's
	 * badge state depends only on the current course.
	 */
	@Override
	protected void fillView(Holder holder, CouresListModel data, int position) {
		// 课程缩略图
		String url = Constants.getHttpBase(mContext) + (TextUtils.isEmpty(data.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png" : data.ImgUrl);
		ImageLoader.getInstance().displayImage(url, holder.iv_cover);
		if (data.CourseName.equals("正在直播的收费课程")) {
			LogUtil.i("","");
		}
		//直播状态
		if(data.IsLiveing){
			holder.tv_LectureState.setText("正在直播");
			holder.tv_LectureState.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.tv_end.setVisibility(View.GONE);
		}else {
			// Types 1 and 3 get a label only with a StartTime, types 2 and 4 only without one, and
			// type 5 always. Otherwise the label is cleared.
			if ((null != data.StartTime && (data.CourseType == 1 || data.CourseType == 3)) || (null==data.StartTime && (data.CourseType == 2 || data.CourseType == 4)) || data.CourseType == 5) {
				// The badge text and its color both come from Util, keyed by CourseType.
				holder.tv_LectureState.setText(Util.getLectureState(data.CourseType));
				holder.tv_LectureState.setBackgroundColor(Util.getLectureStateColorInt(mContext, Util.getLectureStateColor(data.CourseType)));
			} else {
				// Text and background are both cleared, so a course that matches none of the cases
				// shows a blank badge.
				holder.tv_LectureState.setText("");
				holder.tv_LectureState.setBackgroundColor(Color.TRANSPARENT);
			}
			// This check uses TextUtils.isEmpty while the badge check tests for null. A type 1
			// course whose StartTime is an empty string gets both its type badge and a visible
			// tv_end. With a null StartTime it gets only tv_end.
			if (TextUtils.isEmpty(data.StartTime) && (data.CourseType == 1 || data.CourseType == 3)) {
				holder.tv_end.setVisibility(View.VISIBLE);
			} else {
				holder.tv_end.setVisibility(View.GONE);
			}

		}


		// 是否具有答疑
		if (data.hasmanager) {
			holder.tv_hasmanager.setVisibility(View.VISIBLE);
		} else {
			holder.tv_hasmanager.setVisibility(View.GONE);
		}
		// 课程名称
		holder.tv_CourseName.setText(data.CourseName);
		// 老师名称
		holder.tv_TeacherRealName.setText(data.TeacherRealName);
		// 课程评分
		holder.ratingBar.setRating((float) data.AvgScore);
		// 课程售价
		holder.tv_Price.setText("¥： " + Util.toFixed2(data.Price / 100.0));
		// The price line above divides Price by 100, so 1990 reaches Util.toFixed2 as 19.9. The
		// buyer count is the plain number followed by 人购买.
		holder.tv_BuyUserCount.setText(data.BuyUserCount + "人购买");

	}

	class Holder{
		// 缩略图
		ImageView iv_cover;
		// 直播状态标志
		TextView tv_LectureState;
		/**
		 * Visible only for a course that is not live, is type 1 or 3, and has an empty StartTime.
		 */
		TextView tv_end;
		// 带答疑标志
		TextView tv_hasmanager;
		// 课程名称
		TextView tv_CourseName;
		// 老师名称
		TextView tv_TeacherRealName;
		// 课程评分
		RatingBar ratingBar;
		// 课程售价
		TextView tv_Price;
		// 购买人数
		TextView tv_BuyUserCount;
	}

}
