/*
 * Lists student circles with search and paged pull-to-refresh, and opens
 * StudentCircleDetailActivity for the tapped circle. onCreate wires the title, list, search box
 * and gestures, then posts the first load. Every load goes through loadStudentCircleList: it
 * fetches one page of circles and appends it to the adapter. For page 1, when the logged-in user
 * is a teacher, it first adds a locally built entry for that user. The adapter uses the stored
 * login id and the HOST and HTTP_PORT preferences to label and draw each row.
 */
package com.cms.peixun.activity.StudentCircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class StudentCircleListActivity extends BaseFragmentActivity {

    private PullToRefreshListView mStudentCircleListView;
    private StudentCircleAdapter mStudentCircleAdapter;
    private TextView mStudentCircleEmpty;
    /**
     * Last page the server reported rows for; the next page to request is m_page + 1.
     */
    private int m_page = 1;
    /**
     * Only requests above page 1 set or check this flag, so a page-1 refresh or search always goes
     * through.
     */
    private boolean mLoadingMore;
    /**
     * Login user id, or 0 when none is stored; it marks the user's own circle in rows and the
     * synthetic entry.
     */
    private int m_me_userId;
    private EditText et_SearchKeyword;
    TitleBarView titleBarView;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_circle_list);
        m_me_userId = SharedPreferencesUtils.getInstance(this).getParam("LOGIN_USER_ID", 0);

        title = getIntent().getStringExtra("title");
        titleBarView = findViewById(R.id.title_bar);
        // A title passed in the intent replaces the title bar text only when it is non-empty.
        if(!TextUtils.isEmpty(title)){
            titleBarView.setTitle(title);
        }
        mStudentCircleEmpty = findViewById(R.id.tv_student_circle_empty);
        mStudentCircleAdapter = new StudentCircleAdapter(this);
        mStudentCircleListView = findViewById(R.id.lv_student_circle_list);
        mStudentCircleListView.setEmptyView(mStudentCircleEmpty);
        mStudentCircleListView.setMode(PullToRefreshBase.Mode.BOTH);
        mStudentCircleListView.setAdapter(mStudentCircleAdapter);
        mStudentCircleListView.setOnLastItemVisibleListener(
                () -> loadStudentCircleList(m_page + 1, et_SearchKeyword.getText().toString()));
        mStudentCircleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mStudentCircleListView.setRefreshing();
                // Pull-down reloads page 1 but keeps whatever is currently typed in the search box
                // as the keyword.
                loadStudentCircleList(1, et_SearchKeyword.getText().toString());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mStudentCircleListView.setRefreshing();
                loadStudentCircleList(m_page + 1, et_SearchKeyword.getText().toString());
            }
        });
        mStudentCircleListView.setOnItemClickListener((parent, tempView, position, id) -> {
            Intent intent = new Intent();
            intent.setClass(StudentCircleListActivity.this, StudentCircleDetailActivity.class);
            // Passes the clicked circle's fields as a HashMap extra, which the detail screen casts
            // to, with the position shifted by one to match the adapter index.
            intent.putExtra("user", new HashMap<>(mStudentCircleAdapter.getItem(position - 1)));
            startActivity(intent);
        });

        et_SearchKeyword = findViewById(R.id.et_student_circle_keyword);
        // The search key reloads from page 1 with the typed text and returns true to consume the
        // action.
        et_SearchKeyword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadStudentCircleList(1, v.getText().toString());
                hideSoftKeyboardInput();
                return true;
            }
            return false;
        });

        // Posting with no delay runs the first load after onCreate has returned, so it does not
        // run before the rest of setup is done.
        mStudentCircleListView.postDelayed(
                () -> loadStudentCircleList(1, ""), 0);
    }

    private void loadStudentCircleList(int page, String keyword) {
        // Later pages are dropped while another later-page request is in flight; page 1 is not
        // guarded.
        if (page > 1) {
            if (mLoadingMore) {
                return;
            }
            mLoadingMore = true;
        }
        // 一页多少个
        final String defPageSize = "10";
        // 创建网络连接
        NetManager netManager = new NetManager(this);
        // 参数对象
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", "" + page);
        params.put("size", defPageSize);
        netManager.get("loadStudentCircleList", "/api/electricity/student/circle/circlelist",
                params, new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        mStudentCircleEmpty.setText(R.string.loading);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Only requests above page 1 raised the flag, so only they lower it; the
                        // refresh indicator is stopped either way.
                        if (page > 1) {
                            mLoadingMore = false;
                        }
                        mStudentCircleListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On a network or HTTP error, only the empty view changes; the existing
                        // rows stay.
                        mStudentCircleEmpty.setText(R.string.loading_error);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject retMsg = JSON.parseObject(response.body());
                        // A code of zero or less is shown as a toast and leaves the list as it is.
                        if (retMsg.getIntValue("code") <= 0) {
                            Toast.makeText(
                                    StudentCircleListActivity.this,
                                    retMsg.getString("msg"),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        JSONArray retObj = retMsg.getJSONArray("data");
                        // Unlike the student list, an empty page-1 reply does not reset m_page.
                        // For example, after scrolling to page 3, a search with no results leaves
                        // m_page at 3, so the next scroll asks for page 4.
                        if (retObj.size() > 0) {
                            m_page = retMsg.getIntValue("page");
                        }
                        // The request's own page number decides the clear, so every page-1 reply
                        // rebuilds the list from scratch.
                        if (page == 1) {
                            mStudentCircleAdapter.clear();
                            // 添加 我 的讲师信息
                            Context context = getApplicationContext();
                            if (Power.isteacher(context)) {
                                // The synthetic entry uses the same keys as server rows, so the
                                // adapter and the detail screen read it the same way. It is added
                                // before the server rows, so it always comes first.
                                JSONObject meJson = new JSONObject();
                                meJson.put("teacheruserid", m_me_userId);
                                meJson.put("teacherrealname", "我");
                                meJson.put("teachersex", User.sex(context));
                                meJson.put("teacheravatar", User.avator(context));
                                meJson.put("buynumber", 0);
                                meJson.put("buymoney", 0);
                                meJson.put("createtime", "");
                                meJson.put("updatetime", "");
                                mStudentCircleAdapter.add(meJson);
                            }
                        }
                        for (int i = 0; i < retObj.size(); i++) {
                            mStudentCircleAdapter.add(retObj.getJSONObject(i));
                        }
                        // When the synthetic entry is present it keeps the count above zero, so a
                        // teacher never sees the empty text after a page-1 load.
                        if (mStudentCircleAdapter.getCount() == 0) {
                            mStudentCircleEmpty.setText(R.string.loading_empty);
                        }
                        mStudentCircleAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Student Circle List Adapter
     */
    private class StudentCircleAdapter
            extends BaseAdapter<JSONObject, StudentCircleAdapter.StudentCircleAdapterHolder> {
        /**
         * This is an inner, non-static class because rows need the activity for preferences and
         * m_me_userId.
         */
        public StudentCircleAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int viewType) {
            View view = mInflater.inflate(R.layout.activity_student_circle_list_item, null);
            view.setTag(new StudentCircleAdapterHolder(view));
            return view;
        }

        @Override
        protected void fillView(StudentCircleAdapterHolder holder, JSONObject object, int pos) {
            holder.fillView(object);
        }

        public class StudentCircleAdapterHolder {
            public ImageView m_avatar;
            public TextView m_name;
            public TextView m_time;

            public StudentCircleAdapterHolder(View view) {
                m_avatar = view.findViewById(R.id.iv_student_circle_item_avatar);
                m_name = view.findViewById(R.id.tv_student_circle_item_name);
                m_time = view.findViewById(R.id.tv_student_circle_item_time);
            }

            public void fillView(JSONObject object) {
                // The avatar address is built as scheme, stored host, a colon, the stored port (80
                // when unset), and then teacheravatar appended as is, so that path must begin with
                // a slash.
                String avatar = "http://"+
                        SharedPreferencesUtils.getInstance(StudentCircleListActivity.this).getParam("HOST","")
                        + ":"
                        + SharedPreferencesUtils.getInstance(StudentCircleListActivity.this).getParam("HTTP_PORT", "80")
                        + object.getString("teacheravatar");
                int teacher_id = object.getIntValue("teacheruserid");
                String updateTime = object.getString("updatetime");
                String teacherRealname = object.getString("teacherrealname");
                ImageLoader.getInstance()
                        .displayImage(
                                avatar,
                                this.m_avatar
                        );
                // Any row whose teacher id equals the login id gets the self label, whether it is
                // the synthetic entry or a server row.
                m_name.setText(teacher_id == m_me_userId ? "我" + "的学员圈" : teacherRealname + "的学员圈");
                // A missing or empty update time shows as "--", which is always the case for the
                // synthetic entry.
                m_time.setText(updateTime==null||updateTime.isEmpty()?
                        ("--") :
                        updateTime
                );
            }
        }
    }
}
