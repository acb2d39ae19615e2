/*
 * Builds the enterprise home screen: a header with the user's avatar and name, an optional
 * auth-status row, internal training department details, a scrolling announcement ticker, and a
 * paged plan list filtered by state tabs and a search keyword. onCreate sets up the views and then
 * starts four independent requests whose callbacks can arrive in any order. The internal-info
 * response stores `info` and makes the first plan-list request, because _getPlanlist does nothing
 * until `info` is set. The user-detail response may add admin-only states and then builds the tab
 * bar. Pull-down, search and tab selection all reset `page` and `noMore` before reloading, while
 * pull-up continues from the current page.
 */
package com.cms.peixun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.plan.ElectricityUserPlanInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.face.activity.AuthSetActivity;
import com.cms.peixun.modules.plan.adapter.PlanListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.paradoxie.autoscrolltextview.VerticalTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeEnterpriseActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    TitleBarView titleBarView;
    NoScrollListView listview_planlist;
    PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Set once the adapter holds at least the server's total count. While it is true, _getPlanlist
     * sends nothing until a reset clears it.
     */
    boolean noMore = false;
    /**
     * Number of the next page to request, starting at 1. It only advances after a response that
     * leaves the list still short of the total.
     */
    int page = 1;
    RelativeLayout rl_bindAuthTap;
    TextView tv_authStatus, tv_DepartLeaders, tv_DepartSchedulers, tv_TotalUser, tv_username, tv_noreuslt, tv_rootName;
    ImageView iv_avatar;
    String authStatus, rootName;
    /**
     * Raw status code from the face-status response, forwarded to AuthSetActivity. It stays 0
     * until that response arrives.
     */
    int authCode;
    boolean isShow;
    ElectricityBaseUserInfoModel baseUserInfoModel;
    ElectricityUserInfoModel userInfoModel;
    /**
     * Data object from the internal-info response. It stays null until a successful response with
     * NeedApply false arrives, and _getPlanlist reads InternalDepartId from it.
     */
    JSONObject info;
    PlanListAdapter planAdapter;
    EditText et_search;
    TabLayout tabLayout;
    /**
     * Id of the selected state tab, sent as both the fast and state parameters. 0 matches the
     * first tab, the whole list.
     */
    int stateId = 0;
    /**
     * Tab models in display order. initStateTabs adds four base entries, and getUserDetail may
     * append ids 4 and 6 for admins before the tabs are built.
     */
    List<com.cms.peixun.bean.Module> states = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_enterprise);
        // initView must run first, because every network callback below writes into views it looks
        // up and reads the states it fills.
        initView();
        getIsNeed();
        _internalInfo();
        getUserDetail();
        loadAnnouncementList();
    }
    VerticalTextview vt_announcements;
    /**
     * Set only after the ticker has been given its texts and started, so onResume does not start
     * an empty ticker.
     */
    boolean announcementsStarted = false;
    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // When the extra is missing or empty, the view keeps the text from the layout.
        rootName = getIntent().getStringExtra("rootName");
        tv_rootName = (TextView) findViewById(R.id.tv_rootName);
        if (!TextUtils.isEmpty(rootName)) {
            tv_rootName.setText(rootName);
        }
        tv_authStatus = (TextView) findViewById(R.id.tv_authStatus);
        tv_authStatus.setOnClickListener(this);
        rl_bindAuthTap = (RelativeLayout) findViewById(R.id.rl_bindAuthTap);
        tv_DepartLeaders = (TextView) findViewById(R.id.tv_DepartLeaders);
        tv_DepartSchedulers = (TextView) findViewById(R.id.tv_DepartSchedulers);
        tv_TotalUser = (TextView) findViewById(R.id.tv_TotalUser);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        vt_announcements = (VerticalTextview) findViewById(R.id.vt_announcements);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        listview_planlist = (NoScrollListView) findViewById(R.id.listview_planlist);
        // The adapter starts empty; only _getPlanlist fills it.
        planAdapter = new PlanListAdapter(context, new ArrayList<ElectricityUserPlanInfoModel>());
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        listview_planlist.setAdapter(planAdapter);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts from page 1, and the page-1 response clears the adapter
                // before adding rows.
                page = 1;
                noMore = false;
                _getPlanlist();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up keeps the current page and noMore. Once noMore is set, it only ends the
                // indicator after the delay.
                _getPlanlist();
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //按下搜索键，隐藏键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // A new search restarts paging; _getPlanlist reads the keyword straight from
                    // et_search, so the current text is sent.
                    page = 1;
                    noMore = false;
                    _getPlanlist();
                    return true;
                }
                // Returning false leaves other editor actions to their default handling.
                return false;
            }
        });
        // This only fills the states list; the tab views are created later, in showTabView.
        initStateTabs();
    }

    private void initStateTabs() {
        states.add(new com.cms.peixun.bean.Module(0, "全部"));
        states.add(new com.cms.peixun.bean.Module(1, "进行中的"));
        states.add(new com.cms.peixun.bean.Module(2, "未开始的"));
        states.add(new com.cms.peixun.bean.Module(3, "已结束的"));
    }

    private void getUserDetail() {
        HashMap<String, String> params = new HashMap<>();
        // The user id comes from shared preferences with 0 as the default, so a missing login id
        // is sent as "0".
        String userId = String.valueOf(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
        params.put("userId", "" + userId);
        NetManager nm = new NetManager(context);
        nm.get("", "/api/electricity/user/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("code");
                // A code above 0 means success. Otherwise nothing is shown and showTabView is not
                // called from here, so the tab bar stays unbuilt.
                if (code > 0) {
                    // The response carries two separate objects: data holds the base profile
                    // (avatar, sex, name) and data2 holds the electricity user info.
                    baseUserInfoModel = JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
                    userInfoModel = JSON.parseObject(jsonObject.getJSONObject("data2").toJSONString(), ElectricityUserInfoModel.class);
                    // The avatar URL is the HTTP base plus the Avatar path plus ".60.png". The
                    // placeholder options are chosen from Sex.
                    ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + baseUserInfoModel.Avatar + ".60.png", iv_avatar, Util.getAvatarOption(baseUserInfoModel.Sex));
                    tv_username.setText(baseUserInfoModel.RealName);

                    // Any one of the three admin checks adds the two extra states. Their ids are 4
                    // and 6, so tab ids are not contiguous.
                    if (Power.isAdmin(context) || Power.isenterpriseadmin(context) || Power.isplanadmin(context)) {
                        states.add(new com.cms.peixun.bean.Module(4, "创建中的"));
                        states.add(new com.cms.peixun.bean.Module(6, "审核中"));
                    }
                    showTabView();
                }

            }
        });
    }

    private void showTabView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Existing tabs are removed first, so each call rebuilds the bar from the current states
        // list.
        tabLayout.removeAllTabs();
        //循环添加tabs
        for (int i = 0; i < states.size(); i++) {
            // Each tab carries its Module as its tag, so onTabSelected can read the state id back
            // without an index lookup.
            TabLayout.Tab tab = tabLayout.newTab().setText(states.get(i).title).setTag(states.get(i));
            tabLayout.addTab(tab);
        }
        // Scrollable mode lets up to six tab titles fit without squeezing.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is attached after the tabs are added, so TabLayout's automatic selection of
        // the first tab does not trigger a request.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                com.cms.peixun.bean.Module module = (com.cms.peixun.bean.Module) tab.getTag();
                // Selecting a different tab switches the filter and restarts paging.
                // onTabReselected is empty, so tapping the current tab does not reload.
                stateId = module.id;
                page = 1;
                noMore = false;
                _getPlanlist();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void _getPlanlist() {
        // No request is sent when noMore is set or info is not loaded yet, so onFinish never runs. The delayed
        // onRefreshComplete is the only thing that ends the pull indicator in that case.
        if (noMore || info == null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        NetManager nm = new NetManager(context);
        // The department comes from the cached internal info, which is why the early return above
        // requires info.
        params.put("departId", "" + info.getIntValue("InternalDepartId"));
        params.put("page", "" + page);
        // With size 10 and a total count of 23: page 1 leaves 10 rows and page becomes 2; page 2
        // leaves 20 and page becomes 3; page 3 leaves 23, which reaches the count, so noMore is
        // set and page stays 3.
        params.put("size", "10");
        params.put("keyword", et_search.getText().toString());
        params.put("fast", "" + stateId);
        params.put("state", "" + stateId);
        // Plan type is always 0 from this screen.
        params.put("plantype", "0");
        nm.get("", "/api/electricity/plan/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int count = jsonObject.getInteger("count");
                // Only a page-1 response clears the list, so resets replace the rows while later
                // pages append to them.
                if (page == 1) {
                    planAdapter.clear();
                    planAdapter.notifyDataSetChanged();
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<ElectricityUserPlanInfoModel> list = JSON.parseArray(jsonArray.toJSONString(), ElectricityUserPlanInfoModel.class);
                planAdapter.addAll(list);
                // A total count of 0 sets noMore on the first response, and the empty-result label
                // below becomes visible.
                if (planAdapter.getCount() >= count) {
                    noMore = true;
                } else {
                    page++;
                }
                if (planAdapter.getCount() == 0) {
                    tv_noreuslt.setVisibility(View.VISIBLE);
                } else {
                    tv_noreuslt.setVisibility(View.GONE);
                }
                planAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish ends the pull indicator whether the request succeeded or failed.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Only the first page of 10 announcement titles is requested; the ticker cycles through those
     * titles.
     */
    private void loadAnnouncementList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pagesize", "10");
        params.put("page", "1");
        NetManager nm = new NetManager(context);
        nm.get("", "/Announcement/ListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int Result = json.getInteger("Result");
                    // A negative Result leaves the ticker unstarted, so announcementsStarted stays
                    // false and onResume will not start it.
                    if (Result < 0) {
                        return;
                    }
                    JSONArray dataArray = json.getJSONArray("PageData");
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < dataArray.size(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        list.add(jsonObject.getString("Title"));
                    }
                    vt_announcements.setTextList(list);
                    // 设置字体大小和颜色
                    vt_announcements.setText(14, 5, getColor(R.color.gray));
                    // 设置停顿时间
                    vt_announcements.setTextStillTime(2000);
                    // 设置动画时间
                    vt_announcements.setAnimTime(300);
                    // 设置点击事件
                    vt_announcements.setOnItemClickListener(new VerticalTextview.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                        }
                    });

                    // 开启动画
                    vt_announcements.startAutoScroll();
                    // The flag is set only after startAutoScroll, so later resumes restart the
                    // ticker only once it has texts.
                    announcementsStarted = true;
                } catch (Exception e) {
                }

            }

        });
    }

    @Override
    protected void onPause() {
        // The ticker stops whenever the screen pauses; onResume restarts it only if the flag is
        // set.
        vt_announcements.stopAutoScroll();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (announcementsStarted) {
            vt_announcements.startAutoScroll();
        }
    }

    /**
     * Fetches the department's internal training data. It both fills the info labels and unlocks
     * the plan list by setting info.
     */
    private void _internalInfo() {
        HashMap<String, String> params = new HashMap<>();
        NetManager nm = new NetManager(context);
        nm.get("", "/api/electricity/plan/internal/info", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code > 0) {
                        JSONObject data = json.getJSONObject("data");
                        boolean needApply = data.getBoolean("NeedApply");
                        // When NeedApply is true, nothing is shown and info stays null. The plan
                        // list then never loads, and pulls only end the indicator.
                        if (!needApply) {
                            JSONArray DepartLeaders = data.getJSONArray("DepartLeaders");
                            // The leader names are joined with commas: ["A","B"] gives "A,B". A
                            // missing or empty array leaves just the label prefix.
                            StringBuffer DepartLeaderStrings = new StringBuffer();
                            if (DepartLeaders != null && DepartLeaders.size() > 0) {
                                for (int i = 0; i < DepartLeaders.size(); i++) {
                                    if (i == 0) {
                                        DepartLeaderStrings.append(DepartLeaders.getJSONObject(i).getString("RealName"));
                                    } else {
                                        DepartLeaderStrings.append(",").append(DepartLeaders.getJSONObject(i).getString("RealName"));
                                    }
                                }
                            }
                            tv_DepartLeaders.setText("内训负责人：" + DepartLeaderStrings);
                            JSONArray DepartSchedulers = data.getJSONArray("DepartSchedulers");
                            StringBuffer DepartSchedulerStrings = new StringBuffer();
                            if (DepartSchedulers != null && DepartSchedulers.size() > 0) {
                                for (int i = 0; i < DepartSchedulers.size(); i++) {
                                    if (i == 0) {
                                        DepartSchedulerStrings.append(DepartSchedulers.getJSONObject(i).getString("RealName"));
                                    } else {
                                        DepartSchedulerStrings.append(",").append(DepartSchedulers.getJSONObject(i).getString("RealName"));
                                    }
                                }
                            }
                            tv_DepartSchedulers.setText("内训计划员：" + DepartSchedulerStrings);
                            tv_TotalUser.setText("员工人数：" + data.getString("TotalUser") + "人");
                            // info is assigned before calling _getPlanlist, so the null guard
                            // there passes and the first page is requested.
                            info = data;
                            _getPlanlist();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Called only when getIsNeed shows the auth row. It uses faceGet, the separate face-service
     * request method.
     */
    private void _faceStatus() {
        HashMap<String, String> params = new HashMap<>();
        NetManager nm = new NetManager(context);
        nm.faceGet("", "/face/api/face/person/status", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code < 0) {
                        return;
                    }
                    // Status values outside -1..2 leave the label text empty, but the raw code is
                    // still stored in authCode.
                    int data = json.getInteger("status");
                    String authStatus = "";//-1：未通过 0：未认证 1：已认证 2：认证中
                    switch (data) {
                        case -1:
                            authStatus = "未通过";
                            break;
                        case 0:
                            authStatus = "未认证";
                            break;
                        case 1:
                            authStatus = "已认证";
                            break;
                        case 2:
                            authStatus = "认证中";
                            break;
                    }
                    // The local authStatus shadows the field, so the field must be qualified here.
                    HomeEnterpriseActivity.this.authStatus = authStatus;
                    HomeEnterpriseActivity.this.authCode = data;
                    tv_authStatus.setText(authStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    private void getIsNeed() {
        HashMap<String, String> params = new HashMap<>();
        NetManager nm = new NetManager(context);
        nm.get("", "/api/electricity/plan/auth/isneed", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject data = JSON.parseObject(response.body());
                    int code = data.getInteger("code");
                    // Only a code of exactly 1 shows the auth row; any other code, including other
                    // positive ones, hides it.
                    isShow = code == 1;
                    if (isShow) {
                        rl_bindAuthTap.setVisibility(View.VISIBLE);
                        // The face status is requested only when the row is visible, so its label
                        // stays untouched otherwise.
                        _faceStatus();
                    } else {
                        rl_bindAuthTap.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * This forwards whatever status has been stored so far. Before the face-status response
     * arrives, authCode is 0 and authStatus is null.
     */
    private void bindAuthTap() {
        Intent intent = new Intent();
        intent.setClass(context, AuthSetActivity.class);
        intent.putExtra("authCode", authCode);
        intent.putExtra("authStatus", authStatus);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // tv_authStatus is the only view given this listener in initView, so it is the only case
        // handled.
        switch (v.getId()) {
            case R.id.tv_authStatus:
                bindAuthTap();
                break;
        }
    }


    static class PlanAdapter extends BaseAdapter<ElectricityUserPlanInfoModel, PlanAdapter.Holder> {

        public PlanAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            return null;
        }

        @Override
        protected void fillView(Holder holder, ElectricityUserPlanInfoModel item, int position) {

        }

        class Holder {

        }
    }


}
