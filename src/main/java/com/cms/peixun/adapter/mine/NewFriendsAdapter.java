/*
 * Lists incoming friend applications, each showing the applicant's avatar, real name and a state
 * area chosen by the State field. getView inflates the row and keeps its widgets in a Holder, and
 * fillView sets the name and loads the avatar from the server base plus the relative path. It then
 * switches between the agree/refuse buttons and a status text. Agree and refuse taps go to
 * OnActioniItemClickListener with the applicant's UserId and an action string.
 */
package com.cms.peixun.adapter.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.user.DoctorFriendsApplyModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsAdapter extends BaseAdapter<DoctorFriendsApplyModel, NewFriendsAdapter.Holder> {

	List<DoctorFriendsApplyModel> list = new ArrayList<>();
	String http_base;
	private DisplayImageOptions options;
	OnActioniItemClickListener onActioniItemClickListener;
	public NewFriendsAdapter(Context context, List<DoctorFriendsApplyModel> data) {
		super(context, data);
		this.list = data;
		http_base = Constants.getHttpBase(mContext);
		// Memory and disk caching are off; empty and failed avatar loads fall back to the same
		// placeholder.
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
	protected View getView(int position) {
		Holder viewholder = new Holder();
		View convertView = mInflater.inflate(R.layout.mine_newfriend_adapter_item, null);
		viewholder.iv_avatar= (ImageView) convertView.findViewById(R.id.iv_avatar);
		viewholder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
		viewholder.ll_state0= (LinearLayout) convertView.findViewById(R.id.ll_state0);
		viewholder.ll_state12= (LinearLayout) convertView.findViewById(R.id.ll_state12);
		viewholder.tv_agree= (TextView) convertView.findViewById(R.id.tv_agree);
		viewholder.tv_refuse= (TextView) convertView.findViewById(R.id.tv_refuse);
		viewholder.tv_state12= (TextView) convertView.findViewById(R.id.tv_state12);
		convertView.setTag(viewholder);
		return convertView;
	}

	@Override
	protected void fillView(Holder viewholder, final DoctorFriendsApplyModel info, final int position) {
		viewholder.tv_name.setText(info.realname);

		ImageLoader.getInstance().displayImage(http_base + info.avatar, viewholder.iv_avatar, options);

		// State 0 shows the agree/refuse buttons, 1 and 2 show a fixed status text instead, and
		// any other value hides both areas; every branch sets both visibilities, so a Holder
		// filled for another state keeps nothing stale.
		if(info.State==0){
			viewholder.ll_state0.setVisibility(View.VISIBLE);
			viewholder.ll_state12.setVisibility(View.GONE);
		}else if(info.State==1||info.State==2){
			viewholder.ll_state0.setVisibility(View.GONE);
			viewholder.ll_state12.setVisibility(View.VISIBLE);
			if(info.State==1){
				viewholder.tv_state12.setText("相互认识");
			}else   if(info.State==2){
				viewholder.tv_state12.setText("我不认识TA");
			}
		}else {
			viewholder.ll_state0.setVisibility(View.GONE);
			viewholder.ll_state12.setVisibility(View.GONE);
		}


		// Both buttons are wired on every bind, even when their area is hidden. A tap reports
		// info.UserId rather than the row position, with type "agree" here and "refuse" below. The
		// listener field is read at click time, so it may be set after binding.
		viewholder.tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onActioniItemClickListener != null) {
					onActioniItemClickListener.onItemClick(info.UserId, "agree");
				}
			}
		});
		viewholder.tv_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onActioniItemClickListener != null) {
					onActioniItemClickListener.onItemClick(info.UserId, "refuse");
				}
			}
		});

	}


	public void setOnActioniItemClickListener(OnActioniItemClickListener onActioniItemClickListener) {
		this.onActioniItemClickListener = onActioniItemClickListener;
	}

	class Holder {
		ImageView iv_avatar;
		TextView tv_name, tv_agree, tv_refuse, tv_state12;
		LinearLayout ll_state0, ll_state12;
	}

	public interface OnActioniItemClickListener {
		void onItemClick(int UserId, String type);
	}
}
