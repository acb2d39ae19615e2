/*
 * Builds the grid cells for a list of lectures. getView inflates a cell and its holder, and
 * fillView puts the cover, subject, anchor name and view count into it. Cover images use one set
 * of image-loader options built in the constructor.
 */
package com.cms.peixun.modules.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.lecture.LectureListModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class LectureGVAdapter extends BaseAdapter<LectureListModel, LectureGVAdapter.Holder> {

	/**
	 * Replaced by the list passed to the constructor.
	 */
	List<LectureListModel> list = new ArrayList<LectureListModel>();
	String http_base;
	private DisplayImageOptions options;
	

	/**
	 * Keeps the caller's list and builds the image options once: an empty URI or a failed load
	 * shows the cynelin_webinar image, nothing is cached in memory or on disk, and images are
	 * downsampled by an integer factor when decoded.
	 */
	public LectureGVAdapter(Context context, List<LectureListModel> list) {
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

	@Override
	protected View getView(int position) {
		// A new view is inflated on each call with no parent, and its holder is attached as the
		// view's tag.
		Holder holder=new Holder();
		View convertView = mInflater.inflate(R.layout.lecture_gv_adapter_item, null);
		holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		holder.tv_looknum = (TextView) convertView.findViewById(R.id.tv_looknum);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder, LectureListModel item, int position) {
		// A null or empty ImgUrl falls back to a fixed default image path, so the request is
		// always the http base plus some path.
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)+(TextUtils.isEmpty(item.ImgUrl)?"/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl), holder.iv_cover, options);
		holder.tv_title.setText(item.Subject);
		holder.tv_username.setText(item.AnchorRealName);
		// Num is the view count, followed by the label meaning "people viewed".
		holder.tv_looknum.setText(item.Num+"人浏览");
	}

	class Holder{
		ImageView iv_cover;
		TextView tv_title,tv_username,tv_looknum;
	}
}
