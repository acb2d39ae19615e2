/*
 * Lists one user's harvest entries ten per page, with pull-down refresh, pull-up paging and
 * keyword search, all going through loadShowLists. The shared page and noMore fields hold the
 * paging state: every reset path sets page to 1 and clears noMore, and each successful response
 * either advances page or sets noMore. The list reloads from page 1 on every onResume, which also
 * performs the first load. Tapping an item opens ResultsDetailActivity with its ids. The create
 * button opens ResultsCreateActivity for the listed user after a role check.
 */
package com.cms.peixun.activity.result_show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.result_show.adapter.ShowListAdapter;
import com.cms.peixun.bean.harvest.HarvestInfoEntity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class ResultsListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context                      context = this;
    NoScrollListView             listview;
    PullToRefreshScrollView      pullToRefreshScrollView;
    ShowListAdapter              adapter;
    TextView                     tv_noreuslt;
    ImageView                    iv_bindCreatHarvest;
    EditText                     et_search;
    /**
     * Next 1-based page to request; advanced only after a response that still leaves records
     * unread.
     */
    int page   = 1;
    int userid = 0;
    /**
     * Logged-in user's id from shared preferences, default 0; compared with userid to decide
     * whether the create button shows.
     */
    int myid   = 0;
    /**
     * Set once the adapter holds at least the server's record count; while true, a pull-up only
     * stops the refresh indicator.
     */
    boolean noMore;
    boolean isAssistant = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_show_list);

        isAssistant = getIntent().getBooleanExtra("isAssistant", false);

        int id = getIntent().getIntExtra("userid", 0);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        // A positive userid extra selects another user's list; 0 or a missing extra falls back to
        // the logged-in user.
        if (id > 0) {
            userid = id;
        } else {
            userid = myid;
        }

        initView();
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on the first start and again after returning from the detail or create screens, so
        // the list is rebuilt from page 1 each time.
        noMore = false;
        page   = 1;
        loadShowLists();
    }

    private void initView() {
        listview = (NoScrollListView) findViewById(R.id.listview);
        adapter  = new ShowListAdapter(context);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, ResultsDetailActivity.class);
                intent.putExtra("harvestId", adapter.getItem(position).HarvestId);
                intent.putExtra("rootId", adapter.getItem(position).RootId);
                startActivity(intent);
            }
        });
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH lets a pull down reload from page 1 and a pull up fetch the page after the last one
        // loaded.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page   = 1;
                noMore = false;
                loadShowLists();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadShowLists();
            }
        });
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        iv_bindCreatHarvest = findViewById(R.id.iv_bindCreatHarvest);
        iv_bindCreatHarvest.setOnClickListener(this);
        // The create button shows only for assistants, or on the logged-in user's own list.
        if (userid != myid && !isAssistant) {
            iv_bindCreatHarvest.setVisibility(View.GONE);
        } else {
            iv_bindCreatHarvest.setVisibility(View.VISIBLE);
        }
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling. loadShowLists reads the keyword from the field, so
                // pull-to-refresh also reuses the last typed text.
                if(actionId == EditorInfo.IME_ACTION_SEARCH ){//点击了软键盘的搜索之后
                    //关闭键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page   = 1;
                    noMore = false;
                    loadShowLists();
                    return true;
                }
                return false;
            }
        });
    }

    private void loadShowLists() {
        // No request runs on this path, so no onFinish will end the indicator; the completion is
        // posted 500 ms later instead.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", "10");
        params.put("page", "" + page);
        params.put("userId", "" + userid);
        params.put("keyword",et_search.getText().toString());

        NetManager netManager = new NetManager(this.context);
        netManager.get("", "/Api/Harvest/GetHarvestListJson", params, new StringCallback() {
            @Override public void onSuccess(Response<String> response) {

                try {
                    JSONObject res = JSON.parseObject(response.body());
                    int code = res.getInteger("code");
                    int recoedCount = res.getInteger("recoedCount");
                    // The first page clears the adapter before the code check, so a page-1
                    // response with a negative code leaves the list empty.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (code >= 0) {
                        List<HarvestInfoEntity> list = JSON.parseArray(res.getJSONArray("PageData").toJSONString(), HarvestInfoEntity.class);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Example with recoedCount 25 and 10 per page: page 1 leaves 10 items and
                        // page becomes 2; page 2 leaves 20 and page becomes 3; page 3 reaches 25
                        // and sets noMore.
                        if (adapter.getCount() >= recoedCount) {
                            noMore = true;
                        } else {
                            page++;
                        }

                        //控制提示隐藏显示
                        if (recoedCount > 0) {
                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Ends the refresh indicator after success or failure; parse errors above are
            // swallowed without any message.
            @Override public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private void bindCreatHarvest(){
        // When Power.isreadyteacher returns true, a notice dialog appears instead of the create
        // screen.
        if(Power.isreadyteacher(context)){
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, ResultsCreateActivity.class);
        // The listed user's id becomes anchorUserId, which the create screen sends as the new
        // entry's UserId.
        intent.putExtra("anchorUserId", userid);
        startActivity(intent);
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_bindCreatHarvest:
                bindCreatHarvest();
                break;
        }
    }
}
