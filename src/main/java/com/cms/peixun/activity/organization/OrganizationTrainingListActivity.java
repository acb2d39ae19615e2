/*
 * Shows a paged, filterable list of training courses from "/api/ke/course/list" in a
 * pull-to-refresh grid. Filters come from the launching intent, the search box, category tabs
 * loaded from "/api/ke/course/indextypelist", a popup menu, and the category picker screen's
 * result. Each filter change resets page to 1 and noMore to false before calling _getCourseList,
 * which reads every filter field at request time. On the first page it clears the adapter; it then
 * merges section, duration and invite data from "data2" into each course, appends them, and either
 * advances page or sets noMore.
 */
package com.cms.peixun.activity.organization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.organization.OrganizationCourseAdapter;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTypesEntity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingMyBuyListActivity;
import com.cms.peixun.modules.training.activity.TrainingSortActivity;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrganizationTrainingListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    OrganizationCourseAdapter courseAdapter;
    EditText et_search;
    LinearLayout root_view;
    TabLayout tabLayout;
    NoScrollGridView gv_courseList;
    TextView tv_course_noresult;
    /**
     * Next page to request, starting at 1; it advances only after a successful load that still
     * leaves items on the server.
     */
    int page = 1;
    /**
     * Becomes true once the adapter holds the server's total count; while it is true, a pull-up
     * only ends the refresh animation.
     */
    boolean noMore = false;
    ImageView iv_menu;
    int mainTypeId = 0;
    int auxiliaryTypeId = 0;
    PullToRefreshScrollView pullToRefreshScrollView;
    List<CouresListModel> courseslist = new ArrayList<CouresListModel>();
    ComplexPopup mComplexPopup;
    boolean isSupportDiscount = false;
    boolean isRecommend = false;
    boolean isFree = false;
    /**
     * When true, isFree is sent literally as "true" or "false"; otherwise a false isFree is sent
     * as an empty string.
     */
    boolean setIsFree = false;
    RelativeLayout rl_sort;
    TextView tv_sort_content;
    ImageView iv_sort_del;
    /**
     * Adds the "isHighPercent" parameter only when true; otherwise the key is left out of the
     * request.
     */
    boolean isHighPercent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_traininglist);
        // Intent extras are read before the first load because _getCourseList reads these fields
        // to build its query.
        isRecommend=getIntent().getBooleanExtra("isRecommend",false);
        setIsFree=getIntent().getBooleanExtra("setIsFree",false);
        isFree=getIntent().getBooleanExtra("isFree",false);
        mainTypeId=getIntent().getIntExtra("mainTypeId",0);
        isHighPercent=getIntent().getBooleanExtra("isHighPercent",false);
        initView();
        _getCourseList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but showTabView returns once tabs exist, so the tabs are built
        // only once.
        coursetTypelist();
    }


    private void initView() {
        root_view = (LinearLayout) findViewById(R.id.root_view);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // A new search restarts paging so the results replace the list; the keyword is
                    // the current et_search text.
                    page = 1;
                    noMore = false;
                    _getCourseList();//执行搜索
                    return true;
                }
                // Other editor actions return false so the default handling still applies.
                return false;
            }
        });
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(this);
        gv_courseList = (NoScrollGridView) findViewById(R.id.gv_courseList);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        courseAdapter = new OrganizationCourseAdapter(context);
        gv_courseList.setAdapter(courseAdapter);
        // BOTH lets a pull-down restart from page 1 and a pull-up append the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMore = false;
                _getCourseList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Leaves page and noMore unchanged, so it asks for the page set by the last
                // success, or only ends the animation when noMore is true.
                _getCourseList();
            }
        });
        tv_course_noresult = (TextView) findViewById(R.id.tv_course_noresult);
        gv_courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingDetailNewActivity.class);
                // The grid position indexes the adapter, so the clicked item's CourseId is passed
                // to the detail screen.
                CouresListModel model = courseAdapter.getItem(position);
                intent.putExtra("CourseId", model.CourseId);
                startActivity(intent);
            }
        });
        rl_sort = (RelativeLayout) findViewById(R.id.rl_sort);
        tv_sort_content = (TextView) findViewById(R.id.tv_sort_content);
        iv_sort_del = (ImageView) findViewById(R.id.iv_sort_del);
        iv_sort_del.setOnClickListener(this);
    }

    private void showMoreItems() {
        // The numbers paired with the labels match the values the click handler tests below: 1, 3,
        // 4 and 0.
        List<NamePair> items = new ArrayList<NamePair>();
        items.add(new NamePair("分类", 1));
        // The "我的课程" entry is offered only when Power.isteacher reports a teacher.
        if (Power.isteacher(context)) {
            items.add(new NamePair("我的课程", 3));
        }
        items.add(new NamePair("仅显示可打折课程", 4));
        items.add(new NamePair("取消", 0));
        mComplexPopup = ComplexPopup.create(context, items, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int positon) {
                mComplexPopup.dismiss();
                if (positon == 1) {//分类
                    go2TrainingSortActivity();
                } else if (positon == 2) {//我的订阅
                    go2TrainingMyBuyListActivity();
                } else if (positon == 3) {//我的课程

                } else if (positon == 4) {//仅显示可打折课程
                    // Turns on the discount filter and reloads from page 1; the flag is sent as
                    // "true" from then on.
                    isSupportDiscount = true;
                    noMore = false;
                    page = 1;
                    _getCourseList();
                }
            }
        }).setDimView(pullToRefreshScrollView).apply();
        mComplexPopup.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    private void go2TrainingMyBuyListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, TrainingMyBuyListActivity.class);
        // Uses the same request code 100 as the sort screen, so onActivityResult handles both
        // results the same way.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only OK results for code 100 and expects "left" and "right" extras holding
        // KeTypesEntity JSON.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String left = data.getStringExtra("left");
            String right = data.getStringExtra("right");
            KeTypesEntity leftkte = JSON.parseObject(left, KeTypesEntity.class);
            KeTypesEntity rightkte = JSON.parseObject(right, KeTypesEntity.class);
            Log.i("", "");
            rl_sort.setVisibility(View.VISIBLE);
            // Shows the chosen pair in the banner, for example "A->B" when the left type is A and
            // the right type is B.
            tv_sort_content.setText(leftkte.TypeName + "->" + rightkte.TypeName);
            // The left type becomes the main filter and the right type the auxiliary filter, and
            // the list reloads from page 1.
            mainTypeId = leftkte.TypeId;
            auxiliaryTypeId = rightkte.TypeId;
            page = 1;
            noMore = false;
            _getCourseList();
        }
    }

    private void go2TrainingSortActivity() {
        Intent intent = new Intent();
        intent.setClass(context, TrainingSortActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Tab entries; the list is cleared at the start of each coursetTypelist call before the
     * response refills it.
     */
    List<com.cms.peixun.bean.Module> modules = new ArrayList<>();

    private void coursetTypelist() {
        modules.clear();
        NetManager nm = new NetManager(context);
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("parentId", "129");
        nm.get("", "/api/ke/course/indextypelist", parmas, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                // Any code of 0 or more counts as success.
                if (json.getInteger("code") >= 0) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        // The "全部" entry is put first, and only when the server returns at least
                        // one type.
                        modules.add(new com.cms.peixun.bean.Module(0, "全部"));
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            modules.add(new com.cms.peixun.bean.Module(
                                    data.getInteger("typeid"),
                                    data.getInteger("parentid"),
                                    data.getString("typename")
                            ));
                        }
                    }
                }
                // Called even after a failed response; showTabView returns at once for an empty
                // list, so a later resume can retry.
                showTabView(modules);
            }
        });
    }

    private void showTabView(List<com.cms.peixun.bean.Module> modules) {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tabs are built at most once; an empty list leaves the layout untouched.
        if (tabLayout.getTabCount() > 0 || modules.isEmpty()) {
            return;
        }
        for (int i = 0; i < modules.size(); i++) {
            // Each tab keeps its Module as the tag so that the selection listener can read its
            // ids.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is added after the tabs, so the automatic selection of the first tab during
        // addTab does not trigger a load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                com.cms.peixun.bean.Module module = (com.cms.peixun.bean.Module) tab.getTag();
                page = 1;
                noMore = false;
                // A tab sets main from parentid and auxiliary from id, and hides the sort banner
                // because that choice is replaced.
                mainTypeId = module.parentid;
                auxiliaryTypeId = module.id;
                rl_sort.setVisibility(View.GONE);
                _getCourseList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    //加载课程列表
    private void _getCourseList() {
        // No request is sent, so no onFinish runs; the posted call is what stops the pull
        // indicator, 500 ms later.
        if (noMore) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Fixed page size of 10; the server's count is checked against how many items the adapter
        // holds.
        params.put("size", "10");
        params.put("page", page + "");
        params.put("keyword", et_search.getText().toString());
        params.put("mainTypeId", mainTypeId + "");
        params.put("auxiliaryTypeId", auxiliaryTypeId + "");
        params.put("courseType", "0");
        // Flags that are not set are sent as empty strings rather than left out.
        params.put("isRecommend", isRecommend ? "true" : "");
        params.put("isLiveing", "");
        params.put("isForenotice", "");
        params.put("isDemand", "");
        params.put("isDel", "false");
        if(isHighPercent){
            params.put("isHighPercent", "true");
        }
        if (setIsFree) {
            params.put("isFree", isFree + "");
        } else {
            params.put("isFree", isFree ? "true" : "");
        }
        params.put("isBuy", "");
        params.put("isSupportDiscount", isSupportDiscount == true ? "true" : "");
        NetManager appClient = new NetManager(context);
        appClient.get("", "/api/ke/course/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    if (json.getInteger("code") >= 0) {
                        // Total number of matching courses across all pages.
                        int count = json.getInteger("count");
                        // Only page 1 clears the old items; later pages are appended.
                        if (page == 1) {
                            courseAdapter.clear();
                            courseAdapter.notifyDataSetChanged();
                        }
                        if (count > 0) {
                            String data = json.getJSONArray("data").toJSONString();
                            courseslist = JSON.parseArray(data, CouresListModel.class);

                            JSONObject data2 = json.getJSONObject("data2");
                            for (int i = 0; i < courseslist.size(); i++) {
                                CouresListModel course = courseslist.get(i);
                                // CataAndDur maps course ids to a two-element array; for example
                                // "[12, 340]" has its brackets stripped and is split on the comma,
                                // giving section "12" and time "340".
                                JSONObject CataAndDur = data2.getJSONObject("CataAndDur");
                                Set<Map.Entry<String, Object>> entrys = CataAndDur.entrySet();
                                for (Map.Entry<String, Object> entry : entrys) {
                                    // Keys and ids are compared as strings, so numeric and text
                                    // forms match.
                                    if ((entry.getKey() + "").equals(course.CourseId + "")) {
                                        String pair = entry.getValue().toString().replace("[", "").replace("]", "");
                                        String[] parts = pair.split(",");
                                        course.section = parts[0].trim();
                                        course.time = parts[1].trim();
                                    }
                                }
                                //判断课程是否邀请码可以可见
                                String inviteids = data2.getString("InviteIds");
                                if (!TextUtils.isEmpty(inviteids)) {
                                    // InviteIds is split on runs of non-digits; for example "5,17"
                                    // gives 5 and 17, so the course with id 17 is marked as
                                    // invite-visible.
                                    course.isInvite = Arrays.asList(inviteids.split("\\D+")).contains(course.CourseId + "");
                                }

                            }
                            courseAdapter.addAll(courseslist);
                            courseAdapter.notifyDataSetChanged();
                            tv_course_noresult.setVisibility(View.GONE);
                            // With count 25: after page 1 the adapter holds 10 and page becomes 2;
                            // after that, 20 and page 3; then 25 ≥ 25, so noMore is set.
                            if (courseAdapter.getCount() >= count) {
                                noMore = true;
                            } else {
                                noMore = false;
                                page = page + 1;
                            }
                        } else {
                            // A zero total empties both the list and the adapter, and shows the
                            // no-result text.
                            courseslist.clear();
                            courseAdapter.clear();
                            courseAdapter.notifyDataSetChanged();
                            tv_course_noresult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // On an error code the no-result text is shown, but the items already
                        // loaded stay in the adapter.
                        tv_course_noresult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                showMoreItems();
                break;
            case R.id.iv_sort_del:
                // Clearing the category sets both type ids back to 0 and reloads from page 1; the
                // keyword and the flags stay as they are.
                rl_sort.setVisibility(View.GONE);
                page = 1;
                noMore = false;
                mainTypeId = 0;
                auxiliaryTypeId = 0;
                _getCourseList();
                break;
        }
    }
}
