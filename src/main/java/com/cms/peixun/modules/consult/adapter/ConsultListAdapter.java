/*
 * Shows consultation records as rows. getView inflates a row and stores its views in a Holder that
 * it sets as the view's tag, and fillView writes one ConsultInfoEntity into that holder. fillView
 * loads the avatar through the shared ImageLoader and turns the numeric Status into a label and a
 * color. It then rebuilds the tag area with one getTagTextView chip per entry in TagList.
 */
package com.cms.peixun.modules.consult.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.common.widget.tag.FlowLayout;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ConsultListAdapter extends BaseAdapter<ConsultInfoEntity, ConsultListAdapter.Holder> {

	/**
	 * This is a field initializer, so it runs after the superclass constructor returns and reads
	 * mContext as that constructor left it. The value is the prefix of every avatar URL.
	 */
	String http_base = Constants.getHttpBase(mContext);
	public ConsultListAdapter(Context context, List<ConsultInfoEntity> list) {
		super(context, list);	
		
		// Assigns the inherited options field that fillView uses. A missing URI or a failed load
		// shows sex_null_2, the loader is told to cache nothing in memory or on disk, and EXIF
		// orientation is honored.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.sex_null_2)
				.showImageOnFail(R.mipmap.sex_null_2).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();

		View view = mInflater.inflate(R.layout.consult_list_adapter_item, null);
		holder.tv_id = (TextView) view.findViewById(R.id.tv_id);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_RealName = (TextView) view.findViewById(R.id.tv_RealName);
		holder.tv_toRealName = (TextView) view.findViewById(R.id.tv_toRealName);
		holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
		holder.tag_fl = (FlowLayout) view.findViewById(R.id.tag_fl);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, ConsultInfoEntity item, int position) {
		// The size suffix is appended to the avatar path, e.g. Avatar "a" gives http_base +
		// "a.60.png".
		ImageLoader.getInstance().displayImage(
				http_base + item.Avatar + ".60.png", holder.iv_avatar, options);	
		holder.tv_title.setText(item.Title);
		// The shown id is a literal "ZX" followed by whatever Util.getFormatId returns for the
		// decimal string of ConsultId.
		holder.tv_id.setText("ZX" + Util.getFormatId(item.ConsultId + ""));
		holder.tv_time.setText(Util.showTime(item.UpdateTime, ""));
		Util.setTextViewGreyTitleBlueContent(holder.tv_RealName,"咨询者：",item.RealName);
		Util.setTextViewGreyTitleBlueContent(holder.tv_toRealName,"咨询专家：",item.ToRealName);
		// The label and the color are chosen in two passes. 0 is pending (待接受) with no color name,
		// 1 is accepted (已接受) in green, and 2 or 3 is rejected (已拒绝) in red. Any other value, e.g.
		// 4 or -1, is ended (已结束) in green.
		String str_state = "";
		String txColor = "";
		if (item.Status == 0) {
			str_state = "待接受";
		} else if (item.Status == 1) {
			str_state = "已接受";
		} else if (item.Status == 2 || item.Status == 3) {
			str_state = "已拒绝";
		} else {
			str_state = "已结束";
		}	
		if (item.Status != 0) {
			if (item.Status == 1) {
				txColor = "green";
			} else if (item.Status == 2 || item.Status == 3) {
				txColor = "red";
			} else {
				txColor = "green";
			}
		}	
		holder.tv_state.setText(str_state);
		// An empty color name only occurs for Status 0 and selects the default dark text color.
		// Each branch sets some color, so a holder filled again never keeps an earlier green or
		// red.
		if (TextUtils.isEmpty(txColor)) {
			holder.tv_state.setTextColor(mContext.getResources().getColor(
					R.color.abc_text_black_color4));
		} else {
			if (txColor.equals("green")) {
				holder.tv_state.setTextColor(mContext.getResources().getColor(
						R.color.green));
			} else if (txColor.equals("red")) {
				holder.tv_state.setTextColor(mContext.getResources().getColor(
						R.color.red));
			}
		}		
		// The area is cleared first so that filling the same holder again does not append a second
		// set of tags. A null or empty TagList leaves it empty.
		holder.tag_fl.removeAllViews();
		if (item.TagList != null && item.TagList.size() > 0) {
			for (TagsEntity tagentity : item.TagList) {
				TextView tv = getTagTextView(tagentity);
				holder.tag_fl.addView(tv);
			}
		}
	}
	/**
	 * Builds one tag chip with wrap-content size, 5dp right and top margins, 12dp horizontal and
	 * 8dp vertical padding, and 14sp text in fixed colors. The tag's Id becomes the view id, and
	 * the whole TagsEntity is stored as the view's tag.
	 */
	private TextView getTagTextView(TagsEntity bean) {
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Util.dp2Pixel(mContext, 3);
		lp.rightMargin = Util.dp2Pixel(mContext, 5);
		lp.topMargin = Util.dp2Pixel(mContext, 5);
		int v_padding_h = Util.dp2Pixel(mContext, 12);
		int v_padding_vertical = Util.dp2Pixel(mContext, 8);
		TextView tv = new TextView(mContext);
		tv.setId((int) bean.Id);
		tv.setText(bean.TagName);
		tv.setTag(bean);
		tv.setPadding(v_padding_h, v_padding_vertical, v_padding_h,
				v_padding_vertical);
		tv.setLayoutParams(lp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(mContext.getResources().getColor(
				R.color.no_confirm_button));
		tv.setBackgroundColor(mContext.getResources().getColor(
				R.color.abc_text_gray_color_14));

		return tv;
	}
	
	/**
	 * Keeps the row's views, found once in getView, so that fillView does not look them up again.
	 */
	class Holder {
		TextView tv_id;
		TextView tv_time;
		ImageView iv_avatar;
		TextView tv_title;
		TextView tv_RealName;
		TextView tv_toRealName;
		TextView tv_state;
		FlowLayout tag_fl;
	}

}
