package com.cms.peixun.activity.CardNew.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.CardNew.adapter.CardViewAdapter;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class CardListActivity extends BaseFragmentActivity {
    Context context = this;
    FragmentManager fm;
    int requstType;
    CardViewAdapter adapter;
    //分页
    private int page = 1;
    private int state = -1;
    PullToRefreshListView pullToRefreshListView;
    int myid;
    TextView tv_state;
    EditText et_search;
    TextView tv_bindTodoTap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requstType = getIntent().getIntExtra("requstType", 0);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        setContentView(R.layout.activity_card_new_card_list);
        initView();
        // Both requests read et_search, so they run only after initView has bound it. Their
        // callbacks may finish in either order.
        loadCardList();
        if (requstType == 1) {
            loadtodoCardList();
        }
    }

    private void initView() {
        tv_bindTodoTap = (TextView) findViewById(R.id.tv_bindTodoTap);
        tv_bindTodoTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ToDoCardListActivity.class);
                startActivity(intent);
            }
        });
        tv_state = (TextView) findViewById(R.id.tv_state);
        et_search = (EditText) findViewById(R.id.et_search);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        fm = getSupportFragmentManager();
        adapter = new CardViewAdapter(context, fm);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, MyCardActivity.class);
                // Clicked positions count the pull-to-refresh list's header row, so the adapter
                // index is position - 1. The merged ToUserId and RealName fields are passed on.
                intent.putExtra("userid", adapter.getItem(position - 1).getIntValue("ToUserId"));
                intent.putExtra("username", adapter.getItem(position - 1).getString("RealName"));
                startActivity(intent);
            }
        });
    }

    /**
     * With requstType 1 this queries the same endpoint as loadCardList, but with size 1 and state
     * 0, and reads only the "count" field.
     */
    private void loadtodoCardList() {
        String apiName = "/api/club/card/" + (requstType == 1 ? "havecardlist" : "nothavecardlist");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", "1");
        params.put("page", "1");
        params.put("keyword", et_search.getText().toString());
        params.put("state", "0");
        params.put("MeetingId", "-1");
        NetManager netManager = new NetManager(context);
        netManager.get("", apiName, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    Integer code = jsonObject.getInteger("code");
                    // The label is shown only when code is at least 0 and count is above 0. For
                    // example, a count of 3 shows "待处理的名片(3)". Any exception, such as a missing
                    // code value, leaves the label as it was.
                    if (code >= 0) {
                        Integer count = jsonObject.getInteger("count");
                        if (count > 0) {
                            tv_bindTodoTap.setVisibility(View.VISIBLE);
                            tv_bindTodoTap.setText("待处理的名片(" + count + ")");
                        } else {
                            tv_bindTodoTap.setVisibility(View.GONE);
                        }
                    } else {
                        tv_bindTodoTap.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void loadCardList() {
        String apiName = "/api/club/card/" + (requstType == 1 ? "havecardlist" : "nothavecardlist");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", "10");
        params.put("page", page + "");
        params.put("keyword", et_search.getText().toString());
        params.put("state", state + "");
        params.put("MeetingId", "-1");
        NetManager netManager = new NetManager(context);
        netManager.get("", apiName, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // "data" holds the list rows, "data2" holds card details keyed by CardId and
                    // "data3" holds users keyed by UserId.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONArray card = jsonObject.getJSONArray("data2");
                    JSONArray user = jsonObject.getJSONArray("data3");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        int userid = object.getInteger("ToUserId");
                        int cardid = object.getInteger("CardId");
                        for (int j = 0; j < card.size(); j++) {
                            JSONObject cardinfo = card.getJSONObject(j);
                            // Each row is checked against every card. If several cards share the
                            // CardId, the fields from the last one win.
                            if (cardinfo.getInteger("CardId") == cardid) {
                                object.put("Title", cardinfo.getString("Title"));
                                object.put("UnitName", cardinfo.getString("UnitName"));
                                object.put("Email", cardinfo.getString("Email"));
                                object.put("MobilePhone", cardinfo.getString("MobilePhone"));
                                object.put("ProvinceName", cardinfo.getString("ProvinceName"));
                                object.put("CityName", cardinfo.getString("CityName"));
                                object.put("Format", cardinfo.getIntValue("Format"));
                                object.put("Background", cardinfo.getIntValue("Background"));
                                // For example, the row {ToUserId:7, CardId:3} receives Title,
                                // Format, Background and the other fields from the card whose
                                // CardId is 3.
                                object.put("CardAvatar", cardinfo.getString("CardAvatar"));
                            }
                        }
                        for (int j = 0; j < user.size(); j++) {
                            JSONObject userinfo = user.getJSONObject(j);
                            // The same row then takes Sex and RealName from the user whose UserId
                            // is 7. A row with no match keeps only its own fields.
                            if (userinfo.getInteger("UserId") == userid) {
                                object.put("Sex", userinfo.getString("Sex"));
                                object.put("RealName", userinfo.getString("RealName"));
                            }
                        }
                        // Rows are appended, not replaced, so every call adds to what the adapter
                        // already holds.
                        adapter.add(object);
                    }
                    // The list is refreshed once after all rows are added. If an exception stops
                    // the loop, rows already added stay in the adapter, but this refresh is
                    // skipped.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
