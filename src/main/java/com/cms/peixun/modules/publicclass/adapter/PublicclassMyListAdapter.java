/*
 * Lists the user's own public classes with cover, name, price, buyer count and a
 * publication-status badge. As in the general list adapter, the constructor passes the list to
 * BaseAdapter and keeps it locally. It also reads the HTTP base and logged-in user id and calls
 * initHead. getView inflates the row and stores a Holder as its tag. fillView fills the row, hides
 * the operate row and attaches edit and delete handlers that forward to the OnOperateListener.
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

public class PublicclassMyListAdapter extends BaseAdapter<PublicClassListModel, PublicclassMyListAdapter.Holder> {
    List<PublicClassListModel> list = new ArrayList<>();
    Util util = new Util();
    String http_base;
    int userid;
    OnOperateListener onOperateListener;

    public PublicclassMyListAdapter(Context context, List<PublicClassListModel> list) {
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
        View convertView = mInflater.inflate(R.layout.publicclass_mylist_item, null);
        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.ll_operate = (LinearLayout) convertView.findViewById(R.id.ll_operate);
        holder.tv_CourseName = (TextView) convertView.findViewById(R.id.tv_CourseName);
        holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
        holder.tv_BuyUserCount = (TextView) convertView.findViewById(R.id.tv_BuyUserCount);
        holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
        holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
        holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, final PublicClassListModel item, int position) {
        // The cover URL is the HTTP base plus the item's ImgUrl, or plus a fixed default image
        // path when ImgUrl is empty.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + (TextUtils.isEmpty(item.ImgUrl)
                        ? "/Themes/1/images/live/cynelin-webinar.png"
                        : item.ImgUrl),
                holder.iv_cover);
        // The operate row is hidden for every item regardless of status; the edit and delete
        // handlers below are still attached.
        holder.ll_operate.setVisibility(View.GONE);
        holder.tv_CourseName.setText(item.CourseName);
        // Price is divided by 100.0 before Util.toFixed2, so 2500 is formatted from 25.0.
        holder.tv_Price.setText("¥： " + Util.toFixed2(item.Price / 100.0));
        holder.tv_BuyUserCount.setText(item.BuyUserCount + "人购买");
        // Handlers are replaced on every fill so each tap reports the row's current item. A null
        // listener makes taps do nothing.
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
        // Status 0 shows a red creating badge and 1 a blue published badge. Any other status
        // leaves the badge untouched, keeping whatever text and colour it had.
        if (item.PublicClassStatus == 0) {
            holder.tv_state.setText("创建中");
            holder.tv_state.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else if (item.PublicClassStatus == 1) {
            holder.tv_state.setText("已发布");
            holder.tv_state.setBackgroundColor(mContext.getResources().getColor(R.color.color_blue));
        }
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_CourseName;
        TextView tv_BuyUserCount;
        TextView tv_Price;
        TextView tv_edit;
        TextView tv_del;
        TextView tv_state;
        LinearLayout ll_operate;
    }

    public void setOnOperateListener(OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    /**
     * type is 1 for edit and 2 for delete, and item is the tapped row's model.
     */
    public interface OnOperateListener {
        void onOperateListener(int type, PublicClassListModel item);
    }
}
