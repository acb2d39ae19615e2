/*
 * Searches teachers or courses by the text in the search box and shows the results in one
 * pull-to-refresh list, swapping between two adapters when a tab label is tapped. The type field
 * picks which loader getData calls, while page and noMore hold paging state that both loaders
 * share. That state goes back to page 1 on every new search, pull-down or tab switch. Each loader
 * sends the box text with page and size to its endpoint. Its callback clears the list on page 1,
 * appends the rows, compares the row count with the server's count to decide whether another page
 * exists, and shows or hides the no-result label.
 */
package com.cms.peixun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.fragment.adapter.HomeCouresListModelAdapter;
import com.cms.peixun.fragment.adapter.HomeTeacherListAdapter;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class HomeSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    TextView tv_teacher,tv_train,tv_cancel,tv_noreuslt;
    EditText et_search;

    //老师列表
    PullToRefreshListView pullToRefreshListView;
    HomeTeacherListAdapter teacherAdapter;
    HomeCouresListModelAdapter courseAdapter;

    int type = 0;//0老师 1课程
    /**
     * page is the next page to request, starting at 1; pagesize is sent only by the teacher
     * search, while the course search always sends size 10.
     */
    int page = 1, pagesize = 10;
    /**
     * Holds only the keyword passed in by the intent, used to prefill the box; every request reads
     * the box text instead.
     */
    String keyword;
    /**
     * Set once the loaded row count reaches the server's count; both loaders return without a
     * request while it is true, until a new search, pull-down or tab switch clears it.
     */
    boolean noMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        // The opening tab and keyword come from the intent extras "type" and "keyword"; a missing
        // type opens the teacher tab.
        type = getIntent().getIntExtra("type", 0);
        keyword = getIntent().getStringExtra("keyword");
        // initView must run first, since the loaders read the search box and the adapters it
        // creates.
        initView();
        getData();
    }
    private void initView(){
        tv_noreuslt = findViewById(R.id.tv_noreuslt);
        et_search = findViewById(R.id.et_search);
        et_search.setText(keyword);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_teacher = findViewById(R.id.tv_teacher);
        tv_train = findViewById(R.id.tv_train);
        tv_cancel.setOnClickListener(this);
        tv_teacher.setOnClickListener(this);
        tv_train.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a new search from page 1; returning
                // true consumes it, while any other action returns false and gets default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //1.隐藏虚拟键盘
                    View localView = getWindow().peekDecorView();
                    if (localView != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                localView.getWindowToken(), 0);
                    }
                    page = 1;
                    noMore = false;
                    getData();
                    return true;
                }
                return false;
            }
        });

        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
        // Both adapters are created once and swapped on the same list, so each keeps its rows
        // until a page-1 response clears it.
        courseAdapter = new HomeCouresListModelAdapter(context);
        teacherAdapter = new HomeTeacherListAdapter(context);
        if(type == 0)
            pullToRefreshListView.setAdapter(teacherAdapter);
        else
            pullToRefreshListView.setAdapter(courseAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, so the callback replaces the rows instead of
                // appending to them.
                page = 1;
                noMore = false;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only course rows open a detail screen; the click position is shifted down by one
                // before indexing the adapter, so position 1 reads course 0.
                if(type == 1){
                    Intent intent = new Intent();
                    intent.setClass(context, TrainingDetailNewActivity.class);
                    intent.putExtra("CourseId", courseAdapter.getItem(position - 1).CourseId);
                    startActivity(intent);
                }
            }
        });

        changeTabView();
    }

    /**
     * Dispatches on type; any value other than 0 or 1 loads nothing.
     */
    private void getData(){
        if(type == 0){
            loadExpertsData();
        } else if(type == 1){
            getPeixunList();
        }
    }

    private void getPeixunList() {
        if(noMore)
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", "10");
        params.put("page", page + "");
        params.put("keyword", et_search.getText().toString());
        params.put("isRecommend", "");
        params.put("courseType", "0");
        params.put("teacherUserId", "0");
        params.put("isBuy", "");
        params.put("isLiveing", "");
        params.put("isForenotice", "");
        params.put("isDemand", "");
        params.put("isDel", "false");
        params.put("mainTypeId", "0");
        params.put("auxiliaryTypeId", "0");
        // The page that was sent is captured, so the callback clears and advances from that page
        // even if the page field changes while the request is running.
        final int requestPage = page;
        new NetManager(context).get("", "/api/ke/course/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jso = null;
                try{
                    jso = JSON.parseObject(response.body());
                    int value = jso.getInteger("code");
                    // A code of 0 or more counts as success here; a negative code shows the
                    // no-result label but leaves the current rows in place.
                    if (value >= 0) {
                        int total = jso.getInteger("count");
                        if (total > 0) {
                            if (requestPage == 1) {
                                courseAdapter.clear();
                                courseAdapter.notifyDataSetChanged();
                            }
                            List<CouresListModel> listDto = JSON.parseArray(jso.getJSONArray("data").toJSONString(), CouresListModel.class);
                            courseAdapter.addAll(listDto);
                            courseAdapter.notifyDataSetChanged();
                            // Example with a count of 25: page 1 leaves 10 rows and sets page to
                            // 2, page 2 leaves 20 and sets 3, page 3 reaches 25 and sets noMore.
                            if (courseAdapter.getCount() >= total) {
                                noMore = true;

                            } else {
                                page = requestPage + 1;
                            }
                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            courseAdapter.clear();
                            courseAdapter.notifyDataSetChanged();

                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Requests one page of teachers matching the box text, with type sent as 0.
     */
    private void loadExpertsData() {
        if(noMore)
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", pagesize + "");
        params.put("page", page + "");
        params.put("keyword", et_search.getText().toString());
        params.put("type", "0");
        new NetManager(context).get("", "/api/sales/teacher/list/all", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jso = null;
                try {
                    jso = JSON.parseObject(response.body());
                    int value = jso.getInteger("code");
                    int total = jso.getInteger("count");
                    // Page 1 clears the teacher rows before the code is checked, so a failed first
                    // page leaves the list empty.
                    if(page == 1){
                        teacherAdapter.clear();
                        teacherAdapter.notifyDataSetChanged();
                    }
                    // Only a positive code adds rows; a code of 0 counts as failure here.
                    if (value > 0) {
                        analysisData(jso);
                    }
                    // While the teacher tab is shown, the page is advanced or closed whatever the
                    // code was, because it follows the count rather than the rows actually added.
                    if (type == 0) {
                        if (teacherAdapter.getCount() >= total) {
                            noMore = true;
                        } else {
                            page++;
                        }
                    }
                    // The label follows the server count alone, not the rows actually shown.
                    if(total <= 0){
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }else{
                        tv_noreuslt.setVisibility(View.GONE);
                    }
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
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Joins each teacher in "data" to the entry in "data2" with the same UserId and copies that
     * entry's real name and avatar. If several entries match, the last one wins. Teachers with no
     * match keep their parsed values.
     */
    private void analysisData(JSONObject jso){
        if (jso == null) {
            return;
        }
        // A missing "data" or "data2" array throws here, and the caller's handler catches it.
        List<KeTeacherModel> data = JSON.parseArray(jso.getJSONArray("data").toJSONString(), KeTeacherModel.class);
        List<UserBaseEntity> users = JSON.parseArray(jso.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
        for (int i = 0; i < data.size(); i++) {
            KeTeacherModel model = data.get(i);
            for (int j = 0; j < users.size(); j++) {
                if (model.UserId == users.get(j).UserId) {
                    model.avatar = users.get(j).Avatar;
                    if(TextUtils.isEmpty(model.avatar)){
                        // An empty avatar falls back to a path built from Sex, for example Sex 1
                        // gives "/Images/Avatar/1.png".
                        model.avatar = "/Images/Avatar/" + users.get(j).Sex + ".png";
                    }
                    model.username = users.get(j).RealName;
                }
            }
        }

        teacherAdapter.addAll(data);
        teacherAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the selected tab red and the other one grey.
     */
    private void changeTabView() {
        if (type == 0) {
            tv_teacher.setTextColor(getResources().getColor(R.color.red));
            tv_train.setTextColor(getResources().getColor(R.color.common_grey_button_normal_bg));
        } else {
            tv_train.setTextColor(getResources().getColor(R.color.red));
            tv_teacher.setTextColor(getResources().getColor(R.color.common_grey_button_normal_bg));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            // Each tab resets paging and swaps in its adapter before loading, so getData runs the
            // matching loader from page 1.
            case R.id.tv_teacher:
                type = 0;
                changeTabView();
                page = 1;
                noMore = false;
                pullToRefreshListView.setAdapter(teacherAdapter);
                getData();
                break;
            case R.id.tv_train:
                type = 1;
                changeTabView();
                page = 1;
                noMore = false;
                pullToRefreshListView.setAdapter(courseAdapter);
                getData();
                break;
            default:
                break;
        }
    }
}
