/*
 * Lists the courses whose teacherUserId is the logged-in user, with keyword search, category tabs,
 * two-way pull paging and deletion behind a confirm dialog. It also shows the user's total sales
 * income. onCreate reads the user id, binds the views, then starts the tab request, the first list
 * page and the income summary at the same time. page, noMore and moduleId are shared across these
 * paths: every path that starts a new query (search, pull-down, tab change, successful delete)
 * sets page to 1 and noMore to false before calling getPeixunList. Pull-up calls it with the
 * current state, so it only asks for the next page.
 */
package com.cms.peixun.modules.training.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.ToWx;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.training.adapter.TrainingMybuyListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainingMyListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    /**
     * Logged-in user id, read once in onCreate and sent as teacherUserId to both the course list
     * and the sales summary.
     */
    int myid;

    TextView tv_recordCount;
    TabLayout tabLayout;
    TextView tv_saledetail;
    TextView tv_salemoney;
    EditText et_search;
    NoScrollListView listview;
    TextView tv_noreuslt;
    PullToRefreshScrollView pullToRefreshScrollView;
    View more;

    // 总记录数
    int recordCount = 0;
    // 课程类型
    int courseType = 0;
    // 是否在播中
    boolean isLiveing = false;

    /**
     * Reassigned on each successful list response to just that page's parsed models, so it refers
     * to the latest page rather than every loaded row.
     */
    List<CouresListModel> courseslist = new ArrayList<>();

    /**
     * Source for the tabs: getTypes fills it with a leading "全部" entry with id 0, followed by the
     * kept categories.
     */
    List<Module> modules = new ArrayList<>();
    /**
     * Id of the selected tab, sent as auxiliaryTypeId; it starts at 0, so the first load matches
     * the "全部" tab.
     */
    int moduleId = 0;

    /**
     * Next page to request, and whether the server has no more rows; getPeixunList advances or
     * sets these after each successful page.
     */
    int page = 1;
    boolean noMore = false;

    TrainingMybuyListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_mylist);

        // Uses 0 when no id has been stored, and that value is then sent as teacherUserId.
        this.myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();

        initView();
        // getTypes only builds tabs when its response arrives, so the first list load runs right
        // away with moduleId 0 and does not wait for the tabs.
        getTypes();
        getPeixunList(moduleId);
        _getDetail();
    }

    private void initView() {
        tv_recordCount = (TextView) findViewById(R.id.tv_recordCount);
        tv_saledetail = (TextView) findViewById(R.id.tv_saledetail);
        tv_saledetail.setOnClickListener(this);
        tv_salemoney = (TextView) findViewById(R.id.tv_salemoney);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; any other action
                // returns false and keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // peekDecorView can return null before the window has a decor view, so the
                    // keyboard is only hidden when there is a view to take its token from.
                    View decorView = getWindow().peekDecorView();
                    if (decorView != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }

                    // A new keyword starts again from page 1, so the results replace the current
                    // list.
                    page = 1;
                    noMore = false;
                    getPeixunList(moduleId);

                    return true;
                }
                return false;
            }
        });
        listview = (NoScrollListView) findViewById(R.id.listview);

        adapter = new TrainingMybuyListAdapter(context, courseslist);
        adapter.setDeleteViewVisable(true);
        adapter.setOnItemClickListener(new TrainingMybuyListAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClick(CouresListModel course) {
                // Deletion only happens when the dialog is confirmed; the cancel listener is
                // empty, so cancelling just closes the dialog.
                DialogAlertDialog.getInstance("提示", "确定要删除课程（" + course.CourseName + "）吗？",
                        new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                deleteCourse(course);
                            }
                        },
                        new DialogAlertDialog.OnCancleClickListener() {

                            @Override
                            public void onCancleClick() {
                            }
                        })
                        .show(getSupportFragmentManager(), "");
            }
        });

        listview.setAdapter(adapter);

        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Pull-down restarts from page 1, and pull-up asks for the page held in page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMore = false;
                getPeixunList(moduleId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // No reset here: if noMore is set, getPeixunList only closes the indicator and
                // sends no request.
                getPeixunList(moduleId);
            }
        });

        more = findViewById(R.id.more);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int listIdx, long id) {
                // 跳转到详情
                Intent intent = new Intent();
                intent.setClass(context,
                        TrainingDetailNewActivity.class);
                // The tapped row's CourseId is passed under the "CourseId" extra to the detail
                // screen.
                intent.putExtra("CourseId", adapter.getItem(listIdx).CourseId);
                startActivity(intent);
            }
        });
    }

    private void deleteCourse(final CouresListModel course) {
        // The course id is built into the URL, and an empty parameter map is posted.
        String path = "/api/ke/course/" + course.CourseId + "/del";
        HashMap<String, String> p = new HashMap<String, String>();
        new NetManager(context).post("", path, p, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    String msg = json.getString("msg");
                    if (code >= 0) {
                        // The "删除成功" toast appears only when msg is exactly "success"; any other
                        // message, including an empty one, is shown as the server sent it.
                        if (!TextUtils.isEmpty(msg) && msg.equals("success")) {
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                    // Only code 1 reloads the list. Example: code 0 with msg "success" shows the
                    // success toast, but the deleted row stays until the next refresh.
                    if (code == 1) {
                        page = 1;
                        noMore = false;
                        getPeixunList(moduleId);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Asks for one record (page 1, size 1) for this user and reads only the data2 totals, not the
     * listed rows.
     */
    private void _getDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("isvalid", "1");
        params.put("dataType", "24");
        params.put("page", "1");
        params.put("size", "1");
        params.put("teacherUserId", "" + myid);

        new NetManager(context).post("",
                "/api/sales/teacher/details/list", params,
                new StringCallback() {
                    @Override
                    public void onSuccess(
                            com.lzy.okgo.model.Response<String> response) {
                        try {
                            JSONObject json = JSON.parseObject(response.body());
                            int code = json.getInteger("code");
                            // This check needs code above 0, while the other requests in this
                            // class accept 0 as well.
                            if (code > 0) {
                                JSONObject jsonData2 = json
                                        .getJSONObject("data2");
                                if (jsonData2 != null) {
                                    // Both amounts arrive as integers and are divided by 100.0
                                    // before formatting. Example: 12345 becomes 123.45, which is
                                    // then passed to Util.toFixed2.
                                    int salemoney = jsonData2
                                            .getInteger("salemoney");
                                    int teachermoney = jsonData2
                                            .getInteger("teachermoney");

                                    String salemoney_text = "<font color='#808080'>累计销售总收入:</font><font color='#FF0000'>"
                                            + Util.toFixed2(salemoney / 100.0) + "</font><font color='#808080'>元，累计本人纯收益总收入：</font><font color='#FF0000'>"
                                            + Util.toFixed2(teachermoney / 100.0) + "</font><font color='#808080'>元</font>";
                                    tv_salemoney.setText(Html.fromHtml(salemoney_text));
                                }
                            }
                        } catch (Exception ex) {
                            // A failed parse only logs, so tv_salemoney keeps whatever text it
                            // had.
                            ex.printStackTrace();
                        }
                    }
                });
    }

    private void getTypes() {
        // Emptied before the request so the tab list is rebuilt from the response alone.
        modules.clear();
        new NetManager(context).get("",
                "/api/ke/course/typelist", new HashMap<String, String>(),
                new StringCallback() {
                    @Override
                    public void onSuccess(
                            com.lzy.okgo.model.Response<String> response) {
                        JSONObject json = JSON.parseObject(response.body());
                        int code = json.getInteger("code");
                        if (code >= 0) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            // The "全部" entry is only added when the response has data; otherwise
                            // modules stays empty and showTabView adds no tabs.
                            if (jsonArray != null && jsonArray.size() > 0) {
                                // 保留全部选项
                                modules.add(new Module(0, "全部"));

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {
                                        // parentid = 129记录保留
                                        int parentId = jo.getInteger("parentid");
                                        // Only entries whose parentid is 129 become tabs; each tab
                                        // keeps the entry's typeid and typename.
                                        if (parentId == 129) {
                                            int typeid = jo.getInteger("typeid");
                                            String typename = jo.getString("typename");
                                            modules.add(new Module(typeid, typename));
                                        }
                                    }
                                }
                            }
                        }

                        // Called whatever the response code, so tabs are built from whatever
                        // modules holds, which may be nothing.
                        showTabView();
                    }

                });
    }

    /**
     * Adds one tab for each module, storing the Module as the tab's tag. The listener is attached
     * after the tabs are added, so the tab selected while they are being added triggers no load;
     * onCreate has already loaded moduleId 0 for that case.
     */
    private void showTabView() {
        // tab标签
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // 添加数据
        for (int i = 0; i < modules.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the Module set in showTabView; its id becomes the filter for every
                // later load and pull.
                Module item = (Module) tab.getTag();
                moduleId = item.id;

                page = 1;
                noMore = false;
                getPeixunList(moduleId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The parameter hides the field of the same name; callers always pass the field.
     */
    private void getPeixunList(int moduleId) {

        // Once every row is loaded no request is sent, and the pull indicator is closed after 500
        // ms through a Handler.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        HashMap<String, String> p = new HashMap<String, String>();
        p.put("size", "10");
        p.put("page", page + "");
        // ----------------筛选-------------------
        p.put("keyword", et_search.getText().toString());
        p.put("isRecommend", "");
        p.put("courseType", "0");
        p.put("teacherUserId", myid + "");
        p.put("isBuy", "");
        p.put("isLiveing", "");
        p.put("isForenotice", "");
        p.put("isDemand", "");
        p.put("isDel", "false");
        p.put("mainTypeId", "0");// 课程主分类Id
        // The selected tab filters through auxiliaryTypeId, while mainTypeId stays 0.
        p.put("auxiliaryTypeId", moduleId + "");// 课程辅助分类Id
        p.put("property", "1,2,3,4");
        // ----------------------------------------

        new NetManager(context).get("",
                "/api/ke/course/list", p,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = JSON.parseObject(response.body());

                            int code = json.getInteger("code");
                            if (code >= 0) {
                                int count = json.getInteger("count");// 总课程数
                                // A count of 0 clears all rows and shows the no-result text.
                                if (count > 0) {

                                    // Page 1 clears both the list field and the adapter, so a
                                    // restarted query replaces the rows instead of adding to them.
                                    if (page == 1) {
                                        courseslist.clear();
                                        adapter.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The data array is turned back into a string and parsed into
                                    // CouresListModel objects for the adapter.
                                    courseslist = JSON.parseArray(json.getJSONArray("data").toJSONString(), CouresListModel.class);

                                    adapter.addAll(courseslist);
                                    adapter.notifyDataSetChanged();

                                    // Example: count 23, page 1 adds 10 rows (10 < 23, page
                                    // becomes 2), page 2 brings 20 (page becomes 3), page 3 adds 3
                                    // to reach 23, so noMore is set.
                                    if (adapter.getCount() >= count) {
                                        noMore = true;
                                    } else {
                                        page++;
                                    }

                                    tv_noreuslt.setVisibility(View.GONE);
                                    tv_recordCount.setText("当前共有" + count + "门课程");
                                } else {
                                    courseslist.clear();
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();

                                    tv_noreuslt.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // A negative code shows the no-result text but leaves the existing
                                // rows in place.
                                tv_noreuslt.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any exception during parsing or binding shows the no-result text and
                            // the exception message in a toast.
                            tv_noreuslt.setVisibility(View.VISIBLE);
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure, so the pull indicator always closes when
                        // a request finishes.
                        pullToRefreshScrollView.onRefreshComplete();
                        isListviewLastItemVisable = false;
                    }
                });
    }

    /**
     * Static, so all instances share this one flag; each list request's onFinish sets it back to
     * false.
     */
    static boolean isListviewLastItemVisable = false;

    @Override
    public void onClick(View v) {

        // Only tv_saledetail is registered with this listener; it opens the sales-detail path
        // through ToWx, with the title and datatype in the query string.
        if (v.getId() == R.id.tv_saledetail) {
            // 销售明细
            ToWx.getInstance(context).go("/pages/club/sales/search-result?title=" + "销售明细&datatype=24");
        }
    }
}
