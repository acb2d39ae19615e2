/*
 * Binds purchased courses into the home course row layout, with an optional delete button. The
 * owner turns the button on with setDeleteViewVisable and registers an OnItemClickListener. Each
 * click passes the bound row's model to that listener. The state label rules match the home list,
 * except that type 5 is always labelled and types 1 and 3 test StartTime against null.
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

public class TrainingMybuyListAdapter extends BaseAdapter<CouresListModel, TrainingMybuyListAdapter.Holder> {
	List<CouresListModel> list = new ArrayList<CouresListModel>();
	OnItemClickListener onItemClickListener;
	/**
	 * Off by default; while off, fillView neither shows tv_delete nor attaches a click handler to
	 * it.
	 */
	boolean showDeleteViewVisable = false;
	public TrainingMybuyListAdapter(Context context, List<CouresListModel> list) {
		super(context,list);
		this.list = list;
	}


	/**
	 * Callback through which the owner handles deleting a course.
	 */
	public interface OnItemClickListener {
		public void onDeleteClick(CouresListModel couresListModel);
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
		holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, final CouresListModel item, int position) {

		ImageLoader.getInstance().displayImage(
				Constants.getHttpBase(mContext)
						+ (TextUtils
								.isEmpty(item.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png": item.ImgUrl),
				holder.iv_cover);

		if (item.IsLiveing) {
			holder.tv_LectureState.setText("正在直播");
			holder.tv_LectureState.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.tv_end.setVisibility(View.GONE);
		} else {
			// Type 5 is labelled whatever StartTime holds; type 1 with a non-null StartTime is
			// labelled, and type 1 with a null StartTime is not.
			if ((item.StartTime!=null&&(item.CourseType==1||item.CourseType==3))||(item.StartTime==null&&(item.CourseType==2||item.CourseType==4))||item.CourseType==5) {
				holder.tv_LectureState.setText(Util
						.getLectureState(item.CourseType));
				holder.tv_LectureState.setBackgroundColor(Util
						.getLectureStateColorInt(mContext, Util
								.getLectureStateColor(item.CourseType)));
			} else {
				holder.tv_LectureState.setText("");
				holder.tv_LectureState.setBackgroundColor(Color.TRANSPARENT);
			}
			// The end marker appears for types 1 and 3 with a null or empty StartTime,
			// independently of the label.
			if (TextUtils
					.isEmpty(item.StartTime)&&(item.CourseType==1||item.CourseType==3)) {
				holder.tv_end.setVisibility(View.VISIBLE);
			} else {
				holder.tv_end.setVisibility(View.GONE);
			}
		}

		if (item.hasmanager) {
			holder.tv_hasmanager.setVisibility(View.VISIBLE);
		} else {
			holder.tv_hasmanager.setVisibility(View.GONE);
		}
		holder.tv_CourseName.setText(item.CourseName);
		holder.tv_TeacherRealName.setText(item.TeacherRealName);
		holder.ratingBar.setRating((float) item.AvgScore);
		// The stored price is in hundredths: 990 is formatted from 9.9.
		holder.tv_Price.setText("¥： " + Util.toFixed2(item.Price / 100.0));
		holder.tv_BuyUserCount.setText(item.BuyUserCount + "人购买");
		
		if(showDeleteViewVisable){
			holder.tv_delete.setVisibility(View.VISIBLE);
			// A new handler is made on each bind and captures the final item, so a click reports
			// the model bound to that row at bind time.
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks made before a listener is registered are ignored rather than failing.
					if(onItemClickListener!=null){
						onItemClickListener.onDeleteClick(item);
					}
				}
			});
		}
		
	}
	/**
	 * The listener is read when a click happens, so registering it after rows are bound still
	 * takes effect.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	class Holder {
		ImageView iv_cover;
		TextView tv_LectureState;
		TextView tv_end;
		TextView tv_hasmanager,tv_CourseName, tv_TeacherRealName;
		RatingBar ratingBar;
		TextView tv_Price,tv_BuyUserCount;
		RelativeLayout rl_name_rating;
		TextView tv_delete;
	}
	/**
	 * Only rows bound after this call reflect the new value; rows already shown keep their current
	 * delete button state until they are filled again.
	 */
	public void setDeleteViewVisable(boolean showDeleteViewVisable){
		this.showDeleteViewVisable = showDeleteViewVisable;
	}
}
