/*
 * Shows one meeting's promotion history as a paged pull-to-refresh list, with a header card
 * summarising the current promotion. onCreate reads the meeting, data type and root ids from the
 * intent, then initView wires the views and refresh listeners, and then initData requests the
 * first page. Each response either appends a page to the adapter or shows the empty message, and
 * it fills or hides the header from the "data2" object. The fields page, list and isLoading are
 * shared between the refresh listeners and the network callback, and isLoading stays true from
 * request start until onFinish.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.cms.peixun.activity.meeting.adapter.MeetingExtendHistoryAdapter;
import com.cms.peixun.bean.meeting.ChinaMeetingHot;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingExtendHistoryActivity extends BaseFragmentActivity {
    Context context = MeetingExtendHistoryActivity.this;
    /**
     * Used only as the log tag for the parsed list.
     */
    String Tag = "CompanyListActivity";

    /**
     * Sent as the "size" parameter, so each request asks for at most 10 records.
     */
    private int pageSize = 10; // 每页展示的条数
    private MeetingExtendHistoryAdapter adapter;
    /**
     * 1-based page number. Pull-down resets it to 1 and pull-up increments it before the request
     * is sent.
     */
    private int page = 1;

    /**
     * 是否加载数据
     */
    private boolean isLoading;

    private String pullType = "down";
    private ProgressBar loading_progressbar;
    private TextView noResult_tv;
    public ImageView iv_back;
    public TextView tv_title;

    RelativeLayout rl_first_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting_extend_histroy);

        // Any missing extra becomes 0. That includes rootId, which loses its initial 29 here.
        meetingId = getIntent().getIntExtra("meetingId", 0);
        datatype = getIntent().getIntExtra("datatype", 0);
        rootId = getIntent().getIntExtra("rootId", 0);

        // initView must run first, because initData uses loading_progressbar and listView, which
        // are still null until it runs.
        initView();
        initData();
    }

    PullToRefreshListView listView;
    List<ChinaMeetingHot> list = new ArrayList<ChinaMeetingHot>();

    int datatype = 0;
    int meetingId = 0;
    int rootId = 29;

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        this.rl_first_item=(RelativeLayout) findViewById(R.id.rl_first_item);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new MeetingExtendHistoryAdapter(context, list);
        listView.setAdapter(adapter);
        this.noResult_tv = (TextView) findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        tv_title.setText("推广信息");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Ignores the gesture while a request is in flight and only stops the refresh
                // animation, so two pages never load at once.
                if (isLoading == false) {
                    pullType = "down";
                    page = 1;
                    // Both the field list and the adapter's data are cleared, so the reloaded page
                    // 1 is not appended to stale rows.
                    list.clear();
                    adapter.clear();
                    initData();
                } else {
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (isLoading == false) {
                    pullType = "up";
                    page++;
                    initData();
                } else {
                    listView.onRefreshComplete();
                }
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    Util utils = new Util();

    /**
     * Builds the query from the shared fields. rootId is sent as both rootid and torootid, and
     * meetingId is sent as dataId.
     */
    private void initData() {
        NetManager manager = new NetManager(context);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("page", page + "");
        param.put("size", pageSize + "");
        param.put("datatype", datatype + "");
        param.put("rootid", rootId + "");
        param.put("torootid", rootId + "");
        param.put("dataId", meetingId + "");

        loading_progressbar.setVisibility(View.VISIBLE);
        // Cleared only in onFinish, which OkGo calls after both success and error.
        isLoading = true;
        manager.get("CompanyList", "/api/chinameetingapi/" + "GetChinaMeetingHotHis",
                param, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jo = JSONObject.parseObject(response.body());
                            // getInteger returns a boxed value, so a response without "count"
                            // throws on unboxing here; the catch below then skips the adapter
                            // update.
                            int count = jo.getInteger("count");
                            int code = jo.getIntValue("code");

                            if (code >= 0) {
                                JSONArray arry = jo.getJSONArray("data");
                                // A page after the first is processed even when it is empty. The
                                // empty message is shown only for an empty first page.
                                if ((arry != null && arry.size() != 0) || page != 1) {
                                    noResult_tv.setVisibility(View.GONE);

                                    // Replaces the field with just this page's records. The
                                    // adapter keeps the accumulated rows through addAll.
                                    list = JSONObject.parseArray(arry.toJSONString(), ChinaMeetingHot.class);
                                    /**
                                     * 第一页时删除第一条数据
                                     */
                                    if (page==1&& list != null && list.size() > 0) {
                                        // For example, a first page of 10 records adds 9 rows.
                                        list.remove(0);
                                    }

                                    // The header card is filled only when the response has a data2
                                    // object; otherwise it is hidden.
                                    if (jo.getJSONObject("data2") != null
                                            && !TextUtils.isEmpty(jo.getJSONObject("data2").toJSONString())) {

                                        chinaMeetingHot = JSONObject.parseObject(jo.getJSONObject("data2").toJSONString(), ChinaMeetingHot.class);

                                        TextView tv_start_time = (TextView) findViewById(R.id.tv_start_time);
                                        TextView tv_end_time = (TextView) findViewById(R.id.tv_end_time);

                                        tv_start_time.setText("开始时间： " + chinaMeetingHot.CreateTime);
                                        tv_end_time.setText("结束时间： " + chinaMeetingHot.EndTime);

                                        TextView tv_state = (TextView) findViewById(R.id.tv_state);

                                        Util util = new Util();

                                        tv_state.setText(util.getMeetingExtendState(chinaMeetingHot));

                                        // As the branches below read it, status 1 means not
                                        // started, 2 means running and 3 means expired.
                                        int status = util.compareTime2(chinaMeetingHot.StartTime, chinaMeetingHot.EndTime);
                                        // AuditStatus 1 is approved, 0 is pending, and any other
                                        // value shows rejected. Every branch overwrites the text
                                        // set just above.
                                        if (chinaMeetingHot.AuditStatus == 1) {
                                            if (status == 2) {
                                                tv_state.setText("推广中");
                                            } else if (status == 3) {
                                                tv_state.setText("已过期");
                                            } else if (status == 1) {
                                                tv_state.setText("未开始");
                                            } else {
                                                tv_state.setText("已审核");
                                            }
                                        } else if (chinaMeetingHot.AuditStatus == 0) {
                                            // An unapproved record past its end time shows expired
                                            // rather than pending. For example, AuditStatus 0 with
                                            // status 3 gives 已过期.
                                            if (status == 3) {
                                                tv_state.setText("已过期");

                                            } else {
                                                tv_state.setText("待审核");
                                            }

                                        } else {
                                            tv_state.setText("已拒绝");
                                        }
                                    } else {
                                        rl_first_item.setVisibility(View.GONE);
                                    }

                                } else {
                                    // An empty first page shows the no-result text and hides the
                                    // header card.
                                    noResult_tv.setVisibility(View.VISIBLE);
                                    rl_first_item.setVisibility(View.GONE);
                                }

                            } else {
                                noResult_tv.setVisibility(View.VISIBLE);
                                // A negative code empties the field, so the addAll below adds
                                // nothing.
                                list = new ArrayList<ChinaMeetingHot>();
                            }
                            // This runs for a negative code too, with the list field emptied in
                            // that case.
                            adapter.addAll(list);
                            // Redraws the list after the rows for this page have been added.
                            adapter.notifyDataSetChanged();
                            LogUtil.d(Tag, list.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Shows no error message. The loading flag and spinner are reset in
                        // onFinish.
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Unlocks the refresh listeners, then ends the pull animation and hides
                        // the spinner, whatever the outcome.
                        isLoading = false;
                        listView.onRefreshComplete();
                        loading_progressbar.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Holds the latest data2 record parsed for the header card. It is reassigned on every response
     * that contains one.
     */
    ChinaMeetingHot chinaMeetingHot;

}
