/*
 * Renders the lessons of a live course as list rows, each showing a numbered title, a duration and
 * a status label worked out from the lesson's times and media. Four viewer-level settings are
 * stored by the setters and read by fillView: teacher or student, bought or not, the current
 * catalog id, and whether playback is running. Learning progress appears only for a student who
 * has bought the course. The row whose CatalogId matches the current id replaces its progress
 * labels with a coloured play-state marker.
 */
package com.cms.peixun.modules.skills.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveCatalogAdapter3 extends BaseAdapter<LiveCatalogEntity, LiveCatalogAdapter3.Holder> {

	/**
	 * Receives the same list that is handed to the base adapter.
	 */
	List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
	boolean isteacher;
	boolean isbuy = false;
	boolean isPlay = false;
	/**
	 * Defaults to 0, so before setCatalogId is called, only an entity whose CatalogId is 0 counts
	 * as the current row.
	 */
	int catalogId = 0;
	int selectIndex;
	
	public LiveCatalogAdapter3(Context context, List<LiveCatalogEntity> list) {
		super(context, list);
		this.list = list;
	}
	

	@Override
	protected View getView(int viewType) {
		Holder holder = new Holder();
		// Inflates a fresh row and keeps its views in a Holder, stored as the view's tag so
		// fillView can reach them without searching again.
		View view = mInflater.inflate(R.layout.skill_live_catalog_adapter_item3,null);
		holder.tv_catalogtitle = (TextView) view.findViewById(R.id.tv_catalogtitle);
		holder.tv_Duration = (TextView) view.findViewById(R.id.tv_Duration);
		holder.tv_LearnDuration = (TextView) view.findViewById(R.id.tv_LearnDuration);
		holder.tv_LearnFinished = (TextView) view.findViewById(R.id.tv_LearnFinished);
		holder.tv_courseplay = (TextView) view.findViewById(R.id.tv_courseplay);
		holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, LiveCatalogEntity entity, int position) {
		// The number shown is the zero-based position plus one, so position 0 reads "第1节 "
		// followed by the title.
		holder.tv_catalogtitle.setText("第"+(position+1)+"节 "+entity.CatalogTitle);
		holder.tv_Duration.setText(entity.duration+"");
		
		// Progress labels are only for a student (not a teacher) who has bought the course: an
		// unfinished lesson shows how far it was learned, and a finished one shows the finished
		// label.
		if(!entity.Finished&&!isteacher&&isbuy){
			holder.tv_LearnDuration.setVisibility(View.VISIBLE);
			
			holder.tv_LearnDuration.setText("| 已学到"+entity.learnduration);
		}else{
			holder.tv_LearnDuration.setVisibility(View.GONE);
		}
		if(entity.Finished&&!isteacher&&isbuy){
			holder.tv_LearnFinished.setVisibility(View.VISIBLE);
		}else{
			holder.tv_LearnFinished.setVisibility(View.GONE);
		}
		// With no start or end time the label depends only on Type: 2 gives video, and any other
		// value gives audio.
		if(TextUtils.isEmpty(entity.StartTime)||TextUtils.isEmpty(entity.EndTime)){
			holder.tv_type.setText(entity.Type==2?"视频":"音频");
		}else{
			// Each time string is turned into a number with Util.getDateStr2Long and compared with
			// the current epoch milliseconds.
			long start = Util.getDateStr2Long(entity.StartTime);
			long end = Util.getDateStr2Long(entity.EndTime);
			long current = new Date().getTime();
			// Both tests are strict, so at the exact start millisecond neither holds and the row
			// falls through to the upcoming label.
			if(start<current&&end>current){//之间
				holder.tv_type.setText("直播");
			}else if(end<current){//过去
				// A lesson that is over shows video if it has a VideoUrl, and ended otherwise.
				if(!TextUtils.isEmpty(entity.VideoUrl)){
					holder.tv_type.setText("视频");
				}else{
					holder.tv_type.setText("已结束");
				}
			}else{//未来
				holder.tv_type.setText("预告");
			}
		}
		
		// This must run after the progress block, because for the current lesson it hides both
		// progress labels that were set visible above.
		if(catalogId==entity.CatalogId){
			holder.tv_courseplay.setVisibility(View.VISIBLE);
			holder.tv_LearnFinished.setVisibility(View.GONE);
			holder.tv_LearnDuration.setVisibility(View.GONE);
			if(isPlay){
				holder.tv_catalogtitle.setTextColor(mContext.getResources().getColor(R.color.green));
				holder.tv_Duration.setTextColor(mContext.getResources().getColor(R.color.green));
				holder.tv_LearnDuration.setTextColor(mContext.getResources().getColor(R.color.green));
				holder.tv_courseplay.setTextColor(mContext.getResources().getColor(R.color.green));
				// Types 1 and 3 read as live now, and every other type reads as playing.
				if(entity.Type==1||entity.Type==3){
					holder.tv_courseplay.setText("直播中");
				}else{
					holder.tv_courseplay.setText("播放中");
				}
			}else{
				holder.tv_catalogtitle.setTextColor(mContext.getResources().getColor(R.color.red));
				holder.tv_Duration.setTextColor(mContext.getResources().getColor(R.color.red));
				holder.tv_LearnDuration.setTextColor(mContext.getResources().getColor(R.color.red));
				holder.tv_courseplay.setTextColor(mContext.getResources().getColor(R.color.red));
				holder.tv_courseplay.setText("待播放");
			}
		}else{
			// Resetting all four colours means that a view bound again after being the current row
			// does not keep the green or red highlight.
			holder.tv_courseplay.setVisibility(View.GONE);
			holder.tv_catalogtitle.setTextColor(mContext.getResources().getColor(R.color.catalog));
			holder.tv_Duration.setTextColor(mContext.getResources().getColor(R.color.catalog));
			holder.tv_LearnDuration.setTextColor(mContext.getResources().getColor(R.color.catalog));
			holder.tv_courseplay.setTextColor(mContext.getResources().getColor(R.color.catalog));
		}
	}
	
	class Holder
	{
		TextView tv_catalogtitle;
		TextView tv_Duration;
		TextView tv_LearnFinished;
		TextView tv_LearnDuration;
		TextView tv_courseplay;
		TextView tv_type;
	}


	public void setIsteacher(boolean isteacher) {
		this.isteacher = isteacher;
	}


	public void setIsbuy(boolean isbuy) {
		this.isbuy = isbuy;
	}


	/**
	 * Like the other setters, this only stores the value, so it affects rows only when they are
	 * next filled.
	 */
	public void setIsPlay(boolean isplay) {
		this.isPlay = isplay;
	}


	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}
}
