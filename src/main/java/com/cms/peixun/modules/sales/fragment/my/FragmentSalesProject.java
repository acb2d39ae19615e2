/*
 * Shows a paged list of per-project sales records under a header of summary totals, in a teacher
 * view or a manager view chosen by role. Every filter change (tab state, money range, date range,
 * role) writes into the shared form, sets form.page to 1, clears noMore and calls getDatas.
 * getDatas posts the form to an endpoint that depends on role. The response replaces the adapter
 * rows on page 1 or appends them on later pages, fills in teacher names, advances the page and
 * redraws the header. Date ranges come back from SalesSearchActivity through onActivityResult with
 * request code 100.
 */
package com.cms.peixun.modules.sales.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.salesdetail.SalesDiaryGatherModel;
import com.cms.peixun.bean.salesdetail.SalesProjectDiaryModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.sales.activity.SalesSearchActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.modules.sales.adapter.my.SalesProjectAdapter;
import com.cms.peixun.modules.sales.fragment.my.bean.Form;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.SalesTabBar;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentSalesProject extends Fragment {
    SalesTabBar salesTabBar;
    LinearLayout rootview;
    View view;
    /**
     * Holds every query parameter that getDatas sends; the tab bar, money, date and role handlers
     * change it and the next request reads it, so it is the state they all share.
     */
    Form form = new Form();
    /**
     * Chooses the endpoint in getDatas and the header panel in showHeader, and is also passed to
     * the adapter and to the detail screen.
     */
    int role = 0;//0老师 1老师管理层

    PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Set once the adapter holds at least the server's total count, and while true getDatas sends
     * nothing; each reset of form.page to 1 also clears it.
     */
    boolean noMore = false;

    /**
     * Holds only the most recent page, because each response replaces it; rows build up in the
     * adapter through addAll.
     */
    List<SalesProjectDiaryModel> salesProjectDiaryList = new ArrayList<>();
    /**
     * Summary totals from the last response's data2; it stays null until a response succeeds, and
     * while null showHeaderView does nothing.
     */
    SalesDiaryGatherModel headData = null;

    NoScrollListView listview;
    SalesProjectAdapter adapter;
    TextView tv_noreuslt;

    RelativeLayout rl_teacher_detail;
    RelativeLayout rl_invite_detail;

    //老师查看
    TextView tv_salemoney_tip;
    TextView tv_salemoney;
    TextView tv_my_income;
    TextView tv_balancemoney;
    TextView tv_my_expend;
    TextView tv_assistantmoney;

    //邀约查看
    TextView tv_invite_salemoney_tip;
    TextView tv_invite_salemoney;
    TextView tv_invite_expend_tip;
    TextView tv_invite_my_expend;
    TextView tv_invite_assistantmoney;

    /**
     * Users from the last response's data3, used only to fill each row's realname.
     */
    List<UserBaseEntity> userList = new ArrayList<>();

    /**
     * Read only in initView, so it must be set before the view is created, which newInstance does.
     */
    private boolean showTab = true;//是否显示TabBar

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales_my_project, container, false);

        // departid is set to the company root before the first request, and nothing else in this
        // class changes it.
        form.departid = Company.rootid(getActivity());

        initView();
        // The first load uses whatever role, datatype and showTab newInstance set.
        getDatas();

        return view;
    }

    private void initView() {
        rootview = (LinearLayout) view.findViewById(R.id.rootview);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts paging and clears noMore, so a list that had reached its end
                // can be loaded again.
                form.page = 1;
                noMore = false;
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up sends form.page as it stands, which the last successful response already
                // advanced; if noMore is set, getDatas only closes the spinner.
                getDatas();
            }
        });

        rl_teacher_detail = (RelativeLayout) view.findViewById(R.id.rl_teacher_detail);
        rl_invite_detail = (RelativeLayout) view.findViewById(R.id.rl_invite_detail);

        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);

        listview = (NoScrollListView) view.findViewById(R.id.listview);
        adapter = new SalesProjectAdapter(this.getActivity(), salesProjectDiaryList);
        // setRole updates the adapter again later, because the role can change after the view
        // exists.
        adapter.setRole(role);
        listview.setAdapter(adapter);
        adapter.setOnDetailClickListener(new SalesProjectAdapter.OnDetailClickListener() {
            @Override
            public void OnDetailClick(SalesProjectDiaryModel model) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SalesSearchResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDetail", true);
                bundle.putLong("dataid", model.dataid);
                // The title is the bracketed label from getTitleType, then the project title, then
                // a fixed suffix; a datatype getTitleType does not list gives no prefix.
                bundle.putString("title", getTitleType(model.datatype) + model.title + "销售明细");
                bundle.putInt("currentTab", 1);
                bundle.putInt("role", role);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        tv_salemoney_tip = (TextView) view.findViewById(R.id.tv_salemoney_tip);
        tv_salemoney = (TextView) view.findViewById(R.id.tv_salemoney);
        tv_my_income = (TextView) view.findViewById(R.id.tv_my_income);
        tv_balancemoney = (TextView) view.findViewById(R.id.tv_balancemoney);
        tv_my_expend = (TextView) view.findViewById(R.id.tv_my_expend);
        tv_assistantmoney = (TextView) view.findViewById(R.id.tv_assistantmoney);

        tv_invite_salemoney_tip = (TextView) view.findViewById(R.id.tv_invite_salemoney_tip);
        tv_invite_salemoney = (TextView) view.findViewById(R.id.tv_invite_salemoney);
        tv_invite_expend_tip = (TextView) view.findViewById(R.id.tv_invite_expend_tip);
        tv_invite_my_expend = (TextView) view.findViewById(R.id.tv_invite_my_expend);
        tv_invite_assistantmoney = (TextView) view.findViewById(R.id.tv_invite_assistantmoney);

        salesTabBar = (SalesTabBar) view.findViewById(R.id.salesTabBar);
        salesTabBar.setRootView(rootview);
        salesTabBar.init(true, true, true, new SalesTabBar.OnClickListener() {
            @Override
            public void onStateListener(int state) {
                // Each tab state maps to an isbalance/isvalid pair: waiting and finished differ
                // only in isbalance, invalid sends isvalid 0 with an empty isbalance, and state 0
                // sends all valid records. Any other state leaves the form as it is but still
                // reloads page 1.
                if (state == SalesTabBar.STATE_waitfor) {//待结算
                    form.isbalance = "0";
                    form.isvalid = 1;
                } else if (state == SalesTabBar.STATE_finish) {//已结算
                    form.isbalance = "1";
                    form.isvalid = 1;
                } else if (state == SalesTabBar.STATE_invalid) {//无效
                    form.isbalance = "";
                    form.isvalid = 0;
                } else if (state == 0) {//全部
                    form.isbalance = "";
                    form.isvalid = 1;
                }
                form.page = 1;
                noMore = false;
                getDatas();
            }

            @Override
            public void onMoneyListener(int beginmoney, int endmoney) {
                // The range is stored as given and sent as is by getDatas.
                form.beginsalesmoney = beginmoney;
                form.endsalesmoney = endmoney;
                form.page = 1;
                noMore = false;
                getDatas();
            }

            @Override
            public void onTimeListener() {
                // No reload happens here; onActivityResult reloads once a range has been chosen.
                selectTime();
            }
        });

        if (showTab) salesTabBar.setVisibility(View.VISIBLE);
        else salesTabBar.setVisibility(View.GONE);
    }

    /**
     * Unlike the other setters this only stores the range, without resetting the page or
     * reloading, so it takes effect on the next getDatas call.
     */
    public void setTime(String starttime, String endtime) {
        form.starttime = starttime;
        form.endtime = endtime;
    }

    private void getDatas() {
        // When the last page has been loaded, no request is sent, so no onFinish closes the spinner.
        if (noMore) {
            pullToRefreshScrollView.onRefreshComplete();
            return;
        }
        // Role 0 uses the teacher endpoint; any other value uses the manager endpoint.
        String url = role == 0 ? "/api/sales/teacher/project/list" : "/api/sales/manager/project/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + form.page);
        map.put("size", "" + form.size);
        map.put("isbalance", form.isbalance);
        map.put("starttime", form.starttime);
        map.put("endtime", form.endtime);
        map.put("datatype", form.datatype + "");
        map.put("departid", form.departid + "");
        map.put("isvalid", form.isvalid + "");
        map.put("beginsalesmoney", "" + form.beginsalesmoney);
        map.put("endsalesmoney", "" + form.endsalesmoney);
        new NetManager(getActivity()).post("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = JSON.parseObject(json);
                    int code = jsonObject.getInteger("code");
                    // A non-negative code counts as success; a negative code skips every update,
                    // but onFinish still closes the spinner.
                    if (code >= 0) {
                        // The old rows are cleared only on page 1, so a filter change replaces the
                        // list while later pages append to it.
                        if (form.page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // count is the server's total of matching rows, not the size of this page.
                        int count = jsonObject.getInteger("count");

                        salesProjectDiaryList = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), SalesProjectDiaryModel.class);
                        headData = JSON.parseObject(jsonObject.getString("data2"), SalesDiaryGatherModel.class);
                        // If the data or data3 array is missing, toJSONString throws; the catch
                        // prints the error and the rest of this update is skipped.
                        userList = JSON.parseArray(jsonObject.getJSONArray("data3").toJSONString(), UserBaseEntity.class);

                        adapter.addAll(salesProjectDiaryList);
                        adapter.notifyDataSetChanged();

                        //外部数据源匹配老师名字
                        for (int i = 0; i < salesProjectDiaryList.size(); i++) {
                            SalesProjectDiaryModel item = salesProjectDiaryList.get(i);
                            for (int j = 0; j < userList.size(); j++) {
                                if (item.teacheruserid == userList.get(j).UserId) {
                                    item.realname = userList.get(j).RealName;
                                }
                            }
                        }

                        // Example: with count 25 and 20 rows in the adapter after this page,
                        // form.page goes up by one for the next pull-up; once the adapter holds 25
                        // or more, noMore stops further requests.
                        if (adapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            noMore = false;
                            form.page = form.page + 1;
                        }

                        // The empty-result label follows the server total, not the adapter size.
                        if (count > 0) {
                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }

                        // Each successful page replaces headData with its own data2, so the header
                        // reflects the latest response.
                        showHeaderView();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private void showHeaderView() {
        if (headData == null) return;
        //显示顶部的数据
        if (role == 0) {
            // An empty endtime means an open-ended range, so the tip counts from begintime up to
            // now; otherwise both ends are shown.
            if (TextUtils.isEmpty(headData.endtime)) {
                tv_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
            } else {
                tv_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
            }
            // Amounts arrive in hundredths: salemoney 12345 becomes 123.45 before Util.toFixed2
            // formats it.
            tv_salemoney.setText(Util.toFixed2(headData.salemoney / 100d));
            tv_my_income.setText(Util.toFixed2(headData.percentmoney / 100d));
            tv_balancemoney.setText("已结算" + Util.toFixed2(headData.balancemoney / 100d) + ",待结算" + Util.toFixed2(headData.notbalancemoney / 100d));
            // The teacher's expense is sales minus their percentage: salemoney 10000 and
            // percentmoney 3000 give (10000 - 3000) / 100d = 70.0 before formatting.
            tv_my_expend.setText(Util.toFixed2((headData.salemoney - headData.percentmoney) / 100d));
            tv_assistantmoney.setText("（其中助理佣金" + Util.toFixed2(headData.assistantmoney / 100) + "）");

        } else {
            if (TextUtils.isEmpty(headData.endtime)) {
                tv_invite_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
            } else {
                tv_invite_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
            }
            // The manager view shows the same difference as its headline sales figure and
            // percentmoney as the commission earned.
            tv_invite_salemoney.setText(Util.toFixed2((headData.salemoney - headData.percentmoney) / 100d));
            tv_invite_expend_tip.setText("所得佣金总金额（元）");
            tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100d));
            tv_invite_assistantmoney.setText("（其中已结算" + Util.toFixed2(headData.balancemoney / 100d) + "，待结算" + Util.toFixed2(headData.notbalancemoney / 100d));
        }
        // Because showHeaderView returns early on a null headData, the role's panel appears only
        // after totals have arrived.
        showHeader();
    }

    private void showHeader() {
        if (role == 0) {
            rl_teacher_detail.setVisibility(View.VISIBLE);
            rl_invite_detail.setVisibility(View.GONE);
        } else {
            rl_teacher_detail.setVisibility(View.GONE);
            rl_invite_detail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker that selectTime opens with code 100 is handled; the chosen range goes
        // into both the form and the tab bar label before page 1 reloads.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Bundle bundle = data.getBundleExtra("data");
            String starttime = bundle.getString("starttime");
            String endtime = bundle.getString("endtime");

            form.starttime = starttime;
            form.endtime = endtime;
            salesTabBar.setTimeStr(starttime, endtime);

            form.page = 1;
            noMore = false;
            getDatas();
        }
    }

    private void selectTime() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SalesSearchActivity.class);
        intent.putExtra("showType", false);
        intent.putExtra("searchInNewActivity", false);
        intent.putExtra("currentTab", 1);
        startActivityForResult(intent, 100);
    }

    /**
     * Resets paging, updates the adapter if it already exists, and reloads at once; the new role
     * also switches the endpoint and the header panel.
     */
    public void setRole(int role) {
        this.role = role;
        form.page = 1;
        noMore = false;
        if (adapter != null) adapter.setRole(role);
        getDatas();
    }

    public void showSaleTabBarView(boolean bShow) {
        // Unlike showTab, which applies only when the view is created, this changes an existing
        // tab bar, so the view must already exist.
        if (bShow) salesTabBar.setVisibility(View.VISIBLE);
        else salesTabBar.setVisibility(View.GONE);
    }

    public static FragmentSalesProject newInstance(int role) {
        FragmentSalesProject fragment = new FragmentSalesProject();
        // Fields are set directly on the new instance, so they are in place before its first
        // onCreateView.
        fragment.role = role;
        return fragment;
    }

    public static FragmentSalesProject newInstance(int role, boolean showTab, int datatype) {
        FragmentSalesProject fragment = new FragmentSalesProject();
        fragment.role = role;
        fragment.showTab = showTab;
        // datatype goes into the form and is sent with every request; showTab is applied once, in
        // initView.
        fragment.form.datatype = datatype;
        return fragment;
    }

    //1会议 2直播 3咨询 4点播 7公开课 8平台会议
    private String getTitleType(int imodeltype) {
        // Any type not listed in the switch, such as 5 or 6, keeps this empty string.
        String type = "";
        switch (imodeltype) {
            case 1:
                type = "【会议】";
                break;
            case 2:
                type = "【直播】";
                break;
            case 4:
                type = "【点播】";
                break;
            case 3:
                type = "【咨询】";
                break;
            case 8:
                type = "【平台会议】";
                break;
            case 7:
                type = "【公开课】";
                break;
        }
        return type;
    }
}
