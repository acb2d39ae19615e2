/*
 * Shows a paged, filterable list of training courses inside a pull-to-refresh scroll view. Intent
 * extras can set the title, a teacher filter, whether removed courses are included, and whether
 * the popup gets an extra entry. onCreate builds the views, fetches the categories to build tabs,
 * and requests page 1 of the unfiltered list. A tab change, a search key press, or the "more"
 * footer scrolling into view all call getPeixunList, which shares page, noMore and moduleId with
 * them and appends each page to the adapter. Tapping a row opens the course detail screen.
 */
package com.cms.peixun.modules.training.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.ToWx;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.training.adapter.TrainingListAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 在线培训列表
 */
public class TrainingListActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Holds the activity itself, so the static getLocalVisibleRect can cast it to Activity to
     * reach the window manager.
     */
    Context context = this;
    TitleBarView title_bar;

    ImageView iv_super_search;
    EditText et_search;

    TextView tv_noreuslt;

    //在线培训课程
    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView listview;
    TrainingListAdapter adapter;
    List<CouresListModel> courseslist = new ArrayList<CouresListModel>();
    TabLayout tabLayout;
    List<Module> modules = new ArrayList<Module>();
    View more;
    /**
     * Static, so one flag is shared by every instance of this class. It is set when a list request
     * is sent or the "more" view is seen on screen and cleared when a list request finishes, so each
     * reach of the bottom starts only one page load.
     */
    static boolean isListviewLastItemVisable = false;
    ComplexPopup mComplexPopup;
    LinearLayout root_view;

    /**
     * These three are read from the intent in onCreate and default to false, 0 and false when
     * absent. isDelete and teacherUserId go unchanged into every list request, while isExperts
     * only changes the popup items.
     */
    boolean isDelete = false;//是否显示已下架的课程
    int teacherUserId = 0;
    boolean isExperts = false;

    /**
     * moduleId is the selected tab's category id, with 0 meaning the all-categories tab. page is
     * the next 1-based page to request. noMore blocks further requests until a tab change or
     * search resets it.
     */
    int moduleId = 0;
    int page = 1;
    boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_list);
        isDelete = getIntent().getBooleanExtra("isDelete",false);
        teacherUserId = getIntent().getIntExtra("teacherUserId",0);
        isExperts = getIntent().getBooleanExtra("isExperts",false);

        // initView must run first, because getPeixunList reads et_search and its callback uses
        // adapter and tv_noreuslt.
        initView();
        getTypes();
        getPeixunList(moduleId);
    }

    private void initView(){
        title_bar = (TitleBarView)findViewById(R.id.title_bar);
        root_view = (LinearLayout)findViewById(R.id.root_view);

        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            title_bar.setTitle(title);
        }

        iv_super_search = (ImageView) findViewById(R.id.iv_super_search);
        iv_super_search.setOnClickListener(this);

        et_search = (EditText)findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // peekDecorView can return null before the window is set up, so the keyboard
                    // is hidden only when a decor view exists.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Both are reset before the call because getPeixunList returns at once while
                    // noMore is true. The keyword itself is read from et_search inside the
                    // request.
                    page = 1;
                    noMore = false;
                    getPeixunList(moduleId);
                    return true;
                }
                return false;
            }
        });

        listview = (NoScrollListView)findViewById(R.id.listview);
        adapter = new TrainingListAdapter(context,courseslist);
        listview.setAdapter(adapter);

        tv_noreuslt = (TextView)findViewById(R.id.tv_noreuslt);

        //頁麵下拉加載更多
        pullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefreshScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A page loads only when the "more" footer is on screen and pages remain.
                // getLocalVisibleRect also returns false while a request is in flight, so fast
                // scrolling does not stack requests.
                if(!noMore && getLocalVisibleRect(context,more,scrollY))
                {
                    getPeixunList(moduleId);
                }
            }
        });
        // Looked up after the listener is attached, which works because the listener only runs on
        // later scroll events.
        more = findViewById(R.id.more);

        listview.setOnItemClickListener(new onListItemOnClickListener());
    }

    private void getTypes(){
        modules.clear();
        NetManager task = new NetManager(context);
        HashMap<String, String> args = new HashMap<String,String>();
        // The callback rebuilds modules from scratch, which is why the list is cleared just before
        // the request.
        task.get("","/api/ke/course/typelist",args,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int code = json.getInteger("code");
                // On a negative code or an empty data array, modules stays empty and showTabView
                // adds no tabs, though it is still called.
                if (code >= 0) {
                    JSONArray resTypes = json.getJSONArray("data");
                    if(resTypes != null && resTypes.size() > 0){
                        // The id 0 entry goes first, so the first tab sends no category filter,
                        // matching moduleId's initial 0.
                        modules.add(new Module(0,"全部"));
                        for(int i = 0;i<resTypes.size();i++){
                            JSONObject resType = resTypes.getJSONObject(i);
                            // Only entries with parentid 129 become tabs; their typeid is what the
                            // tab later sends as auxiliaryTypeId.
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
            // The Module is stored as the tab's tag so the selection listener can recover its id.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The listener is attached after the tabs are added, so TabLayout's automatic selection of
        // the first tab starts no request; the initial load comes from onCreate instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module)tab.getTag();

                moduleId =  module.id;
                // Resetting page and noMore makes the new category start at page 1 and replace the
                // rows rather than append to them.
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
     * Requests one page of 10 courses for the category auxiliaryTypeId, using the current keyword,
     * teacher and removed-course settings. On success it appends rows and advances page or sets
     * noMore. A zero count empties the list, while a negative code or a parse error shows the
     * no-result text.
     */
    private void getPeixunList(int auxiliaryTypeId) {
        if(noMore){
            return;
        }
        // Set before sending so scroll events during the request cannot start another load;
        // onFinish clears it.
        isListviewLastItemVisable = true;
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("size", "10");
        args.put("page", "" + page);
        args.put("keyword", et_search.getText().toString());
        args.put("isRecommend", "");
        args.put("courseType", "0");//培训
        args.put("teacherUserId", "" + teacherUserId);
        args.put("isBuy", "");//isBuy:true 为我已购买的，
        args.put("isLiveing", "");
        args.put("isForenotice", "");
        args.put("isDemand", "");
        args.put("isDel", isDelete + "");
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
                            // On page 1 the old rows are dropped, so a tab change or search
                            // replaces the list instead of extending it.
                            if(page==1) {
                                courseslist.clear();
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // courseslist now holds only this page's items, which are appended to
                            // the adapter. The adapter's count, not courseslist, measures how much
                            // is loaded.
                            courseslist = JSON.parseArray(json.getJSONArray("data").toJSONString(), CouresListModel.class);
                            adapter.addAll(courseslist);
                            adapter.notifyDataSetChanged();
                            // For example, with count 25: page 1 gives 10 rows and page becomes 2;
                            // page 2 gives 20 rows and page becomes 3; page 3 gives 25 rows, 25 >=
                            // 25, so noMore is set.
                            if(adapter.getCount()>=count)
                            {
                                noMore = true;
                            }
                            else
                                page++;
                            tv_noreuslt.setVisibility(View.GONE);
                        }else{
                            // A count of 0 empties the list and shows the no-result text without
                            // touching page or noMore.
                            courseslist.clear();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A negative code keeps the rows already shown and only reveals the
                        // no-result text.
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing field or bad JSON lands here, and the exception message is shown
                    // as a toast.
                    tv_noreuslt.setVisibility(View.VISIBLE);
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo calls onFinish after both success and error, so a failed request does not
                // leave paging blocked.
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

        // getLocationInWindow writes both coordinates into pos, and the y value is kept as the
        // view's tag.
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
     * Builds the popup items by role: experts get an entry with value 3, others only value 1 and
     * cancel. The popup is shown at the bottom of root_view, with the scroll view dimmed behind
     * it.
     */
    private void superSearch(){
        ArrayList<NamePair> items = new ArrayList<NamePair>();
        if(isExperts){
            items.add(new NamePair("师资库",1));
            items.add(new NamePair("我的培训管理",3));
            items.add(new NamePair("取消",0));
        }else{
            items.add(new NamePair("师资库",1));
            items.add(new NamePair("取消",0));
        }

        mComplexPopup = ComplexPopup.create(context, items, new ComplexPopup.OnItemClickListener() {


            @Override
            public void onItemClick(int which) {
                // The popup is dismissed for every choice; value 0 matches no branch, so cancel
                // only closes it.
                mComplexPopup.dismiss();
                if(which==1){//师资库
                    // Hands a page path to ToWx instead of starting an activity.
                    ToWx.getInstance(context).go("/pages/club/sales/search-result?title=销售明细&datatype=24");
                }
                else if(which==2)//我的培训
                {
                    Intent intent = new Intent();
                    intent.setClass(context, TrainingMyBuyListActivity.class);
                    startActivity(intent);
                }
                else if(which==3)//我的发布
                {
                    ToWx.getInstance(context).go("/pages/module/training/my-training-list?isUserFree=false");
                }
            }
        }).setDimView(pullToRefreshScrollView).apply();
        mComplexPopup.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_super_search) {
            superSearch();
        }
    }

    /**
     * Row positions index the adapter directly, and the chosen course's CourseId is passed to the
     * detail screen.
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
