/*
 * Shows the paged list of students who bought, with sales totals above it. Role 0 (salesperson)
 * and any other role (manager) each use their own list endpoint. onCreateView sets the department
 * to the company root, wires the widgets in initView and calls getDatas. Pull-down, a keyboard
 * search, a new time range from the search screen and setRole all reset form.page and noMore
 * before fetching again, while pull-up fetches the next page. Each request carries a sequence
 * number so that only the newest reply updates the list. Tapping a row's detail opens the result
 * screen for that buyer's purchases.
 */
package com.cms.peixun.modules.sales.fragment.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.cms.peixun.bean.salesdetail.SalesBuyUserDiaryModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryGatherModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.sales.activity.SalesSearchActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.modules.sales.adapter.my.SalesBuyuserAdapter;
import com.cms.peixun.modules.sales.fragment.my.bean.Form;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务员界面---我的---成交的学员 项
 */

public class FragmentSalesBuyUsers extends Fragment implements View.OnClickListener {

    View view;
    PullToRefreshScrollView pullToRefreshScrollView;
    TextView tv_invite_salemoney_tip;
    TextView tv_invite_salemoney;
    TextView tv_invite_expend_tip;
    TextView tv_invite_my_expend;
    TextView tv_invite_assistantmoney;
    TextView tv_buy_time;
    NoScrollListView listview;
    LinearLayout rootview;
    RelativeLayout rl_search;
    EditText et_search;
    SalesBuyuserAdapter adapter;
    /**
     * Query state shared by all fetches; page names the next page to request.
     */
    Form form = new Form();

    /**
     * role = 1 主管的
     */
    int role = 0;

    /**
     * True once the adapter holds at least the server's total; getDatas then sends nothing until a
     * reset clears it.
     */
    boolean noMore = false;
    /**
     * Incremented for each request sent; a reply is used only if the number it captured still
     * equals this field.
     */
    int requestSeq = 0;

    List<SalesBuyUserDiaryModel> salesBuyUserDiaryList = new ArrayList();
    SalesDiaryGatherModel headData = null;
    List<UserBaseEntity> userList = new ArrayList<>();
    /**
     * Read by initView to show or hide the search bar; newInstance may set it before the view
     * exists.
     */
    private boolean showTab = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales_my_buyusers, container, false);
        // departid must be set before initView and the first getDatas, since every request sends
        // it.
        form.departid = Company.rootid(getActivity());
        initView();
        getDatas();
        return view;
    }

    /**
     * Switching role restarts paging at page 1, clears noMore and fetches again. Before the view
     * exists adapter is null; initView passes the role on later and onCreateView fetches.
     */
    public void setRole(int role) {
        this.role = role;
        form.page = 1;
        noMore = false;
        if (adapter != null) {
            adapter.setRole(role);
            getDatas();
        }
    }

    /**
     * rl_search is assigned in initView, so this works only once the view has been created.
     */
    public void showSaleTabBarView(boolean showTabBarView) {
        if (showTabBarView) rl_search.setVisibility(View.VISIBLE);
        else rl_search.setVisibility(View.GONE);
    }

    /**
     * Only stores the range; nothing is fetched and page is not reset, so it takes effect on the
     * next getDatas.
     */
    public void setTime(String starttime, String endtime) {
        form.starttime = starttime;
        form.endtime = endtime;
    }

    private void initView() {
        rootview = view.findViewById(R.id.rootview);
        rl_search = view.findViewById(R.id.rl_search);
        pullToRefreshScrollView = view.findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                form.page = 1;
                noMore = false;
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getDatas();
            }
        });

        listview = view.findViewById(R.id.listview);
        adapter = new SalesBuyuserAdapter(getActivity(), salesBuyUserDiaryList);
        // The adapter is created here, after any earlier setRole, so it is handed the current
        // role.
        adapter.setRole(role);
        listview.setAdapter(adapter);
        adapter.setOnDetaiClickListener(new SalesBuyuserAdapter.OnDetaiClickListener() {
            @Override
            public void onDetailClick(SalesBuyUserDiaryModel salesBuyUserDiaryModel) {
                // Opens the result screen in detail mode for one buyer, passing its userid, a
                // title built from its realname, tab 3 and the current role in a bundle stored
                // under data.
                Intent intent = new Intent();
                intent.setClass(getActivity(), SalesSearchResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDetail", true);
                bundle.putString("title", salesBuyUserDiaryModel.realname + "的购买记录");
                bundle.putInt("buyUserId", salesBuyUserDiaryModel.userid);
                bundle.putInt("currentTab", 3);
                bundle.putInt("role", role);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        tv_invite_salemoney_tip = view.findViewById(R.id.tv_invite_salemoney_tip);
        tv_invite_salemoney = view.findViewById(R.id.tv_invite_salemoney);
        tv_invite_expend_tip = view.findViewById(R.id.tv_invite_expend_tip);
        tv_invite_my_expend = view.findViewById(R.id.tv_invite_my_expend);
        tv_invite_assistantmoney = view.findViewById(R.id.tv_invite_assistantmoney);
        tv_buy_time = view.findViewById(R.id.tv_buy_time);
        tv_buy_time.setOnClickListener(this);

        et_search = view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled: the keyboard is hidden through the decor
                // view's window token, paging restarts and the typed keyword is sent; returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    form.page = 1;
                    noMore = false;
                    getDatas();
                    return true;
                }
                return false;
            }
        });

        // Applies showTab, which newInstance may have set before the view existed.
        if (showTab) {
            rl_search.setVisibility(View.VISIBLE);
        } else {
            rl_search.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 100 comes from selectTime; the chosen range replaces the form's times
                // and the list reloads from page 1.
                case 100:
                    Bundle b = data.getBundleExtra("data");
                    if (b != null) {
                        String begintime = b.getString("starttime");
                        String endtime = b.getString("endtime");
                        form.starttime = begintime;
                        form.endtime = endtime;
                        form.page = 1;
                        // An empty endtime shows 今 in its place, so a start A with no end reads
                        // A至今.
                        tv_buy_time.setText(begintime + "至" + (TextUtils.isEmpty(endtime) ? "今" : endtime));
                        noMore = false;
                        getDatas();
                    }
                    break;
            }
        }
    }

    private void selectTime() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SalesSearchActivity.class);
        // These extras configure the search screen; its reply arrives in onActivityResult with
        // request code 100.
        intent.putExtra("showType", false);
        intent.putExtra("searchInNewActivity", false);
        intent.putExtra("currentTab", 3);
        startActivityForResult(intent, 100);
    }

    private void getDatas() {
        // When all rows are loaded, the spinner is closed after 1000 ms, and neither a request nor
        // a sequence number is used.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        String url;
        // Role 0 uses the salesperson endpoint; every other role value uses the manager endpoint.
        if (role == 0) url = "/api/sales/teacher/buyuser/list";
        else url = "/api/sales/manager/buyuser/list";
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + form.page);
        params.put("size", "" + form.size);
        params.put("isbalance", form.isbalance);
        params.put("starttime", form.starttime);
        params.put("endtime", form.endtime);
        params.put("datatype", "" + form.datatype);
        params.put("departid", "" + form.departid);
        params.put("isvalid", "" + form.isvalid);

        // et_search is null before initView, and then an empty keyword is sent.
        params.put("keyword", et_search == null ? "" : et_search.getText().toString());
        // The incremented value is captured for the check below. With requests 3 and 4 in flight,
        // the reply to 3 finds requestSeq at 4 and is dropped.
        final int seq = ++requestSeq;
        new NetManager(getActivity()).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A reply to any request but the latest is outdated and is skipped.
                if (seq != requestSeq) return;
                try {
                    JSONObject respObj = JSON.parseObject(response.body());
                    int code = respObj.getInteger("code");
                    // Any non-negative code is accepted. On page 1 the list is cleared before
                    // count is read, so a count of 0 leaves it empty and sets noMore, because 0 >=
                    // 0.
                    if (code >= 0) {
                        if (form.page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        int count = respObj.getInteger("count");// 总个数
                        salesBuyUserDiaryList = JSON.parseArray(respObj.getJSONArray("data").toJSONString(), SalesBuyUserDiaryModel.class);
                        headData = JSON.parseObject(respObj.getString("data2"), SalesDiaryGatherModel.class);
                        userList = JSON.parseArray(respObj.getJSONArray("data3").toJSONString(), UserBaseEntity.class);
                        // Rows are joined to data3 by userid; a match copies Avatar as given, and
                        // RealName. If several users match, the last one wins.
                        for (int i = 0; i < salesBuyUserDiaryList.size(); i++) {
                            SalesBuyUserDiaryModel user = salesBuyUserDiaryList.get(i);
                            for (int j = 0; j < userList.size(); j++) {
                                if (user.userid == userList.get(j).UserId) {
                                    user.avatar = userList.get(j).Avatar;
                                    user.realname = userList.get(j).RealName;
                                }
                            }
                        }
                        adapter.addAll(salesBuyUserDiaryList);
                        adapter.notifyDataSetChanged();

                        // Example: with count 25 and 20 rows held after this page, page advances
                        // and noMore stays false; the next page, bringing the total to 25, sets
                        // noMore.
                        if (adapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            noMore = false;
                            form.page++;
                        }
                        showHeaderView();
                    }
                } catch (Exception e) {
                    // A parse or null failure anywhere in the reply is printed here. The rest of
                    // the update is skipped, so any steps not yet reached keep their earlier
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs once the request ends, after success or failure, so the spinner closes even
                // for replies skipped as outdated.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private void showHeaderView() {
        // Nothing changes when no summary object was parsed.
        if (headData == null) return;
        if (role == 0) {
            // The sales label quotes the server's begintime. When endtime is empty it reads up to
            // now instead of naming a closing date.
            if (TextUtils.isEmpty(headData.endtime)) {
                tv_invite_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
            } else {
                tv_invite_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
            }
            // Amounts are in hundredths: salemoney 12345 reaches Util.toFixed2 as 123.45.
            tv_invite_salemoney.setText(Util.toFixed2(headData.salemoney / 100.0));

            tv_invite_expend_tip.setText("为我带来的净收入总金额（元）");
            tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100.0));
        } else {
            if (TextUtils.isEmpty(headData.endtime)) {
                tv_invite_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
            } else {
                tv_invite_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
            }
            tv_invite_salemoney.setText(Util.toFixed2(headData.salemoney / 100.0));

            // The manager branch differs only in this label; both branches show percentmoney.
            tv_invite_expend_tip.setText("所得佣金总金额（元）");
            tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100.0));
        }
        showHeader();
    }

    /**
     * setRole here only stores role and paging state, because adapter is still null; the fetch
     * happens in onCreateView.
     */
    public static FragmentSalesBuyUsers newInstance(int role) {
        FragmentSalesBuyUsers fragment = new FragmentSalesBuyUsers();
        fragment.setRole(role);
        return fragment;
    }

    public static FragmentSalesBuyUsers newInstance(int role, boolean showTab) {
        FragmentSalesBuyUsers fragment = new FragmentSalesBuyUsers();
        fragment.setRole(role);
        fragment.showTab = showTab;
        return fragment;
    }

    private void showHeader() {
    }

    @Override
    public void onClick(View view) {
        // Only tv_buy_time registers this listener; tapping it opens the time selection screen.
        if (view.getId() == R.id.tv_buy_time) {
            selectTime();
        }
    }
}
