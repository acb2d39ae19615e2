/*
 * Shows the signed-in user's own learned courses ("isMyLearn" = 1) as a paged grid with three
 * kinds of filter. Filters are a row of course-type text tabs, a category TabLayout built from a
 * server type list, and a category pair returned by a sort screen. Every filter change, and a
 * pull-down, resets page to 1 and noMore to false before calling getCourseList. getCourseList
 * appends each page to the shared adapter and advances page until the server's count is reached. A
 * pull-up loads the next page, and courseRequestSeq makes sure only the newest response touches
 * the list.
 */
package com.cms.peixun.modules.learning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.User.his.TrainingListActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTypesEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingSortActivity;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyLearningListActivity extends BaseFragmentActivity {
    TabLayout tabLayout;
    Context context = this;
    NoScrollGridView gv;
    TextView tv_bindSortTap,tv_noresult;
    TrainingListActivity.CourseCustomAdapter adapter;
    List<Module> modules = new ArrayList<>();
    int mainTypeId = 0;//大类id
    int auxiliaryTypeId = 0;//辅助类id
    int courseType = 0;//课程类型 0:全部 1:视频直播 2:视频点播 3:音频直播 4:音频点播 5:文库
    int moduleId = 0;
    /**
     * Next page to request; it starts at 1 and is incremented only after a response that still
     * leaves items unloaded.
     */
    int page = 1;
    /**
     * Set once the adapter holds the server's full count; while true, getCourseList sends no
     * request and only ends the refresh animation.
     */
    boolean noMore = false;
    /**
     * Counter bumped by each course request; a response applies only if its captured value still
     * equals this field.
     */
    int courseRequestSeq = 0;
    LinearLayout tabLayoutKe;
    PullToRefreshScrollView pullToRefreshScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_mylearning_list);

        initView();
        getTypes();
        getCourseList();
    }
    /**
     * Pairs shown as the course-type tabs; id is sent verbatim as the courseType request
     * parameter.
     */
    static class ClassType{
        public int id;
        public String name;
        public ClassType(int id,String name){
            this.id = id;
            this.name = name;
        }
        public ClassType(){}
    }

    /**
     * Builds six tappable TextViews, each tagged with its ClassType; the first ("全部", id 0) starts
     * blue to match courseType's initial value 0.
     */
    private void showKeTabView() {
        List<ClassType> ls = new ArrayList<>();
        ClassType ct1 = new ClassType(0,"全部");
        ClassType ct2 = new ClassType(1,"视频直播");
        ClassType ct3 = new ClassType(2,"视频点播");
        ClassType ct4 = new ClassType(3,"音频直播");
        ClassType ct5 = new ClassType(4,"音频点播");
        ClassType ct6 = new ClassType(5,"文库");
        ls.add(ct1);
        ls.add(ct2);
        ls.add(ct3);
        ls.add(ct4);
        ls.add(ct5);
        ls.add(ct6);
        tabLayoutKe = (LinearLayout)findViewById(R.id.tabLayoutKe);
        // Clears earlier children so a second call does not duplicate the tabs.
        tabLayoutKe.removeAllViews();
        for (int i = 0; i < ls.size(); i++) {
            TextView tableLayout = new TextView(context);
            tableLayout.setPadding(20,20,20,20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10,0,10,0);
            tableLayout.setLayoutParams(params);
            tableLayout.setText(ls.get(i).name);
            tableLayout.setTag(ls.get(i));
            if(i==0){
                tableLayout.setTextColor(context.getColor(R.color.color_blue));
            }else{
                tableLayout.setTextColor(context.getColor(R.color.public_unselect_textview));
            }

            tableLayout.setBackgroundColor(context.getColor(R.color.color_edf4f8));
            tableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置课程类型，并重新加载
                    ClassType classType = (ClassType) v.getTag();
                    // Switching type restarts paging at page 1 with noMore cleared, so the next
                    // response replaces the grid instead of appending to it.
                    courseType = classType.id;
                    page = 1;
                    noMore = false;
                    getCourseList();

                    resetKeTabView();
                    // tableLayout is the clicked view itself, recolored after resetKeTabView has
                    // grayed every tab, so exactly one tab stays blue.
                    tableLayout.setTextColor(context.getColor(R.color.color_blue));
                }
            });
            tabLayoutKe.addView(tableLayout);
        }

    }

    /**
     * Casts each child to TextView, which holds because showKeTabView adds only TextViews.
     */
    private void resetKeTabView() {
        int childCount = tabLayoutKe.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tableLayout = (TextView) tabLayoutKe.getChildAt(i);
            tableLayout.setTextColor(context.getColor(R.color.public_unselect_textview));
        }
    }

    private void initView() {
        gv = (NoScrollGridView)findViewById(R.id.gv);
        // One adapter instance accumulates all loaded pages; getCourseList clears it only when
        // page is 1.
        adapter = new TrainingListActivity.CourseCustomAdapter(context);
        gv.setAdapter(adapter);
        tv_noresult = (TextView)findViewById(R.id.tv_noresult);
        pullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down (reload from page 1) and pull-up (load next page) on the same
        // scroll view.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMore = false;
                getCourseList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // No page change here: page was already advanced by the previous successful
                // response.
                getCourseList();
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingDetailNewActivity.class);
                intent.putExtra("CourseId", adapter.getItem(position).CourseId);
                startActivity(intent);

            }
        });
        tv_bindSortTap = (TextView)findViewById(R.id.tv_bindSortTap);
        tv_bindSortTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingSortActivity.class);
                // The chosen categories come back in onActivityResult under this request code.
                startActivityForResult(intent,Constants.REQUEST_sort);
            }
        });
        tv_noresult = (TextView)findViewById(R.id.tv_noresult);

        showKeTabView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_sort) {

            if (requestCode == Constants.REQUEST_sort) {
                // Both extras are JSON strings of KeTypesEntity; the "left" TypeId becomes
                // mainTypeId and the "right" TypeId becomes auxiliaryTypeId.
                String bu = data.getStringExtra("left");
                String sp = data.getStringExtra("right");
                KeTypesEntity te_bu = JSON.parseObject(bu, KeTypesEntity.class);
                KeTypesEntity te_sp = JSON.parseObject(sp, KeTypesEntity.class);
                mainTypeId = te_bu.TypeId;
                auxiliaryTypeId = te_sp.TypeId;
                //刷新课程列表
                page = 1;
                noMore = false;
                getCourseList();

            }
        }
    }

    /**
     * Fetches the type list and rebuilds modules: a leading "全部" entry with id 0, then only items
     * whose parentid is 129, skipping null entries.
     */
    private void getTypes() {
        modules.clear();
        new NetManager(context).get("", "/api/ke/course/typelist", new HashMap<>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (jsonObject.getInteger("code") >= 0) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data != null && data.size() > 0) {
                        // "全部" is added only when data has at least one entry, so an empty or
                        // missing array leaves modules empty and no tabs appear.
                        modules.add(new Module(0, "全部"));
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            if (item == null)
                                continue;
                            if (item.getInteger("parentid") == 129) {
                                modules.add(new Module(item.getInteger("typeid"), item.getString("typename")));
                            }
                        }
                    }
                }
                // Runs even when code is negative, so the tab bar always reflects whatever modules
                // holds.
                showTabView();
            }
        });
    }
    /**
     * Adds one tab per Module, tagged with it; the listener is attached after the tabs, so the
     * TabLayout's automatic selection of the first added tab does not trigger a reload.
     */
    private void showTabView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (int i = 0; i < modules.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module) tab.getTag();
                // A tab sets both filters from its Module: id as the main type and parentid as the
                // auxiliary type.
                mainTypeId = module.id;
                auxiliaryTypeId = module.parentid;
                //刷新课程列表
                page = 1;
                noMore = false;
                getCourseList();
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
     * Requests one 10-item page using the current filters and page; a successful response decides
     * whether page advances or noMore is set.
     */
    private void getCourseList(){
        if (noMore) {
            // No request is made here, so no onFinish will fire; this delayed call is what ends
            // the pull-to-refresh spinner.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("size", "10");
        params.put("page", "" + page);
        // Filters this screen does not use are sent as empty strings.
        params.put("isRecommend", "");
        params.put("courseType", "" + courseType);
        params.put("isBuy", "");
        params.put("isLiveing", "");
        params.put("isForenotice", "");
        params.put("isDemand", "");
        params.put("isDel", "false");
        params.put("mainTypeId", "" + mainTypeId);
        params.put("auxiliaryTypeId", "" + auxiliaryTypeId);
        params.put("property", "1,2,3,4");
        params.put("isMyLearn", "1");
        // Root id from preferences, defaulting to 0 when unset, sent as text.
        String rootId = String.valueOf(SharedPreferencesUtils.getInstance(context).getParam("rootid", 0));
        params.put("rootId", "" + rootId);
        // seq is captured per request so the callback can tell whether a newer request has since
        // been issued.
        final int seq = ++courseRequestSeq;
        new NetManager(context).get("", "/api/ke/course/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Stale responses change nothing, but onFinish still runs and ends the spinner.
                if (seq != courseRequestSeq)
                    return;
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    if (jsonObject.getInteger("code") >= 0) {
                        int count = jsonObject.getInteger("count");
                        if (count > 0) {
                            // Page 1 means a fresh load, so old rows are dropped before the new
                            // page is added.
                            if (page == 1) {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            List<CouresListModel> models = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), CouresListModel.class);
                            adapter.addAll(models);
                            adapter.notifyDataSetChanged();

                            // Example with count 23: after page 1 the adapter holds 10 and page
                            // becomes 2; after page 2 it holds 20 and page becomes 3; after page 3
                            // it holds 23, so noMore is set and page stays 3.
                            if (adapter.getCount() >= count)
                                noMore = true;
                            else
                                page++;

                            tv_noresult.setVisibility(View.GONE);
                        } else {
                            // A count of zero empties the grid and shows the no-result text, for
                            // any page number.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            tv_noresult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A negative code shows the no-result text but keeps rows already loaded.
                        tv_noresult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_noresult.setVisibility(View.VISIBLE);
                    // Parse or field errors end up here and are shown to the user as a toast with
                    // the exception message.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh animation after every finished request, including stale ones.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

}
