/*
 * Shows the signed-in user's purchased training courses ten per page, with a header holding the
 * user's avatar, name and course count. onCreate builds the views, fetches the categories to build
 * tabs, and loads page 1. Tab changes and the "more" footer scrolling into view call
 * getPeixunList, which shares page, noMore and moduleId and appends each page to the adapter. Each
 * request sets isBuy to true with no keyword or teacher filter, and tapping a row opens the course
 * detail screen.
 */
package com.cms.peixun.modules.training.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.training.adapter.TrainingMybuyListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我购买的培训列表
 */
public class TrainingMyBuyListActivity extends BaseFragmentActivity{
    Context context = this;

    //在线培训课程
    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView listview;
    TrainingMybuyListAdapter adapter;
    List<CouresListModel> courseslist = new ArrayList<CouresListModel>();
    List<Module> modules = new ArrayList<Module>();
    /**
     * When this view enters the screen during a scroll, the next page is requested.
     */
    View more;
    /**
     * Static, so one flag is shared by every instance of this class. It is set when a list request
     * is sent or "more" is seen on screen and cleared when a list request finishes, so each reach of
     * the bottom starts one page load.
     */
    static boolean isListviewLastItemVisable = false;
    TabLayout tabLayout;
    TextView tv_noreuslt,tv_recordCount,tv_name;
    ImageView iv_avatar;

    int salemoney =0, teachermoney = 0;
    int auxiliaryTypeId = 0;

    /**
     * moduleId is the selected tab's category id, with 0 meaning all. page is the next 1-based
     * page to request, and noMore stops requests until a tab change resets it.
     */
    int moduleId = 0;
    int page = 1;
    boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_my_buy_list);
        // initView must run before the requests, because their callbacks use adapter, tv_noreuslt
        // and tv_recordCount.
        initView();

        getTypes();
        getPeixunList(moduleId);
    }

    private void initView() {
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_recordCount = (TextView) findViewById(R.id.tv_recordCount);

        // The avatar URL is the HTTP base from Constants followed by User.avator; the name comes
        // from User.realname.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context)+ User.avator(context), iv_avatar);
        tv_name.setText(User.realname(context));

        listview = (NoScrollListView)findViewById(R.id.listview);
        adapter = new TrainingMybuyListAdapter(context,courseslist);
        listview.setAdapter(adapter);

        tv_noreuslt = (TextView)findViewById(R.id.tv_noreuslt);

        //頁麵下拉加載更多
        pullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Loads the next page only when pages remain and getLocalVisibleRect reports the
                // footer newly visible with no request in flight.
                if (!noMore && getLocalVisibleRect(context, more, scrollY)) {
                    getPeixunList(moduleId);
                }
            }
        });
        // Assigned after the listener is attached, which is enough because the listener only runs
        // on later scroll events.
        more = findViewById(R.id.more);

        listview.setOnItemClickListener(new onListItemOnClickListener());
    }

    private void getTypes(){
        // The callback rebuilds the category list, so it is emptied before the request.
        modules.clear();
        NetManager task = new NetManager(context);
        HashMap<String, String> args = new HashMap<String,String>();
        task.get("","/api/ke/course/typelist",args,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int code = json.getInteger("code");
                // With a negative code or empty data, no entries are added and showTabView creates
                // no tabs.
                if (code >= 0) {
                    JSONArray resTypes = json.getJSONArray("data");
                    if(resTypes != null && resTypes.size() > 0){
                        // The id 0 entry is the first tab, so selecting it sends no category
                        // filter.
                        modules.add(new Module(0,"全部"));
                        for(int i = 0;i<resTypes.size();i++){
                            JSONObject resType = resTypes.getJSONObject(i);
                            // Only entries whose parentid is 129 become tabs, each carrying its
                            // typeid as the category id.
                            if(resType != null && resType.getInteger("parentid") == 129){//培训的分类
                                modules.add(new Module(resType.getInteger("typeid"),resType.getString("typename")));
                            }
                        }
                    }
                }
                showTabView();
            }
        });
    }

    private void showTabView(){
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        for(int i=0;i<modules.size();i++){
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Added after the tabs, so the first tab's automatic selection triggers no request;
        // onCreate makes the first load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module)tab.getTag();

                moduleId =  module.id;
                // Resetting paging lets the new category start from page 1 and replace the rows.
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
     * Fetches one page of 10 bought courses for the category auxiliaryTypeId, with removed courses
     * excluded. On success it appends rows, advances page or sets noMore, and updates the count
     * header.
     */
    private void getPeixunList(int auxiliaryTypeId) {
        if(noMore){
            return;
        }
        // Marks a load in flight so scroll events ignore the footer until onFinish clears the
        // flag.
        isListviewLastItemVisable = true;
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("size", "10");
        args.put("page", "" + page);
        args.put("keyword", "");
        args.put("isRecommend", "");
        args.put("courseType", "0");//培训
        args.put("teacherUserId", "0");
        args.put("isBuy", "true");//isBuy:true 为我已购买的，
        args.put("isLiveing", "");
        args.put("isForenotice", "");
        args.put("isDemand", "");
        args.put("isDel", "false");
        args.put("mainTypeId", "0");
        args.put("auxiliaryTypeId", "" + auxiliaryTypeId);
        new NetManager(context).get("", "/api/ke/course/list", args, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code >= 0) {
                        int count = json.getInteger("count");
                        if(count>0) {
                            // Page 1 replaces the shown rows; later pages are appended to them.
                            if(page==1) {
                                courseslist.clear();
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // courseslist is swapped for this page's items alone, so the adapter's
                            // count is what tracks the total loaded.
                            courseslist = JSON.parseArray(json.getJSONArray("data").toJSONString(), CouresListModel.class);
                            adapter.addAll(courseslist);
                            adapter.notifyDataSetChanged();
                            // For example, with count 12: page 1 shows 10 rows and page becomes 2;
                            // page 2 adds 2 rows, 12 >= 12, so noMore stops further loads.
                            if(adapter.getCount()>=count)
                            {
                                noMore = true;
                            }
                            else
                                page++;
                            tv_noreuslt.setVisibility(View.GONE);
                        }else{
                            courseslist.clear();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                        // Set for any non-negative code, so a count of 0 still updates the header
                        // alongside the empty-list text.
                        tv_recordCount.setText("共"+count+"门课程在学习");
                    } else {
                        // A negative code leaves the current rows and header unchanged and reveals
                        // the no-result text.
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_noreuslt.setVisibility(View.VISIBLE);
                    // A parse failure or missing field shows the exception message as a toast.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and error in OkGo, so paging resumes even after a failed
                // request.
                isListviewLastItemVisable = false;
            }
        });
    }

    /**
     * 判断一个view的所有部分是否可以在外部同时可以查看到，这里有用于判断滚动条是否到底，是否需要加载数据<br>
     * 这里为了olistview可以在演示到一半时即将底的时候就可以查看到
     * @param context
     * @param view
     * @return
     */
    public static boolean getLocalVisibleRect(Context context,View view,int dp) {
        Point point = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        Rect mRect = new Rect(0, 0, screenWidth, screenHeight);

        int[] pos = new int[2];
        pos[1] += Util.dp2px(context, dp);

        // Fills pos with the view's window coordinates; the y value is stored as the view's tag.
        view.getLocationInWindow(pos);
        view.setTag(Integer.valueOf(pos[1]));
        boolean visible = view.getLocalVisibleRect(mRect);
        if(visible && !isListviewLastItemVisable)
        {
            isListviewLastItemVisable = true;
            return true;
        }
        else
            return false;
    }

    /**
     * Positions map straight onto adapter items, and the course's CourseId is passed to the detail
     * activity.
     */
    class onListItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Intent intent = new Intent();
            intent.setClass(context, TrainingDetailNewActivity.class);
            intent.putExtra("CourseId", adapter.getItem(position).CourseId);
            startActivity(intent);
        }
    }
}
