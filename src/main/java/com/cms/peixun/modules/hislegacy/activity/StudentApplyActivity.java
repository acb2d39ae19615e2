/*
 * Lists apprenticeship applications under the logged-in user's id, filtered by the intent's
 * "status", in pages of 20 with pull-down refresh and pull-up load-more. loadListData, the refresh
 * listener and agreeApply share the page and noMore fields. A load of page 1 clears the adapter
 * first, and each successful load either marks the end or moves to the next page. The adapter's
 * agree and disagree buttons open a confirm dialog, then call agreeApply with 1 or 2. A successful
 * verify reloads the list from page 1.
 */
package com.cms.peixun.modules.hislegacy.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.apprentice.Apprentice;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.hislegacy.adapter.StudentApplyAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class StudentApplyActivity extends BaseFragmentActivity implements View.OnClickListener {


    StudentApplyAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    Context context = this;
    /**
     * The list filter is -1 when the intent has no "status" extra. agreeApply's parameter of the
     * same name shadows it and carries the decision instead.
     */
    int status = -1;
    /**
     * Fixed at onCreate and built into the list URL path.
     */
    int myid = 0;
    /**
     * The next page to request, starting at 1. It only advances after a successful page that
     * leaves more rows on the server.
     */
    int page = 1;
    /**
     * Once true, loadListData sends no request until a pull-down or a successful verify resets it.
     */
    boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getIntent().getIntExtra("status", -1);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        setContentView(R.layout.activity_hislegacy_student_apply);
        initView();
        // Runs after initView because loadListData needs both the adapter and the list view.
        loadListData();
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new StudentApplyAdapter(context);
        pullToRefreshListView.setAdapter(adapter);
        adapter.setOnButtonsClickListener(new StudentApplyAdapter.OnButtonsClickListener() {

            @Override
            public void onAgree(final Apprentice info) {
                DialogAlertDialog.getInstance("提示", "您确定同意" + info.UserName + "的申请吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // 1 is sent as the verify status for agreement.
                        agreeApply(1, info.ApprenticeId);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getSupportFragmentManager(), "");
            }

            @Override
            public void onDisAgree(final Apprentice info) {
                DialogAlertDialog.getInstance("提示", "您确定不同意" + info.UserName + "的申请吗？", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        // 2 is sent as the verify status for refusal.
                        agreeApply(2, info.ApprenticeId);
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {

                    }
                }).show(getSupportFragmentManager(), "");

            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Both must be reset before loading, or the noMore guard would block the request
                // and page 1 would not clear the old rows.
                noMore = false;
                page = 1;
                loadListData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Requests the current page. When noMore is set, this only ends the pull
                // indicator.
                loadListData();
            }
        });
    }

    /**
     * The URL carries the id with a trailing slash, so id 42 gives
     * "/api/ke/apprentice/verify/42/". The type and haveAdminVerify values are constant.
     */
    private void agreeApply(int status, long apprenticeId) {

        String url = "/api/ke/apprentice/verify/" + apprenticeId + "/";
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status + "");
        params.put("type", "1");
        params.put("haveAdminVerify", "true");
        NetManager nm = new NetManager(context);
        nm.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject root = JSON.parseObject(response.body());
                    int code = root.getInteger("code");
                    // Reloads from page 1 so the changed item shows its new Status. noMore is
                    // reset too, or the guard would stop the reload.
                    if (code > 0) {
                        page = 1;
                        noMore = false;
                        loadListData();
                    } else {
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void loadListData() {
        // Instead of making a request, this posts onRefreshComplete 500 ms later on the current
        // thread's looper.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        // A myid of 7 gives "/api/ke/7/apprentice/list".
        String url = "/api/ke/" + myid + "/apprentice/list";
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status + "");
        params.put("size", 20 + "");
        params.put("page", page + "");
        params.put("keyword", "");
        params.put("searchType", "1");

        NetManager nm = new NetManager(context);
        nm.get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject root = JSON.parseObject(response.body());
                    int code = root.getInteger("code");
                    // A missing "count" reads as 0, so an error response without it still reaches
                    // the code check below.
                    int count = root.getIntValue("count");

                    // Page 1 clears the rows before the code is checked, so a failed page-1
                    // response leaves the list empty.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (code > 0) {
                        JSONArray array = root.getJSONArray("data");
                        List<Apprentice> list = JSON.parseArray(array.toJSONString(), Apprentice.class);
                        adapter.addAll(list);
                        // With count 45, page 1 gives 20 rows and moves to page 2, page 2 gives 40
                        // and moves to page 3, and page 3 reaches 45 and sets noMore. A count read
                        // as 0 sets noMore on the first success.
                        if (adapter.getCount() >= count)
                            noMore = true;
                        else
                            page++;
                    } else {
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            // The pull indicator is stopped here, apart from the parsing in onSuccess, so it also
            // ends when parsing throws.
            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });

    }

    @Override
    public void onClick(View v) {
    }
}
