/*
 * Shows a searchable, paged list of the departments under the current root company, and opens a
 * department's plan list when a row is tapped. On create it first asks the server for the
 * technical service fee percentage, and that request's completion starts the first list load, so
 * the adapter gets the percentage before any rows are added. Search, pull-down refresh and
 * scrolling to the end all go through _getDepartmentList, which shares the page, noAnyMore,
 * loading and requestSeq fields to page ten rows at a time and drop stale responses.
 */
package com.cms.peixun.modules.internaltraining.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.cms.peixun.bean.internaltraining.InternalSearchModel;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.modules.internaltraining.adapter.InternalAdminCompaniesAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminCompaniesActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;


    /**
     * Next page to request, starting at 1; it advances only when a response shows more rows
     * remain, and each reset path sets it back to 1 together with clearing noAnyMore.
     */
    int page = 1;
    boolean noAnyMore = false;
    boolean loading = false;
    /**
     * Incremented for every list request; callbacks compare their captured number with it so that
     * only the latest request changes the list, the page or the loading flag.
     */
    int requestSeq = 0;
    /**
     * After a load this holds only the most recently parsed page; the adapter keeps the
     * accumulated rows.
     */
    List<InternalSearchModel> list = new ArrayList<>();

    InternalAdminCompaniesAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    EditText et_search;
    /**
     * Percentage handed to the adapter before each batch is added; it stays 0 if the fee response
     * body is not a plain integer.
     */
    int servicepercent = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_companies);
        initView();
        // The list is not loaded here; the fee request's onFinish starts it.
        _getServiceFee();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; it hides the keyboard and reloads
                // from page 1 with the typed keyword, returning true to consume the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page = 1;
                    noAnyMore = false;
                    _getDepartmentList();
                    return true;
                } else {
                    return false;
                }
            }
        });
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Ignores the end-of-list event while a request is still in flight, so one scroll
                // cannot start two loads of the same page.
                if (loading) {
                    return;
                }
                _getDepartmentList();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noAnyMore = false;
                _getDepartmentList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        adapter = new InternalAdminCompaniesAdapter(context, list);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, CompanyListActivity.class);
                // The click position runs one ahead of the adapter index, so one is subtracted to
                // get the tapped department.
                InternalSearchModel model = adapter.getItem(position - 1);
                intent.putExtra("departId", model.StudyDepartId);
                startActivity(intent);
            }
        });

    }

    private void _getServiceFee() {
        Map<String, String> params = new HashMap<>();
        params.put("rootid", Company.rootid(context));
        NetManager task = new NetManager(context);
        task.get("", "/api/electricity/internal/technicalServiceFee", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String result = response.body();
                    // A body that does not parse as an integer is caught and leaves servicepercent
                    // unchanged.
                    servicepercent = Integer.parseInt(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                page = 1;
                noAnyMore = false;
                _getDepartmentList();
            }
        });


    }

    private void _getDepartmentList() {
        // Once a short or empty page has been seen, further loads only show a toast until a
        // search, refresh or restart clears the flag.
        if (noAnyMore) {
            Toast.makeText(context, "无更多数据", Toast.LENGTH_SHORT).show();
            return;
        }
        loading = true;
        // Captures this request's number; a newer request made before this one answers makes both
        // callbacks below return early.
        final int seq = ++requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("size", "10");
        params.put("page", "" + page);
        params.put("keyword", et_search.getText().toString());
        params.put("parentId", Company.rootid(context));
        NetManager task = new NetManager(context);
        task.get("", "/api/electricity/internal/list", params, new StringCallback() {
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
                    int count = json.getInteger("count");
                    // Page 1 means a fresh search or refresh, so old rows are removed before the
                    // new page is appended.
                    if (page <= 1) {
                        list.clear();
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    list = JSON.parseArray(json.getJSONArray("data").toJSONString(), InternalSearchModel.class);

                    // With count 25: page 1 gives 25 > 10 so page becomes 2, page 2 gives 25 > 20
                    // so page becomes 3, and page 3 gives 25 <= 30 so noAnyMore is set.
                    if (list.size() == 0 || count <= page * 10) {
                        noAnyMore = true;
                    } else {
                        page++;
                    }
                    adapter.setServicepercent(servicepercent);
                    // Appends to the rows already in the adapter, which is how later pages extend
                    // the list.
                    adapter.addAll(list);
                    adapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
    }
}
