/*
 * Shows the check-in list for one public class as a paged list of students, filtered by a tab
 * (all, checked in, not checked in) and an optional search keyword. Every load goes through
 * getList, which posts the filters and the current page and appends the reply to SignAdapter. The
 * fields page, noMore and state are shared by the tab listener, the search box and the pull
 * gestures. Each of these resets page and noMore before calling getList, except pull-up, which
 * continues from where the last successful reply left off. requestSeq makes sure only the reply to
 * the newest request changes the list.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.sales.SalesStudentModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: PublicClassSignListActivity
 * @Description: 签到列表
 */
public class PublicClassSignListActivity extends BaseFragmentActivity {

    Context context = this;

    PullToRefreshListView pullToRefreshListView;

    SignAdapter adapter;

    /**
     * page is the next page index to request and only advances after a successful reply; noMore
     * stops further requests once every record is loaded.
     */
    int page = 1;
    boolean noMore = false;
    /**
     * Counter bumped for each request; a reply is applied only if its captured number still equals
     * this value.
     */
    int requestSeq = 0;

    int publicclassid;

    TextView tv_cancel;
    TextView tv_noreuslt;
    RelativeLayout rl_search;
    RelativeLayout rl_tab;
    EditText et_search;
    ImageView iv_show_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_sign_list);
        // A missing extra gives id 0, which is still appended to the request path.
        publicclassid = getIntent().getIntExtra("publicclassid", 0);
        initView();
        // The first load must follow initView, because getList reads et_search, the adapter and
        // the list view.
        getList();
    }

    private void initView() {

        iv_show_search = (ImageView) findViewById(R.id.iv_show_search);
        iv_show_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_tab.setVisibility(View.GONE);
                rl_search.setVisibility(View.VISIBLE);
            }
        });

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_tab.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.GONE);
                et_search.setText("");
            }
        });
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a query; any other action returns false so the editor
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // A new keyword restarts from page 1 so its results replace the list instead
                    // of being appended.
                    page = 1;
                    noMore = false;
                    getList();
                    return true;
                }
                return false;
            }
        });

        adapter = new SignAdapter(context);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        noMore = false;
                        getList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // No reset here: getList uses the page already advanced by the previous
                        // reply, or just ends the gesture when noMore is set.
                        getList();
                    }
                });
        showTabView();
    }

    private void showTabView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        List<Module> data = new ArrayList<>();
        data.add(new Module(0, "全部"));
        data.add(new Module(1, "已签到"));
        data.add(new Module(2, "未签到"));
        for (int i = 0; i < data.size(); i++) {
            // The tabs are added before the listener is attached, so selecting the first tab does
            // not trigger a second load on top of the one in onCreate.
            tabLayout.addTab(tabLayout.newTab().setText(data.get(i).title).setTag(data.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module selectModule = (Module) tab.getTag();
                // The tab's Module id becomes the filter: 0 all, 1 checked in, 2 not checked in.
                state = selectModule.id;
                page = 1;
                noMore = false;
                getList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    TabLayout tabLayout;

    /**
     * Filter chosen by the tab, read by getList when it builds isCheckins.
     */
    int state = 0;

    private void getList() {
        // With nothing left to load, no request is sent; the refresh indicator is ended after 500
        // ms so the pull gesture still finishes.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        String uri = "/PublicClass/GetPublicClassStudentListJson/" + publicclassid;
        HashMap<String, String> params = new HashMap<String, String>();


        params.put("dataId", "0");
        // Maps state to the server flag: 0 sends an empty string (no filter), 1 sends "1", 2 sends
        // "0".
        params.put("isCheckins", state == 0 ? "" : state == 1 ? "1" : "0");
        params.put("keyword", et_search.getText().toString());
        params.put("pageIndex", "" + page);
        params.put("pageSize", "10");

        // Example: two quick tab switches send requests 4 and 5; if reply 4 arrives after request
        // 5 was sent, it is dropped because requestSeq is 5.
        final int seq = ++requestSeq;
        NetManager manger = new NetManager(context);
        manger.post("", uri, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int result = json.getInteger("Result");
                    // A page-1 reply clears the old rows first, even when Result is negative, so a
                    // reload or filter change replaces the list.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (result >= 0) {
                        int recoedCount = json.getInteger("recoedCount");
                        List<SalesStudentModel> list = JSON.parseArray(
                                json.getJSONArray("PageData").toJSONString(),
                                SalesStudentModel.class);

                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();

                        // Example with recoedCount 25 and pageSize 10: the count goes 10, then 20,
                        // with page advancing to 2 and then 3; after page 3 the count is 25, so
                        // noMore is set and page stays at 3.
                        if (adapter.getCount() >= recoedCount) {
                            noMore = true;
                        } else {
                            page += 1;
                        }
                        // The no-result hint depends on the server's total, not on how many rows
                        // are shown.
                        if (recoedCount > 0) {
                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged; the rows already shown stay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs for stale replies too, so the pull indicator always ends even when the data
                // is ignored.
                pullToRefreshListView.onRefreshComplete();
            }
        });

    }

    /**
     * Row adapter: getView inflates a fresh row and stores a Holder as its tag, and fillView
     * writes one SalesStudentModel into that Holder.
     */
    static class SignAdapter extends BaseAdapter<SalesStudentModel, SignAdapter.Holder> {

        String http_base = "";

        public SignAdapter(Context context) {
            super(context);
            // Base URL read once, then prefixed to every avatar path.
            http_base = Constants.getHttpBase(context);
        }

        class Holder {
            ImageView iv_avatar;
            TextView tv_name;
            TextView tv_time;
            TextView tv_state;
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_publicclass_sign_list_item, null, false);
            Holder holder = new Holder();
            holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void fillView(Holder holder, SalesStudentModel bean, int position) {
            // Avatar URL is http_base + Avatar + ".60.png"; the display options are chosen from
            // the student's Sex.
            ImageLoader.getInstance().displayImage(http_base + bean.Avatar + ".60.png", holder.iv_avatar, getAvatarOption(bean.Sex));
            holder.tv_name.setText(bean.RealName);
            // An empty or null CheckinsTime shows "--" instead of a formatted time.
            holder.tv_time.setText("签到时间：" + (!TextUtils.isEmpty(bean.CheckinsTime) ? Util.getDataStr(bean.CheckinsTime) : "--"));
            holder.tv_state.setText(bean.IsCheckins ? "已签到" : "未签到");
        }
    }
}
