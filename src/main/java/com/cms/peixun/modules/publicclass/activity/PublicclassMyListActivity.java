/*
 * Lists the logged-in teacher's public classes, with keyword search, category tabs,
 * pull-to-refresh paging and delete. onCreate reads the isbuy and title extras and the stored user
 * id and wires the views. It then starts the first list request and the category request, and the
 * category response builds the tabs. A search, a tab change, a pull-down or a successful delete
 * resets page to 1 and clears noMore before calling getPublicclass, which sends the shared page,
 * keyword and type filters and adds the results to the adapter. Pull-up calls getPublicclass
 * without resetting, so it loads the next page until noMore is set.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.publicclass.PublicClassListModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.publicclass.adapter.PublicclassMyListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：教师公开课列表
 *
 */
public class PublicclassMyListActivity extends BaseFragmentActivity implements View.OnClickListener {


    Context context = this;
    TitleBarView title_bar;
    EditText et_search;
    ImageView iv_add;
    PullToRefreshListView pullToRefreshListView;
    PublicclassMyListAdapter adapter;
    /**
     * Page size sent with each list request; together with the server's count it decides when
     * paging stops.
     */
    int size = 10;
    /**
     * Next page to request, starting at 1; only a successful list response advances it, and each
     * fresh load sets it back to 1.
     */
    int page = 1;
    /**
     * Set once the adapter holds at least the server's count; while it is true, getPublicclass
     * sends nothing.
     */
    boolean noMore = false;
    TextView tv_noreuslt;
    /**
     * Purchase filter from the intent: 0 sends an empty isBuy, 1 sends true, and any other value
     * sends false.
     */
    int isbuy = 0;
    /**
     * Logged-in user id from shared preferences (0 if absent), sent as teacherUserId so that the
     * list is limited to that teacher's classes.
     */
    int myid = 0;
    String title = "";

    TabLayout tabLayout;
    List<Module> modules = new ArrayList<>();
    /**
     * Filters of the current tab, copied from the selected Module's id and parentid; both are 0
     * until a tab is chosen.
     */
    int mainTypeId = 0;
    int auxiliaryTypeId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_mylist);

        isbuy = getIntent().getIntExtra("isbuy", 0);
        title = getIntent().getStringExtra("title");
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        initView();
        // The first list request is sent before the categories arrive, so it uses the initial 0/0
        // type filters.
        getPublicclass(mainTypeId, auxiliaryTypeId);
        getTypes();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                Toast.makeText(context, "暂未实现创建功能", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    private void initView() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title))
            title_bar.setTitle(title);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Both pull directions start enabled; getPublicclass later narrows this to pull-down only
        // once the last page is reached.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new PublicclassMyListAdapter(context, (new ArrayList<PublicClassListModel>()));
        pullToRefreshListView.setAdapter(adapter);
        adapter.setOnOperateListener(new PublicclassMyListAdapter.OnOperateListener() {
            @Override
            public void onOperateListener(int type, final PublicClassListModel publicclass) {
                // Type 1 is the edit action and only shows a toast; type 2 asks for confirmation
                // and deletes only when the user submits.
                if (type == 1) {
                    Toast.makeText(context, "暂未实现修改服务", Toast.LENGTH_SHORT).show();
                } else if (type == 2)// 删除
                {
                    //询问是否真的删除
                    DialogAlertDialog.getInstance("提示", "您确定要删除" + publicclass.CourseName + "吗?", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            delPublicclass(publicclass.PublicClassId);
                        }

                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    })
                            .show(getSupportFragmentManager(), "");
                }
            }
        });
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The soft keyboard is hidden before searching; if peekDecorView returns null,
                    // the hiding step is skipped.
                    View view = getWindow().peekDecorView();//拿到imm实例并强制隐藏虚拟键盘
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    //搜索操作
                    page = 1;
                    // Together with setting page to 1, this makes a search start from the first
                    // page and replace the list instead of adding to it.
                    noMore = false;
                    getPublicclass(mainTypeId, auxiliaryTypeId);
                    return true;
                }
                return false;
            }
        });
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                getPublicclass(mainTypeId, auxiliaryTypeId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the page stored by the last successful response without resetting
                // anything; when noMore is set, this only ends the refresh animation.
                getPublicclass(mainTypeId, auxiliaryTypeId);
            }

        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, PublicclassDetailActivity.class);
                // The click position is one higher than the adapter index, so position 1 opens
                // adapter item 0; the detail screen receives that item's class id.
                intent.putExtra("publicclassid", adapter.getItem(position - 1).PublicClassId);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取分类
     */
    private void getTypes() {
        // Emptied before the request so that the list holds only this response's entries.
        modules.clear();
        new NetManager(context).get("", "/api/ke/course/indextypelist", new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                int code = result.getInteger("code");
                // Any non-negative code counts as success here, while the list and delete calls
                // require a positive code.
                if (code >= 0) {
                    JSONArray liststr = result.getJSONArray("data");
                    if (liststr != null && liststr.size() > 0) {
                        // The 全部 entry is added first, and only when the server returned at least
                        // one category, so it becomes the first tab.
                        Module module_all = new Module(0, "全部");
                        modules.add(module_all);
                        for (int i = 0; i < liststr.size(); i++) {
                            JSONObject obj = liststr.getJSONObject(i);
                            Module module = new Module(
                                    obj.getInteger("typeid"),
                                    obj.getInteger("parentid"),
                                    obj.getString("typename"));
                            modules.add(module);
                        }
                    }
                }
                // Runs even when the code is negative, in which case no tabs are added.
                showTabView();
            }
        });
    }

    private void showTabView() {
        tabLayout = findViewById(R.id.tabLayout);

        for (int i = 0; i < modules.size(); i++) {
            // Each tab carries its Module as its tag so that the selection listener can read the
            // filter ids back.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);//标签超出长度时可滚动
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab switches the filters and reloads from page 1; reselecting the
                // current tab does nothing.
                Module module = (Module) tab.getTag();
                mainTypeId = module.id;
                auxiliaryTypeId = module.parentid;
                page = 1;
                noMore = false;
                getPublicclass(mainTypeId, auxiliaryTypeId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /***
     * 删除公开课
     */

    private void delPublicclass(int publicclassid) {
        // The class id goes into the path, and the post body is empty.
        String url = "/api/electricity/publicclass/" + publicclassid + "/del";
        new NetManager(context).post("", url, new HashMap(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                int code = result.getInteger("code");
                // On a positive code the list reloads from page 1, so the removed item disappears
                // and paging follows the new count; then the server's message is shown.
                if (code > 0) {
                    String msg = result.getString("msg");
                    page = 1;
                    noMore = false;
                    getPublicclass(mainTypeId, auxiliaryTypeId);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /***
     * 获取课程
     */

    private void getPublicclass(int mainTypeId, int auxiliaryTypeId) {
        // No request is sent, so onFinish never runs; a delayed call on the main thread ends the
        // refresh animation instead.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("size", size + "");
        params.put("page", page + "");
        // Captured so the response is handled against the page it asked for: only a page-1 reply
        // clears the adapter, and the next page is computed from this value.
        final int requestPage = page;
        // The keyword is read at request time, so pull-down and tab reloads keep the current
        // search text.
        params.put("keyword", et_search.getText().toString());
        params.put("teacherUserId", myid + "");
        params.put("isBuy", isbuy == 0 ? "" : isbuy == 1 ? "true" : "false");
        params.put("isDel", "false");
        params.put("mainTypeId", "" + mainTypeId);
        params.put("auxiliaryTypeId", "" + auxiliaryTypeId);
        new NetManager(context).get("", "/api/electricity/publicclass/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result_0 = JSON.parseObject(response.body());
                    int code = result_0.getInteger("code");
                    if (code > 0)// 有数据
                    {
                        if (requestPage == 1)// 清空数据
                        {
                            // The adapter is cleared only when the reply arrives, so the old rows
                            // stay visible while the request is pending.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        int count = result_0.getInteger("count");
                        if (count > 0)// 有数据
                        {
                            tv_noreuslt.setVisibility(View.GONE);
                            JSONArray array = result_0.getJSONArray("data");
                            List<PublicClassListModel> list = JSON.parseArray(array.toJSONString(), PublicClassListModel.class);
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();

                            // Example with size 10 and count 25: pages 1 and 2 leave 10 and 20
                            // rows and set page to 2 and then 3. Page 3 brings the total to 25, so
                            // noMore is set and pull-up is switched off.
                            if (adapter.getCount() >= count)// 没有数据了
                            {
                                noMore = true;
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                page = requestPage + 1;
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else// 无数据
                        {
                            // A positive code with a count of zero shows the empty-result view.
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    } else// 无数据
                    {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the list stays as it was, and onFinish still
                    // ends the refresh.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success or error, so the pull-to-refresh spinner stops either way.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

}
