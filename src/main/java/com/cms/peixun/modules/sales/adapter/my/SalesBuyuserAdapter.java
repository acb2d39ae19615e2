/*
 * Renders buyer records as list rows. Each row shows a header total, a row number, the buyer's
 * avatar, name, purchase count and purchase total, plus a detail link. The header total depends on
 * role, which defaults to 0 and is changed through setRole. getView inflates a row and tags it
 * with its Holder. fillView fills that Holder from one SalesBuyUserDiaryModel and wires the detail
 * link to the listener set through setOnDetaiClickListener.
 */
package com.cms.peixun.modules.sales.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesBuyUserDiaryModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SalesBuyuserAdapter extends BaseAdapter<SalesBuyUserDiaryModel, SalesBuyuserAdapter.Holder> {

    OnDetaiClickListener onDetaiClickListener;

    /**
     * role is read inside fillView, so a new value only affects rows filled after this call.
     */
    public void setRole(int role) {
        this.role = role;
    }

    int role = 0;

    public SalesBuyuserAdapter(Context mContext, List<SalesBuyUserDiaryModel> list) {
        super(mContext, list);
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.sales_my_buyuser_adapter, null);

        holder.tv_header_tip = (TextView) convertView.findViewById(R.id.tv_header_tip);
        holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
        holder.tv_buynums = (TextView) convertView.findViewById(R.id.tv_buynums);
        holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, final SalesBuyUserDiaryModel item, int position) {

        // Role 1 shows percentmoney and every other role shows teachermoney, both divided by
        // 100.0. The result is shown with two decimals, like the other amounts.
        holder.tv_header_tip.setText("为我带来的" + (role == 1 ? "佣金" : "净收入") + "总金额：" + Util.toFixed2((role == 1 ? item.percentmoney : item.teachermoney) / 100.0));
        // rowid is turned into a string before Util.getFormatId builds the row number text.
        holder.tv_num.setText("序号" + Util.getFormatId(item.rowid + ""));
        Util.setTextViewGreyTitleBlueContent(holder.tv_username, "购买人：", item.realname);
        holder.tv_buynums.setText("购买数量：" + item.salenums);
        // salemoney uses the same scale as the other amounts, so 8800 becomes 88.0 before
        // formatting.
        holder.tv_money.setText("购买总金额：" + Util.toFixed2(item.salemoney / 100.0));
        // avatar is appended to the HTTP base with no empty check. An empty avatar yields only the
        // base, and a null avatar appends the text "null".
        String url = Constants.getHttpBase(mContext) + item.avatar;
        ImageLoader.getInstance().displayImage(url, holder.iv_avatar);
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole item is passed to the listener, and only when a listener is set at
                // click time.
                if(onDetaiClickListener != null){
                    onDetaiClickListener.onDetailClick(item);
                }
            }
        });
    }

    public void setOnDetaiClickListener(OnDetaiClickListener onDetaiClickListener) {
        this.onDetaiClickListener = onDetaiClickListener;
    }

    public interface OnDetaiClickListener{
        void onDetailClick(SalesBuyUserDiaryModel buyUserDiaryModel);
    }


    class Holder {
        TextView tv_header_tip;
        TextView tv_num;
        ImageView iv_avatar;
        TextView tv_username;
        TextView tv_money;
        TextView tv_buynums;
        TextView tv_detail;
    }
}
