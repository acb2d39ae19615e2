/*
 * Binds the catalog rows of a live course: a numbered section title, a type label, and for audio
 * or video sections the duration with the viewer's progress. The constructor reads the logged-in
 * user id from shared preferences, 0 if absent, so fillView can hide progress from the catalog
 * owner. setCourseInfo and setIsteacher should be called before rows are filled.
 */
package com.cms.peixun.modules.skills.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveCatalogAdapter extends BaseAdapter<LiveCatalogEntity, LiveCatalogAdapter.Holder> {
	List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
	boolean isteacher;
	int CourseInftType = 0;
	CouresInfoModel courseInfo;
	int myid=0;
	
	public LiveCatalogAdapter(Context context, List<LiveCatalogEntity> list) {
		super(context, list);
		this.list = list;
		myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
	}

	public void setCourseInfo(CouresInfoModel courseInfo) {
		this.courseInfo = courseInfo;
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.skill_live_catalog_adapter_item, null);
		
		holder.tv_catalogtitle = (TextView) view.findViewById(R.id.tv_catalogtitle);
		holder.tv_coursetype= (TextView) view.findViewById(R.id.tv_coursetype);
		holder.tv_course_detail= (TextView) view.findViewById(R.id.tv_course_detail);
		
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, LiveCatalogEntity entity, int position) {
		// Sections are numbered from 1 by list position, e.g. position 0 reads 第1节 (section 1).
		holder.tv_catalogtitle.setText("第" + (position + 1) + "节 " + entity.CatalogTitle);
		
		 // Progress ("已学到", learned up to) is appended only for an unfinished section viewed by a
		 // non-teacher who is not the catalog owner. courseInfo is read only in that case, so it
		 // must be set before such a row is filled. A finished section viewed by a non-teacher
		 // gets "已学完" (finished) instead.
		 if(entity.Type==2||entity.Type==4){//音视频
			 holder.tv_coursetype.setText(entity.Type==2?"视频":"音频");
			 holder.tv_course_detail.setText(Util.calHMS(entity.Duration) +
						((!entity.Finished && !isteacher && courseInfo.CatalogInfo.UserId!=myid) ? "| 已学到"+Util.calHMS(entity.LearnDuration) : "") +
						((entity.Finished && !isteacher) ? "| 已学完" : ""));
			}else{
				// state 1 is a preview, 2 has ended, and any other value shows as live; the detail
				// is cleared since these rows carry no duration.
				holder.tv_coursetype.setText(entity.state==1?"预告":( entity.state==2?"已结束":"直播中"));
				holder.tv_course_detail.setText("");
			}
	}

	public void setIsteacher(boolean isteacher) {
		this.isteacher = isteacher;
	}

	public void setCourseInftType(int courseInftType) {
		CourseInftType = courseInftType;
	}

	class Holder {
		TextView tv_catalogtitle;
		TextView tv_coursetype;
		TextView tv_course_detail;
	}
}
