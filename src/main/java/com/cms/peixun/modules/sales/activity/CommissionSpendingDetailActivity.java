/*
 * Shows the commission spending breakdown of one sales diary entry, passed as JSON in the
 * "SalesDiaryModel" extra. onCreate parses the entry and takes its saleUsers list for the list
 * adapter. initView then puts the row number in the title and fills in the totals.
 */
package com.cms.peixun.modules.sales.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.salesdetail.SalesDetailsModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.sales.adapter.CommissionSpendingDetailAdapter;
import com.cms.peixun.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class CommissionSpendingDetailActivity extends BaseFragmentActivity {
    Context context = this;
    TitleBarView titleBarView;
    NoScrollListView listview;
    CommissionSpendingDetailAdapter adapter;
    TextView tv_totalPercents, tv_totalMoney;

    SalesDiaryModel salesDiaryModel = null;
    /**
     * Starts as an empty list, so the adapter still gets a list when the extra is missing or
     * empty; a parsed entry replaces it with its own list.
     */
    List<SalesDetailsModel> saleUsers = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_commission_spending_detail);

        String dataItem = getIntent().getStringExtra("SalesDiaryModel");
        if (!TextUtils.isEmpty(dataItem)) {
            salesDiaryModel = JSON.parseObject(dataItem, SalesDiaryModel.class);
            if (salesDiaryModel != null) {
                saleUsers = salesDiaryModel.saleUsers;
            }
        }
        // initView runs even without data; the list is then empty, and the title and totals keep
        // their layout defaults.
        initView();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        listview = findViewById(R.id.listview);
        adapter = new CommissionSpendingDetailAdapter(context, saleUsers);
        listview.setAdapter(adapter);

        tv_totalPercents = findViewById(R.id.tv_totalPercents);
        tv_totalMoney = findViewById(R.id.tv_totalMoney);
        if (salesDiaryModel != null) {
            titleBarView.setTitle("【序号" + salesDiaryModel.RowId + "】佣金支出详情");
            tv_totalPercents.setText(salesDiaryModel.totalPercents + "%");
            // totalMoney is divided by 100.0 before it goes to toFixed2, so 5050 becomes 50.5.
            // totalPercents is shown as it is, with a percent sign added.
            tv_totalMoney.setText(Util.toFixed2(salesDiaryModel.totalMoney / 100.0));
        }
    }
}
