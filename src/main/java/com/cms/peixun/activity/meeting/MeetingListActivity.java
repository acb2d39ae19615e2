/*
 * Shows the user's meetings under a row of category tabs with a search box. onCreate reads the
 * viewed user's id from the intent and the logged-in id from SharedPreferences, then sets the
 * layout and calls initView. initView wires the search box and the ad image, and builds the tabs
 * from a fixed module list. getMeetingList turns the ids, page and search text into form
 * parameters and posts them to "/PlatformMeeting/MyListJson", while Form groups filter values.
 */
package com.cms.peixun.activity.meeting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.meeting.PlatformMeetingSearchItem;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingListActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    TabLayout tabLayout;
    List<com.cms.peixun.bean.Module> modules = new ArrayList<>();
    ImageView iv_adv;
    EditText et_search;
    /**
     * Id passed in the intent under "userId"; 0 when absent.
     */
    int userId = 0;
    int myid = 0;//当前用户 看别人是否参与的
    boolean isAssistant = false;//是否是协会助理
    int leaderClubId = 0;//隶属协会ID


    List<PlatformMeetingSearchItem> exchangemeeting = new ArrayList<>();
    /**
     * Sent as pageIndex; pages start at 1.
     */
    int page = 1;
    Form form = new Form();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userId = this.getIntent().getIntExtra("userId", 0);
        // Both ids are read before the layout is set; initView must follow setContentView because
        // it looks views up by id.
        this.myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        setContentView(R.layout.activity_meeting_list);
        initView();
    }

    private void initView() {
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true only for the search action consumes it after hiding the keyboard;
                // other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索按键action
                    hideSoftKeyboardInput();
                    return true;
                }
                return false;
            }
        });
        iv_adv = findViewById(R.id.iv_adv);
        iv_adv.setOnClickListener(this);
        showTabView();
    }
    private void getMeetingList() {
        // A positive intent userId replaces the logged-in id, e.g. login 3 with intent 7 sends
        // userId "7", while intent 0 sends "3".
        int myid = this.myid;
        if (this.userId > 0) {
            myid = this.userId;
        }
        int teacherId = 0;
        // teacherId stays 0 unless isAssistant is set, in which case it takes the intent userId.
        if (this.isAssistant) {
            teacherId = this.userId;
            this.form.isCharge = "";
        }
        HashMap<String, String> params = new HashMap<>();
        // Page size is fixed at 10, the keyword is read from the search box at call time, and the
        // other filters go as empty strings.
        params.put("pagesize", "10");
        params.put("pageIndex", page + "");
        params.put("userId", myid + "");
        params.put("teacherId", teacherId + "");
        params.put("isCharge", "");
        params.put("tagId", "");
        params.put("keyword", et_search.getText().toString());
        params.put("roleType", "");
        params.put("type", "");
        params.put("startTime", "");
        params.put("endTime", "");
        params.put("state", "");
        params.put("leaderClubId", "");
        params.put("meetingFormat", "");

        new NetManager(context).post("", "/PlatformMeeting/MyListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A body that is not JSON, or has no Result (unboxing null throws), ends in
                    // the catch and is only printed.
                    int Result = JSONObject.parseObject(response.body()).getInteger("Result");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void getModules() {
        // Appends without clearing, so each call adds six more modules; each id travels with its
        // title through the tab tag.
        modules.add(new com.cms.peixun.bean.Module(0, "全部"));
        modules.add(new com.cms.peixun.bean.Module(1, "我主持的"));
        modules.add(new com.cms.peixun.bean.Module(3, "我参会的"));
        modules.add(new com.cms.peixun.bean.Module(4, "我关注的"));
        modules.add(new com.cms.peixun.bean.Module(15, "我推介的"));
        modules.add(new com.cms.peixun.bean.Module(16, "我购买的"));

    }

    private void showTabView() {
        getModules();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        for (int i = 0; i < modules.size(); i++) {
            // Each tab carries its Module as the tag, which onTabSelected recovers with a cast.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        // Scrollable mode lets the six tabs scroll sideways instead of sharing the width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                com.cms.peixun.bean.Module module = (com.cms.peixun.bean.Module) tab.getTag();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    /**
     * Static, so a Form holds no reference to the activity; every field starts at 0 or an empty
     * string.
     */
    static class Form {
        public int tag = 0;
        public String tagName = "";
        public String isCharge = "";
        public int roletype = 0;
        public String rolename = "";
        public String addstime = "";
        public String addetime = "";
        public int state = 0;
        public int meetingFormat = 0;
    }
}
