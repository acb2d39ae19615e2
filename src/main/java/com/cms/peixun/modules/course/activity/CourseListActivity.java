/*
 * Shows a paged, searchable grid of lectures for one anchor user, loaded from the server into
 * LectureGVAdapter. onCreate reads the anchor id, assistant flag and title from the launching
 * intent, then initView wires the views, then the first page is requested. Search, pull-down and
 * pull-up all call _getLectureList and share the page, noMore, keyword and requestSeq fields.
 * Search and pull-down reset page to 1 and clear noMore first, while pull-up asks for whatever
 * page is current. A successful response either advances page or sets noMore, and responses to
 * superseded requests are dropped by sequence number.
 */
package com.cms.peixun.modules.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.lecture.LectureListModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.course.adapter.LectureGVAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播列表
 */
public class CourseListActivity extends BaseFragmentActivity implements View.OnClickListener {

    NoScrollGridView gv_mylecture;
    EditText et_search;
    View more;
    PullToRefreshScrollView pullToRefreshScrollView;

    Context context = this;
    ImageView iv_create;
    TitleBarView titleBarView;
    TextView tv_noreuslt;

    /**
     * Built in initView over courselist; every loaded page is added to it, and it supplies the
     * lecture for a tapped cell.
     */
    LectureGVAdapter lectureAdapter;
    //作者ID
    int anchorUserId;
    //判断是否有创建直播间权限。
    boolean isAssistant = false;
    //当前登录用户ID
    int myid;
    //默认从第一页开始
    int page = 1;
    //默认每页10条
    int size = 10;
    static boolean isListviewLastItemVisable;

    //如果没有数据了，不再刷新
    boolean noMore = false;
    /**
     * Handed to the adapter at construction; a first-page response clears it, and each positive
     * response then points it at just that page's parsed items.
     */
    List<LectureListModel> courselist = new ArrayList<LectureListModel>();
    //判断是否是作者本人或 专家。
    boolean isExperts = false;

    String title = "";

    //当前列表使用的关键字
    String keyword = "";
    //最近一次请求的序号
    int requestSeq = 0;

    /**
     * Extras are read before initView because initView uses title and anchorUserId, and the first
     * request runs only after et_search and the pull view exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        anchorUserId = getIntent().getIntExtra("anchorUserId", 0);
        isAssistant = getIntent().getBooleanExtra("isAssistant", false);
        title = getIntent().getStringExtra("title");
        initView();
        _getLectureList();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBarView.setTitle(title);
        }
        // Defaults to 0 when no id is stored, and anchorUserId also defaults to 0 when the extra
        // is missing.
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        // The create icon is shown only when the list belongs to the logged-in user and that user
        // is a teacher or arrived with isAssistant set.
        if (anchorUserId == myid && (Power.isteacher(context) || isAssistant)) {
            isExperts = true;
        }
        iv_create = (ImageView) findViewById(R.id.iv_create);
        iv_create.setOnClickListener(this);
        if (isExperts) {
            iv_create.setVisibility(View.VISIBLE);
        } else {
            iv_create.setVisibility(View.GONE);
        }
        gv_mylecture = (NoScrollGridView) findViewById(R.id.gv_mylecture);
        lectureAdapter = new LectureGVAdapter(context, courselist);
        gv_mylecture.setAdapter(lectureAdapter);

        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        more = findViewById(R.id.more);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    View decorView = CourseListActivity.this.getWindow().peekDecorView();
                    if (null != decorView) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                    //开始查询
                    page = 1;
                    // noMore must be cleared as well, or _getLectureList would return at once
                    // after an earlier search reached its last page.
                    noMore = false;
                    _getLectureList();
                    return true;
                }
                return false;
            }
        });

        //下拉刷新
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        page = 1;
                        noMore = false;
                        _getLectureList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // No reset here: page already points past the last loaded page because
                        // each successful response increments it, and noMore stops the call at the
                        // end.
                        _getLectureList();
                    }
                });

        gv_mylecture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(context, CourseDetailActivity.class);
                intent.putExtra("lectureId", lectureAdapter.getItem(position).LectureId);
                startActivity(intent);
            }
        });

    }

    private void _getLectureList() {
        // With every page loaded no request is sent, but the pull view is still told to finish 500
        // ms later so the indicator started by the gesture goes away.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        String url = "/api/lecture/list";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("size", size + "");

        // The keyword is read from the field when page 1 is requested, and later pages keep using
        // that keyword.
        if (page == 1) {
            keyword = et_search.getText().toString();
        }
        params.put("keyword", keyword);
        params.put("lectureType","0");
        params.put("anchorUserId",anchorUserId+"");
        params.put("isLiveing", "false");
        params.put("isForenotice", "");
        params.put("isDemand", "");
        // Each call takes a new number. For example, if page 2 goes out as seq 1 and a search then
        // sends seq 2, the page 2 response is ignored when it arrives.
        final int seq = ++requestSeq;
        NetManager netManager = new NetManager(context);
        netManager.get("", url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> data) {
                // Only onSuccess checks the sequence; onFinish still runs for a stale response and
                // ends the refresh indicator.
                if (seq != requestSeq) {
                    return;
                }
                JSONObject json = JSON.parseObject(data.body()); //得到返回的json
                int code = json.getInteger("code");
                // The page field is read at response time, and old rows are cleared before code is
                // checked, so a first-page request empties the grid even when code is not
                // positive.
                if (page == 1) {
                    courselist.clear();
                    lectureAdapter.clear();
                    lectureAdapter.notifyDataSetChanged();
                }
                // Only a positive code appends rows and moves paging; otherwise page and noMore
                // are unchanged, so the next pull-up repeats the same page.
                if (code > 0) {
                    int count = json.getInteger("count");
                    courselist = JSON.parseArray(json.getJSONArray("data").toJSONString(), LectureListModel.class);
                    lectureAdapter.addAll(courselist);
                    lectureAdapter.notifyDataSetChanged();
                    if (count == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt.setVisibility(View.GONE);
                    }
                    // count is the server's total. With size 10 and count 25, page 1 sees 25 > 10
                    // and moves to 2, page 2 sees 25 > 20 and moves to 3, and page 3 sees 25 <= 30
                    // and sets noMore.
                    if (count == 0 || count <= page * size) {
                        noMore = true;
                    } else {
                        page++;
                    }
                }
            }

            @Override
            public void onError(Response<String> data) {
                super.onError(data);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo calls onFinish after either success or error, so the pull indicator is
                // dismissed in both cases.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    //提示在PC端创建直播
    private void bindCreateTop() {
        Toast.makeText(context, "请在pc端操作", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Only the create icon is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.iv_create:
                bindCreateTop();
                break;
        }
    }
}
