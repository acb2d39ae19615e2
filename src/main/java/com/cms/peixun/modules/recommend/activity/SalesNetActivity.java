/*
 * Shows the sales-network members that RecommendHomeActivity passes as a JSON array in the
 * "invitenets" extra, one row each with name, invite count, sale amount and sale count. onCreate
 * parses the extra before initView runs, and initView loads the parsed list into the adapter in
 * one step.
 */
package com.cms.peixun.modules.recommend.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.base.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.sales.SalesInviteNetModel;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class SalesNetActivity extends BaseFragmentActivity {

    NoScrollListView listview;
    Adapter adapter;
    Context context=this;
    List<SalesInviteNetModel> invitenets=new ArrayList<SalesInviteNetModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_net);
        String invitenetStr=getIntent().getStringExtra("invitenets");
        // A missing or empty extra leaves invitenets as an empty list, so the screen shows no
        // rows.
        if(TextUtils.isEmpty(invitenetStr) == false){
            invitenets=JSON.parseArray(invitenetStr,SalesInviteNetModel.class);
        }
        initView();
    }

    private void initView() {
        listview=(NoScrollListView)findViewById(R.id.listview);
        adapter=new Adapter(context);
        listview.setAdapter(adapter);
        adapter.addAll(invitenets);
        adapter.notifyDataSetChanged();
    }

    static class Adapter extends BaseAdapter<SalesInviteNetModel,Adapter.Holder>{
        public Adapter(Context context)
        {
            super(context);
        }

        @Override
        protected View getView(int position) {
            // A fresh row is inflated on each call, and its four TextViews are kept in a Holder
            // set as the row's tag.
            View convertView=mInflater.inflate(R.layout.activity_sales_net_item,null,false);
            Holder holder=new Holder();
            holder.tv_RealName=(TextView)convertView.findViewById(R.id.tv_RealName);
            holder.tv_InviteNum=(TextView)convertView.findViewById(R.id.tv_InviteNum);
            holder.tv_SaleMoney=(TextView)convertView.findViewById(R.id.tv_SaleMoney);
            holder.tv_SaleNum=(TextView)convertView.findViewById(R.id.tv_SaleNum);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected void fillView(Holder holder, SalesInviteNetModel model, int pos) {
            holder.tv_RealName.setText(model.RealName);
            holder.tv_InviteNum.setText(""+model.InviteNum);
            // SaleMoney is divided by 100 before it goes to Util.toFixed2, so 12345 becomes
            // 123.45.
            holder.tv_SaleMoney.setText(""+Util.toFixed2((double)model.SaleMoney/100.0));
            holder.tv_SaleNum.setText(""+model.SaleNum);
        }

        class Holder{
            TextView tv_RealName;
            TextView tv_InviteNum;
            TextView tv_SaleMoney;
            TextView tv_SaleNum;
        }
    }
}
