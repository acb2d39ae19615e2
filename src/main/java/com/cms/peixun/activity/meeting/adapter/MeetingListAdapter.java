/*
 * Renders meeting search results: each PlatformMeetingSearchItem becomes a row with a cover image,
 * a title, an "HY"-prefixed number, charge and format labels, the update time and a colored state
 * label. The server base for cover URLs is read once in the constructor and reused for every row.
 * getView builds the row and its Holder, and fillView writes one item into it.
 */
package com.cms.peixun.activity.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.meeting.PlatformMeetingSearchItem;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络直播列表listView
 * 
 * 
 */
public class MeetingListAdapter extends
		BaseAdapter<PlatformMeetingSearchItem, MeetingListAdapter.Holder> {

	String http_base = "";

	public MeetingListAdapter(Context context) {
		super(context);
		http_base = Constants.getHttpBase(context);
	}

	@Override
	protected View getView(int position) {
		// With a null root and attachToRoot false, the row comes back unattached, and the list
		// adds it itself.
		View view = mInflater.inflate(R.layout.meeting_list_adapter_item, null,
				false);
		Holder h = new Holder();
		h.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
		h.tv_title = (TextView) view.findViewById(R.id.tv_title);
		h.tv_num = (TextView) view.findViewById(R.id.tv_num);
		h.tv_charge = (TextView) view.findViewById(R.id.tv_charge);
		h.tv_format = (TextView) view.findViewById(R.id.tv_format);
		h.tv_time = (TextView) view.findViewById(R.id.tv_time);
		h.tv_state = (TextView) view.findViewById(R.id.tv_state);

		view.setTag(h);
		return view;
	}

	@Override
	protected void fillView(Holder holder, PlatformMeetingSearchItem item,
			int position) {

		ImageLoader.getInstance().displayImage(http_base + item.ImgUrl,
				holder.iv_cover);

		holder.tv_title.setText(item.Title);

		// The numeric id becomes a String by concatenating "" before it is formatted.
		holder.tv_num.setText("HY" + Util.getFormatId(item.PlatformMeetingId
				+ ""));
		// Only IsCharge 1 counts as paid, and any other value, including 0, shows "免费".
		holder.tv_charge.setText(item.IsCharge == 1 ? "收费" : "免费");
		holder.tv_format.setText("| "
				+ Util.getMeetingFormat(item.MeetingFormat));
		holder.tv_time.setText(item.UpdateTime);
		// 会议类型为3时不显示状态
		if (item.MeetingType != 3) {
			holder.tv_state.setVisibility(View.VISIBLE);
			// Deleted takes priority over suspended, which takes priority over the plain-text
			// state name. For example, IsDel false and IsSuspend true shows "已暂停".
			String state = item.IsDel ? "已删除" : item.IsSuspend ? "已暂停"
					: item.StateNameNoHtml;
			holder.tv_state.setText(state);
			// The label is red when StateName (not the plain-text field shown) equals "进行中" or the
			// meeting is deleted or suspended, and green otherwise. Context.getColor requires API
			// level 23 or higher.
			holder.tv_state
					.setTextColor(mContext.getColor("进行中".equals(item.StateName)
							|| item.IsDel || item.IsSuspend ? R.color.red
							: R.color.green));
		} else {
			// GONE rather than INVISIBLE, so the label takes no space for type 3 meetings.
			holder.tv_state.setVisibility(View.GONE);
		}
	}

	class Holder {
		ImageView iv_cover;
		TextView tv_title, tv_num, tv_charge, tv_format, tv_time, tv_state;
	}

}
