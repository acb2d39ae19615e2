/*
 * Shows sale or enrolment records for a public class, with the type passed to the constructor
 * choosing which fields fill the money and head-count rows. getView keeps three TextViews in a
 * Holder tag, and fillView fills them for each record.
 */
package com.cms.peixun.modules.publicclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.publicclass.PublicClassSaleRecord;
import com.cms.peixun.common.Util;

public class MyBuyInfoAdapter extends BaseAdapter<PublicClassSaleRecord, MyBuyInfoAdapter.Holder> {

    /**
     * 0 selects the course-type label with Money and 1 selects SaleMoney; any other value leaves
     * the money and count rows unset.
     */
    int type = 0;

    public MyBuyInfoAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected View getView(int position) {
        View convertView = mInflater.inflate(R.layout.layout_publicclass_detail_my_info,
                null, false);
        Holder holder = new Holder();
        holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
        holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, PublicClassSaleRecord item, int position) {
        if (type == 0) {
            // Amounts are divided by 100.0 before formatting, so a Money of 1990 reaches
            // Util.toFixed2 as 19.9.
            holder.tv_money.setText((item.Type == 1 ? "线上公开课：" :
                    "线下公开课：")
                            + Util.toFixed2(item.Money / 100.0) + "元/人");
            holder.tv_num.setText("参加人数：" + usersnumber(item.JoinUserIds));
        } else if (type == 1) {
            holder.tv_money.setText("金额：" + Util.toFixed2(item.SaleMoney / 100.0) + "元/人");
            holder.tv_num.setText("购买人数：" + usersnumber(item.JoinUserIds));
        }
        holder.tv_time.setText("报名时间：" + item.CreateTime);
    }

    /**
     * Counts comma-separated entries: "3,7,9" gives 3, and null or empty gives 0. String.split
     * drops trailing empty strings, so "3,7," gives 2, while ",3" also gives 2.
     */
    private int usersnumber(String JoinUserIds) {
        if (TextUtils.isEmpty(JoinUserIds)) {
            return 0;
        }
        String[] joinUserIds = JoinUserIds.split(",");
        return joinUserIds.length;
    }

    class Holder {
        TextView tv_money;
        TextView tv_num;
        TextView tv_time;
    }
}
