/*
 * Binds CouresListModel courses to rows showing a cover image, title, average-score rating, buyer
 * count and price, with a delete icon on each row. getView inflates the row layout and keeps its
 * widgets in a Holder tag, and fillView fills that Holder from one model. Delete taps go out
 * through OnDeleteItemClickListener, which the owner sets after construction.
 */
package com.cms.peixun.adapter.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class MineMytrainingListAdapter extends BaseAdapter<CouresListModel, MineMytrainingListAdapter.Holder> {

	/**
	 * Points at the same list the constructor receives, not a copy.
	 */
	List<CouresListModel> list = new ArrayList<>();
	String http_base;
	private DisplayImageOptions options;
	OnDeleteItemClickListener onDeleteItemClickListener;
	public MineMytrainingListAdapter(Context context, List<CouresListModel> data) {
		super(context, data);
		this.list = data;
		http_base = Constants.getHttpBase(mContext);
		// Memory and disk caching are off, so each bind loads the cover again; empty and failed
		// loads both show the same placeholder.
		options = new DisplayImageOptions.Builder() //
				.showImageForEmptyUri(R.mipmap.cynelin_webinar) //
				.showImageOnFail(R.mipmap.cynelin_webinar) //
				.cacheInMemory(false) //
				.cacheOnDisk(false) //
				.considerExifParams(true) //
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //
				.build();
	}

	@Override
	protected android.view.View getView(int position) {
		Holder viewholder = new Holder();
		View convertView = mInflater.inflate(R.layout.mine_mytraining_adapter_item, null);
		viewholder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
		viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		viewholder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
		viewholder.tv_buy_num= (TextView) convertView.findViewById(R.id.tv_buy_num);
		viewholder.tv_user= (TextView) convertView.findViewById(R.id.tv_user);
		viewholder.tv_buy_money= (TextView) convertView.findViewById(R.id.tv_buy_money);
		viewholder.iv_del= (ImageView) convertView.findViewById(R.id.iv_del);
		convertView.setTag(viewholder);
		return convertView;
	}

	@Override
	protected void fillView(Holder viewholder, final CouresListModel info, final int position) {
		viewholder.tv_title.setText(info.CourseName);

		ImageLoader.getInstance().displayImage(http_base + info.ImgUrl, viewholder.iv_cover, options);
		try {
			// The score is turned into text first so any value type parses the same way; text that
			// is not a float, such as "null" from a null score, throws and is caught, and the bar
			// keeps its previous rating.
			viewholder.ratingBar.setRating(Float.parseFloat(""+info.AvgScore));
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewholder.tv_buy_num.setText(info.BuyUserCount+"人购买");
		viewholder.tv_buy_money.setText("￥"+Util.toFixed2(info.Price));

		// The listener field is read at click time, so one set after binding still gets clicks;
		// position and info are the ones captured when this row was filled.
		viewholder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteItemClickListener != null) {
					onDeleteItemClickListener.onItemClickListener(position, info);
				}
			}
		});
	}

	public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
		this.onDeleteItemClickListener = onDeleteItemClickListener;
	}

	class Holder {
		ImageView iv_cover, iv_del;
		TextView tv_title, tv_user,tv_buy_num,tv_buy_money;
		RatingBar ratingBar;
	}

	public interface OnDeleteItemClickListener {
		void onItemClickListener(int position, CouresListModel info);
	}
}
