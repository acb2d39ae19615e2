/*
 * Renders public class invite records as list rows, each with a cover image, course name, creation
 * time, price and a "more" icon. getView inflates a row and stores its Holder as the view's tag,
 * and fillView writes one SalesPublicClassInviteSearchModel into that Holder. A listener set
 * through setOnMoreItemsClickListener receives the PosterId of the row whose icon was tapped.
 */
package com.cms.peixun.modules.sales.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.sales.SalesPublicClassInviteSearchModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SalesPublicClassAdapter extends BaseAdapter<SalesPublicClassInviteSearchModel,SalesPublicClassAdapter.Holder> {

    List<SalesPublicClassInviteSearchModel> list = new ArrayList<>();
    OnMoreItemsClickListener onMoreItemsClickListener;

    /**
     * The same caller-owned list goes to the base adapter and is also kept in the local list
     * field, so both refer to one list object.
     */
    public SalesPublicClassAdapter(Context mContext, List<SalesPublicClassInviteSearchModel> list) {
        super(mContext, list);
        this.list = list;

    }

    @Override
    protected View getView(int position) {

        Holder holder = new Holder();
        // Inflating with a null parent builds a fresh row on every call, so no existing view is
        // reused here.
        View convertView = mInflater.inflate(R.layout.sales_publicclass_list_adapter_item, null);

        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tv_publicclassName = (TextView) convertView.findViewById(R.id.tv_publicclassName);
        holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
        holder.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
        holder.iv_more_items = (ImageView) convertView.findViewById(R.id.iv_more_items);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, final SalesPublicClassInviteSearchModel item, int position) {

        // A null or empty ImgUrl falls back to a fixed default image path. Either path is appended
        // to the HTTP base, so ImgUrl is joined as a path under that base.
        String url = Constants.getHttpBase(mContext) + (TextUtils.isEmpty(item.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png" : item.ImgUrl);

        ImageLoader.getInstance().displayImage(url, holder.iv_cover);
        holder.tv_create_time.setText(item.CreateTime);
        holder.tv_publicclassName.setText(item.CourseName);
        // Price is divided by 100.0 before formatting, so a stored 1990 becomes 19.9 before
        // Util.toFixed2 is applied.
        holder.tv_Price.setText("¥： " + Util.toFixed2(item.Price / 100.0));
        holder.iv_more_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after rows are drawn still gets
                // clicks. With none set, a tap does nothing.
                if(onMoreItemsClickListener != null){
                    onMoreItemsClickListener.onButtonClickListener(item.PosterId);
                }
            }
        });
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_publicclassName;
        TextView tv_create_time;
        TextView tv_Price;
        ImageView iv_more_items;
    }

    public void setOnMoreItemsClickListener(OnMoreItemsClickListener onMoreItemsClickListener) {
        this.onMoreItemsClickListener = onMoreItemsClickListener;
    }

    public interface OnMoreItemsClickListener{
        void onButtonClickListener(int productId);
    }
}
