/*
 * Shows the assistant tab of the salesperson's My page: a pull-to-refresh scroll view holding two
 * summary amounts and a paged list of teacher rows from the assistant teacher list endpoint.
 * onCreateView inflates the layout, initView wires the widgets and the refresh listener, and
 * getDates then loads the first page. Each accepted reply appends rows to the adapter and fills
 * each row's avatar and name from a separate user list. It also updates form.page and noMore, so
 * the next pull-up asks for the following page, or does nothing once every row is shown. Pull-down
 * resets both and starts over.
 */
package com.cms.peixun.modules.sales.fragment.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.bean.salesdetail.SalesDiaryGatherModel;
import com.cms.peixun.bean.salesdetail.SalesTeacherDiaryModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.sales.adapter.my.SalesAssistantAdapter;
import com.cms.peixun.modules.sales.fragment.my.bean.Form;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务员界面---我的---助教项
 */

public class FragmentSalesAssistant extends Fragment {
    View view;
    PullToRefreshScrollView pullToRefreshScrollView;
    TextView tv_invite_salemoney_tip;
    TextView tv_invite_salemoney;
    TextView tv_invite_expend_tip;
    TextView tv_invite_my_expend;
    TextView tv_invite_assistantmoney;
    NoScrollListView listview;
    SalesAssistantAdapter adapter;
    /**
     * Rows handed to the adapter at creation; getDates reassigns this field to each page's parsed
     * list.
     */
    List<SalesTeacherDiaryModel> salesTeacherDiaryModels = new ArrayList();
    /**
     * Summary parsed from data2 of the latest accepted reply; only its salemoney and teachermoney
     * are shown.
     */
    SalesDiaryGatherModel headData = null;
    List<UserBaseEntity> userList = new ArrayList<>();

    /**
     * Query state sent with every request; page names the next page to ask for and advances only
     * after a page that leaves rows still to load.
     */
    Form form = new Form();

    /**
     * Set once the adapter holds at least the server's total; getDates then sends nothing until a
     * pull-down clears it.
     */
    boolean noMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales_assistant, container, false);
        initView();
        getDates();
        return view;
    }

    private void initView() {
        pullToRefreshScrollView = view.findViewById(R.id.pullToRefreshScrollView);
        tv_invite_salemoney_tip = view.findViewById(R.id.tv_invite_salemoney_tip);
        tv_invite_salemoney = view.findViewById(R.id.tv_invite_salemoney);
        tv_invite_expend_tip = view.findViewById(R.id.tv_invite_expend_tip);
        tv_invite_my_expend = view.findViewById(R.id.tv_invite_my_expend);
        tv_invite_assistantmoney = view.findViewById(R.id.tv_invite_assistantmoney);
        // The assistant-money figure is not used on this tab, so it stays hidden.
        tv_invite_assistantmoney.setVisibility(View.GONE);
        listview = view.findViewById(R.id.listview);
        adapter = new SalesAssistantAdapter(getActivity(), salesTeacherDiaryModels);
        listview.setAdapter(adapter);

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting page and noMore before fetching makes the reply clear the list and
                // reload from the start.
                form.page = 1;
                noMore = false;
                getDates();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up reuses form.page as advanced by the last reply, so it loads the next
                // page.
                getDates();
            }
        });
    }

    private void getDates() {
        // With nothing left to load, the spinner is closed after 1000 ms and no request is sent.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        String url = "/api/sales/assistant/teacher/list";
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + form.page);
        params.put("size", "" + form.size);
        params.put("isbalance", form.isbalance);
        params.put("starttime", form.starttime);
        params.put("endtime", form.endtime);
        params.put("datatype", "" + form.datatype);
        params.put("departid", "" + form.departid);
        params.put("isvalid", "" + form.isvalid);

        // The amount range and keyword are always sent empty from this tab.
        params.put("beginsalesmoney", "");
        params.put("endsalesmoney", "");
        params.put("keyword", "");

        new NetManager(getActivity()).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject respObj = JSON.parseObject(response.body());
                int code = respObj.getInteger("code");
                // Only a positive code with a positive count changes the list or header; any other
                // reply leaves the earlier rows and totals as they were.
                if (code > 0) {
                    int count = respObj.getInteger("count");// 总个数
                    if (count > 0) {
                        // Page 1 means a fresh load, so old rows are dropped before appending.
                        if (form.page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        salesTeacherDiaryModels = JSON.parseArray(respObj.getJSONArray("data").toJSONString(), SalesTeacherDiaryModel.class);
                        headData = JSON.parseObject(respObj.getString("data2"), SalesDiaryGatherModel.class);
                        userList = JSON.parseArray(respObj.getJSONArray("data3").toJSONString(), UserBaseEntity.class);
                        // Each row is matched by userid against data3; a match copies Avatar
                        // prefixed with the HTTP base from Constants, and RealName. If several
                        // users match, the last one wins.
                        for (int i = 0; i < salesTeacherDiaryModels.size(); i++) {
                            SalesTeacherDiaryModel user = salesTeacherDiaryModels.get(i);
                            for (int j = 0; j < userList.size(); j++) {

                                if (user.userid == userList.get(j).UserId) {
                                    user.avatar = Constants.getHttpBase(getActivity()) + userList.get(j).Avatar;
                                    user.realname = userList.get(j).RealName;
                                }
                            }
                        }
                        adapter.addAll(salesTeacherDiaryModels);
                        adapter.notifyDataSetChanged();

                        // Example: with count 25 and 20 rows held after this page, page advances
                        // and noMore stays false; once the next page brings the adapter to 25,
                        // noMore is set.
                        if (adapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            noMore = false;
                            form.page++;
                        }


                        tv_invite_salemoney_tip.setText("购买总金额（元）");
                        // Amounts arrive in hundredths: salemoney 12345 becomes 123.45 before
                        // Util.toFixed2 formats it.
                        tv_invite_salemoney.setText(Util.toFixed2(headData.salemoney / 100.0));
                        tv_invite_expend_tip.setText("为我带来的净收入总额（元）");
                        tv_invite_my_expend.setText(Util.toFixed2(headData.teachermoney / 100.0));
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs once the request ends, so the pull spinner closes whether or not the reply
                // was used.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Plain factory with no arguments; all state starts from the field defaults.
     */
    public static FragmentSalesAssistant getInstance() {
        FragmentSalesAssistant fragment = new FragmentSalesAssistant();
        return fragment;
    }

}
