/*
 * Shows the users who follow the current user, one row each with avatar, real name and details
 * that depend on IsTeacher. Teachers get an expert label, trade and field lines and a follow
 * button; other users get a hometown line and no button. The button's label and colors come from
 * FollowId, and taps on it go to the OnFollowClickListener given to the constructor.
 */
package com.cms.peixun.activity.his.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.user.FollowUserModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的粉丝 Adapter
 */
public class FollowMeUserAdapter extends BaseAdapter<FollowUserModel, FollowMeUserAdapter.Holder> {

	/**
	 * Avatar paths are appended to this base, which the constructor sets from Constants.
	 */
	String http_base = "";
	OnFollowClickListener onFollowClickListener;

	public FollowMeUserAdapter(Context context, OnFollowClickListener onFollowClickListener) {
		super(context);
		 http_base=Constants.getHttpBase(mContext);
		 this.onFollowClickListener=onFollowClickListener;
	}

	/**
	 * Inflates a new row and caches its views in a Holder set as the view's tag.
	 */
	@Override
	protected View getView(int index) {
		View convertView = mInflater.inflate(R.layout.his_followme_user_adapter_item, null, false);
		Holder holder = new Holder();
		holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		holder.tv_ExpertType = (TextView) convertView.findViewById(R.id.tv_ExpertType);
		holder.tv_FollowText = (TextView) convertView.findViewById(R.id.tv_FollowText);
		holder.tv_lingyu = (TextView) convertView.findViewById(R.id.tv_lingyu);
		holder.tv_fangxiang = (TextView) convertView.findViewById(R.id.tv_fangxiang);
		holder.tv_Hometown = (TextView) convertView.findViewById(R.id.tv_Hometown);
		
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder, final FollowUserModel info, int index) {
		ImageLoader.getInstance().displayImage(http_base + info.Avatar, holder.iv_avatar);
		holder.tv_username.setText(info.RealName);
		
		// Both branches set the visibility of every optional view, so a teacher row never shows
		// the hometown line and a non-teacher row never shows the expert, trade, field or follow
		// views.
		if(info.IsTeacher){
			holder.tv_ExpertType.setText("专家");
			holder.tv_ExpertType.setVisibility(View.VISIBLE);
			holder.tv_ExpertType.setTextColor(mContext.getResources().getColor(R.color.red));
			// An empty or null Trade or Field falls back to "暂无" (none yet).
			holder.tv_lingyu.setText("专业领域："+(TextUtils.isEmpty(info.Trade)?"暂无":info.Trade));
			holder.tv_fangxiang.setText("服务方向："+(TextUtils.isEmpty(info.Field)?"暂无":info.Field));
			holder.tv_lingyu.setVisibility(View.VISIBLE);
			holder.tv_fangxiang.setVisibility(View.VISIBLE);
			holder.tv_Hometown.setVisibility(View.GONE);
			
			holder.tv_FollowText.setVisibility(View.VISIBLE);
		}else{
			holder.tv_ExpertType.setVisibility(View.GONE);
			// An empty or null Hometown falls back to "无" (none).
			holder.tv_Hometown.setText("地区："+(TextUtils.isEmpty(info.Hometown)?"无":info.Hometown));
			holder.tv_lingyu.setVisibility(View.GONE);
			holder.tv_fangxiang.setVisibility(View.GONE);
			holder.tv_Hometown.setVisibility(View.VISIBLE);
			
			holder.tv_FollowText.setVisibility(View.GONE);
		}
		// A FollowId above zero means the user is followed back. E.g. 8 shows "互相关注" (mutual) in
		// the select-text color on white, while 0 shows "关注" (follow) in white on green.
		holder.tv_FollowText.setText((info.FollowId>0?"互相关注":"关注"));
		if(info.FollowId==0){
			holder.tv_FollowText.setTextColor(mContext.getColor(R.color.white));
			holder.tv_FollowText.setBackgroundColor(mContext.getColor(R.color.green3));
		}else{
			holder.tv_FollowText.setTextColor(mContext.getColor(R.color.tab_view_select_text));
			holder.tv_FollowText.setBackgroundColor(mContext.getColor(R.color.white));
		}
		// The listener captures the info of this call and does nothing when no listener was
		// supplied.
		holder.tv_FollowText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onFollowClickListener!=null) onFollowClickListener.onClickListener(info);	
			}
		});	

	}

	class Holder {
		ImageView iv_avatar;
		TextView tv_username;
		TextView tv_ExpertType;
		TextView tv_FollowText;
		
		TextView tv_lingyu;
		TextView tv_fangxiang;
		TextView tv_Hometown;
		
	}
	
	
	public interface OnFollowClickListener{
		void onClickListener(FollowUserModel followUser);	
	}

}
