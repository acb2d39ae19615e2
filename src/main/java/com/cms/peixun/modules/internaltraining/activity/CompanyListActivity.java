/*
 * Lists the training plans of one department, passed in as departId, in pages of ten, with
 * scrollable tabs that filter by plan state and a keyword search. Tabs, search, pull-down refresh,
 * scrolling to the end and each return to the screen all go through _getDepartmentList, which
 * shares the page, noAnyMore, loading and requestSeq fields with the listeners. Each response is
 * clipped to its page, and every plan gets a state and label computed from its begin and end times
 * before being added to the accumulated list. Tapping a plan opens its detail screen marked as
 * coming from internal training.
 */
package com.cms.peixun.modules.internaltraining.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.plan.ElectricityPlanInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.internaltraining.adapter.InternalCompanyListAdapter;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    TabLayout tabLayout;
    /**
     * Tab definitions in display order; each Module's id is the plan state sent to the server.
     */
    List<Module> modules = new ArrayList<>();

    int page = 1;
    boolean noAnyMore = false;
    boolean loading = false;
    /**
     * Incremented for every list request; callbacks compare their captured number with it so only
     * the latest response is applied.
     */
    int requestSeq = 0;
    /**
     * Accumulates every loaded page and is handed back to the adapter after each response.
     */
    List<ElectricityPlanInfoModel> list = new ArrayList<>();

    InternalCompanyListAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    EditText et_search;
    /**
     * moduleId is the selected tab's state, 0 meaning the first tab; departId comes from the
     * intent and is 0 when the extra is absent.
     */
    int moduleId = 0, departId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_companylist);
        departId = getIntent().getIntExtra("departId", 0);
        initView();
        getModules();
        // No load is started here; onResume runs right after creation and loads the first page.
        showTabView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including the first start, reloads page 1 for the current
        // tab so edits made in the detail screen show up.
        page = 1;
        noAnyMore = false;
        _getDepartmentList(moduleId);
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action hides the keyboard and restarts paging from page 1
                // with the current tab and the typed keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page = 1;
                    noAnyMore = false;
                    _getDepartmentList(moduleId);
                    return true;
                } else {
                    return false;
                }
            }
        });
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips the end-of-list event while a request is running, so the same page is not
                // requested twice.
                if (loading) {
                    return;
                }
                _getDepartmentList(moduleId);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noAnyMore = false;
                _getDepartmentList(moduleId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        adapter = new InternalCompanyListAdapter(context, list);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, PlanDetailActivity.class);
                // The click position runs one ahead of the adapter index, so one is subtracted to
                // get the tapped plan.
                ElectricityPlanInfoModel model = adapter.getItem(position - 1);
                intent.putExtra("planid", model.PlanId);
                intent.putExtra("fromInternal", true);
                startActivity(intent);
            }
        });

    }

    private void getModules() {
        // The ids are not in display order, so a tab's position cannot stand in for its state;
        // each tab carries its Module as a tag instead.
        modules.add(new Module(0, "全部"));
        modules.add(new Module(4, "创建中的"));
        modules.add(new Module(1, "进行中的"));
        modules.add(new Module(2, "未开始的"));
        modules.add(new Module(3, "已结束的"));
        modules.add(new Module(6, "待审核的"));
    }

    private void showTabView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (int i = 0; i < modules.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is registered after the tabs are added, so adding them starts no request;
        // only later taps switch the state and reload.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module) tab.getTag();
                // Switching tabs stores the new state so that search, refresh and scrolling keep
                // the same filter, then reloads from page 1.
                moduleId = module.id;
                page = 1;
                noAnyMore = false;
                _getDepartmentList(moduleId);


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Loads one page of plans for planState; keyword, page and departId come from fields, and
     * requests are sent only while noAnyMore is false.
     */
    private void _getDepartmentList(int planState) {
        if (noAnyMore) {
            Toast.makeText(context, "无更多数据", Toast.LENGTH_SHORT).show();
            return;
        }
        loading = true;
        final int seq = ++requestSeq;
        NetManager task = new NetManager(context);
        Map<String, String> params = new HashMap<>();
        params.put("size", "10");
        params.put("page", "" + page);
        params.put("keyword", et_search.getText().toString());

        params.put("departId", "" + departId);
        // The same tab state is sent under both the fast and state parameters.
        params.put("fast", "" + planState);
        params.put("state", "" + planState);
        params.put("planType", "0");

        task.get("", "/api/electricity/plan/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    String result = response.body();
                    JSONObject json = JSON.parseObject(result);
                    int code = json.getInteger("code");
                    // A negative code shows the server's Message and keeps the current rows;
                    // onFinish still clears the loading flag.
                    if (code < 0) {
                        String msg = json.getString("Message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Page 1 means a new tab, search or refresh, so the accumulated rows are
                    // dropped before this page is added.
                    if (page <= 1) {
                        list.clear();
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }

                    int count = json.getInteger("count");

                    List<ElectricityPlanInfoModel> pageList = new ArrayList<>();
                    // The data array is parsed only when count is positive; otherwise pageList
                    // stays empty and the end of the list is marked below.
                    if (count > 0) {
                        pageList = JSON.parseArray(json.getJSONArray("data").toJSONString(), ElectricityPlanInfoModel.class);
                    }
                    for (int i = 0; i < pageList.size(); i++) {
                        ElectricityPlanInfoModel model = pageList.get(i);
                        // Util.getState returns JSON text holding state and stateText, worked out
                        // from the plan's begin and end times; an empty result leaves the model's
                        // values as parsed.
                        String stateStr = Util.getState(model.BeginTime, model.EndTime);
                        if (!TextUtils.isEmpty(stateStr)) {
                            JSONObject stateJson = JSON.parseObject(stateStr);
                            if (stateJson != null) {
                                model.state = stateJson.getInteger("state");
                                model.stateText = stateJson.getString("stateText");
                            }
                        }
                    }
                    // With count 12: page 1 gives 12 > 10 so page becomes 2, then page 2 gives 12
                    // <= 20 so noAnyMore is set and the next scroll only shows a toast.
                    if (pageList.size() == 0 || count <= page * 10) {
                        noAnyMore = true;
                    } else {
                        page++;
                    }
                    // New rows are appended to the running list, so later pages extend what is
                    // shown.
                    list.addAll(pageList);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A stale request must not clear loading or stop the refresh indicator while a
                // newer request is still running.
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * One filter tab: id is the plan state sent with each request and title is the tab label.
     */
    class Module {
        public int id;
        public String title;

        public Module(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    @Override
    public void onClick(View v) {
    }
}
