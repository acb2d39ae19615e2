/*
 * Shows the sales staff invited to one meeting, whose id arrives as the "meetingId" intent extra.
 * onCreate binds the views, then initData sends one POST whose reply fills two lists, demand
 * invites and live invites, plus the meeting info. The meeting type decides whether the tab row is
 * shown and which list the shared adapter shows first. After that, a tap on either tab sets
 * defaultTabIndex and calls tabClick to swap the adapter's list. The network callback and the
 * click handlers share both lists and the tab index as fields.
 */
package com.cms.peixun.activity.meeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.meeting.adapter.SalesUserAdapter;
import com.cms.peixun.bean.meeting.PlatformMeetingInfo;
import com.cms.peixun.bean.meeting.SalesInviteSearchModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SalesUserListActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    PullToRefreshListView listView;
    String Tag = "SalesUserListActivity";
    /**
     * Defaults to 0 when the extra is absent, and that value still goes into the request path.
     */
    int meetingId = 0;
    private SalesUserAdapter adapter;
    private boolean isLoading;
    private ProgressBar loading_progressbar;
    private TextView noResult_tv;
    private int pageSize = 10;
    private int page = 1;
    private String pullType = "down";

    public ImageView iv_back;
    public TextView tv_title;
    LinearLayout ll_tab;
    TextView tv_demandSales;
    TextView tv_liveSales;
    /**
     * 0 selects the demand list and 1 the live list. It starts at 0 and is read by both the load
     * callback and tabClick.
     */
    int defaultTabIndex;

    PlatformMeetingInfo platformMeetingInfo;
    /**
     * The adapter is first bound to this empty list. The load callback assigns new list objects to
     * both fields, so the adapter has to be given them through setList rather than relying on this
     * first binding.
     */
    List<SalesInviteSearchModel> demandSalesInviteList = new ArrayList<>();
    List<SalesInviteSearchModel> liveSalesInviteList = new ArrayList<>();
    Util utils = new Util();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_user_list);

        Intent intent = getIntent();
        meetingId = intent.getIntExtra("meetingId", 0);
        initView();
        initData();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
        tv_demandSales = (TextView) findViewById(R.id.tv_demandSales);
        tv_liveSales = (TextView) findViewById(R.id.tv_liveSales);
        tv_demandSales.setOnClickListener(this);
        tv_liveSales.setOnClickListener(this);

        listView = findViewById(R.id.listview);
        // Only pull-down is enabled on the list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new SalesUserAdapter(context,demandSalesInviteList);
        listView.setAdapter(adapter);
        noResult_tv = findViewById(R.id.noResult_tv);
        noResult_tv.setVisibility(View.GONE);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        tv_title.setText("销售人员列表");
    }


    private void initData() {
        salesAgentUserList();
    }

    /**
     * Rewrites each invite's Avatar in place: an empty value falls back to a default path built
     * from Sex, and every value then gets ".60.png" appended. For example, Sex 1 with no avatar
     * becomes "/images/avatar/1.png.60.png", while "/u/a.jpg" becomes "/u/a.jpg.60.png".
     */
    private void applyAvatarPath(List<SalesInviteSearchModel> list) {
        for (int i = 0; i < list.size(); i++) {
            SalesInviteSearchModel invite = list.get(i);
            String Avatar = invite.Avatar;
            if (TextUtils.isEmpty(invite.Avatar)) {
                Avatar = "/images/avatar/" + invite.Sex + ".png";
            }
            invite.Avatar = Avatar + ".60.png";
        }
    }

    /**
     * Posts an empty form to the meeting-specific endpoint. A Result above zero is treated as
     * success; any other Result, or a transport error, only reveals the no-result text.
     */
    private void salesAgentUserList() {
        String url = "/PlatformMeeting/SalesAgentUserListJson/" + meetingId;
        HashMap<String, String> map = new HashMap<>();
        new NetManager(context).post("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int Result = jsonObject.getInteger("Result");
                if(Result > 0 ){
                    //先清除数据
                    adapter.clear();
                    demandSalesInviteList = JSONObject.parseArray(jsonObject.getJSONArray("DemandSalesInviteList").toJSONString(), SalesInviteSearchModel.class);
                    liveSalesInviteList = JSONObject.parseArray(jsonObject.getJSONArray("LiveSalesInviteList").toJSONString(), SalesInviteSearchModel.class);
                    platformMeetingInfo = JSONObject.parseObject(jsonObject.getJSONObject("PlatformMeetingInfo").toJSONString(), PlatformMeetingInfo.class);

                    if(platformMeetingInfo != null){
                        // Meeting type 3 is the only type that shows both tabs; for every other
                        // type the tab row is hidden.
                        if (platformMeetingInfo.getMeetingType() == 3) {
                            ll_tab.setVisibility(View.VISIBLE);
                        } else {
                            ll_tab.setVisibility(View.GONE);
                        }
                    }

                    adapter.setDefaultTabIndex(defaultTabIndex);
                    applyAvatarPath(demandSalesInviteList);
                    applyAvatarPath(liveSalesInviteList);
                    // Worked cases: type 3 with index 0 shows the demand list. Type 3 with index 1
                    // (a tab tap that arrived before the reply), or any other type, forces index 1
                    // and shows the live list. So a type 2 meeting always opens on the live
                    // invites.
                    if (platformMeetingInfo.getMeetingType() == 3 && defaultTabIndex == 0) {
                        defaultTabIndex = 0;
                        adapter.setList(demandSalesInviteList);
                    } else {
                        defaultTabIndex = 1;
                        adapter.setList(liveSalesInviteList);
                    }
                    adapter.notifyDataSetChanged();
                    LogUtil.d(Tag, platformMeetingInfo.toString());
                } else {
                    noResult_tv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                noResult_tv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Relies on onClick having already set defaultTabIndex. It colours the chosen tab blue and the
     * other gray, hands the matching list to the adapter, and tells the adapter which tab is
     * active before refreshing.
     */
    private void tabClick() {
        adapter.clear();
        if (defaultTabIndex == 0) {
            tv_demandSales.setTextColor(getResources().getColor(R.color.color_blue));
            tv_liveSales.setTextColor(getResources().getColor(R.color.gray));
            adapter.setList(demandSalesInviteList);
        } else if (defaultTabIndex == 1) {
            tv_liveSales.setTextColor(getResources().getColor(R.color.color_blue));
            tv_demandSales.setTextColor(getResources().getColor(R.color.gray));
            adapter.setList(liveSalesInviteList);
        }
        adapter.setDefaultTabIndex(defaultTabIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Each tab id writes its index before calling tabClick, because tabClick reads only the
        // field.
        switch (v.getId()) {
            case R.id.tv_demandSales:
                defaultTabIndex = 0;
                tabClick();
                break;
            case R.id.tv_liveSales:
                defaultTabIndex = 1;
                tabClick();
                break;
        }
    }
}
