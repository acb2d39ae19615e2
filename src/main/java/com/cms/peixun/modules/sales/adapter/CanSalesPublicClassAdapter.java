/*
 * Binds public class entities into sales list rows with a cover, course name, creation time,
 * price, and a button that gives the row's entity to a registered listener. getView inflates the
 * row and caches its child views in a Holder, and fillView copies one PublicClassEntity into them,
 * with no state or schedule logic beyond price formatting.
 */
package com.cms.peixun.modules.sales.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.publicclass.PublicClassEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 可代卖公开课列表适配器
 *
 */
public class CanSalesPublicClassAdapter extends BaseAdapter<PublicClassEntity, CanSalesPublicClassAdapter.Holder> {

    /**
     * Refers to the same list object the constructor passes to the base class.
     */
    List<PublicClassEntity> list=new ArrayList<PublicClassEntity>();

    public CanSalesPublicClassAdapter(Context context, List<PublicClassEntity> list) {
        super(context, list);
        this.list=list;
    }

    @Override
    protected View getView(int position) {
        // The Holder is stored as the view's tag so the looked-up children stay with the inflated
        // row.
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.can_sales_publicclass_list_adapter_item, null);
        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tv_publicclassName= (TextView) convertView.findViewById(R.id.tv_publicclassName);
        holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
        holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
        holder.iv_dai= (ImageView)convertView.findViewById(R.id.iv_dai);
        convertView.setTag(holder);
        return convertView;
    }
    @Override
    protected void fillView(Holder holder, final PublicClassEntity item, int position) {
        // A null or empty ImgUrl uses a fixed theme image path, and both choices are prefixed with
        // the HTTP base from Constants.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + (TextUtils.isEmpty(item.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl), holder.iv_cover);
        holder.tv_create_time.setText(item.CreateTime);
        holder.tv_publicclassName.setText(item.CourseName);
        // Price is divided by 100.0, so 1999 becomes 19.99 before Util.toFixed2.
        holder.tv_Price.setText("¥： "+ Util.toFixed2(item.Price/100.0));
        // Rebinding replaces this button's listener, so a tap reports the entity bound last.
        holder.iv_dai.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if(onAgentItemsClickListener!=null){
                    onAgentItemsClickListener.onButtonClickListener(item);
                }
            }
        });
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_publicclassName;
        TextView tv_create_time;
        TextView tv_Price;
        ImageView iv_dai;
    }
    /**
     * Null until setOnAgentClickListener runs, and read at each click.
     */
    OnAgentClickListener onAgentItemsClickListener;
    public void setOnAgentClickListener(OnAgentClickListener listener){
        this.onAgentItemsClickListener=listener;
    }
    public interface OnAgentClickListener{
        void onButtonClickListener(PublicClassEntity item);
    }
}
