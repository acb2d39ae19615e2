/*
 * Shows a paged, pull-to-refresh list of refund records for one meeting, with two tabs, four state
 * filters and a keyword box; the tabs (type 0 or 1) choose between two list endpoints. Every
 * action that changes the query resets page to 1, empties the adapter and calls loadData: a tab or
 * state choice, closing the search box, a pull-down, or the adapter's callback. loadData sends
 * page, pageSize, state, keyword and meeting id, then appends the returned PageData to the
 * adapter. The fields page, state and type and the keyword text are shared state read by each
 * request. isLoading stops a second pull while a request is in flight.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.meeting.adapter.RefundUserAdapter;
import com.cms.peixun.bean.meeting.RefundUserBean;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 退费人员列表
 */
public class RefundUserListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    String Tag = "RefundUserListActivity";
    private RefundUserAdapter adapter;
    public ImageView iv_back;
    public TextView tv_title;


    RelativeLayout rl_joinuser_refund, rl_board_refund;
    TextView tv_joinuser_refund, tv_board_refund;
    View view_joinuser_fefund, view_board_refund;

    //搜索相关
    RelativeLayout rl_state_all, rl_state_to_audit, rl_state_audit_pass, rl_state_audit_notpass;
    View view_state_all, view_state_to_audit, view_state_audit_pass, view_state_audit_notpass;
    /**
     * Audit filter sent with every request: 0 is all, 1 awaiting audit, 2 passed and 3 not passed,
     * matching the four state rows handled in onClick.
     */
    int state;
    EditText et_keywords;
    RelativeLayout rl_search;


    /**
     * Set true when a request starts and false in onFinish; a pull gesture that arrives in between
     * only ends the refresh animation.
     */
    private boolean isLoading;
    private TextView noResult_tv;
    private ProgressBar loading_progressbar;
    PullToRefreshListView listView;
    //初始化变量
    private int pageSize = 10;
    /**
     * 1-based page index, advanced after every reply that parses, including one whose Result is
     * not positive.
     */
    private int page = 1;
    private String pullType = "down";

    /**
     * Holds whichever list was last assigned; loadData replaces it with each new page, so the
     * adapter, not this field, holds the accumulated rows.
     */
    List<RefundUserBean> list = new ArrayList<>();
    int meetingId = 0;
    //控制搜索相关
    boolean search_enable = false;

    // 0 报名者退费，1 使用 GetBoardRefundListJson
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_refund);
        meetingId = getIntent().getIntExtra("meetingId", 0);
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_joinuser_refund = (RelativeLayout) findViewById(R.id.rl_joinuser_refund);
        rl_board_refund = (RelativeLayout) findViewById(R.id.rl_board_refund);
        rl_joinuser_refund.setOnClickListener(this);
        rl_board_refund.setOnClickListener(this);
        tv_joinuser_refund = (TextView) findViewById(R.id.tv_joinuser_refund);
        tv_board_refund = (TextView) findViewById(R.id.tv_board_refund);
        view_joinuser_fefund = findViewById(R.id.view_joinuser_fefund);
        view_board_refund = findViewById(R.id.view_board_refund);

        view_state_all = findViewById(R.id.view_state_all);
        view_state_to_audit = findViewById(R.id.view_state_to_audit);
        view_state_audit_pass = findViewById(R.id.view_state_audit_pass);
        view_state_audit_notpass = findViewById(R.id.view_state_audit_notpass);
        rl_state_all = (RelativeLayout) findViewById(R.id.rl_state_all);
        rl_state_to_audit = (RelativeLayout) findViewById(R.id.rl_state_to_audit);
        rl_state_audit_pass = (RelativeLayout) findViewById(R.id.rl_state_audit_pass);
        rl_state_audit_notpass = (RelativeLayout) findViewById(R.id.rl_state_audit_notpass);
        rl_state_all.setOnClickListener(this);
        rl_state_to_audit.setOnClickListener(this);
        rl_state_audit_pass.setOnClickListener(this);
        rl_state_audit_notpass.setOnClickListener(this);

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);
        et_keywords = (EditText) findViewById(R.id.et_keywords);


        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH lets the list fire a pull-down, which reloads from page 1, and a pull-up, which
        // fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter receives type (0 at this point) and meetingId. When its AuditPassListener
        // reports state 0, the list reloads from page 1 after both the field list and the adapter
        // rows are cleared.
        adapter = new RefundUserAdapter(context, list, type, meetingId, new RefundUserAdapter.AuditPassListener() {
            @Override
            public void onFinish(int position, int state) {
                if (state == 0) {
                    pullType = "down";
                    page = 1;
                    list.clear();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                }
            }
        });
        listView.setAdapter(adapter);

        noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        // Hidden until a reply arrives with a non-positive Result.
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        tv_title.setText("退费人员列表");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // A pull-down during a running request does not restart the query; it only ends
                // the refresh indicator so the list isn't left spinning.
                if (!isLoading) {
                    pullType = "down";
                    page = 1;
                    list.clear();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadData(type);
                } else {
                    listView.onRefreshComplete();// 停止刷新
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up keeps page as advanced by the last reply, so it fetches the next page
                // and appends it.
                if (!isLoading) {
                    pullType = "up";
                    loadData(type);
                } else {
                    listView.onRefreshComplete();// 停止刷新
                }
            }
        });
    }

    private void initData() {
        loadData(type);
    }

    /*加载数据*/
    private void loadData(int type) {
        NetManager manager = new NetManager(context);
        // Default endpoint for type 0; type 1 switches to the board refund list.
        String action = "/PlatformMeeting/GetRefundListJson";

        if (type == 1) {
            action = "/PlatformMeeting/GetBoardRefundListJson";
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("pageIndex", page + "");
        param.put("pageSize", pageSize + "");
        param.put("state", state + "");
        // The keyword is read from the EditText on every request, even while the box is hidden, so
        // text typed before closing search still filters.
        param.put("keyword", et_keywords.getText().toString());
        param.put("id", meetingId + "");
        // The flag and progress bar are set before the request and undone in onFinish, which runs
        // after success or error.
        isLoading = true;
        loading_progressbar.setVisibility(View.VISIBLE);
        manager.get("CompanyList", action, param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSONObject.parseObject(response.body());
                    int Result = json.getIntValue("Result");

                    // Only a positive Result is treated as having rows; 0 or a negative value
                    // shows the empty-result text, but rows already in the adapter stay.
                    if (Result > 0) {
                        noResult_tv.setVisibility(View.GONE);
                        JSONArray pageData = json.getJSONArray("PageData");
                        // Reassigns list to the new page, while adapter.addAll appends, so earlier
                        // pages stay visible: page 1 with 10 rows and then page 2 with 4 rows
                        // shows 14.
                        list = JSONObject.parseArray(pageData.toJSONString(), RefundUserBean.class);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                        LogUtil.d(Tag, list.toString());
                    } else {
                        noResult_tv.setVisibility(View.VISIBLE);
                    }

                    // This sits inside the try, so a reply that fails to parse leaves page
                    // unchanged and the next pull-up requests the same page again.
                    page++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // Ending the refresh here covers both outcomes, since onError only defers to the
                // superclass.
                listView.onRefreshComplete();// 停止刷新
                loading_progressbar.setVisibility(View.GONE);
            }
        });
    }

    /*选择状态选项*/
    private void selectStateView() {
        // A state change restarts at page 1 with empty data before the underline is updated and
        // the reload starts.
        page = 1;
        list.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();

        view_state_all.setVisibility(View.GONE);
        view_state_to_audit.setVisibility(View.GONE);
        view_state_audit_pass.setVisibility(View.GONE);
        view_state_audit_notpass.setVisibility(View.GONE);

        // Only one underline is shown; a state outside 0 to 3 leaves all four hidden.
        if (state == 0)
            view_state_all.setVisibility(View.VISIBLE);
        else if (state == 1)
            view_state_to_audit.setVisibility(View.VISIBLE);
        else if (state == 2)
            view_state_audit_pass.setVisibility(View.VISIBLE);
        else if (state == 3)
            view_state_audit_notpass.setVisibility(View.VISIBLE);
        initData();
    }

    /* 选择顶部Tab样式 */
    private void selectTabView() {
        // Red text and a visible underline mark the selected tab; any other type value leaves the
        // styling unchanged but still reloads.
        if (type == 0) {
            tv_joinuser_refund.setTextColor(getResources().getColor(R.color.red));
            tv_board_refund.setTextColor(getResources().getColor(R.color.black));
            view_joinuser_fefund.setVisibility(View.VISIBLE);
            view_board_refund.setVisibility(View.GONE);
        } else if (type == 1) {
            tv_joinuser_refund.setTextColor(getResources().getColor(R.color.black));
            tv_board_refund.setTextColor(getResources().getColor(R.color.red));
            view_joinuser_fefund.setVisibility(View.GONE);
            view_board_refund.setVisibility(View.VISIBLE);
        }
        pullType = "down";
        page = 1;
        // Clears only the adapter rows; the list field is left alone, which does not affect the
        // display because loadData replaces it.
        adapter.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_joinuser_refund:
                type = 0;
                selectTabView();
                break;
            case R.id.rl_board_refund:
                type = 1;
                selectTabView();
                break;
            case R.id.rl_search:
                // Opening search only swaps the state rows for the keyword box and does not load.
                // Closing it reloads from page 1 using the current keyword and state.
                search_enable = !search_enable;

                if (search_enable) {
                    rl_state_all.setVisibility(View.GONE);
                    rl_state_to_audit.setVisibility(View.GONE);
                    rl_state_audit_pass.setVisibility(View.GONE);
                    rl_state_audit_notpass.setVisibility(View.GONE);
                    et_keywords.setVisibility(View.VISIBLE);
                } else {
                    rl_state_all.setVisibility(View.VISIBLE);
                    rl_state_to_audit.setVisibility(View.VISIBLE);
                    rl_state_audit_pass.setVisibility(View.VISIBLE);
                    rl_state_audit_notpass.setVisibility(View.VISIBLE);
                    et_keywords.setVisibility(View.GONE);
                    pullType = "down";
                    page = 1;
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                }
                break;
            case R.id.rl_state_all:
                state = 0;
                selectStateView();
                break;
            case R.id.rl_state_to_audit:
                state = 1;
                selectStateView();
                break;
            case R.id.rl_state_audit_pass:
                state = 2;
                selectStateView();
                break;
            case R.id.rl_state_audit_notpass:
                state = 3;
                selectStateView();
                break;
        }
    }


}
