/*
 * Renders assistant entries as list rows, each with an avatar, real name and the total commission
 * that assistant brought in. getView inflates a row and tags it with its Holder, and fillView
 * copies one SalesTeacherDiaryModel into that Holder.
 */
package com.cms.peixun.modules.sales.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.salesdetail.SalesTeacherDiaryModel;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SalesAssistantAdapter extends BaseAdapter<SalesTeacherDiaryModel,SalesAssistantAdapter.Holder> {

    public SalesAssistantAdapter(Context mContext, List<SalesTeacherDiaryModel> list) {
        super(mContext, list);
    }

    @Override
    protected View getView(int position) {

        Holder holder = new Holder();
        // Each call inflates a new row with a null parent instead of reusing one.
        View convertView = mInflater.inflate(R.layout.sales_my_assistant_adapter, null);

        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
        holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, SalesTeacherDiaryModel item, int position) {

        // avatar goes to the image loader as given, with no HTTP base in front of it.
        ImageLoader.getInstance().displayImage(item.avatar, holder.iv_avatar);
        holder.tv_username.setText(item.realname);
        // salemoney is divided by 100.0 first, so 25000 becomes 250.0 before formatting.
        holder.tv_money.setText("为我带来的佣金总金额：" + Util.toFixed2(item.salemoney / 100.0));
        holder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    class Holder {
        ImageView iv_avatar;
        TextView tv_username;
        TextView tv_money;
        TextView tv_detail;
    }
}
