/*
 * Lists each user's plan result with avatar, real name and score followed by 分 (points). The
 * constructor fetches the HTTP base and preloads placeholder avatars through initHead. fillView
 * loads http_base plus the entity's Avatar path, using a placeholder chosen by Sex, then colours
 * PlanAnswerScore green above 60 and red otherwise.
 */
package com.cms.peixun.modules.skills.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cms.common.widget.CircularImage2;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.plan.ElectricityPlanUserGainModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EssaytestListAdapter extends BaseAdapter<ElectricityPlanUserGainModel, EssaytestListAdapter.Holder> {
	List<ElectricityPlanUserGainModel> list = new ArrayList<ElectricityPlanUserGainModel>();
	Util util = new Util();
	
	private Drawable defaultNull;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	String http_base = "";
	
	public EssaytestListAdapter(Context context, List<ElectricityPlanUserGainModel> list) {
		super(context, list);
		this.list = list;
		http_base = Constants.getHttpBase(context);
		initHead();
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.essaytest_list_item, null);
		holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name); 
		holder.tv_percent= (TextView) view.findViewById(R.id.tv_percent);
		holder.tv_detail= (TextView) view.findViewById(R.id.tv_detail);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, ElectricityPlanUserGainModel entity, int position) {
		// Built per row since the fallback image shown for an empty URI or a failed load depends
		// on this entity's Sex; images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(getSexDrawable(entity.Sex)).showImageOnFail(getSexDrawable(entity.Sex)).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(false).build();
		ImageLoader.getInstance().displayImage(http_base + entity.Avatar, holder.iv_avator, options);
		
		holder.tv_name.setText(entity.RealName);
		
		// Strict comparison: a score of exactly 60 counts as not passed and is shown in red.
		if(entity.PlanAnswerScore>60){//合格
			holder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.green));
		}else{
			holder.tv_percent.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		
		// The score goes through Util.toFixed2 and gets the 分 suffix, the points unit.
		holder.tv_percent.setText(Util.toFixed2(entity.PlanAnswerScore)+"分"); 
	}
	
	/*************************** 头像 *************************/
	/**
	 * 获取性别对应的图片
	 */
	private Drawable getSexDrawable(int sex) {
		Drawable defaultSex = null;
		defaultSex = defaultNull;
		// Values other than 1 and 2, including 0, fall back to the neutral placeholder set just
		// above.
		switch (sex) {
		case 0:// 未定义
			defaultSex = defaultNull;
			break;
		case 1:// 男
			defaultSex = defaultAvatorMan;
			break;
		case 2:// 女
			defaultSex = defaultAvatorWoman;
			break;
		}

		return defaultSex;
	}

	/**
	 * 头像采用本地加载
	 */
	@Override
	public void initHead() {
		// Runs in the constructor, so the placeholders exist before any row is filled.
		defaultAvatorMan = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
		defaultAvatorWoman = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
		defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
	}
	/*************************** 头像 end *************************/

	class Holder {
		CircularImage2 iv_avator;
		TextView tv_name;
		TextView tv_percent;
		TextView tv_detail;
	}
	
}
