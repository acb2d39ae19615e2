/*
 * Binds course models into the rows of the training detail course list. A row shows the cover, a
 * state label, an end marker, a manager marker, name, teacher, rating, price and view count. The
 * adapter is constructed with only a context.
 */
package com.cms.peixun.modules.training.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TrainingDetailCouresListModelAdapter extends BaseAdapter<CouresListModel, TrainingDetailCouresListModelAdapter.Holder> {



	public TrainingDetailCouresListModelAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(
				R.layout.trainingdetail_course_list_adapter_item, null);
		holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
		holder.tv_LectureState = (TextView) view
				.findViewById(R.id.tv_LectureState);
		holder.tv_end = (TextView) view.findViewById(R.id.tv_end);
		holder.tv_hasmanager = (TextView) view.findViewById(R.id.tv_hasmanager);
		holder.tv_CourseName = (TextView) view.findViewById(R.id.tv_CourseName);
		holder.tv_TeacherRealName = (TextView) view
				.findViewById(R.id.tv_TeacherRealName);
		holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		holder.tv_Price = (TextView) view.findViewById(R.id.tv_Price);
		holder.tv_looknum = (TextView) view.findViewById(R.id.tv_looknum);

		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, CouresListModel model, int position) {

		// The cover URL is the HTTP base plus ImgUrl, or a theme image path when ImgUrl is null or
		// empty; the application's shared display options are applied.
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)+(TextUtils.isEmpty(model.ImgUrl)?"/Themes/1/images/live/cynelin-webinar.png":model.ImgUrl), holder.iv_cover,BaseApplication.getInstance().options);
		// A live course always shows the red "正在直播" label with the end marker hidden, whatever its
		// CourseType.
		if(model.IsLiveing){
			holder.tv_LectureState.setText("正在直播");
			holder.tv_LectureState.setBackgroundColor(mContext.getResources().getColor(R.color.red));
			holder.tv_end.setVisibility(View.GONE);
		}else{
			// Types 1 and 3 are tested against null here but against empty below. An empty
			// StartTime on type 1 therefore gets both the type label and tv_end. When no case
			// matches, the label is cleared.
			if((model.StartTime!=null&&(model.CourseType==1||model.CourseType==3))||(model.StartTime==null&&(model.CourseType==2||model.CourseType==4))){
				// For example, type 2 with a null StartTime is labelled, but type 2 with an empty
				// StartTime falls to the cleared branch.
				holder.tv_LectureState.setText(Util.getLectureState(model.CourseType));
				holder.tv_LectureState.setBackgroundColor(Util.getLectureStateColorInt(mContext, Util.getLectureStateColor(model.CourseType)));
			}else{
				holder.tv_LectureState.setText("");
				holder.tv_LectureState.setBackgroundColor(Color.TRANSPARENT);
			}
			// The end marker is shown for types 1 and 3 when StartTime is null or empty; type 1
			// with a null StartTime shows the marker with a cleared label.
			if((TextUtils.isEmpty(model.StartTime)&&(model.CourseType==1||model.CourseType==3))){
				holder.tv_end.setVisibility(View.VISIBLE);
			}else{
				holder.tv_end.setVisibility(View.GONE);
			}
		}
		
		if (model.hasmanager) {
			holder.tv_hasmanager.setVisibility(View.VISIBLE);
		} else {
			holder.tv_hasmanager.setVisibility(View.GONE);
		}
		holder.tv_CourseName.setText(model.CourseName);
		holder.tv_TeacherRealName.setText(model.TeacherRealName);
		// The cast is needed because RatingBar takes a float.
		holder.ratingBar.setRating((float) model.AvgScore);
		// Price is in hundredths: a stored 1999 is divided by 100.0 and formatted from 19.99.
		holder.tv_Price.setText("¥： " +Util.toFixed2(model.Price/100.0));
		// Appending "" passes text, because TextView.setText with a bare int would treat it as a
		// string resource id.
		holder.tv_looknum.setText(model.LookNum+"");
	}
	class Holder {
		ImageView iv_cover;
		TextView tv_LectureState;
		TextView tv_end;
		TextView tv_hasmanager, tv_CourseName, tv_TeacherRealName;
		RatingBar ratingBar;
		TextView tv_Price,tv_looknum;
	}
}
