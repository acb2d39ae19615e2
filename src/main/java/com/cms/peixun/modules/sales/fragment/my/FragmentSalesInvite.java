/*
 * Shows a paged list of sales-referral records with a summary header, filtered by the fields of
 * one shared Form. Every filter change (tab bar state, money range, time picked in
 * SalesSearchActivity, role, pull-down) resets the page to 1 and clears noMore before calling
 * getDatas. getDatas posts the form to one of two endpoints, chosen by role. A successful response
 * fills in names and avatars from a user list, appends rows to the adapter, advances form.page or
 * sets noMore, and redraws the header. Tapping a row opens SalesSearchResultActivity with a bundle
 * built from the row and the role.
 */
package com.cms.peixun.modules.sales.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.salesdetail.SalesDiaryGatherModel;
import com.cms.peixun.bean.salesdetail.SalesUserDiaryModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.sales.activity.SalesSearchActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.modules.sales.adapter.my.SalesInviteAdapter;
import com.cms.peixun.modules.sales.fragment.my.bean.Form;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.SalesTabBar;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentSalesInvite extends Fragment {
    LinearLayout rootview;
    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView listview;
    TextView tv_invite_salemoney_tip, tv_invite_salemoney, tv_invite_expend_tip, tv_invite_my_expend, tv_invite_assistantmoney;
    SalesTabBar salesTabBar;
    /**
     * Holds every request parameter: filters write into it and getDatas reads it, so its page
     * field is the paging cursor shared by refresh and load-more.
     */
    Form form = new Form();

    View view;
    /**
     * 0 picks the teacher/manager endpoint and the referrer wording in the header and detail
     * title; any other value picks the manager/teacher endpoint, and 1 also changes the detail
     * title.
     */
    int role = 0;
    /**
     * Set once the adapter holds at least the server's count; while it is true getDatas sends
     * nothing, and only the paths that rewind the page to 1 clear it.
     */
    boolean noMore = false;
    /**
     * Incremented per request; a response whose captured number no longer matches is dropped, so a
     * slow reply for an old filter cannot overwrite newer results.
     */
    int requestSeq = 0;

    SalesInviteAdapter adapter;
    List<SalesUserDiaryModel> salesUSerDiaryList = new ArrayList<>();
    SalesDiaryGatherModel headData = null;
    List<UserBaseEntity> userList = new ArrayList<>();
    /**
     * Compared with each row's userid to tell the user's own row from other people's when opening
     * details.
     */
    int myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
    int balance = 0;
    private boolean showTab = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales_my_invite, container, false);
        // departid is set before the first getDatas so the initial request already carries it;
        // initView must run before that load because getDatas uses the adapter and the refresh
        // view it creates.
        form.departid = Company.rootid(getActivity());
        initView();
        getDatas();
        return view;
    }

    /**
     * 设置头部数据角色
     *
     * @param role
     */
    public void setRole(int role) {
        // Rewinds paging, but the reload only happens once the view exists (the adapter is created
        // in initView); before that, the first load in onCreateView already uses the new role.
        this.role = role;
        form.page = 1;
        noMore = false;
        if (adapter != null) {
            adapter.setRole(role);
            getDatas();
        }
    }

    public void setState(int state) {
        // Maps a tab state to the two server filters: waiting sets isbalance 0, finished sets 1,
        // invalid sets 2 with isvalid 0, and 0 removes the balance filter; an unknown state keeps
        // the previous filters but still reloads.
        if (state == SalesTabBar.STATE_waitfor) {
            form.isbalance = "0";
            form.isvalid = 1;
        } else if (state == SalesTabBar.STATE_finish) {
            form.isbalance = "1";
            form.isvalid = 1;
        } else if (state == SalesTabBar.STATE_invalid) {
            form.isbalance = "2";
            form.isvalid = 0;
        } else if (state == 0) {
            form.isbalance = "";
            form.isvalid = 1;
        }
        resetDatas();
    }

    /**
     * 重新加载数据
     */
    public void resetDatas() {
        // Page 1 also makes the next success clear the adapter before adding rows.
        noMore = false;
        form.page = 1;
        getDatas();
    }

    /**
     * 是否展示标题排序筛选数据
     *
     * @param visible
     */
    public void showSaleTabBarView(boolean visible) {
        if (visible) {
            salesTabBar.setVisibility(View.VISIBLE);
        } else {
            salesTabBar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置时间
     *
     * @param start
     * @param end
     */
    public void setTime(String start, String end) {
        // Only stores the range; nothing is fetched until resetDatas or another reload runs.
        form.starttime = start;
        form.endtime = end;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        rootview = (LinearLayout) view.findViewById(R.id.rootview);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down discards paging state and reloads from page 1.
                resetDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up requests form.page, which the last successful load has already advanced.
                getDatas();
            }
        });

        listview = (NoScrollListView) view.findViewById(R.id.listview);
        adapter = new SalesInviteAdapter(getActivity(), salesUSerDiaryList);
        adapter.setRole(role);
        // Opens the detail screen for a tapped row, passing the row's user id, the role and tab 2
        // in a bundle under the key "data".
        adapter.setOnDetailClickListener(new SalesInviteAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClickListener(SalesUserDiaryModel data) {
                // 销售明细
                Intent intent = new Intent();
                intent.setClass(getActivity(), SalesSearchResultActivity.class);
                Bundle arg = new Bundle();
                // The user's own row gets a fixed title; other rows get a title that depends on
                // role, and a role other than 0 or 1 leaves the title as the bare name.
                if (data.userid == myid) {
                    arg.putBoolean("isDetail", true);
                    arg.putString("title", "自己销售明细");
                    arg.putInt("currentTab", 2);
                    arg.putInt("role", role);
                    arg.putInt("salesUserId", data.userid);
                    arg.putBoolean("showSearchBar", true);
                    intent.putExtra("data", arg);
                    startActivity(intent);
                } else {
                    String title = data.realname;
                    if (role == 0) {
                        title = "【推介员】" + data.realname + "销售明细";
                        arg.putInt("salesUserId", data.userid);
                    } else if (role == 1) {
                        title = "我代理" + data.realname + "的项目记录";
                        arg.putInt("teacherUserId", data.userid);
                    }
                    arg.putBoolean("isDetail", true);
                    arg.putString("title", title);
                    arg.putInt("", data.userid);
                    arg.putInt("currentTab", 2);
                    arg.putInt("role", role);
                    arg.putInt("salesUserId", data.userid);
                    arg.putBoolean("showSearchBar", true);
                    intent.putExtra("data", arg);
                    startActivity(intent);
                }
            }
        });
        listview.setAdapter(adapter);

        tv_invite_salemoney_tip = (TextView) view.findViewById(R.id.tv_invite_salemoney_tip);
        tv_invite_salemoney = (TextView) view.findViewById(R.id.tv_invite_salemoney);
        tv_invite_expend_tip = (TextView) view.findViewById(R.id.tv_invite_expend_tip);
        tv_invite_my_expend = (TextView) view.findViewById(R.id.tv_invite_my_expend);
        tv_invite_assistantmoney = (TextView) view.findViewById(R.id.tv_invite_assistantmoney);

        salesTabBar = (SalesTabBar) view.findViewById(R.id.salesTabBar);
        salesTabBar.setRootView(rootview);
        salesTabBar.init(false, true, true, new SalesTabBar.OnClickListener() {
            @Override
            public void onStateListener(int state) {
                // Not setState: for STATE_invalid this clears isbalance instead of setting "2".
                if (state == SalesTabBar.STATE_waitfor) {
                    form.isbalance = "0";
                    form.isvalid = 1;
                } else if (state == SalesTabBar.STATE_finish) {
                    form.isbalance = "1";
                    form.isvalid = 1;
                } else if (state == SalesTabBar.STATE_invalid) {
                    form.isbalance = "";
                    form.isvalid = 0;
                } else if (state == 0) {
                    form.isbalance = "";
                    form.isvalid = 1;
                }
                resetDatas();
            }

            @Override
            public void onMoneyListener(int min, int max) {
                // The range is sent as given and persists across other filter changes; newInstance
                // can preset it.
                form.beginsalesmoney = min;
                form.endsalesmoney = max;
                resetDatas();
            }

            @Override
            public void onTimeListener() {
                selectTime();
            }
        });

        // showTab is changed only by the four-argument newInstance; otherwise the tab bar stays
        // visible.
        if (showTab) {
            salesTabBar.setVisibility(View.VISIBLE);
        } else {
            salesTabBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one selectTime uses; the picked range is both shown on the tab
        // bar and sent with the reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle != null) {
                form.starttime = bundle.getString("starttime");
                form.endtime = bundle.getString("endtime");
                salesTabBar.setTimeStr(form.starttime, form.endtime);
                resetDatas();
            }
        }
    }

    /**
     * 选择时间
     */
    private void selectTime() {
        // Opens the search screen on tab 2 only to choose a time; the result comes back through
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SalesSearchActivity.class);
        intent.putExtra("showType", false);
        intent.putExtra("searchInNewActivity", false);
        intent.putExtra("currentTab", 2);
        startActivityForResult(intent, 100);
    }

    /**
     * 获取推介销售列表
     */
    private void getDatas() {
        // With nothing left to load no request is sent, so onFinish never runs; the delayed call
        // closes the pull indicator after one second instead.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        // Role 0 posts to the teacher/manager list; any other role posts to the manager/teacher
        // list.
        String url = "/api/sales/manager/teacher/list";
        if (role == 0) {
            url = "/api/sales/teacher/manager/list";
        }
        // All filters go out as strings. Numbers are concatenated with an empty string, and string
        // fields such as the times are put in as they are.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("page", form.page + "");
        hashMap.put("size", form.size + "");
        hashMap.put("isbalance", form.isbalance);
        hashMap.put("starttime", form.starttime);
        hashMap.put("endtime", form.endtime);
        hashMap.put("datatype", form.datatype + "");
        hashMap.put("departid", form.departid + "");
        hashMap.put("isvalid", form.isvalid + "");
        hashMap.put("beginsalesmoney", form.beginsalesmoney + "");
        hashMap.put("endsalesmoney", form.endsalesmoney + "");
        // Captured per request so the callback can tell whether a newer request was started after
        // this one.
        final int seq = ++requestSeq;
        NetManager netManager = new NetManager(getActivity());
        netManager.post("", url, hashMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != requestSeq) return;
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    // A negative code leaves the list untouched; parse errors or missing fields
                    // are caught and only logged.
                    if (code >= 0) {
                        // Clearing here rather than in resetDatas keeps the old rows on screen
                        // until the reset response arrives.
                        if (form.page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        int totalCount = jsonObject.getInteger("count");
                        // Each success replaces these fields with the current page only; the
                        // adapter keeps the accumulated rows.
                        salesUSerDiaryList = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), SalesUserDiaryModel.class);
                        headData = JSON.parseObject(jsonObject.getString("data2"), SalesDiaryGatherModel.class);
                        userList = JSON.parseArray(jsonObject.getJSONArray("data3").toJSONString(), UserBaseEntity.class);
                        //封装用户信息
                        for (int i = 0; i < salesUSerDiaryList.size(); i++) {
                            SalesUserDiaryModel salesUserDiaryModel = salesUSerDiaryList.get(i);
                            for (int j = 0; j < userList.size(); j++) {
                                if (salesUserDiaryModel.userid == userList.get(j).UserId) {
                                    salesUserDiaryModel.avatar = userList.get(j).Avatar;
                                    salesUserDiaryModel.realname = userList.get(j).RealName;
                                }
                            }
                        }
                        adapter.addAll(salesUSerDiaryList);
                        adapter.notifyDataSetChanged();
                        // Example: with count 25 and 10 rows a page, loads reach 10, 20, then 25
                        // rows. The page advances to 2 and then 3, and the third load sets noMore.
                        if (adapter.getCount() >= totalCount) {
                            noMore = true;
                        } else {
                            noMore = false;
                            form.page++;
                        }
                        showHeaderView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, including dropped stale replies, so the pull
                // indicator closes once a request ends.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 展示头部视图
     */
    private void showHeaderView() {
        // Both roles show the same amounts and only the second label differs; an empty endtime
        // means an open-ended period, worded as running from begintime until now.
        if (headData == null) return;
        if (role == 0) {
            if (TextUtils.isEmpty(headData.endtime)) {
                tv_invite_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
            } else {
                tv_invite_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
            }
            // Amounts are divided by 100 before Util.toFixed2, so a stored 12345 is passed on as
            // 123.45.
            tv_invite_salemoney.setText(Util.toFixed2(headData.salemoney / 100.0));
            tv_invite_expend_tip.setText("为我带来的净收入总金额（元）");
            tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100.0));
            tv_invite_assistantmoney.setText("（其中已结算" + Util.toFixed2(headData.balancemoney / 100.0) + "，待结算" + Util.toFixed2(headData.notbalancemoney / 100.0) + "）");
        } else {
            if (TextUtils.isEmpty(headData.endtime)) {
                tv_invite_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
            } else {
                tv_invite_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
            }
            tv_invite_salemoney.setText(Util.toFixed2(headData.salemoney / 100.0));
            tv_invite_expend_tip.setText("所得佣金总金额（元）");
            tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100.0));
            tv_invite_assistantmoney.setText("（其中已结算" + Util.toFixed2(headData.balancemoney / 100.0) + "，待结算" + Util.toFixed2(headData.notbalancemoney / 100.0) + "）");
        }
        showHeader();
    }

    /**
     * Sets role before onCreateView, so the adapter and the first load already use it.
     */
    public static FragmentSalesInvite newInstance(int role) {
        FragmentSalesInvite fragment = new FragmentSalesInvite();
        fragment.role = role;
        return fragment;
    }

    /**
     * The money range is written into the form here, so the first request is already filtered by
     * it.
     */
    public static FragmentSalesInvite newInstance(int role, boolean showTab, int startMoney, int endMoney) {
        FragmentSalesInvite fragment = new FragmentSalesInvite();
        fragment.role = role;
        fragment.showTab = showTab;
        fragment.form.beginsalesmoney = startMoney;
        fragment.form.endsalesmoney = endMoney;
        return fragment;
    }

    private void showHeader() {

    }

}
