/*
 * Shows a paged, searchable list of teachers from the sales teacher-list endpoint, with pull-down
 * to reload and pull-up to load the next page. The fields page and noMore are shared paging state.
 * Every reload path (the search key, pull-down and the filter menu) resets them to page one before
 * calling _getTeacherList, and each successful response either advances page or marks the list
 * complete. analysisData copies avatar and name from a second array into each teacher before the
 * rows are added to the adapter. Tapping a row opens that user's detail screen, and the invite,
 * apply and menu controls go through onClick.
 */
package com.cms.peixun.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.adapter.OrgHomeTeacherListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizationTeacherListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;

    LinearLayout root_view;

    TitleBarView titleBarView;

    TextView tv_inviteTap; // 邀请
    TextView tv_applyTap; // 申请

    LinearLayout ll_buttons; // 操作按钮
    ComplexPopup mComplexPopup;

    ImageView iv_menu; // 右上角的菜单

    EditText et_search; // 搜索框

    NoScrollListView lv_teacherList; // 结果列表
    PullToRefreshScrollView pullToRefreshScrollView;
    OrgHomeTeacherListAdapter teacherAdapter;
    TextView tv_teacher_noresult;

    /**
     * Next page to request, starting at 1. It only advances after a response that leaves fewer
     * rows loaded than the server's count.
     */
    int page = 1;
    /**
     * Set once the adapter holds at least the server's count. While it is true, pull-up sends no
     * request and only closes the refresh spinner.
     */
    boolean noMore = false;

    /**
     * Sent as the type parameter; nothing in this class changes it from 0.
     */
    int type = 0;
    /**
     * Filter sent to the server: 0 all, 1 joined, -1 not joined, as set by the popup menu. Its
     * starting value comes from the intent.
     */
    int isMyShiMen = 0;
    boolean isRecommend = false;

    int typeId = 0;
    String title = "";

    /**
     * Read from shared preferences, with 0 as the fallback when no id is stored.
     */
    int myid = 0; //当前登录用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_teacherlist);
        // Intent extras set the filter, recommend flag, type id and title. Missing extras fall
        // back to 0, false, 0 and null.
        this.isMyShiMen = getIntent().getIntExtra("isMyShiMen", 0);
        this.isRecommend = getIntent().getBooleanExtra("isRecommend", false);
        this.typeId = getIntent().getIntExtra("typeId", 0);
        this.title = getIntent().getStringExtra("title");
        this.myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        initView();
        // Loads page one at once. initView must run first because the request reads et_search and
        // the callback uses the adapter and refresh view.
        _getTeacherList();
    }

    private void initView() {
        root_view = (LinearLayout) findViewById(R.id.root_view);
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // A null or empty title keeps the title bar's default text.
        if (!TextUtils.isEmpty(title)) {
            titleBarView.setTitle(title);
        }
        tv_inviteTap = (TextView) findViewById(R.id.tv_inviteTap);
        tv_applyTap = (TextView) findViewById(R.id.tv_applyTap);
        tv_inviteTap.setOnClickListener(this);
        tv_applyTap.setOnClickListener(this);
        ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
        // For stored login id 21, the invite button and view_button are hidden, so only apply
        // stays visible.
        if (myid == 21) {
            findViewById(R.id.view_button).setVisibility(View.GONE);
            tv_inviteTap.setVisibility(View.GONE);
        }
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a query. Returning false for other
                // actions lets the editor handle them normally.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // A new search restarts paging, so the callback clears the adapter before
                    // adding the results.
                    page = 1;
                    noMore = false;
                    _getTeacherList();
                    return true;
                }
                return false;
            }
        });
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(this);

        // typeId 0 shows the invite/apply buttons and the menu. Any other value hides both and
        // gives the search box full-size layout params with 10dp side margins and 5dp top and
        // bottom margins.
        if (typeId == 0) {
            ll_buttons.setVisibility(View.VISIBLE);
        } else {
            ll_buttons.setVisibility(View.GONE);
            iv_menu.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(Util.dp2px(context, 10), Util.dp2px(context, 5), Util.dp2px(context, 10), Util.dp2px(context, 5));
            et_search.setLayoutParams(layoutParams);
        }

        lv_teacherList = (NoScrollListView) findViewById(R.id.lv_teacherList);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        teacherAdapter = new OrgHomeTeacherListAdapter(context);
        lv_teacherList.setAdapter(teacherAdapter);
        // BOTH enables pull-down and pull-up. The two callbacks below share _getTeacherList and
        // differ only in whether they reset paging.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMore = false;
                _getTeacherList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up keeps page and noMore, so it either requests the next page or, if noMore
                // is set, just ends the spinner.
                _getTeacherList();
            }
        });
        tv_teacher_noresult = (TextView) findViewById(R.id.tv_teacher_noresult);
        lv_teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's model supplies the user id, name and avatar passed to the detail
                // screen.
                KeTeacherModel keTeacherModel = teacherAdapter.getItem(i);
                userHomePage(keTeacherModel, false);
            }
        });
    }

    /**
     * 拜访老师空间
     */
    private void userHomePage(KeTeacherModel item, boolean isTop) {
        // The name and avatar extras are filled in by analysisData, so they stay null for a
        // teacher with no matching entry in data2.
        Intent intent = new Intent();
        intent.setClass(context, UserDetailActivity.class);
        intent.putExtra("userId", item.UserId);
        intent.putExtra("realName", item.username);
        intent.putExtra("avatar", item.avatar);
        startActivity(intent);
    }

    private void _getTeacherList() {
        // Once everything is loaded, no request is sent. The spinner is closed after 500 ms
        // through a Handler on the current thread's looper.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The page size is fixed at 10. With count 25, pages 1, 2 and 3 are fetched, and noMore
        // becomes true after the third page brings the rows to 25.
        params.put("size", "10");
        params.put("page", page + "");
        params.put("keyword", et_search.getText().toString());
        params.put("type", type + "");
        params.put("isMyShiMen", isMyShiMen + "");


        // Sends "true" only when isRecommend is set.
        params.put("isRecommend", isRecommend ? "true" : "" + "");
        NetManager netManager = new NetManager(context);
        netManager.get("", "/api/sales/teacher/list/all", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // getInteger returns a boxed value. A missing code or count unboxes null and
                    // throws, and the catch swallows it before the adapter is touched.
                    int code = jsonObject.getInteger("code");
                    int count = jsonObject.getInteger("count");
                    // Page one replaces rows instead of appending, so results from an earlier
                    // query or filter are dropped before the new ones arrive.
                    if (page == 1) {
                        teacherAdapter.clear();
                        teacherAdapter.notifyDataSetChanged();
                    }
                    // Rows are added only for a positive code; otherwise the list stays cleared or
                    // unchanged.
                    if (code > 0) {
                        analysisData(jsonObject);
                    }
                    // Completion compares the rows held against the server total. With count 15,
                    // after page 1 the adapter holds 10 < 15, so page becomes 2. After page 2 it
                    // holds 15, and noMore is set.
                    if (teacherAdapter.getCount() >= count) {
                        noMore = true;
                    } else {
                        noMore = false;
                        page++;
                    }
                    // The empty-result text depends on count alone, not on the adapter size.
                    if (count <= 0) {
                        tv_teacher_noresult.setVisibility(View.VISIBLE);
                    } else {
                        tv_teacher_noresult.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo calls onFinish after both success and error, so the spinner stops for every
                // request that was sent.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Pairs each teacher in data with entries in data2 by UserId and copies the avatar and real
     * name. An empty avatar is replaced by a path built from Sex, e.g. Sex 1 gives
     * /Images/Avatar/1.png. A missing data or data2 array throws inside the caller's try.
     */
    private void analysisData(JSONObject result) {
        if (result == null) return;
        JSONArray jsonArray = result.getJSONArray("data");
        List<KeTeacherModel> teacherModels = JSON.parseArray(jsonArray.toJSONString(), KeTeacherModel.class);
        JSONArray headArray = result.getJSONArray("data2");
        List<UserBaseEntity> userBaseEntities = JSON.parseArray(headArray.toJSONString(), UserBaseEntity.class);
        for (int i = 0; i < teacherModels.size(); i++) {
            KeTeacherModel keTeacherModel = teacherModels.get(i);
            for (int k = 0; k < userBaseEntities.size(); k++) {
                // If several entries share the id, the last one's values remain.
                if (keTeacherModel.UserId == userBaseEntities.get(k).UserId) {
                    keTeacherModel.avatar = userBaseEntities.get(k).Avatar;
                    if (TextUtils.isEmpty(keTeacherModel.avatar)) {
                        keTeacherModel.avatar = "/Images/Avatar/" + userBaseEntities.get(k).Sex + ".png";
                    }
                    keTeacherModel.username = userBaseEntities.get(k).RealName;
                }
            }
        }
        // Appends to the existing rows; for page one the callback has already cleared them.
        teacherAdapter.addAll(teacherModels);
        teacherAdapter.notifyDataSetChanged();
    }

    /**
     * 展示多种老师类型的列表
     */
    private void showMoreItems() {
        List<NamePair> items = new ArrayList<NamePair>();
        // The listener maps ids 1–3 to isMyShiMen values. 取消 (0) matches none, so the filter is
        // unchanged, but page one is still reloaded.
        items.add(new NamePair("全部", 1));
        items.add(new NamePair("我加入的", 2));
        items.add(new NamePair("我未加入的", 3));
        items.add(new NamePair("取消", 0));
        mComplexPopup = ComplexPopup.create(context,
                items, new ComplexPopup.OnItemClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        mComplexPopup.dismiss();
                        if (id == 1) { // 全部
                            isMyShiMen = 0;
                        } else if (id == 2) { // 我加入的
                            isMyShiMen = 1;
                        } else if (id == 3) { // 我未加入的
                            isMyShiMen = -1;
                        }
                        page = 1;
                        noMore = false;
                        _getTeacherList();
                    }
                }).setDimView(pullToRefreshScrollView).apply();

        mComplexPopup.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    //邀请老师资源，进入邀请老师页面
    private void go2InviteActivity() {
        Intent intent = new Intent();
        intent.setClass(context, ShowWebViewActivity.class);
        // The poster URL is built on the configured HTTP base, with fixed posterType and dataId
        // query values.
        String url = Constants.getHttpBase(context) + "/Sales"
                + "/ViewPoster?posterType=5&dataId=0";
        intent.putExtra("title", "邀请老师");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // 申请老师
    private void apply() {
        HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(context);
        // Posts with no parameters. The response decides between a success dialog, the application
        // web page or a review-pending dialog.
        netManager.post("", "/ElectricityWeb/GetTeacherApplyJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int Result = jsonObject.getInteger("Result");
                    // A negative Result shows nothing.
                    if (Result >= 0) {
                        int ExpertType = jsonObject.getInteger("ExpertType");
                        boolean isShowTeacherTip = jsonObject.getBoolean("IsShowTeacherTip");
                        int teacherTipState = jsonObject.getInteger("TeacherTipState");
                        int teacherTipTeacherId = jsonObject.getInteger("TeacherTipTeacherId");
                        // TeacherTipState 0 shows the under-review dialog. State 1 reports success
                        // with a title picked from ExpertType (1, 2 or 3, default 技能大师). Any other
                        // value opens the application page.
                        if (teacherTipState != 0) {
                            if (teacherTipState == 1) {
                                String message = "技能大师";
                                if (ExpertType == 1) {
                                    message = "专家";
                                } else if (ExpertType == 2) {
                                    message = "技能大师";
                                } else if (ExpertType == 3) {
                                    message = "突出贡献技师";
                                }
                                DialogUtils.showSingleButtonAlterDialog(context,
                                        "申请成功！",
                                        "您已成功申请为" + Company.companyname(context) + "的" + message,
                                        null);
                            } else { // 跳入老师申请页面
                                Intent intent = new Intent();
                                intent.setClass(context, ShowWebViewActivity.class);
                                // This URL is a relative path ending in the company root id, while
                                // the invite page prefixes the HTTP base.
                                intent.putExtra("url", "/ElectricityWeb/AddExpertc/" + Company.rootid(context));
                                startActivity(intent);
                            }
                        } else {
                            DialogUtils.showSingleButtonAlterDialog(context,
                                    "申请正在审核中，请耐心等待...",
                                    "审核通过后平台会以短信方式通知您！",
                                    null);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the three controls that initView registers with this
        // listener.
        switch (v.getId()) {
            case R.id.tv_inviteTap: // 邀请老师
                go2InviteActivity();
                break;
            case R.id.tv_applyTap: // 申请老师
                apply();
                break;
            case R.id.iv_menu: // 右上角菜单
                showMoreItems();
                break;
            default:
                break;
        }
    }
}
