/*
 * Lists users' results for one exam in a pull-to-refresh list, ten rows per page, filtered by a
 * search keyword, and opens a user's paper when a row is tapped. onCreate reads the exam id and an
 * auth flag from the intent, builds the views in initView, then loads page 1. The search key,
 * pull-down and pull-up all go through loadgainlist, which shares page, noMore, keyword and
 * requestSeq with them. Each reply copies display names and avatars from a second array onto the
 * rows, appends them, and decides whether another page exists.
 */
package com.cms.peixun.modules.examination.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.examination.ElectricityExamUserEntity;
import com.cms.peixun.modules.examination.adapter.ExamStatisticsAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamStatisticsActivity extends BaseFragmentActivity {

    Context context = this;
    PullToRefreshListView pullToRefreshListView;
    ExamStatisticsAdapter adapter;
    TextView tv_noreuslt;
    EditText et_search;
    /**
     * Read once from the intent and handed to the adapter.
     */
    boolean issetauth = false;
    int examid = 0;
    /**
     * Next page number to request, starting at 1; it advances only after a page arrives and more
     * rows remain.
     */
    int page = 1;
    /**
     * Set once the loaded rows reach the server count; while it is true, pull-up sends no request.
     */
    boolean noMore = false;
    /**
     * Counter of page-1 requests; a reply whose captured value differs from it is discarded.
     */
    int requestSeq = 0;
    /**
     * Sent with every page, but taken from the search box only when page 1 is requested.
     */
    String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_statisics);
        // Both extras default to false and 0 when absent, so a missing examid requests exam 0.
        issetauth = getIntent().getBooleanExtra("issetauth", false);
        examid = getIntent().getIntExtra("examid", 0);
        initView();
        loadgainlist();
    }

    private void initView() {
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action id 3 restarts the search: the keyboard is hidden, paging is reset
                // and page 1 is requested with the box's current text. Any other action returns
                // false, so default handling continues.
                if (actionId == 3) {
                    //隐藏键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page = 1;
                    noMore = false;
                    loadgainlist();
                    return true;
                }
                return false;
            }
        });
        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);
        // A row's detail tap opens the paper viewer for this exam and that row's user id.
        adapter = new ExamStatisticsAdapter(context, new ExamStatisticsAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(int userId) {
                Intent intent = new Intent(context, SeeExamPaperActivity.class);
                intent.putExtra("examid", examid);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        }, issetauth);
        pullToRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                page = 1;
                noMore = false;
                loadgainlist();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up leaves page and noMore unchanged, so it either fetches the next page or,
                // once noMore is set, only ends the spinner.
                loadgainlist();
            }
        });
        tv_noreuslt = findViewById(R.id.tv_noreuslt);
    }

    private void loadgainlist() {
        if (noMore) {
            // No request is sent here, so onFinish never runs; the refresh indicator is closed by
            // a runnable posted 500 ms later instead.
            Handler handlerX = new Handler();
            handlerX.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
        } else {
            String url = "/api/electricity/exam/" + examid + "/gainlist";
            Map<String, String> params = new HashMap<>();
            params.put("page", page + "");
            params.put("size", "10");
            // Later pages keep the keyword of page 1.
            if (page == 1) {
                keyword = et_search.getText().toString();
            }
            params.put("keyword", keyword);
            // Page 1 starts a new generation and later pages join the current one. Example: search
            // "a" sends seq 1, then search "b" sends seq 2 before the first reply. When the seq 1
            // reply arrives it no longer equals requestSeq and is dropped, so old rows never mix
            // into the new list.
            final int seq = page == 1 ? ++requestSeq : requestSeq;
            NetManager nm = new NetManager(context);
            nm.get("", url, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A dropped reply still reaches onFinish, which closes the indicator.
                    if (seq != requestSeq) {
                        return;
                    }
                    try {
                        JSONObject result = JSON.parseObject(response.body());
                        int code = result.getInteger("code");
                        // page is read from the field when the reply arrives. A fresh list is
                        // cleared before code is checked, so a page-1 reply with a negative code
                        // leaves the list empty.
                        if (page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        int count = result.getInteger("count");
                        if (code >= 0) {
                            JSONArray jsonArray = result.getJSONArray("data");
                            List<ElectricityExamUserEntity> models = JSON.parseArray(jsonArray.toJSONString(), ElectricityExamUserEntity.class);
                            JSONArray jsonArray2 = result.getJSONArray("data2");
                            List<ElectricityBaseUserInfoModel> models2 = JSON.parseArray(jsonArray2.toJSONString(), ElectricityBaseUserInfoModel.class);
                            // For each row, every data2 entry with the same UserId copies its
                            // RealName and Avatar onto it. When there are duplicates the last
                            // match wins, and rows with no match keep their parsed values.
                            for (int i = 0; i < models.size(); i++) {
                                for (int j = 0; j < models2.size(); j++) {
                                    if (models.get(i).UserId == models2.get(j).UserId) {
                                        models.get(i).UserName = models2.get(j).RealName;
                                        models.get(i).Avatar = models2.get(j).Avatar;
                                    }
                                }
                            }
                            adapter.addAll(models);
                            adapter.notifyDataSetChanged();
                            // Paging is decided against the server total. Example with count 25:
                            // page 1 gives 10 rows and page becomes 2, page 2 gives 20 and page
                            // becomes 3, page 3 gives 25, which is at least 25, so noMore is set
                            // and page stays 3.
                            if (adapter.getCount() >= count) {
                                noMore = true;
                            } else {
                                page++;
                            }
                            // The empty-result text follows the server total, not the number of
                            // rows held.
                            if (count > 0) {
                                tv_noreuslt.setVisibility(View.GONE);
                            } else {
                                tv_noreuslt.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs once the sent request ends, on success or error, so the pull indicator
                    // is released either way.
                    pullToRefreshListView.onRefreshComplete();
                }
            });
        }
    }

}
