/*
 * Lists the user's exchanges ten at a time, filtered by the keyword in the search box, and opens
 * DetailActivity for a tapped row. A keyboard search or a pull down resets to page 1 and reloads,
 * while a pull up asks for the next page. The listeners and the network callback share page,
 * noMore and requestSeq. Each reply advances page or sets noMore, and a reply to anything but the
 * newest request is ignored.
 */
package com.cms.peixun.modules.studentcircle.activity;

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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.exchange.OrgMineExchangeListAdapter;
import com.cms.peixun.bean.exchange.ExchangeSearchItem;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索列表
 */
public class ListActivity extends BaseFragmentActivity {


    Context context = this;

    OrgMineExchangeListAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    EditText et_search;

    TextView tv_noreuslt;

    /**
     * Next page to request, starting at 1. It moves forward only after a successful reply that
     * still leaves records to load.
     */
    private int page = 1;

    /**
     * Set once the adapter holds every record the server counted. After that, a pull up sends
     * nothing until a search or pull down clears it.
     */
    private boolean noMore = false;

    /**
     * Number of the latest request sent. Responses to earlier requests are ignored.
     */
    private int requestSeq = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sameclass_studentcircle_list);

        initView();

        _getStudentList();
    }

    private void initView() {
        tv_noreuslt = findViewById(R.id.tv_noreuslt);
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Resets paging so the new keyword starts from page 1, and the first reply
                    // clears the old rows.
                    page = 1;
                    noMore = false;
                    _getStudentList();
                    return true;
                }
                return false;
            }
        });

        adapter = new OrgMineExchangeListAdapter(context);

        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);

        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, DetailActivity.class);
                    // List position 1 is read as adapter item 0. An index outside the adapter
                    // throws and is caught below, so the tap does nothing.
                    intent.putExtra("exchangeId", adapter.getItem(position - 1).ExchangeId);
                    intent.putExtra("title", adapter.getItem(position - 1).Title);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                _getStudentList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                _getStudentList();
            }
        });
    }

    private void _getStudentList() {
        // With nothing left to load, no request is sent. The refresh is still completed after 500
        // ms so the pull indicator closes.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        // Each request takes the next number and keeps its own page. Example: a page 2 load is
        // sent as 4, then a search sends 5. When reply 4 arrives, 4 differs from 5, so it adds no
        // rows, leaves page alone and does not end the refresh that request 5 owns.
        final int seq = ++requestSeq;
        final int requestPage = page;
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + requestPage);
        params.put("pagesize", "" + 10);
        params.put("keyword", et_search.getText().toString());


        NetManager netManager = new NetManager(context);
        netManager.post("", "/Exchange/MyListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // A reply for page 1 replaces the rows, whether it came from the first load, a
                    // search or a pull down.
                    if (requestPage == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    int Result = jsonObject.getInteger("Result");
                    int recoedCount = jsonObject.getInteger("recoedCount");
                    if (Result >= 0) {
                        List<ExchangeSearchItem> list = JSON.parseArray(jsonObject.getJSONArray("PageData").toJSONString(), ExchangeSearchItem.class);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                    // This check runs whatever Result is. Example with recoedCount 25: page 1
                    // gives 10 rows and page becomes 2, page 2 brings the total to 20 and page
                    // becomes 3, and page 3 brings it to 25, which sets noMore.
                    if (adapter.getCount() >= recoedCount) {
                        noMore = true;
                    } else {
                        page++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only the newest request ends the refresh, so an older reply cannot close the
                // indicator while a newer request is still loading.
                if (seq == requestSeq) {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
    }
}
