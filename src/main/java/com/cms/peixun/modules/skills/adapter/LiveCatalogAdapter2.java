/*
 * Binds catalog rows showing title, duration and learning progress. The progress text and the
 * finished mark appear only to a non-teacher who has bought the course, so both depend on
 * setIsteacher and setIsbuy.
 */
package com.cms.peixun.modules.skills.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.LiveCatalogEntity;

import java.util.ArrayList;
import java.util.List;

public class LiveCatalogAdapter2 extends BaseAdapter<LiveCatalogEntity, LiveCatalogAdapter2.Holder> {
	List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
	boolean isteacher;
	int CourseInftType = 0;
	/**
	 * Stays false until setIsbuy(true), which keeps both progress views hidden.
	 */
	boolean isbuy=false;
	
	public LiveCatalogAdapter2(Context context, List<LiveCatalogEntity> list) {
		super(context, list);
		this.list = list;
	}


	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.skill_live_catalog_adapter_item2, null);
		
		holder.tv_catalogtitle = (TextView) view.findViewById(R.id.tv_catalogtitle);
		holder.tv_Duration= (TextView) view.findViewById(R.id.tv_Duration);
		holder.tv_LearnDuration= (TextView) view.findViewById(R.id.tv_LearnDuration);
		holder.tv_LearnFinished= (TextView) view.findViewById(R.id.tv_LearnFinished);
		
		
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, LiveCatalogEntity entity, int position) {
		holder.tv_catalogtitle.setText(entity.CatalogTitle);
		// duration and learnduration are shown as stored, with no time formatting applied.
		holder.tv_Duration.setText(""+entity.duration);
		
		// Each view has its visibility set in both branches. Since progress needs Finished false
		// and the mark needs Finished true, at most one of them shows.
		if (!entity.Finished && !isteacher&&isbuy) {
			holder.tv_LearnDuration.setVisibility(View.VISIBLE);
			holder.tv_LearnDuration.setText("| 已学到"+entity.learnduration);
		} else {
			holder.tv_LearnDuration.setVisibility(View.GONE);
		}
		
		if(entity.Finished&&!isteacher&&isbuy){
			holder.tv_LearnFinished.setVisibility(View.VISIBLE);
		}else{
			holder.tv_LearnFinished.setVisibility(View.GONE);
		}
	}

	public void setIsteacher(boolean isteacher) {
		this.isteacher = isteacher;
	}

	public void setIsbuy(boolean isbuy) {
		this.isbuy = isbuy;
	}

	class Holder {
		TextView tv_catalogtitle;
		TextView tv_Duration;
		TextView tv_LearnDuration;
		TextView tv_LearnFinished;
	}
}
