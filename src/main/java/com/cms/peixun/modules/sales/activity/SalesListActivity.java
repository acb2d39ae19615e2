/*
 * Hosts two fragments, an agency list and a personal list, in one container and switches between
 * them with two tab labels. Both fragments are added once in initView and are then only shown or
 * hidden, so each keeps its state while the other is hidden. A tab click restyles the labels and
 * underline views through changeTabView, then swaps visibility through changeFragment. Both
 * methods use index 0 or 1 in fragmentList's order.
 */
package com.cms.peixun.modules.sales.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.modules.sales.fragment.FragmentSalesAgency;
import com.cms.peixun.modules.sales.fragment.FragmentSalesMy;

import java.util.ArrayList;
import java.util.List;

public class SalesListActivity extends BaseFragmentActivity implements View.OnClickListener {

    FragmentSalesAgency salesAgencyFragment;
    FragmentSalesMy salesMyFragment;

    List<Fragment> fragmentList = new ArrayList<>();
    FragmentManager fm;

    TextView tv_agency, tv_my;
    View view_agency, view_my;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_list);

        initView();
    }

    private void initView(){
        tv_agency = (TextView) findViewById(R.id.tv_agency);
        tv_my = (TextView) findViewById(R.id.tv_my);
        tv_agency.setOnClickListener(this);
        tv_my.setOnClickListener(this);

        view_agency = findViewById(R.id.view_agency);
        view_my = findViewById(R.id.view_my);

        // Looking fragments up by tag reuses instances the FragmentManager restored after the
        // activity was recreated, instead of creating new ones.
        salesAgencyFragment = (FragmentSalesAgency) getSupportFragmentManager().findFragmentByTag("agency");
        salesMyFragment = (FragmentSalesMy) getSupportFragmentManager().findFragmentByTag("my");
        if (salesAgencyFragment == null) {
            salesAgencyFragment = new FragmentSalesAgency();
        }
        if (salesMyFragment == null) {
            salesMyFragment = new FragmentSalesMy();
        }
        // Index 0 is the agency fragment and index 1 the personal one; both tab methods depend on
        // this order.
        fragmentList.add(salesAgencyFragment);
        fragmentList.add(salesMyFragment);

        fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

        //一次性把未来可能显示的fragment都add进来，用hide和show的方式展示页面，避免每次都重新创建
        if (!fragmentList.get(0).isAdded()) {
            // The isAdded checks skip fragments that are already attached, such as restored ones,
            // so no tag is added twice.
            transaction.add(R.id.rl_container, fragmentList.get(0), "agency");
        }
        if (!fragmentList.get(1).isAdded()) {
            transaction.add(R.id.rl_container, fragmentList.get(1), "my");
        }
        // The agency fragment starts visible and the personal one hidden.
        transaction.show(fragmentList.get(0));
        transaction.hide(fragmentList.get(1));
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved, though
        // such a change may then not be restored.
        transaction.commitAllowingStateLoss();
    }


    /**
     * 改变按钮颜色的状态
     *
     * @param index 激活的下标位置
     */
    private void changeTabView(int index) {
        // Any index other than 0 or 1 leaves the tab styling unchanged.
        if (index == 0) {
            tv_agency.setTextColor(getResources().getColor(R.color.color_blue));
            tv_my.setTextColor(getResources().getColor(R.color.black));
            view_agency.setVisibility(View.VISIBLE);
            view_my.setVisibility(View.GONE);
        } else if (index == 1) {
            tv_my.setTextColor(getResources().getColor(R.color.color_blue));
            tv_agency.setTextColor(getResources().getColor(R.color.black));
            view_agency.setVisibility(View.GONE);
            view_my.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变Fragment
     *
     * @param num 要显示的Fragment 的下标
     */
    private void changeFragment(int num) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (num == 0) {
            // Show and hide go into one transaction, so the swap happens in a single commit and
            // only the chosen fragment stays visible.
            transaction.show(fragmentList.get(0)).hide(fragmentList.get(1)).commitAllowingStateLoss();
        } else if (num == 1) {
            transaction.show(fragmentList.get(1)).hide(fragmentList.get(0)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agency:
                changeTabView(0);
                changeFragment(0);
                break;

            case R.id.tv_my:
                changeTabView(1);
                changeFragment(1);
                break;

            default:
                break;
        }
    }
}
