/*
 * Builds the grid cells for a list of courses, showing cover, course name, teacher name, price and
 * buyer count. getView inflates a cell and its holder, and fillView fills it from a
 * CouresListModel. The isLibrary flag, set through setIsLibrary, chooses which price field
 * fillView shows, so it should be set before cells are filled.
 */
package com.cms.peixun.modules.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MyTrainingGVAdapter extends BaseAdapter<CouresListModel, MyTrainingGVAdapter.Holder> {

	List<CouresListModel> list = new ArrayList<CouresListModel>();
	/**
	 * False by default, so Price is shown rather than CoursePrice.
	 */
	boolean isLibrary=false;
	String http_base;
	private DisplayImageOptions options;
	

	/**
	 * Used when no list is given, so the list field keeps its own empty ArrayList. The image
	 * options match the other constructor: a fallback image for an empty URI or a failed load, and
	 * no caching.
	 */
	public MyTrainingGVAdapter(Context context) {
		super(context);
		http_base = Constants.getHttpBase(mContext);
		//options
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.cynelin_webinar)		//empty
				.showImageOnFail(R.mipmap.cynelin_webinar)			//error
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		//imageScaleType  decode图片
		        .build();
	}
	public MyTrainingGVAdapter(Context context, List<CouresListModel> list) {
		super(context, list);
		this.list=list;
		http_base = Constants.getHttpBase(mContext);
		//options
		options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.mipmap.cynelin_webinar)		//empty
					.showImageOnFail(R.mipmap.cynelin_webinar)			//error
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)		//imageScaleType  decode图片
			        .build();
	}
	/**
	 * Only affects later fillView calls; cells already filled keep their old price text.
	 */
	public void setIsLibrary(boolean isLibrary){
		this.isLibrary=isLibrary;
	}

	@Override
	protected View getView(int position) {
		// A new view is inflated on each call, and its holder is attached as the tag.
		Holder holder=new Holder();
		View convertView = mInflater.inflate(R.layout.mytraining_gv_adapter_item, null);
		holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
		holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		holder.tv_looknum = (TextView) convertView.findViewById(R.id.tv_looknum);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder,CouresListModel item, int position) {
		// A null or empty ImgUrl falls back to a fixed default image path under the same http
		// base.
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)+(TextUtils.isEmpty(item.ImgUrl)?"/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl), holder.iv_cover, options);
		holder.tv_title.setText(item.CourseName);
		holder.tv_username.setText(item.TeacherRealName);
		// Prices are stored in hundredths: a Price of 1999 becomes 19.99 before Util.toFixed2
		// formats it, and the text is prefixed with the yuan sign.
		if(!isLibrary)
			holder.tv_price.setText("¥："+Util.toFixed2(item.Price/100.0));
		else
			holder.tv_price.setText("¥："+Util.toFixed2(item.CoursePrice/100.0));
		// Buyer count, followed by the label meaning "people bought".
		holder.tv_looknum.setText(item.BuyUserCount+"人购买");
	}

	class Holder{
		ImageView iv_cover;
		TextView tv_title,tv_username,tv_price,tv_looknum;
	}
}
