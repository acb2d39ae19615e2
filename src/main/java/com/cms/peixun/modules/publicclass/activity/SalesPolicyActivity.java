/*
 * Shows the sales commission policy: a fixed text joined from six string resources, plus three
 * commission percentages parsed from the JSON in the policy intent extra.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.sales.SalesTeacherPercent;

/***
 * 提成政策
 */
public class SalesPolicyActivity extends BaseFragmentActivity {
    TextView tv_policy;
    TextView tv_percent1;
    TextView tv_percent2;
    TextView tv_percent3;
    SalesTeacherPercent salesTeacherPercent = null;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_sales_policy);

        // The policy extra must hold JSON for SalesTeacherPercent; initView reads its fields, so
        // parsing has to happen before initView runs.
        salesTeacherPercent = JSON.parseObject(getIntent().getStringExtra("policy"), SalesTeacherPercent.class);
        initView();
    }

    private void initView() {
        tv_policy = (TextView) findViewById(R.id.tv_policy);
        String policy = context.getString(R.string.policy_1) + context.getString(R.string.policy_2) + context.getString(R.string.policy_3) + context.getString(R.string.policy_4) + context.getString(R.string.policy_5) + context.getString(R.string.policy_6);

        tv_policy.setText(policy);
        tv_percent1 = (TextView) findViewById(R.id.tv_percent1);
        tv_percent2 = (TextView) findViewById(R.id.tv_percent2);
        tv_percent3 = (TextView) findViewById(R.id.tv_percent3);
        // Each percentage becomes a full label; for example, a Percent1 of 10 reads
        // 直销销售收入提成比例：10%.
        tv_percent1.setText("直销销售收入提成比例：" + salesTeacherPercent.Percent1 + "%");
        tv_percent2.setText("下级分销收入提成比例：" + salesTeacherPercent.Percent2 + "%");
        tv_percent3.setText("下下级分销收入提成比例：" + salesTeacherPercent.Percent3 + "%");
    }
}
