/*
 * Lists public classes with a cover image, name, price, buyer count and class format, and reports
 * edit and delete taps to one OnOperateListener set by the caller. The constructor passes the list
 * to BaseAdapter and also keeps its own reference. It then reads the HTTP base and the logged-in
 * user id and calls initHead. getView builds a row and keeps its views in a Holder tag, and
 * fillView fills that row and rebinds both click handlers to the current item.
 */
package com.cms.peixun.modules.publicclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PublicclassListAdapter extends BaseAdapter<PublicClassListModel, PublicclassListAdapter.Holder> {
    List<PublicClassListModel> list = new ArrayList<>();
    Util util = new Util();
    String http_base;
    int userid;
    OnOperateListener onOperateListener;

    public PublicclassListAdapter(Context context, List<PublicClassListModel> list) {
        super(context, list);
        this.list = list;
        this.http_base = Constants.getHttpBase(context);
        // LOGIN_USER_ID is read with a default of 0, so this field holds 0 when no id has been
        // saved.
        this.userid = SharedPreferencesUtils.getInstance(mContext).getParam("LOGIN_USER_ID", 0).intValue();
        initHead();
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.publicclass_list_item, null);
        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.ll_operate = (LinearLayout) convertView.findViewById(R.id.ll_operate);
        holder.tv_CourseName = (TextView) convertView.findViewById(R.id.tv_CourseName);
        holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
        holder.tv_BuyUserCount = (TextView) convertView.findViewById(R.id.tv_BuyUserCount);
        holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
        holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
        holder.tv_format = (TextView) convertView.findViewById(R.id.tv_format);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, final PublicClassListModel item, int position) {
        // The cover URL is the HTTP base plus a path: the item's ImgUrl when it is non-empty,
        // otherwise a fixed default image path.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + (TextUtils.isEmpty(item.ImgUrl)
                        ? "/Themes/1/images/live/cynelin-webinar.png"
                        : item.ImgUrl),
                holder.iv_cover);
        holder.tv_CourseName.setText(item.CourseName);
        // Price is divided by 100.0 first, so 2500 is formatted from 25.0.
        holder.tv_Price.setText("¥： " + Util.toFixed2(item.Price / 100.0));
        holder.tv_BuyUserCount.setText(item.BuyUserCount + "人购买");
        // New listeners are attached on every fill, so a tap reports the item the row was last
        // filled with. Taps do nothing until setOnOperateListener supplies a listener.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperateListener != null)
                    onOperateListener.onOperateListener(1, item);
            }
        });
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperateListener != null)
                    onOperateListener.onOperateListener(2, item);
            }
        });
        // ClassFormat 1 shows online and 2 offline; every other value, including 0, shows offline
        // plus online.
        holder.tv_format.setText(item.ClassFormat == 1 ? "线上" : item.ClassFormat == 2 ? "线下" : "线下+线上");
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_CourseName;
        TextView tv_BuyUserCount;
        TextView tv_Price;
        TextView tv_edit;
        TextView tv_del;
        TextView tv_format;
        LinearLayout ll_operate;
    }

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    /**
     * type is 1 for an edit tap and 2 for a delete tap, and item is the model of the tapped row.
     */
    public interface OnOperateListener {
        void onOperateListener(int type, PublicClassListModel item);
    }
}
