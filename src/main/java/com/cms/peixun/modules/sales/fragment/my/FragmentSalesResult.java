/*
 * Shows a paged list of sales diary records with a money summary header, for either a teacher or a
 * manager view. The nine-argument newInstance packs the filters into a Form inside the arguments
 * bundle. onCreateView restores that Form, builds the views and loads the first page. getDatas
 * posts the whole Form as JSON to the teacher or manager endpoint. Its callback joins the response
 * arrays onto each diary row, appends them to the adapter chosen by currentTab, advances form.page
 * and redraws the header. Filter changes from the tab bar, the search screen or pull-down all go
 * through resetDatas, so paging restarts at page 1.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.salesdetail.SalesDetailsModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryGatherModel;
import com.cms.peixun.bean.salesdetail.SalesDiaryModel;
import com.cms.peixun.bean.salesdetail.UserAndRole;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.sales.activity.CommissionSpendingDetailActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchActivity;
import com.cms.peixun.modules.sales.adapter.my.SalesJournalAdapter;
import com.cms.peixun.modules.sales.adapter.my.SalesJournalBuyUserResultAdapter;
import com.cms.peixun.modules.sales.fragment.my.bean.Form;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.SalesTabBar;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 销售日记记录
 */
public class FragmentSalesResult extends Fragment {
    /**
     * Inflated layout root; initView finds every child view through it, so it must be assigned
     * before initView runs.
     */
    private View view;

    LinearLayout rootview;
    PullToRefreshScrollView pullToRefreshScrollView;
    RelativeLayout rl_teacher_detail;//我的部分统计
    RelativeLayout rl_invite_detail;//邀请办卡学员统计
    NoScrollListView listview;
    SalesJournalAdapter adapter;
    SalesJournalBuyUserResultAdapter buyuserAdapter;

    TextView tv_salemoney_tip;
    TextView tv_salemoney;
    TextView tv_my_income;
    TextView tv_balancemoney;
    TextView tv_my_expend;
    TextView tv_assistantmoney;

    TextView tv_invite_salemoney_tip;
    TextView tv_invite_salemoney;
    TextView tv_invite_expend_tip;
    TextView tv_invite_my_expend;
    TextView tv_invite_assistantmoney;

    SalesTabBar salesTabBar;

    /**
     * Holds the filters and the paging cursor, and is serialized whole as the POST body; page is
     * advanced only after a successful load.
     */
    Form form = new Form();

    /**
     * Picks the endpoint in getDatas, the header block in showHeader and the adapter's display
     * mode.
     */
    int role = 0;//0：老师   其他：部门主管
    /**
     * Set once the adapter holds as many rows as the server's count; getDatas then sends no
     * request. Cleared by resetDatas and setRole.
     */
    boolean noMore = false;
    /**
     * Incremented for each request and captured by its callback, so only the newest request's
     * reply is applied. Example: a page-2 load (seq 1) is pending when pull-down sends seq 2; the
     * page-2 reply sees 1 != 2 and is dropped.
     */
    int requestSeq = 0;
    /**
     * Handed to the adapter at creation, then reassigned on each reply to the page just parsed
     * before that page is passed to addAll.
     */
    List<SalesDiaryModel> salesDiaryList = new ArrayList<>();
    /**
     * Summary block parsed from "data2"; it stays null until the first successful reply, and
     * showHeaderView does nothing while it is null.
     */
    SalesDiaryGatherModel headData = null;
    /**
     * Rows from "data3" and users from "data4"; both are read only while joining names and
     * commissions onto diary rows.
     */
    List<SalesDetailsModel> saleDetailList = new ArrayList<>();
    List<UserBaseEntity> userList = new ArrayList<>();

    /**
     * Logged-in user id from shared preferences, default 0; a commission row for this user gets
     * the "自己/" prefix.
     */
    int myid = 0;
    int balance = 0;
    private boolean showTab = true;//显示头部的tabbar
    private int type = 0;

    /**
     * Sent as the salesUserId parameter; the Form carries its own salesUserId taken from
     * newInstance.
     */
    private int salesUserId = 0;//电销成员id
    /**
     * Fixed at creation, because initView builds only the adapter that matches it.
     */
    private int currentTab = 0;//当前选中菜单  3：办卡

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales_my_journal, container, false);

        form.departid = Company.rootid(getActivity());
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0).intValue();
        Bundle bundle = getArguments();
        role = bundle.getInt("role");
        showTab = bundle.getBoolean("showTab");
        currentTab = bundle.getInt("currentTab");
        // Replaces the default Form, including the departid set just above, with the one packed by
        // the nine-argument newInstance, keeping the times setTime stored. The bundle is read
        // without a null check, so this fragment must be built through that factory.
        String starttime = form.starttime, endtime = form.endtime;
        form = JSON.parseObject(bundle.getString("form"), Form.class);
        setTime(starttime, endtime);
        // initView must run before getDatas, since the request callbacks use
        // pullToRefreshScrollView and the adapter it creates.
        initView();
        getDatas();
        return view;
    }

    /**
     * Switches the endpoint and restarts at page 1; the rows already shown are cleared only when
     * the page-1 reply arrives.
     */
    public void setRole(int role) {
        this.role = role;
        form.page = 1;
        noMore = false;
        if(adapter!=null){
            adapter.setRole(role);
        }
        getDatas();
    }

    /**
     * Only stores the range and sends no request; callers reload with resetDatas. If it is called
     * before the view exists, onCreateView carries these values over when it replaces the Form.
     */
    public void setTime(String starttime, String endtime) {
        form.starttime = starttime;
        form.endtime = endtime;
    }

    /**
     * Maps a tab-bar state to an isbalance/isvalid pair, e.g. STATE_finish gives "1" and 1. An
     * unrecognised state leaves the Form as it is but still reloads from page 1.
     */
    public void setState(int state) {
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
     * With role 0, the teacher block shows except on tab 3. Any other role always shows the invite
     * block.
     */
    private void showHeader() {
        if (role == 0) {
            if (currentTab == 3) {//办卡人数统计
                rl_teacher_detail.setVisibility(View.GONE);
                rl_invite_detail.setVisibility(View.VISIBLE);
            } else {
                rl_teacher_detail.setVisibility(View.VISIBLE);
                rl_invite_detail.setVisibility(View.GONE);
            }
        } else {
            rl_teacher_detail.setVisibility(View.GONE);
            rl_invite_detail.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        rootview = view.findViewById(R.id.rootview);
        //滚动加载
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // 设置滚动监听器
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts paging and replaces the list.
                resetDatas();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up requests form.page, which the previous successful load already advanced.
                getDatas();

            }
        });

        rl_teacher_detail = (RelativeLayout) view.findViewById(R.id.rl_teacher_detail);
        rl_invite_detail = (RelativeLayout) view.findViewById(R.id.rl_invite_detail);

        listview = (NoScrollListView) view.findViewById(R.id.listview);
        // Only one adapter is built and the other stays null; getDatas checks the same currentTab,
        // so it only touches the adapter that exists.
        if(currentTab!=3){
            adapter = new SalesJournalAdapter(getActivity(), salesDiaryList);
            adapter.setRole(role);
            adapter.setCommissionDetailListener(new SalesJournalAdapter.CommissionDetailListener() {
                @Override
                public void onDetailClickListener(SalesDiaryModel item) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CommissionSpendingDetailActivity.class);
                    // The detail screen receives the clicked row as JSON under the extra
                    // "SalesDiaryModel".
                    intent.putExtra("SalesDiaryModel", JSON.toJSONString(item));
                    startActivity(intent);
                }
            });
            listview.setAdapter(adapter);
        }else{
            buyuserAdapter = new SalesJournalBuyUserResultAdapter(getActivity(), salesDiaryList);
            listview.setAdapter(buyuserAdapter);
        }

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
        // Every filter callback resets paging through setState or resetDatas; tapping the time
        // opens the search screen instead of reloading.
        salesTabBar.init(true, false, true, new SalesTabBar.OnClickListener() {
            @Override
            public void onStateListener(int state) {
                setState(state);
            }

            @Override
            public void onMoneyListener(int moneystart, int moneyend) {
                // The chosen money bounds are copied into the Form as ints before the reload.
                form.beginsalesmoney = moneystart;
                form.endsalesmoney = moneyend;
                resetDatas();
            }

            @Override
            public void onTimeListener() {
                selectTime();
            }
        });
        if (showTab) {
            salesTabBar.setVisibility(View.VISIBLE);
        } else {
            salesTabBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {//搜索
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        form.starttime = bundle.getString("starttime");
                        form.endtime = bundle.getString("endtime");
                        // The tab bar label is updated to the new range before the list reloads.
                        salesTabBar.setTimeStr(form.starttime, form.endtime);
                        resetDatas();
                    }
                }
                break;
            }
        }
    }

    /**
     * Opens the search screen under request code 100, which onActivityResult matches to read back
     * the chosen start and end times.
     */
    private void selectTime() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SalesSearchActivity.class);
        intent.putExtra("showType", false);
        intent.putExtra("searchInNewActivity", false);
        intent.putExtra("currentTab", 0);
        startActivityForResult(intent, 100);
    }

    /**
     * Clears noMore and rewinds to page 1, so the next reply clears the adapter before appending.
     */
    public void resetDatas() {
        noMore = false;
        form.page = 1;
        getDatas();
    }

    private void getDatas() {
        // With no further pages, no request is sent; the pull-to-refresh indicator is closed after
        // one second.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        String url = "";
        // Role 0 uses the teacher endpoint; every other role uses the manager endpoint.
        if (role == 0) {
            url = "/api/sales/teacher/details/list";
        } else {
            url = "/api/sales/manager/details/list";
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", form.page + "");
        params.put("size", form.size + "");
        params.put("isbalance", form.isbalance);
        params.put("starttime", form.starttime);
        params.put("endtime", form.endtime);
        params.put("datatype", form.datatype + "");
        params.put("isValid", form.isvalid + "");
        params.put("beginsalesmoney", form.beginsalesmoney + "");
        params.put("endsalesmoney", form.endsalesmoney + "");
        params.put("keyword", "");
        params.put("salesUserId", salesUserId + "");
        if (form.dataid > 0) {
            params.put("dataid", form.dataid + "");
        } else {
            params.put("dataid", "");
        }
        if(form.teacherUserId>0){
            params.put("TeacherUserId", form.teacherUserId+"'");
        }

        // The request body is the whole Form as JSON; IgnoreNonFieldGetter leaves out getters that
        // have no backing field.
        String content = JSON.toJSONString(form, SerializerFeature.IgnoreNonFieldGetter);
        final int seq = ++requestSeq;
        new NetManager(getActivity()).post("", url, content, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A reply whose captured seq is no longer the latest is ignored.
                if (seq != requestSeq) return;
                try {
                    JSONObject _obj = JSON.parseObject(response.body());
                    // A negative code is ignored. A missing code or array throws, and the catch
                    // below swallows it.
                    int code = _obj.getInteger("code");
                    if (code >= 0) {
                        // On page 1 the matching adapter is emptied first, so a refresh replaces
                        // the rows instead of extending them.
                        if(currentTab==3){//办卡数览
                            if (form.page == 1) {//表示刷新
                                buyuserAdapter.clear();
                                buyuserAdapter.notifyDataSetChanged();
                            }
                        }else{
                            if (form.page == 1) {//表示刷新
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Total row count on the server, compared with the adapter's count to
                        // decide when paging stops.
                        int size = _obj.getInteger("count");
                        salesDiaryList = JSON.parseArray(_obj.getJSONArray("data").toJSONString(), SalesDiaryModel.class);
                        headData = JSON.parseObject(_obj.getString("data2"), SalesDiaryGatherModel.class);
                        saleDetailList = JSON.parseArray(_obj.getJSONArray("data3").toJSONString(), SalesDetailsModel.class);
                        userList = JSON.parseArray(_obj.getJSONArray("data4").toJSONString(), UserBaseEntity.class);

                        // Joins the arrays: each diary row takes its buyer and teacher names from
                        // the first user with a matching id. It then scans every detail row with
                        // the same orderid.
                        for (int i = 0; i < salesDiaryList.size(); i++) {
                            SalesDiaryModel model = salesDiaryList.get(i);

                            for (int j = 0; j < userList.size(); j++) {
                                if (model.BuyUserId == userList.get(j).UserId) {
                                    model.buyusername = userList.get(j).RealName;
                                    break;
                                }
                            }
                            for (int j = 0; j < userList.size(); j++) {
                                if (model.TeacherUserId == userList.get(j).UserId) {
                                    model.realname = userList.get(j).RealName;
                                    break;
                                }
                            }

                            for (int k = 0; k < saleDetailList.size(); k++) {
                                SalesDetailsModel saleDetailModel = saleDetailList.get(k);
                                if (saleDetailModel.orderid == model.OrderId) {
                                    // Types 26 to 29 need the detail's user. 26, 27 and 28 add a
                                    // UserAndRole tagged direct, subordinate or second-level. 29
                                    // sets the row's assistant money. A detail whose user is
                                    // missing from data4 adds nothing here.
                                    if(saleDetailModel.ordertypeid==26||saleDetailModel.ordertypeid==27||saleDetailModel.ordertypeid==28||saleDetailModel.ordertypeid==29){
                                        UserBaseEntity userBaseEntity = null;
                                        for (int n = 0; n < userList.size(); n++) {
                                            if (userList.get(n).UserId == saleDetailModel.userid) {
                                                userBaseEntity = userList.get(n);
                                                break;
                                            }
                                        }
                                        if (userBaseEntity != null) {
                                            saleDetailModel.realname = userBaseEntity.RealName;
                                            // The logged-in user's own commission line is labelled
                                            // with "自己/" before the name.
                                            if(userBaseEntity.UserId==myid){
                                                saleDetailModel.realname = "自己/"+saleDetailModel.realname;
                                            }
                                            if(saleDetailModel.ordertypeid == 26){
                                                UserAndRole userAndRole = new UserAndRole();
                                                userAndRole.realname = saleDetailModel.realname;
                                                userAndRole.role = "（直销）";
                                                userAndRole.ordertypeid = saleDetailModel.ordertypeid;
                                                userAndRole.userid = userBaseEntity.UserId;
                                                userAndRole.sex = userBaseEntity.Sex;
                                                model.userandrole.add(userAndRole);
                                            }else if(saleDetailModel.ordertypeid == 27){
                                                UserAndRole userAndRole = new UserAndRole();
                                                userAndRole.realname = saleDetailModel.realname;
                                                userAndRole.role = "（下级）";
                                                userAndRole.ordertypeid = saleDetailModel.ordertypeid;
                                                userAndRole.userid = userBaseEntity.UserId;
                                                userAndRole.sex = userBaseEntity.Sex;
                                                model.userandrole.add(userAndRole);
                                            }else if(saleDetailModel.ordertypeid == 28){
                                                UserAndRole userAndRole = new UserAndRole();
                                                userAndRole.realname = saleDetailModel.realname;
                                                userAndRole.role = "（下下级）";
                                                userAndRole.ordertypeid = saleDetailModel.ordertypeid;
                                                userAndRole.userid = userBaseEntity.UserId;
                                                userAndRole.sex = userBaseEntity.Sex;
                                                model.userandrole.add(userAndRole);
                                            }else if(saleDetailModel.ordertypeid == 29){
                                                model.assistantmoney = saleDetailModel.money;
                                            }
                                        }

                                    }
                                    // Type 30 has no user lookup and is labelled as the platform.
                                    if(saleDetailModel.ordertypeid == 30){
                                        saleDetailModel.realname="平台";
                                    }
                                    //暂不显示电销提成
                                    if(saleDetailModel.ordertypeid != 31){
                                        // Every matching detail except type 31, including type 30,
                                        // adds to the row's totals and saleUsers. Example: details
                                        // of type 26 (500), 30 (200) and 31 (100) add 700 to
                                        // totalMoney.
                                        model.totalPercents += saleDetailModel.percents;
                                        model.totalMoney += saleDetailModel.money;
                                        model.saleUsers.add(saleDetailModel);
                                    }

                                }
                            }
                        }
                        //加载完成后，page累计。
                        if(currentTab==3){
                            // After appending, paging stops once the adapter count reaches count;
                            // otherwise page is advanced. Example: count 25 in pages of 10: 10
                            // rows gives page 2, 20 gives page 3, 25 sets noMore.
                            buyuserAdapter.addAll(salesDiaryList);
                            buyuserAdapter.notifyDataSetChanged();
                            if (buyuserAdapter.getCount() >= size) {
                                noMore = true;
                            } else {
                                noMore = false;
                                form.page++;
                            }
                        }else{
                            adapter.addAll(salesDiaryList);
                            adapter.notifyDataSetChanged();
                            if (adapter.getCount() >= size) {
                                noMore = true;
                            } else {
                                noMore = false;
                                form.page++;
                            }
                        }

                        // The header is redrawn from the latest data2 on every page, not only on
                        // page 1.
                        showHeaderView();
                    }
                } catch (Exception e) {
                    // A parse failure is printed and the page is skipped; onFinish still ends the
                    // refresh.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Amounts arrive in hundredths and are divided by 100 before formatting, e.g. 12345 shows as
     * 123.45.
     */
    private void showHeaderView() {
        if(headData==null)
            return;
        if (role == 0) {//老师
            if(currentTab==3){//查看办卡流水号
                // An empty end time changes the label to read "from the start time until now";
                // otherwise both dates are shown.
                if (TextUtils.isEmpty(headData.endtime)) {
                    tv_invite_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
                } else {
                    tv_invite_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
                }
                tv_invite_salemoney.setText(Util.toFixed2(headData.salemoney / 100.0));
                tv_invite_expend_tip.setText("为我带来的净收入总额（元）");
                tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100.0));
            }else{
                if (TextUtils.isEmpty(headData.endtime)) {
                    tv_salemoney_tip.setText("自" + headData.begintime + "至今销售总金额（元）");
                } else {
                    tv_salemoney_tip.setText(headData.begintime + "至" + headData.endtime + "之间销售总金额（元）");
                }
                tv_salemoney.setText(Util.toFixed2(headData.salemoney / 100.0));
                tv_my_income.setText(Util.toFixed2(headData.percentmoney / 100.0));
                tv_balancemoney.setText("已结算" + Util.toFixed2(headData.balancemoney / 100.0) + ",待结算" + Util.toFixed2(headData.notbalancemoney / 100.0));
                // The expense figure is sales minus my share, e.g. 10000 - 3000 = 7000, shown as
                // 70.00.
                tv_my_expend.setText(Util.toFixed2((headData.salemoney - headData.percentmoney ) / 100.0));
                tv_assistantmoney.setText("（其中助理佣金" + Util.toFixed2(headData.assistantmoney / 100) + "）");

            }
        } else {//主管
            // Both branches set the same manager label, so the end time does not change it.
            if(TextUtils.isEmpty(headData.endtime)){
                tv_invite_salemoney_tip.setText("销售总金额（元）");
            }else{
                tv_invite_salemoney_tip.setText("销售总金额（元）");
            }
            tv_invite_salemoney.setText(Util.toFixed2(headData.salemoney/100.0));
            tv_invite_expend_tip.setText("所得佣金总金额（元）");
            tv_invite_my_expend.setText(Util.toFixed2(headData.percentmoney / 100.0));
            tv_invite_assistantmoney.setText("（其中已结算"  + Util.toFixed2(headData.balancemoney / 100.0) + "，待结算" + Util.toFixed2(headData.notbalancemoney / 100.0));
        }
        // The amounts are set first, then showHeader picks which of the two blocks is visible.
        this.showHeader();
    }

    /**
     * Sets role directly and attaches no arguments bundle.
     */
    public static FragmentSalesResult newInstance(int role) {
        FragmentSalesResult fragment = new FragmentSalesResult();
        fragment.role = role;
        return fragment;
    }

    /**
     * Packs the filters into a new Form. STATE_waitfor gives isbalance "0", STATE_finish gives
     * "1", STATE_invalid gives "" with isvalid 0, and 0 gives "" with isvalid 1.
     */
    public static FragmentSalesResult newInstance(int role, boolean showTab, int type, int state, int buyuserid, long dataid,int teacherid,int currentTab,int salesuserid) {
        FragmentSalesResult fragment = new FragmentSalesResult();
        Bundle args = new Bundle();
        Form form = new Form();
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
        form.datatype = type;
        form.buyUserId = buyuserid;
        form.dataid = dataid;
        form.teacherUserId = teacherid;
        form.salesUserId = salesuserid;
        // The Form travels as a JSON string in the bundle, and onCreateView parses it back into a
        // Form.
        args.putString("form", JSON.toJSONString(form));
        args.putInt("role", role);
        args.putBoolean("showTab", showTab);
        args.putInt("currentTab", currentTab);
        fragment.setArguments(args);
        return fragment;
    }
}
