/*
 * Shows the logged-in user's disciples as a paged, searchable pull-to-refresh list, plus a badge
 * with the number of pending disciple applications. Both come from the same apprentice list
 * endpoint, each with a different status value. The page and noMore fields are shared by every
 * loader. Each reset path (resume, pull-down, search, successful delete) sets page to 1 and clears
 * noMore before calling loadDiscipleData, which clears the adapter on page 1 and advances page
 * until the adapter holds the server's count. Row taps either open a delete confirmation or the
 * user's profile, and tapping the badge opens the application screen.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.his.adapter.MyDiscipleListAdapter;
import com.cms.peixun.bean.apprentice.Apprentice;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.hislegacy.activity.StudentApplyActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener only for the new-application badge, which is the one view that
 * initView registers with this.
 */
public class MyDiscipleListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    /**
     * Next page to request. It starts at 1 and goes up only after a successful list response that
     * still leaves items to fetch.
     */
    int page = 1;
    // Sequence of the latest disciple list request; older responses are ignored.
    int loadSeq = 0;
    // 新徒弟申请的状态
    public static final int status_new_disciple = 0;
    // 我的徒弟
    public static final int status_my_disciple = 1;
    PullToRefreshListView pullToRefreshListView;
    MyDiscipleListAdapter adapter;
    /**
     * Set once the adapter holds at least the server's count; while it is true a pull-up only
     * stops the spinner. Every reset to page 1 clears it again.
     */
    boolean noMore;
    TextView tv_new_apprentice_num;
    EditText et_search;
    TextView tv_noreuslt;
    /**
     * Logged-in user id read from preferences, 0 when none is stored; it forms part of both list
     * URLs.
     */
    int myid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_mydisciple_list);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        initView();
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate refreshes both the list and the badge each time
        // the screen comes back to the front, such as on return from a screen it opened.
        super.onResume();
        page = 1;
        noMore = false;
        loadDiscipleData();
        loadNewDiscipleData();
    }

    private void initView() {
        tv_new_apprentice_num = (TextView) findViewById(R.id.tv_new_apprentice_num);
        tv_new_apprentice_num.setOnClickListener(this);
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Row callbacks: delete goes through a confirmation dialog, and a user tap opens the
        // profile with id, name and avatar passed as extras.
        adapter = new MyDiscipleListAdapter(context, new MyDiscipleListAdapter.OnItemClickListener() {
            @Override
            public void onDeleteListener(final Apprentice apprentice) {
                delete(apprentice);
            }

            @Override
            public void onUserClick(Apprentice apprentice) {
                Intent intent = new Intent();
                intent.setClass(context, UserDetailActivity.class);
                intent.putExtra("userId", apprentice.UserId);
                intent.putExtra("realName", apprentice.UserName);
                intent.putExtra("avatar", apprentice.Avatar);
                startActivity(intent);
            }
        });
        pullToRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down, which restarts from page 1 and refreshes the badge, and pull-up,
        // which fetches the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                loadDiscipleData();
                loadNewDiscipleData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No page reset: it continues from the page left by the last successful load, or
                // just ends the spinner when noMore is set.
                loadDiscipleData();
            }
        });

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //先隐藏键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // A new keyword restarts paging, but the badge is not reloaded here, so it
                    // keeps the count from its last load.
                    page = 1;
                    noMore = false;
                    loadDiscipleData();
                    return true;
                }
                return false;
            }
        });

    }

    private void delete(final Apprentice apprentice) {
        // Confirm first: only the submit button sends the delete, and cancel does nothing.
        DialogAlertDialog.getInstance("提示", "您要删除该弟子吗？", new DialogAlertDialog.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                deleteUser(apprentice.ApprenticeId);
            }
        }, new DialogAlertDialog.OnCancleClickListener() {
            @Override
            public void onCancleClick() {

            }
        }).show(getSupportFragmentManager(), "");
    }

    private void deleteUser(long apprenticeId) {
        // The apprentice id travels in the path, and the request is a GET with no query
        // parameters.
        String url = "/api/ke/apprentice/delete/" + apprenticeId;

        HashMap<String, String> params = new HashMap<>();


        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    // Only code 1 counts as success; any other code shows the server's msg text as
                    // a toast.
                    if (code == 1) {

                        Toast.makeText(context, "删除成功！", Toast.LENGTH_LONG).show();
                        // After a delete the list is reloaded from page 1 so the removed row
                        // disappears; the badge is left as it was.
                        page = 1;
                        noMore = false;
                        loadDiscipleData();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    /**
     * 加载新弟子申请数量
     */
    private void loadNewDiscipleData() {
        // Calls the list endpoint with status 0 and reads only its count field, not the 200 rows
        // requested. Both callers set page to 1 first, so page 1 is sent, along with the current
        // search text.
        String url = "/api/ke/" + myid + "/apprentice/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("size", "200");
        params.put("page", page + "");
        params.put("status", status_new_disciple + "");
        params.put("keyword", et_search.getText().toString());
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    int count = jsonObject.getInteger("count");
                    // A positive code shows the count, e.g. count 3 gives the label ending in (3).
                    // A non-positive code or any parse error hides the badge.
                    if (code > 0) {
                        tv_new_apprentice_num.setText("新弟子申请(" + count + ")");
                        tv_new_apprentice_num.setVisibility(View.VISIBLE);
                    } else {
                        tv_new_apprentice_num.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    tv_new_apprentice_num.setVisibility(View.GONE);
                }
            }

        });
    }

    private void loadDiscipleData() {
        // When every item is already loaded no request is made, and the spinner is stopped by a
        // runnable posted with a 500 ms delay.
        if (noMore) {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }, 500);
            return;
        }
        String url = "/api/ke/" + myid + "/apprentice/list";
        HashMap<String, String> params = new HashMap<>();
        // Twenty rows per page with status 1 for accepted disciples, filtered by the search box
        // text.
        params.put("size", "20");
        params.put("page", page + "");
        params.put("status", status_my_disciple + "");
        params.put("keyword", et_search.getText().toString());
        // Each call takes a new number. A response whose number is no longer the latest returns
        // before touching the adapter, though onFinish still stops the spinner.
        final int seq = ++loadSeq;
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != loadSeq) {
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    int code = jsonObject.getInteger("code");
                    int count = jsonObject.getInteger("count");
                    // Paging example with count 45: page 1 adds 20 (20 < 45, page becomes 2), page
                    // 2 reaches 40 (page becomes 3), and page 3 adds 5 so that 45 >= 45 sets
                    // noMore. With count 0 the empty view shows and noMore is set at once.
                    if (code > 0) {
                        if (count > 0) {
                            List<Apprentice> list = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), Apprentice.class);
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                        if (adapter.getCount() >= count) {
                            noMore = true;
                        } else {
                            page++;
                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo runs onFinish after success or failure, so the pull indicator is released
                // even when the response is stale or cannot be parsed.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_new_apprentice_num:
                Intent intent = new Intent();
                intent.setClass(context, StudentApplyActivity.class);
                // Passes status 0 so the application screen opens on new disciple applications.
                intent.putExtra("status", status_new_disciple);
                startActivity(intent);
                break;
        }
    }
}
