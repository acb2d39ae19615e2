/*
 * Shows a paged, pull-to-refresh list of the students in one class department. Filters come from
 * the search box and from an advanced-search screen. initData loads the current page and the
 * department's custom field settings. Pull-down, keyboard search and an advanced-search result
 * each call resetList first, and pull-up loads the next page. page, noMore and requestSeq are
 * shared between the request builder and its callback: the callback advances page, sets noMore,
 * and drops any reply made before the latest reset. Tapping a row opens StudentDetailActivity with
 * the row and the custom settings as JSON extras.
 */
package com.cms.peixun.modules.skills.activity;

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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.skill.StudentInfo;
import com.cms.peixun.modules.skills.adapter.StudentListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class StudentListActivity extends BaseFragmentActivity implements View.OnClickListener {

    TitleBarView title_bar;
    NoScrollListView listview;
    PullToRefreshScrollView pullToRefreshScrollView;
    private ProgressBar loading_progressbar;
    TextView tv_noreuslt;
    StudentListAdapter adapter;

    Context context = this;
    /**
     * One-based number of the next page to fetch; only a reply that leaves rows still outstanding
     * advances it.
     */
    int page = 1;
    int pageSize = 10;

    /**
     * Set once the adapter holds at least the server's total; getStudentList then skips the
     * network until resetList clears it.
     */
    boolean noMore = false;

    // Bumped on every reset so that replies to requests made before it are ignored.
    int requestSeq = 0;

    int classDepartId;
    String departName;

    /**
     * Filled asynchronously by _getCustomSetList and null until that reply arrives.
     */
    JSONArray customSetList;

    EditText et_search;
    TextView tv_advance_search;

    /**
     * Advanced-search filters; until a search result arrives, sex and auth_state are 0 (no filter)
     * and both dates are empty.
     */
    Form form = new Form();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_student_list);

        classDepartId = getIntent().getIntExtra("classDepartId", 0);
        departName = getIntent().getStringExtra("departName");

        initView();
        initData();
    }

    private void initView() {

        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        tv_advance_search = (TextView) findViewById(R.id.tv_advance_search);
        tv_advance_search.setOnClickListener(this);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    View localView = getWindow().peekDecorView();
                    if (null != localView) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
                    }

                    // Reset must come first so the request goes out for page 1 under a new
                    // sequence number, making replies still in flight stale.
                    resetList();
                    initData();
                    return true;

                }
                return false;

            }
        });

        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);

        adapter = new StudentListAdapter(context);
        listview = (NoScrollListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(context, StudentDetailActivity.class);
                // A tap made before the custom set reply arrives simply omits this extra.
                if (customSetList != null) {
                    intent.putExtra("customSetList", customSetList.toJSONString());
                }

                // The row is serialized back to JSON, and StudentDetailActivity parses it again as
                // StudentInfo.
                intent.putExtra("detail", JSON.toJSONString(adapter.getItem(position)));

                startActivity(intent);
            }
        });

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down to reload from page 1 and pull-up to append the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                resetList();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // No reset here: the request uses whatever page the last reply left.
                getStudentList();
            }
        });
    }

    private void initData() {
        getStudentList();
        // Runs on every search and pull-down as well, so the custom settings are re-fetched each
        // time.
        _getCustomSetList();
    }

    private void _getCustomSetList() {
        HashMap<String, String> form = new HashMap<>();
        form.put("classDepartId", classDepartId + "");
        new NetManager(context).post("", "/Company/GetClassUserCustomizeSetInfoJson"
                , form, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                JSONObject json = JSON.parseObject(response.body());
                customSetList = json.getJSONArray("CustomizeSetList");

            }
        });
    }

    /**
     * The adapter is not cleared here: the old rows stay visible until the first reply for page 1
     * clears them.
     */
    private void resetList() {
        requestSeq++;
        page = 1;

        noMore = false;
    }

    private void getStudentList() {
        if (noMore) {

            // With nothing left to load, no request is made, but the refresh indicator started by
            // the gesture still has to be ended; it is stopped after 500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);

            return;
        }

        NetManager net = new NetManager(context);
        HashMap<String, String> form = new HashMap<>();

        form.put("classDepartId", classDepartId + "");
        form.put("edate", this.form.endTime);
        form.put("isIncludeChildren", "true");
        form.put("isOnOffice", "");
        form.put("page", page + "");
        form.put("pagesize", pageSize + "");
        form.put("parentId", Company.rootid(context));
        form.put("roleId", Company.classroleid(context));
        form.put("sdate", this.form.startTime);
        // Sex 0 means no filter and is sent as an empty string; any other value is sent as its
        // number.
        form.put("sex", this.form.sex == 0 ? "" : this.form.sex + "");
        // The keyword is read from the search box on each call, so text typed before a pull is
        // used even if search was never pressed.
        form.put("userName", et_search.getText().toString());

        String isIdentity = "";
        // auth_state 0 sends no identity filter, 1 asks for students who are not verified, and 2
        // for those who are; any other value also sends an empty string.
        if (this.form.auth_state == 0) {
            isIdentity = "";
        } else if (this.form.auth_state == 1) {
            isIdentity = "false";
        } else if (this.form.auth_state == 2) {
            isIdentity = "true";
        }

        form.put("isIdentity", isIdentity);

        // Example: a request sent with seq 3, after which the user searches (requestSeq becomes
        // 4); the reply still carries seq 3 and is dropped, so it can't add old rows to the new
        // list or advance page.
        final int seq = requestSeq;
        net.post("", "/company/GetClassUserListJson", form, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (seq != requestSeq) {
                    return;
                }

                JSONObject json = JSON.parseObject(response.body());

                // "Result" is the total number of matching students across all pages, not the size
                // of this page.
                int total = json.getInteger("Result");

                if (page == 1) {

                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }

                // Rows are appended; only a page-1 reply clears the list first.
                List<StudentInfo> list = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), StudentInfo.class);
                adapter.addAll(list);

                adapter.notifyDataSetChanged();

                if (adapter.getCount() == 0) {
                    tv_noreuslt.setVisibility(View.VISIBLE);
                } else {
                    tv_noreuslt.setVisibility(View.GONE);
                }

                // Example with total 25 and pageSize 10: the adapter holds 10 then 20 rows, with
                // page advancing to 2 then 3; at 25 rows noMore is set and page stays at 3. With a
                // total of 0 and no rows, noMore is set and the no-result text is shown.
                if (adapter.getCount() >= total) {
                    noMore = true;
                } else {
                    noMore = false;
                    page++;
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // A stale request's finish must not end the indicator that belongs to the newer
                // request.
                if (seq == requestSeq) {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        // 100 is the request code go2AdvanceSearchActivity uses.
        if (requestCode == 100) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle == null) {
                return;
            }

            form.keyword = bundle.getString("keyword");
            form.auth_state = bundle.getInt("auth_state");
            form.sex = bundle.getInt("sex");
            form.startTime = bundle.getString("startTime");
            form.endTime = bundle.getString("endTime");

            // getStudentList reads the keyword from the search box, not from form.keyword, so
            // copying it here is what applies it.
            et_search.setText(form.keyword);

            // Unlike keyboard search, this reloads only the list and does not re-fetch the custom
            // settings.
            resetList();

            getStudentList();
        }
    }

    private void go2AdvanceSearchActivity() {

        Intent intent = new Intent();
        intent.setClass(context, StudentAdvanceSearchActivity.class);

        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_advance_search) {
            go2AdvanceSearchActivity();
        }
    }

    /**
     * Holds the values returned by the advanced-search screen, copied in onActivityResult;
     * getStudentList reads every field except keyword.
     */
    class Form {

        public String keyword;

        public int auth_state;

        public int sex;

        public String startTime = "";

        public String endTime = "";
    }
}
