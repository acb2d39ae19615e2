/*
 * Shows a paged, pull-to-refresh list of assistant records from the sales assistant endpoint,
 * filtered by one of five categories picked from a bottom popup. The fields page, noMore and type
 * are shared state. Every reset path (resume, pull down, category change) sets page to 1 and
 * clears noMore before calling loadData, while pull up calls it again for the next page. loadData
 * joins the response's two arrays by teacher user id and passes the rows to the adapter with the
 * current type. Tapping a row opens the detail screen with that type and its title, and the apply
 * view opens the application screen.
 */
package com.cms.peixun.modules.assistance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.modules.assistance.adapter.AssistanceListAdapter;
import com.cms.peixun.modules.experts.activity.ExpertApplyActivity;
import com.cms.peixun.modules.experts.activity.ExpertDetailActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssistanceListActivity extends BaseFragmentActivity implements View.OnClickListener{
    Context context = this;
    TextView tv_apply, tv_type, tv_noreuslt;
    RelativeLayout rl_type, rl_container;
    /**
     * page is the 1-based page to request next, and size is the page length sent to the server.
     */
    int page = 1, size = 10;
    ComplexPopup mComplexPopup;
    /**
     * Category value 0–4, sent as the request's type and passed to both the adapter and the detail
     * screen; getType maps it to a title.
     */
    int type = 0;
    AssistanceListAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Set once the adapter holds at least the server's total count. While it is true, loadData
     * sends no request.
     */
    boolean noMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistance_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming reloads from page 1, so the list reflects changes made on screens opened from
        // here. This also performs the first load after onCreate.
        page = 1;
        noMore = false;
        loadData();
    }

    private void initView(){
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_apply.setOnClickListener(this);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        rl_type.setOnClickListener(this);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new AssistanceListAdapter(context, new ArrayList<SalesAssistantModel>());
        pullToRefreshListView.setAdapter(adapter);
        // BOTH turns on pull down, which restarts from page 1, and pull up, which fetches the next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                noMore = false;
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is not reset here, so this requests whatever page loadData last advanced
                // to.
                loadData();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                in.setClass(context, ExpertDetailActivity.class);
                in.putExtra("type",type);
                // Subtracting one skips a row that sits ahead of the adapter's items, so the index
                // matches the adapter. The row is passed as JSON text.
                in.putExtra("expert", JSON.toJSONString(adapter.getItem(position - 1)));
                in.putExtra("title", getType());
                startActivity(in);
            }
        });
    }
    /**
     * Returns the same label the popup shows for the current type; any other value gives an empty
     * string.
     */
    private String getType(){
        if(type == 0){
            return "当前助理的师资";
        }else if(type ==1){
            return "邀请我的";
        }else if(type == 2){
            return "我申请的";
        }else if(type == 3){
            return "我被辞退的";
        }else if(type == 4){
            return "我辞职的";
        }
        return "";
    }
    private void showMoreItems() {
        final List<NamePair> items = new ArrayList<>();
        items.add(new NamePair("当前助理的师资",0));
        items.add(new NamePair("邀请我的",1));
        items.add(new NamePair("我申请的",2));
        items.add(new NamePair("我被辞退的",3));
        items.add(new NamePair("我辞职的",4));
        items.add(new NamePair("取消",-1));
        mComplexPopup = ComplexPopup.create(context, items, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int rawPosition) {
                mComplexPopup.dismiss();
                // -1 is the cancel entry
                if (rawPosition != -1) {
                    // The popup position is used both as the type and as an index into items, so
                    // the order of items must match type values 0–4.
                    type = rawPosition;
                    noMore = false;
                    page = 1;
                    loadData();
                    tv_type.setText(items.get(rawPosition).name);
                }
            }
        }).setDimView(rl_container).apply();
        mComplexPopup.showAtLocation(rl_container, Gravity.BOTTOM, 0, 0);
    }

    private void loadData(){
        if(noMore){
            // When nothing is left to load, no request is made, but the refresh indicator is still
            // ended after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("size", "" + size);
        params.put("keyword", "");
        params.put("type",type + "");
        params.put("state","0");
        NetManager netManager = new NetManager(context);
        netManager.get("", "/api/sales/assistant/assistantlist", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = JSON.parseObject(response.body());
                // A non-positive code leaves the rows and noMore unchanged; onFinish still ends
                // the refresh.
                if (data.getInteger("code") > 0) {
                    // The first page replaces the current rows, which is how a pull down or a
                    // category change clears the old list.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    int count = 0;
                    // count is the server's total number of matching rows, compared against the
                    // adapter size below.
                    count = data.getInteger("count");
                    if (count > 0) {
                        List<SalesAssistantModel> datas = JSON.parseArray(data.getJSONArray("data").toJSONString(), SalesAssistantModel.class);
                        List<UserBaseEntity> userlist =  JSON.parseArray(data.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
                        if(datas != null && datas.size() > 0){
                            // fill teacher info from the user list
                            for(int i = 0;i < datas.size();i ++){
                                for(int j = 0;j < userlist.size();j ++){
                                    // Rows whose TeacherUserId has no match in data2 keep avatar,
                                    // sex and realname unset. Every pair is compared, so the cost
                                    // grows with both list sizes.
                                    if(datas.get(i).TeacherUserId == userlist.get(j).UserId){
                                        datas.get(i).avatar = userlist.get(j).Avatar;
                                        datas.get(i).sex = userlist.get(j).Sex;
                                        datas.get(i).realname = userlist.get(j).RealName;
                                    }
                                }
                            }
                        }
                        // The page advances only when rows came back, so an empty response leaves
                        // the same page to be asked for again.
                        page++;
                        // type is set before the rows are added because the adapter formats every
                        // row by one shared type.
                        adapter.setType(type);
                        adapter.addAll(datas);
                        adapter.notifyDataSetChanged();
                        tv_noreuslt.setVisibility(View.GONE);
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                    // Example: a total of 23 with size 10 leaves the adapter at 10, 20, then 23
                    // rows. At 23 noMore becomes true and later pull ups stop requesting. With a
                    // count of 0 the empty adapter also meets the test, so noMore is set.
                    if (adapter.getCount() >= count) {
                        noMore = true;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull indicator always ends.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.rl_type){
            showMoreItems();
        }else if(id == R.id.tv_apply){
            Intent in = new Intent();
            in.setClass(context, ExpertApplyActivity.class);
            startActivity(in);
        }
    }
}
