/*
 * Lists meeting participants with a rounded avatar, a real name, a reply label and a status line
 * whose meaning depends on type. Callers switch type with setType. The value is read only inside
 * fillView, so it applies to rows filled after the change. Errors while filling a row are printed
 * and swallowed.
 */
package com.cms.peixun.activity.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.meeting.PlatformMeetingUsersEntity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 网络会议参会人员
 * 
 */
public class MeetingJoinUserStateAdapter extends
		BaseAdapter<PlatformMeetingUsersEntity, MeetingJoinUserStateAdapter.Holder> {

	/** 0：确认状态，其他：已读状态 */
	int type = 0;
	
	public MeetingJoinUserStateAdapter(Context context, List<PlatformMeetingUsersEntity> list) {
		super(context, list);
	}

	/**
	 * 0 makes the status line show confirmation, and any other value makes it show read state.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.meeting_join_user_state_item,
				null);
		holder.iv = (ImageView) view.findViewById(R.id.iv);
		holder.tv_realname = (TextView) view.findViewById(R.id.tv_realname);
		holder.tv_reply_state = (TextView) view
				.findViewById(R.id.tv_reply_state);
		holder.tv_affirm_state = (TextView) view
				.findViewById(R.id.tv_affirm_state);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, PlatformMeetingUsersEntity item,
			int position) {
		try {
			String http_base = Constants.getHttpBase(mContext);

			// Avatars get corners of radius 20 and fall back to the sex_null image when the URI is
			// empty or loading fails. Loaded images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.mipmap.sex_null)
					.showImageOnFail(R.mipmap.sex_null)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
			ImageLoader.getInstance().displayImage(
					http_base + item.Avatar, holder.iv,options);
			

			holder.tv_realname.setText(item.RealName);
			// The reply label is fixed to "未回复" for every participant, whatever the entity holds.
			holder.tv_reply_state.setText("未回复");
			// Example: with type 0 and IsConfirm 1 the line reads "已确认" in green, and any other
			// IsConfirm value reads "未确认" in gray.
			if (type == 0) {
				holder.tv_affirm_state
						.setText(item.IsConfirm == 1 ? "已确认" : "未确认");
				holder.tv_affirm_state.setTextColor(item.IsConfirm == 1 ? mContext
						.getResources().getColor(R.color.green) : mContext
						.getResources().getColor(R.color.gray));
			} else {
				// Example: IsRead true with LookTimeStr "10:30" gives "已读(10:30)" in green, and
				// false gives "未读" in gray.
				holder.tv_affirm_state
						.setText(item.IsRead ? "已读("+item.LookTimeStr+")" : "未读");
				holder.tv_affirm_state.setTextColor(item.IsRead ? mContext
						.getResources().getColor(R.color.green) : mContext
						.getResources().getColor(R.color.gray));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class Holder {
		ImageView iv;
		TextView tv_realname, tv_reply_state, tv_affirm_state;
	}

}
