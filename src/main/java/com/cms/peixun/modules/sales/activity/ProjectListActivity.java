/*
 * Shows a paged, searchable list of sellable items of one of three kinds: training courses,
 * meetings or public classes. The kind is chosen by salesType, and all three share one
 * pull-to-refresh list. getDatas dispatches on salesType to one of three loaders. Each loader
 * sends page, size and the search box text to a sales list endpoint and appends the returned page
 * to the matching adapter, and page and noMore serve as paging state shared by all three. The type
 * picker and the filter picker change salesType or the filter fields, reset paging and reload. Row
 * taps open a course detail screen or pass a page path to ToWx, and each adapter's agent button
 * leads to ApplyAgentActivity.
 */
package com.cms.peixun.modules.sales.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.ToWx;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.KeCourseEntity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.meeting.ClubMeetingSalesEntity;
import com.cms.peixun.bean.publicclass.PublicClassEntity;
import com.cms.peixun.modules.sales.adapter.CanSalesCourseAdapter;
import com.cms.peixun.modules.sales.adapter.CanSalesMeetingAdapter;
import com.cms.peixun.modules.sales.adapter.CanSalesPublicClassAdapter;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 可销售项目列表页
 */
public class ProjectListActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Activity used as the Context for adapters, popups, toasts, network calls and intents.
     */
    Context context= this;
    int courseType = 0;//字典 1. 视频直播 2. 视频点播 3. 音频直播 4. 音频点播
    /**
     * Sent as isLiving with course queries; only the first real entry of the course filter sets it
     * to true, and it also resets courseType to 0.
     */
    private boolean isLiving = false;
    int salesType = 0;//0.培训 1.会议 2.公开课
    /**
     * Sent as meetingType with meeting queries; the meeting filter only ever sets it to 0, 1, 2,
     * 4, 5 or 7.
     */
    int formatType = 0;//会议类别

    ImageView iv_search_adv;
    LinearLayout rootview;
    TextView tv_sales_type;
    RelativeLayout rl_sales_type;
    EditText et_search;

    ComplexPopup mComplexPopup;
    PullToRefreshListView pullToRefreshListView;
    CanSalesCourseAdapter salesCourseAdapter;
    CanSalesPublicClassAdapter publicClassAdapter;
    CanSalesMeetingAdapter meetingAdapter;

    /**
     * 1-based page to request next; a loader increments it only after a page that still leaves
     * rows unloaded, and every reset path puts it back to 1 with noMore false.
     */
    private int page = 1;
    private int size = 10;
    /**
     * Becomes true once the active adapter holds at least the server's total count; while it is
     * true the loaders send no request.
     */
    private boolean noMore = false;

    TextView tv_noreuslt;

    /**
     * Each loader reassigns its list to the page just parsed before adding that page to the
     * adapter.
     */
    List<KeCourseEntity> courseList = new ArrayList<>();
    List<ClubMeetingSalesEntity> meetingList = new ArrayList<>();
    List<PublicClassEntity> publicclassList = new ArrayList<>();

    /**
     * Created on the main thread and used only to end the refresh state after a delay when no more
     * pages remain.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_project_list);

        initView();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and each time the screen returns to the front, so the first page of
        // the current type is fetched again every time.
        super.onResume();
        noMore = false;
        page = 1;
        getDatas();
    }

    private void initView() {
        rootview = (LinearLayout) findViewById(R.id.rootview);
        rl_sales_type = (RelativeLayout) findViewById(R.id.rl_sales_type);
        rl_sales_type.setOnClickListener(this);
        tv_sales_type = (TextView) findViewById(R.id.tv_sales_type);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled. It hides the soft keyboard, restarts
                // paging and reloads with the current text; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page = 1;
                    noMore = false;
                    getDatas();

                    return true;
                }
                return false;
            }
        });
        iv_search_adv = (ImageView) findViewById(R.id.iv_search_adv);
        iv_search_adv.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Training is the starting type (salesType 0), so the course adapter is attached first.
        salesCourseAdapter = new CanSalesCourseAdapter(context, courseList);
        pullToRefreshListView.setAdapter(salesCourseAdapter);
        salesCourseAdapter.setOnAgnetClickListener(new CanSalesCourseAdapter.OnAgentClickListener() {
            @Override
            public void onButtonClickListener(KeCourseEntity itemData) {
                go2ApplyAgentActivity(itemData, "培训");
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 and clears noMore so a fully loaded list can be
                // fetched again.
                page = 1;
                noMore = false;

                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the current page value; the loader returns early if noMore is
                // set.
                getDatas();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the adapter matching salesType is attached to the list, so the tapped row
                // is read from that adapter at index position - 1.
                if (salesType == 0){
                    Intent intent = new Intent();
                    intent.setClass(context, TrainingDetailNewActivity.class);
                    intent.putExtra("CourseId", salesCourseAdapter.getItem(position -1).CourseId);
                    startActivity(intent);
                } else if (salesType == 1){
                    ToWx toWx = ToWx.getInstance(context);
                    // The meeting page path carries the meeting id and the same adapter index.
                    toWx.go("/pages/moremodules/newclubmeeting/detail?clubMeetingId=" + meetingAdapter.getItem(position-1).Id + "&index=" + (position-1)+ "&isAssistant=false");
                } else if (salesType == 2){
                    //跳转到小程序公开课详情页
                    ToWx toWx = ToWx.getInstance(context);
                    toWx.go("/pages/modules/publicclass/detail?publicclassid=" + publicClassAdapter.getItem(position-1).PublicClassId);
                }
            }
        });
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
    }

    /**
     * A salesType outside 0 to 2 fetches nothing.
     */
    private void getDatas() {
        if (salesType == 0) {
            cansaleCourses();
        } else if (salesType == 1) {
            cansaleMeeting();
        } else if (salesType == 2) {
            cansalePublicclass();
        }
    }

    //查询培训
    private void cansaleCourses() {
        // With every row already loaded no request is made, but onRefreshComplete is still posted
        // after 500 ms so the pull gesture's refresh state is ended.
        if (noMore){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            },500);
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("size", size+"");
        param.put("page", page+"");
        // The keyword is read from the search box at request time, so pull-up paging uses whatever
        // text is present, even if it was never submitted.
        param.put("keyword", et_search.getText().toString());
        param.put("courseType", courseType + "");
        param.put("isLiving", isLiving + "");
        NetManager netManager = new NetManager(context);
        netManager.get( "", "/api/sales/course/cansale/list", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    // A negative code shows a toast and leaves the rows and paging as they were;
                    // onFinish still ends the refresh.
                    if (jo.getInteger("code") < 0) {
                        Toast.makeText(context, "培训列表加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // count is the server's total across all pages, not the size of this page.
                    int count = jo.getInteger("count");
                    courseList = JSON.parseArray(jo.getJSONArray("data").toJSONString(), KeCourseEntity.class);
                    // Page 1 replaces the adapter's rows; later pages are appended.
                    if (page == 1) {
                        salesCourseAdapter.clear();
                        salesCourseAdapter.notifyDataSetChanged();
                    }
                    salesCourseAdapter.addAll(courseList);
                    salesCourseAdapter.notifyDataSetChanged();
                    // Example with count 23 and size 10: page 1 gives 10 rows and page becomes 2,
                    // and page 2 gives 20 rows and page becomes 3. Page 3 gives 23 rows, which
                    // meets count, so noMore is set and the next pull-up sends nothing.
                    if (salesCourseAdapter.getCount() >= count){
                        noMore = true;
                    } else {
                        page ++;
                    }
                    // The no-result label depends on the server total, not on the rows in the
                    // adapter.
                    if (count == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Parse or field errors are only logged; the list keeps its previous rows.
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
     * pos values 1, 2 and 3 switch to salesType 0, 1 and 2. Any other value, including the cancel
     * entry, only dismisses the popup.
     */
    private void selectSalesType() {
        List<NamePair> salesTypeList = new ArrayList<>();
        salesTypeList.add(new NamePair("培训", 1));
        salesTypeList.add(new NamePair("会议", 2));
        salesTypeList.add(new NamePair("公开课", 3));
        salesTypeList.add(new NamePair("取消", 0));
        mComplexPopup = ComplexPopup.create(context, salesTypeList, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                mComplexPopup.dismiss();
                if (pos == 1) {
                    tv_sales_type.setText("培训");
                    salesType = 0;
                    iv_search_adv.setVisibility(View.VISIBLE);
                    page = 1;
                    noMore = false;
                    // Each switch builds a fresh adapter and wires its agent button to
                    // go2ApplyAgentActivity with that type's label. It then attaches the adapter
                    // and loads page 1. Filter fields set for another type are left unchanged.
                    salesCourseAdapter = new CanSalesCourseAdapter(context, courseList);
                    salesCourseAdapter.setOnAgnetClickListener(new CanSalesCourseAdapter.OnAgentClickListener() {
                        @Override
                        public void onButtonClickListener(KeCourseEntity itemData) {
                            go2ApplyAgentActivity(itemData, "培训");
                        }
                    });
                    pullToRefreshListView.setAdapter(salesCourseAdapter);
                    cansaleCourses();
                } else if (pos == 2) {
                    tv_sales_type.setText("会议");
                    salesType = 1;
                    iv_search_adv.setVisibility(View.VISIBLE);
                    page = 1;
                    noMore = false;
                    meetingAdapter = new CanSalesMeetingAdapter(context, meetingList);
                    meetingAdapter.setOnAgentClickListener(new CanSalesMeetingAdapter.OnAgentClickListener() {
                        @Override
                        public void onButtonClickListener(ClubMeetingSalesEntity itemData) {
                            go2ApplyAgentActivity(itemData, "会议");
                        }
                    });
                    pullToRefreshListView.setAdapter(meetingAdapter);
                    cansaleMeeting();
                } else if (pos == 3) {
                    tv_sales_type.setText("公开课");
                    salesType = 2;
                    // The filter button is hidden for public classes because searchAdv has no
                    // options for salesType 2.
                    iv_search_adv.setVisibility(View.GONE);
                    page = 1;
                    noMore = false;
                    publicClassAdapter = new CanSalesPublicClassAdapter(context, publicclassList);
                    publicClassAdapter.setOnAgentClickListener(new CanSalesPublicClassAdapter.OnAgentClickListener() {
                        @Override
                        public void onButtonClickListener(PublicClassEntity itemData) {
                            go2ApplyAgentActivity(itemData, "公开课");
                        }
                    });
                    pullToRefreshListView.setAdapter(publicClassAdapter);
                    cansalePublicclass();
                }
            }
        }).setDimView(rootview).apply();
        mComplexPopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds a filter popup for the current type; for public classes nothing is shown.
     */
    private void searchAdv(){
        List<NamePair> clubMeetingType = new ArrayList<>();
        if (salesType == 0){
            clubMeetingType.add(new NamePair("全部", 0));
            clubMeetingType.add(new NamePair("正在直播", 1));
            clubMeetingType.add(new NamePair("视频直播预告", 2));
            clubMeetingType.add(new NamePair("视频点播", 3));
            clubMeetingType.add(new NamePair("音频直播预告", 4));
            clubMeetingType.add(new NamePair("音频点播", 5));
            clubMeetingType.add(new NamePair("取消", -1));

            mComplexPopup = ComplexPopup.create(context, clubMeetingType, new ComplexPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    mComplexPopup.dismiss();
                    // The cancel entry closes the popup without changing filters or reloading.
                    if (pos == -1) {
                        return;
                    }
                    // pos 1 means currently live: courseType 0 with isLiving true. Other values
                    // shift down by one to match the courseType dictionary, so pos 3 gives 2
                    // (video on demand) and pos 5 gives 4 (audio on demand).
                    if (pos == 1){
                        courseType = 0;
                        isLiving = true;
                    } else {
                        courseType = pos - 1;
                        isLiving = false;
                    }
                    // Any filter change restarts paging so the new results replace the old rows.
                    page = 1;
                    noMore = false;
                    cansaleCourses();
                }
            }).setDimView(rootview).apply();
            mComplexPopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        } else if (salesType == 1){
            clubMeetingType.add(new NamePair("全部", 0));
            clubMeetingType.add(new NamePair("线上大会", 1));
            clubMeetingType.add(new NamePair("线上小会", 2));
            clubMeetingType.add(new NamePair("线下+线上（大会）", 3));
            clubMeetingType.add(new NamePair("线下+线上（小会）", 4));
            clubMeetingType.add(new NamePair("线下会议", 5));
            clubMeetingType.add(new NamePair("取消", -1));

            mComplexPopup = ComplexPopup.create(context, clubMeetingType, new ComplexPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    mComplexPopup.dismiss();
                    if (pos == -1) {
                        return;
                    }
                    // Picker values map to meeting types with gaps: 1 to 1, 2 to 2, 3 to 4, 4 to 5
                    // and 5 to 7. Any other value, such as the all entry, leaves 0.
                    formatType = 0;
                    if (pos == 1){
                        formatType = 1;
                    } else if (pos == 2){
                        formatType = 2;
                    } else if (pos == 3){
                        formatType = 4;
                    } else if (pos == 4){
                        formatType = 5;
                    } else if (pos == 5){
                        formatType = 7;
                    }
                    page = 1;
                    noMore = false;
                    cansaleMeeting();
                }
            }).setDimView(rootview).apply();
            mComplexPopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }
    }

    //查询会议
    private void cansaleMeeting() {
        if (noMore){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            },500);
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("size", size+"");
        param.put("page", page+"");
        param.put("keyword", et_search.getText().toString());
        // formatType is sent as meetingType, so 0 is the value used when no meeting category is
        // chosen.
        param.put("meetingType", formatType + "");
        NetManager netManager = new NetManager(context);
        netManager.get( "", "/api/sales/meeting/cansale/list", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jo = JSON.parseObject(response.body());
                if (jo.getInteger("code") < 0) {
                    Toast.makeText(context, "会议列表加载失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Page 1 clears the meeting rows before the new page is added.
                if (page == 1) {
                    meetingAdapter.clear();
                    meetingAdapter.notifyDataSetChanged();
                }
                int count = jo.getInteger("count");
                meetingList = JSON.parseArray(jo.getJSONArray("data").toJSONString(), ClubMeetingSalesEntity.class);
                meetingAdapter.addAll(meetingList);
                meetingAdapter.notifyDataSetChanged();
                // Uses the same paging rule as courses: noMore once the adapter reaches count,
                // otherwise the next page.
                if (meetingAdapter.getCount() >= count) {
                    noMore = true;
                } else {
                    page++;
                }
                if (count == 0) {
                    tv_noreuslt.setVisibility(View.VISIBLE);
                } else {
                    tv_noreuslt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    //查询公开课
    private void cansalePublicclass() {
        if (noMore){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            },500);
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("size", size+"");
        param.put("page", page+"");
        param.put("keyword", et_search.getText().toString());
        NetManager netManager = new NetManager(context);
        netManager.get( "", "/api/sales/publicclass/cansale/list", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    if (jo.getInteger("code") < 0) {
                        Toast.makeText(context, "公开课列表加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Page 1 clears the public class rows before appending; the request carries no
                    // filter beyond the keyword.
                    if (page == 1) {
                        publicClassAdapter.clear();
                        publicClassAdapter.notifyDataSetChanged();
                    }
                    int count = jo.getInteger("count");
                    publicclassList = JSON.parseArray(jo.getJSONArray("data").toJSONString(), PublicClassEntity.class);
                    publicClassAdapter.addAll(publicclassList);
                    publicClassAdapter.notifyDataSetChanged();
                    // Uses the same paging rule: noMore once the adapter reaches count, otherwise
                    // the next page.
                    if (publicClassAdapter.getCount() >= count){
                        noMore = true;
                    } else {
                        page ++;
                    }
                    if (count == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt.setVisibility(View.GONE);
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
     * Serializes the tapped item to a JSON string with fastjson and sends it with a module label
     * matching the type picker's text. This lets ApplyAgentActivity receive any of the three item
     * types.
     */
    public void go2ApplyAgentActivity(Object itemData, String module) {
        Intent intent = new Intent();
        intent.setClass(context, ApplyAgentActivity.class);
        intent.putExtra("itemData", JSON.toJSONString(itemData));
        intent.putExtra("module", module);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The type selector opens the type picker, and the filter icon opens the filter picker for
        // the current type.
        switch (v.getId()) {
            case R.id.rl_sales_type:
                selectSalesType();
                break;

            case R.id.iv_search_adv:
                searchAdv();
                break;
        }
    }
}
