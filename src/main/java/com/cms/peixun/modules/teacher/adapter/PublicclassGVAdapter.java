/*
 * Builds the grid cells for a list of public classes, showing cover, course name, teacher name,
 * price or a free label, and buyer count. The constructor keeps the caller's list, reads the
 * logged-in user id from shared preferences and calls initHead. getView inflates a cell with its
 * holder, and fillView fills it.
 */
package com.cms.peixun.modules.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.publicclass.PublicClassListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublicclassGVAdapter extends BaseAdapter<PublicClassListModel, PublicclassGVAdapter.Holder> {

	List<PublicClassListModel> list = new ArrayList<PublicClassListModel>();
	String http_base;
	Util util = new Util();
	int userid;
	public PublicclassGVAdapter(Context context, List<PublicClassListModel> list) {
		super(context, list);
		this.list=list;
		http_base = Constants.getHttpBase(context);
		// LOGIN_USER_ID defaults to 0 when nothing is stored.
		userid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0).intValue();
		initHead();
	}


	@Override
	protected View getView(int position) {
		Holder holder=new Holder();
		View convertView = mInflater.inflate(R.layout.publicclass_gv_item, null);
		holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
		holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		holder.tv_buynum = (TextView) convertView.findViewById(R.id.tv_buynum);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(Holder holder, PublicClassListModel item, int position) {
		// No display options are passed here, so the image loader's defaults apply. A null or
		// empty ImgUrl falls back to a fixed default image path.
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)+(TextUtils.isEmpty(item.ImgUrl)?"/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl), holder.iv_cover);
		holder.tv_title.setText(item.CourseName);
		holder.tv_username.setText(item.TeacherRealName);
        // A zero price shows the label meaning "free". Any other value is in hundredths: 500
        // becomes 5.0, is formatted by Util.toFixed2 and is prefixed with the yuan sign.
        if(item.Price!=0)
            holder.tv_price.setText("¥ "+Util.toFixed2(item.Price/100.0));
        else
            holder.tv_price.setText("免费");
        // Buyer count, followed by the label meaning "people bought".
        holder.tv_buynum.setText(item.BuyUserCount+"人购买");
	}

	class Holder{
		ImageView iv_cover;
		TextView tv_title,tv_username,tv_buynum,tv_price;
	}
}
