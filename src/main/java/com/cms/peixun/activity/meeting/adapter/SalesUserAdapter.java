/*
 * Lists users with their accumulated sales, each row showing a rounded avatar, the real name and a
 * sales total. defaultTabIndex is read at bind time to choose whether the total comes from Money
 * or SalesMoney. As a result, setDefaultTabIndex changes only rows bound after the call, and rows
 * already on screen keep their old figure until they are bound again.
 */
package com.cms.peixun.activity.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.meeting.SalesInviteSearchModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SalesUserAdapter extends BaseAdapter<SalesInviteSearchModel, SalesUserAdapter.Holder> {
    Context context;
    int defaultTabIndex=0; // 0 显示 Money，其他显示 SalesMoney
    Util utils=new Util();
    public SalesUserAdapter(Context context, List<SalesInviteSearchModel> list) {
        super(context, list);
        this.context = context;
    }

    public void setDefaultTabIndex(int tabIndex){
        this.defaultTabIndex=tabIndex;
    }
    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.activity_sales_user_list_item, null);
        holder.iv = (ImageView) view.findViewById(R.id.iv);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_sales_money = (TextView) view.findViewById(R.id.tv_sales_money);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final SalesInviteSearchModel info, int position) {
        try {
            //处理图片
            String url = Constants.getHttpBase(mContext);
            DisplayImageOptions options = new DisplayImageOptions.Builder()//
                    .showImageOnLoading(R.drawable.no_banner)//
                    .showImageForEmptyUri(R.drawable.no_banner)//
                    .showImageOnFail(R.drawable.no_banner)//
                    .cacheInMemory(true)//
                    .cacheOnDisk(true)//
                    .displayer(new RoundedBitmapDisplayer(20))//
                    .build();
            // The avatar URL is the server base plus the model's relative path; no_banner is shown
            // while loading, for an empty URI and on failure, with corners rounded at radius 20.
            ImageLoader.getInstance().displayImage(url + info.Avatar, holder.iv, options);

            holder.tv_name.setText(info.RealName);
            // Both branches format through Util.getDecimal2 and append "元"; only the source field
            // differs, with index 0 reading Money and any other index reading SalesMoney.
            if(defaultTabIndex==0){
                holder.tv_sales_money.setText("累计销售："+ Util.getDecimal2(info.Money)+"元");
            }else{
                holder.tv_sales_money.setText("累计销售："+ Util.getDecimal2(info.SalesMoney)+"元");
            }
        } catch (Exception e) {
            // Binding errors are printed, and the row keeps whatever was set before the failure.
            e.printStackTrace();
        }

    }

    class Holder {
        ImageView iv; //头像
        TextView tv_name;
        TextView tv_sales_money; //累计销售
    }
}
