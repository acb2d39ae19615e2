/*
 * Shows a paged, filterable list of meetings from "/PlatformMeeting/MyListJson", with role tabs, a
 * keyword box, an advanced filter screen and pull-to-refresh in both directions. Filter values
 * live in the shared Form instance and are read, together with page and noMore, by
 * loadMeetingList. Resume, the search key, a tab change, pull-down, a filter result and closing
 * the tip bar all reset page to 1 and noMore to false before loading; pull-up instead continues
 * from the current page. Each response is checked against loadSeq, so only the newest request
 * updates the adapter. The add button appears only while isCreat is 1.
 */
package com.cms.peixun.activity.meeting.activity;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.meeting.adapter.MeetingListAdapter;
import com.cms.peixun.bean.meeting.PlatformMeetingSearchItem;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/***
 * 会议列表
 */
public class MeetingListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    List<com.cms.peixun.bean.Module> modules = new ArrayList<>();
    MeetingListAdapter adapter;
    TitleBarView titleBarView;

    TabLayout tabLayout;
    EditText et_search;
    ImageView iv_adv;
    ImageView iv_add;
    PullToRefreshListView pullToRefreshScrollView;
    TextView tv_noreuslt;
    TextView tv_search_tip;
    ImageView iv_tip_close;
    RelativeLayout rl_search_tip;
    /**
     * Meeting owner taken from the intent; when greater than 0 it is sent in place of the
     * logged-in user's id.
     */
    int userId = 0;
    int myid = 0;
    boolean isAssistant = false;//是否是助手
    String realname;
    /**
     * A nonzero value makes isCreat 1 before the permission reply arrives, and it is sent with
     * every list request.
     */
    int leaderClubId=0;
    /**
     * Holds only the most recently parsed page; the adapter holds the accumulated rows.
     */
    List<PlatformMeetingSearchItem> exchangemeeting = new ArrayList<>();

    /**
     * Set once the adapter holds recoedCount rows; while true, loadMeetingList sends no request
     * and only ends the pull gesture.
     */
    boolean noMore = false;
    /**
     * 1 shows the add button; the permission reply may set it to -1 or 0, and both of those hide
     * it.
     */
    int isCreat = 0;


    /**
     * 1-based page index sent as pageIndex; it advances only after a successful page that leaves
     * rows still unloaded.
     */
    int page = 1;
    /**
     * Incremented for every list request so that replies to older requests can be recognised and
     * dropped.
     */
    int loadSeq = 0;
    String search_tip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getIntExtra("userId",0);
        realname = getIntent().getStringExtra("realname");
        // Logged-in user id from SharedPreferences, 0 when it was never stored.
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        leaderClubId = getIntent().getIntExtra("leaderClubId",0);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_meeting_list);
        initView();
        // Runs asynchronously and may override the isCreat value that initView derived from
        // leaderClubId.
        _getIsCanAddPower();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first page is loaded here rather than in onCreate, so the list is also rebuilt on
        // return from detail, search or edit screens.
        noMore = false;
        page = 1;
        loadMeetingList();
    }

    private void showCreateView() {
        if (isCreat == 1) {
            iv_add.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.GONE);
        }
    }


    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The default title is kept unless a realname extra was supplied.
        if (!TextUtils.isEmpty(realname)){
            titleBarView.setTitle(realname+"的会议");
        }
        tv_search_tip = (TextView) findViewById(R.id.tv_search_tip);
        rl_search_tip = (RelativeLayout) findViewById(R.id.rl_search_tip);
        iv_tip_close = (ImageView) findViewById(R.id.iv_tip_close);
        iv_tip_close.setOnClickListener(this);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        if (leaderClubId!=0){
            isCreat = 1;
        }
        showCreateView();


        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {

                    // peekDecorView can return null, so the keyboard is hidden only when a decor
                    // view exists.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    noMore = false;
                    // A keyword search restarts at page 1; loadMeetingList reads the keyword
                    // directly from et_search.
                    page = 1;

                    loadMeetingList();
                    return true;
                }
                return false;
            }
        });

        iv_adv = (ImageView) findViewById(R.id.iv_adv);
        iv_adv.setOnClickListener(this);

        showTabView();

        adapter = new MeetingListAdapter(context);
        pullToRefreshScrollView = (PullToRefreshListView) findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setAdapter(adapter);
        // BOTH allows pulling down to restart at page 1 and pulling up to fetch the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                loadMeetingList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is not reset because the previous successful reply has already advanced it
                // to the next unloaded page.
                loadMeetingList();
            }
        });


        pullToRefreshScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, MeetingDetailActivity.class);
                // Offsets by one for the header row of the pull-to-refresh list, so that position
                // 1 maps to adapter item 0.
                intent.putExtra("meetingId", (int) adapter.getItem(position - 1).PlatformMeetingId);
                startActivity(intent);

            }
        });

        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
    }

    /**
     * 获取当前是否可创建
     */
    private void _getIsCanAddPower() {

        HashMap<String, String> maps = new HashMap<>();
        // A random value is sent as rnd with the request.
        maps.put("rnd", Util.getRandom());

        NetManager net = new NetManager(context);
        net.post("", "/PlatformMeeting/CanCreatePlatformMeeting", maps, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = JSON.parseObject(response.body());
                            // Boolean keys are unboxed, so a missing key raises an exception that
                            // the catch swallows, leaving isCreat unchanged.
                            boolean CanAdd = json.getBoolean("CanAdd");
                            boolean canCreate = json.getBoolean("canCreate");
                            // CanAdd true gives 1; CanAdd false with canCreate true gives -1; both
                            // false gives 0.
                            isCreat = CanAdd ? 1 : (canCreate ? -1 : 0);
                            showCreateView();
                        } catch (Exception ex) {

                        }
                    }
                }
        );
    }

    private void loadMeetingList() {



        // With nothing left to load, the pull indicator is closed after 500 ms without contacting
        // the server.
        if (noMore){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            },500);
            return;
        }

        int _userId = (userId>0)?userId:myid;

        int _assistantId = 0;

        // In assistant mode userId is sent as teacherId and the charge filter is cleared for this
        // and later requests.
        if (isAssistant) {
            _assistantId = userId;
            form.isCharge  = "";
        }

        HashMap<String, String> maps = new HashMap<String, String>();
        // Pages are 10 rows each; every filter field of form is sent, and empty or 0 values are
        // sent as they are.
        maps.put("pagesize", "10");
        maps.put("pageIndex", "" + page);
        maps.put("userId", "" + _userId);
        maps.put("teacherId", "" + _assistantId);
        maps.put("isCharge", "" + form.isCharge);

        maps.put("tagId", "" + form.tag);
        maps.put("keyword", et_search.getText().toString());
        maps.put("roleType", "" + form.roletype);
        maps.put("type", "" + form.type);
        maps.put("startTime", "" + form.addstime);
        maps.put("endTime", "" + form.addetime);
        maps.put("state", "" + form.state);
        maps.put("leaderClubId", "" + leaderClubId);
        maps.put("meetingFormat", "" + form.meetingFormat);

        // Captured per request so that the callback can check whether a newer load has started
        // since.
        final int seq = ++loadSeq;
        NetManager net = new NetManager(context);
        net.post("", "/PlatformMeeting/MyListJson", maps, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Example: a pull-up sends seq 3 and then a tab change sends seq 4; when
                        // the reply to 3 arrives, 3 != 4 and it is ignored, though onFinish still
                        // runs.
                        if (seq != loadSeq) {
                            return;
                        }

                        try {
                            JSONObject js = JSONObject.parseObject(response.body());
                            int Result = js.getInteger("Result");
                            // On the first page the old rows are cleared before Result is checked,
                            // so a failed first page leaves the list empty.
                            if (page == 1) {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (Result >= 0) {
                                int recoedCount = js.getInteger("recoedCount");
                                exchangemeeting = JSON.parseArray(js.getJSONArray("PageData").toJSONString(), PlatformMeetingSearchItem.class);
                                adapter.addAll(exchangemeeting);
                                adapter.notifyDataSetChanged();
                                // Example with recoedCount 25: after page 1 the count is 10 and
                                // page becomes 2, after page 2 it is 20, and after page 3 it is
                                // 25, so noMore turns true.
                                if (adapter.getCount() >= recoedCount) {
                                    noMore = true;
                                } else {
                                    page++;
                                }
                                if (adapter.getCount() <= 0) {
                                    tv_noreuslt.setVisibility(View.VISIBLE);
                                } else {
                                    tv_noreuslt.setVisibility(View.GONE);
                                }

                            }
                        } catch (Exception e) {
                            // Parse errors are only printed, leaving the list as it was after any
                            // first-page clear.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Called after both success and failure, so the pull indicator always
                        // stops.
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }
        );

    }

    /**
     * Tab entries; each id becomes form.roletype and is sent as roleType.
     */
    private void getModules() {
        modules.add(new com.cms.peixun.bean.Module(0, "全部"));
        modules.add(new com.cms.peixun.bean.Module(1, "我主持的"));
        modules.add(new com.cms.peixun.bean.Module(3, "我参会的"));
        modules.add(new com.cms.peixun.bean.Module(4, "我关注的"));
        modules.add(new com.cms.peixun.bean.Module(15, "我推介的"));
        modules.add(new com.cms.peixun.bean.Module(16, "我购买的"));
    }

    /**
     * Current filter state sent with every list request; the defaults here match the values
     * restored by resetFormParams.
     */
    static class Form {

        public Form() {
        }

        public int type;
        public long tag = 0;
        public String tagName = "";
        public String isCharge = "";
        public int roletype = 0;
        public String rolename = "";

        public String addstime = "";
        public String addetime = "";
        public int state = 0;
        public int meetingFormat = 0;
    }

    Form form = new Form();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one used by go2SearchActivity.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {

                    // The tip text is rebuilt from scratch each time a filter result arrives.
                    search_tip = "";

                    // Each filter arrives as a JSON string; a filter that is absent keeps its
                    // previous value in form, except the two dates below.
                    String tag = bundle.getString("tag");
                    if (!TextUtils.isEmpty(tag)) {
                        TagsEntity tagsEntity = JSON.parseObject(tag, TagsEntity.class);
                        form.tag = tagsEntity.TagId;
                        search_tip += "标签：" + tagsEntity.TagName;
                    }

                    String format = bundle.getString("form");
                    if (!TextUtils.isEmpty(format)) {
                        com.cms.peixun.bean.Module f = JSON.parseObject(format, com.cms.peixun.bean.Module.class);
                        form.meetingFormat = Integer.valueOf(f.id);
                        search_tip += " 形式：" + f.title;
                    }


                    String body = bundle.getString("role");
                    if (!TextUtils.isEmpty(body)) {
                        com.cms.peixun.bean.Module roleBean = JSON.parseObject(body, com.cms.peixun.bean.Module.class);
                        form.roletype = Integer.valueOf(roleBean.id);
                        form.rolename = roleBean.title;
                        search_tip += " 身份：" + roleBean.title;
                    }

                    String classify = bundle.getString("classify");
                    if (!TextUtils.isEmpty(classify)) {
                        com.cms.peixun.bean.Module c = JSON.parseObject(classify, com.cms.peixun.bean.Module.class);
                        form.type = Integer.valueOf(c.id);
                        search_tip += " 分类：" + c.title;
                    }

                    String nature = bundle.getString("nature");
                    if (!TextUtils.isEmpty(nature)) {
                        com.cms.peixun.bean.Module natureBean = JSON.parseObject(nature, com.cms.peixun.bean.Module.class);
                        form.isCharge = "" + natureBean.id;
                        search_tip += " 性质：" + natureBean.title;
                    }

                    String State = bundle.getString("state");
                    if (!TextUtils.isEmpty(State)) {
                        com.cms.peixun.bean.Module stateBean = JSON.parseObject(State, com.cms.peixun.bean.Module.class);
                        form.state = Integer.valueOf(stateBean.id);
                        search_tip += " 状态：" + stateBean.title;
                    }
                    String startTime = bundle.getString("startTime");
                    // Dates arrive as JSON Calendars and are formatted with Util.DATE_FORMAT_DATE;
                    // an absent date clears the bound.
                    form.addstime = TextUtils.isEmpty(startTime) ? "" : Util.DATE_FORMAT_DATE.format(JSON.parseObject(startTime, Calendar.class).getTime());
                    String endTime = bundle.getString("endTime");
                    form.addetime = TextUtils.isEmpty(endTime) ? "" : Util.DATE_FORMAT_DATE.format(JSON.parseObject(endTime, Calendar.class).getTime());

                    // Dates add no tip text, so a date-only filter leaves the tip bar hidden.
                    if (!TextUtils.isEmpty(search_tip)){
                        rl_search_tip.setVisibility(View.VISIBLE);
                        tv_search_tip.setText(search_tip);
                    }else{
                        rl_search_tip.setVisibility(View.GONE);
                    }

                }

                // The list reloads from page 1 even when the result carried no bundle.
                page = 1;
                noMore = false;

                loadMeetingList();
            }
        }
    }

    private void showTabView() {
        getModules();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (int i = 0; i < modules.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is attached after the tabs are added, so adding them triggers no load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {


                com.cms.peixun.bean.Module module = (com.cms.peixun.bean.Module) tab.getTag();
                // This writes the same field as the role filter from the search screen, so a tab
                // change replaces that filter.
                form.roletype = Integer.valueOf(module.id);
                page = 1;
                noMore = false;
                loadMeetingList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void go2SearchActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Clears every Form filter but leaves the keyword in et_search in place, so the keyword still
     * applies to the reload.
     */
    private void closeSearchTip() {

        rl_search_tip.setVisibility(View.GONE);
        page = 1;
        noMore = false;

        resetFormParams();
        loadMeetingList();
    }

    /**
     * Restores every Form field to its declared default, with type also set back to 0.
     */
    private void resetFormParams() {

        if (form != null) {
            form.tag = 0;
            form.tagName = "";
            form.isCharge = "";
            form.roletype = 0;
            form.rolename = "";

            form.addstime = "";
            form.addetime = "";
            form.state = 0;
            form.meetingFormat = 0;

            form.type = 0;
        }

    }

    private void createMeeting() {
        Intent intent = new Intent();
        intent.setClass(context, EditMeetingActivity.class);
        // createType 0 is passed to the edit screen when opening it from the add button.
        intent.putExtra("createType", 0);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_adv:
                go2SearchActivity();
                break;

            case R.id.iv_tip_close:
                closeSearchTip();
                break;

            case R.id.iv_add:
                createMeeting();
                break;
        }

    }
}
