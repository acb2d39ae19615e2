/*
 * Binds sales detail records into plain text rows showing the payee name, order type name,
 * percentage, amount and creation time. getView inflates a row and caches its five text views in a
 * Holder, and fillView fills them from one SalesDetailsModel. The adapter keeps no state of its
 * own and has no click handling.
 */
package com.cms.peixun.modules.sales.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesDetailsModel;
import com.cms.peixun.common.Util;

import java.util.List;

/**
 * 收益明细（详情）
 *
 */
public class CommissionSpendingDetailAdapter extends BaseAdapter<SalesDetailsModel, CommissionSpendingDetailAdapter.Holder> {


    public CommissionSpendingDetailAdapter(Context context, List<SalesDetailsModel> list) {
        super(context, list);
    }

    @Override
    protected View getView(int position) {
        // Each row's Holder is attached as its view's tag.
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.sales_commission_spending_detail_item, null);

        holder.tv_realname= (TextView) convertView.findViewById(R.id.tv_realname);
        holder.tv_ordertypename = (TextView) convertView.findViewById(R.id.tv_ordertypename);
        holder.tv_percents = (TextView) convertView.findViewById(R.id.tv_percents);
        holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
        holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
        convertView.setTag(holder);
        return convertView;
    }
    @Override
    protected void fillView(Holder holder,  SalesDetailsModel item, int position) {

        // An empty or null realname is replaced by a fixed label chosen in order: userid 1 wins
        // first, then ordertypeid 30, then 40, and otherwise an empty string. For example, userid
        // 1 with ordertypeid 30 shows 系统管理员.
        holder.tv_realname.setText(TextUtils.isEmpty(item.realname) ? item.userid==1? "系统管理员":item.ordertypeid==30?"运营平台":item.ordertypeid==40?"总平台":"" : item.realname);
        holder.tv_ordertypename.setText(""+item.ordertypename);
        // Percents is shown as given with a % suffix, so 15 displays as 15%.
        holder.tv_percents.setText(""+item.percents+"%");
        // money is divided by 100.0, so 250 becomes 2.5 before it goes to Util.toFixed2.
        holder.tv_money.setText(""+ Util.toFixed2(item.money/100.0));
        holder.tv_createtime.setText(""+item.createtime);

    }

    class Holder {
        TextView tv_realname;
        TextView tv_ordertypename;
        TextView tv_percents;
        TextView tv_createtime;
        TextView tv_money;

    }

}
