/*
 * Shows a loading dialog while the user's info loads, then builds a five-tab main screen: a
 * non-swiping view pager of fragments, driven by a bottom navigation bar, under a title bar. If
 * the load succeeds it also subscribes to MQTT messages and fetches the user's detail record,
 * which it passes to the home, address book and management fragments. If it fails, only the tabs
 * are built. About a second after the tabs are built, a handler message selects the starting tab:
 * skills for students, home for everyone else. Tab switches from the bar, the handler or a
 * returning activity all go through changeFragment, which keeps pager, bar and title in step.
 */
package com.cms.peixun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.chat.fragment.FragmentChatList;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.MainProgressDialog;
import com.cms.peixun.R;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.UniversalImageLoader;
import com.cms.peixun.fragment.FragmentAddressBook;
import com.cms.peixun.fragment.FragmentHome;
import com.cms.peixun.fragment.FragmentMine;
import com.cms.peixun.fragment.FragmentSkill;
import com.cms.peixun.fragment.adapter.FragmentAdapter;
import com.cms.peixun.tasks.MqttManager;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.UserInfoTask;
import com.cms.peixun.widget.NoScrollViewPager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.next.easynavigation.view.EasyNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    private EasyNavigationBar navigationBar;
    /**
     * These three arrays are parallel: index i in each describes tab i, in the same order as
     * fragmentList and the cases of changeTitle.
     */
    private String[] tabText = {"首页", "通讯录", "管理中心", "技能提升", "聊天"};
    private int[] normalIcon = {R.mipmap.home_normal, R.mipmap.communication__normal, R.mipmap.mine_normal, R.mipmap.jineng_normal, R.mipmap.chat_normal};
    private int[] selectIcon = {R.mipmap.home_light, R.mipmap.communication__light, R.mipmap.mine_light, R.mipmap.jineng_light, R.mipmap.chat_light};
    /**
     * Pages are added here in pager order: home 0, address book 1, management 2, skills 3, chat 4.
     * A tab index is therefore also a pager index.
     */
    private List<BasePageTitleLazyFragment> fragmentList = new ArrayList<>();
    FragmentHome fragmentHome;
    FragmentAddressBook fragmentCommunication;
    FragmentMine fragmentMine;
    FragmentSkill fragmentSkill;
    FragmentChatList fragmentChatList;
    NoScrollViewPager viewPager;
    FragmentAdapter adapter;
    private FragmentManager fm;
    private TitleBarView mHeader;
    /**
     * Index of the tab last selected. setTitlebarAddressbook reads it so that only the address
     * book tab can set its own title.
     */
    int selectTab = 0;
    ElectricityBaseUserInfoModel baseUserInfoModel;
    ElectricityUserInfoModel userInfoModel;
    MqttManager mqttManager;
    /**
     * The listener is kept so that onDestroy can unregister the same instance it registered.
     */
    MqttManager.OnMessageArrivedListener messageArrivedListener;
    MainProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The dialog is shown before the asynchronous load starts, and both load callbacks dismiss
        // it.
        progressDialog = new MainProgressDialog(context);
        progressDialog.setMsg("加载中");
        progressDialog.show();
        // The handler must exist before initData posts the tab-selection message and before
        // onDestroy clears it.
        handler = new MyHandler();
        new UserInfoTask().loadData(context, new UserInfoTask.LoadDataFinishListener() {
            @Override
            public void FinishListener(JSONObject userInfo) {
                int error = userInfo.getInteger("code");
                progressDialog.dismiss();
                // initView must run before initData, because initData uses the pager, header and
                // navigation bar that initView looks up.
                initView();
                initData();
                mqttArrived();
                // getUserDetail dereferences the fragments, so it may only run after initData has
                // created them.
                getUserDetail();
            }

            @Override
            public void ErrorListener(String msg) {
                progressDialog.dismiss();
                // On error there is no MQTT subscription and no detail fetch, so mqttManager stays
                // null. onDestroy checks for that.
                initView();
                initData();
            }
        });

        // The permission check runs alongside the user info load rather than after it.
        PermissionUtils.checkStorage(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    checkVersion(false);//检查更新
                }
            }
        });
    }

    /**
     * Requests the detail record for the stored login id, which is 0 when none is stored. On a
     * positive code it parses "data" and "data2" into the two models and pushes both into three of
     * the fragments. A zero or negative code leaves the models and fragments untouched.
     */
    public void getUserDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0) + "");
        new NetManager(context).get("", "/api/electricity/user/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject responseData = JSON.parseObject(response.body());
                int code = responseData.getInteger("code");
                if (code > 0) {
                    baseUserInfoModel = JSON.parseObject(responseData.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
                    userInfoModel = JSON.parseObject(responseData.getJSONObject("data2").toJSONString(), ElectricityUserInfoModel.class);
                    fragmentHome.setUserInfo(baseUserInfoModel, userInfoModel);
                    fragmentCommunication.setUserInfo(baseUserInfoModel, userInfoModel);
                    fragmentMine.setUserInfo(baseUserInfoModel, userInfoModel);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops any tab-selection message still pending, so it cannot touch the views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (mqttManager != null) {
            mqttManager.removeMessageArrivedListener(messageArrivedListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Each fragment is created and appended only while its field is null, so a repeated call does
     * not add duplicate pages.
     */
    private void initData() {
        fm = getSupportFragmentManager();
        UniversalImageLoader.init(this);
        if (fragmentHome == null) {
            fragmentHome = FragmentHome.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
            fragmentList.add(fragmentHome);
        }

        if (fragmentCommunication == null) {
            fragmentCommunication = FragmentAddressBook.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
            fragmentList.add(fragmentCommunication);
        }
        if (fragmentMine == null) {
            fragmentMine = FragmentMine.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
            fragmentList.add(fragmentMine);
        }
        if (fragmentSkill == null) {
            fragmentSkill = FragmentSkill.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
            fragmentList.add(fragmentSkill);
        }
        if (fragmentChatList == null) {
            fragmentChatList = FragmentChatList.getInstance();
            fragmentList.add(fragmentChatList);
        }
        adapter = new FragmentAdapter(fm, fragmentList);
        viewPager.setAdapter(adapter);
        // Setting the offscreen limit to the page count (5) keeps every tab's fragment alive, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        // Students get message 300, which opens tab 3 (skills), after 1000 ms. Everyone else gets
        // message 100, which opens tab 0 (home).
        if(Power.isStudent(context)){
            mHeader.setTitle("技能提升");
            handler.sendEmptyMessageDelayed(300,1000);
        }else {
            mHeader.setTitle("首页");
            handler.sendEmptyMessageDelayed(100,1000);
        }

        //底部按钮
        navigationBar.titleItems(tabText)
                .normalIconItems(normalIcon)
                .selectIconItems(selectIcon)
                .iconSize(30)
                .tabTextSize(12)
                .normalTextColor(Color.parseColor("#7A7E83"))
                .selectTextColor(Color.parseColor("#AC0000"))
                .navigationBackground(Color.parseColor("#ffffff"))
                .build();

        navigationBar.setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() {
            @Override
            public boolean onTabSelectEvent(View view, int position) {
                // Records the index first, so that setTitlebarAddressbook sees the new tab.
                selectTab = position;
                changeFragment(position);
                changeTitle(position);
                return false;
            }

            @Override
            public boolean onTabReSelectEvent(View view, int position) {
                return false;
            }

        });

    }


    private void initView() {
        navigationBar = findViewById(R.id.navigationBar);
        mHeader = (TitleBarView) findViewById(R.id.title_bar);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setNoScroll(false);

    }

    /**
     * Called with a title for the address book tab. It is applied only while tab 1 is selected, so
     * it never overwrites another tab's title.
     */
    public void setTitlebarAddressbook(String title) {
        if (selectTab == 1) {
            mHeader.setTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for Constants.REQUEST_home sends the screen back to the home tab.
        // Other results leave the current tab.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_home) {

            selectTab = 0;

            changeFragment(selectTab);
            changeTitle(selectTab);
            navigationBar.selectTab(selectTab, true);
        }
    }

    /**
     * Registers a listener on the shared MQTT manager and then starts it. Only topics containing
     * "create" are examined; for those, an id is taken from the topic with getCatalogId.
     */
    private void mqttArrived() {
        mqttManager = MqttManager.getInstance(this);
        messageArrivedListener = new MqttManager.OnMessageArrivedListener() {
            @Override
            public void messageArrived(String topic, String content) {
                if (topic.contains("create")) {
                    String clientId = mqttManager.getCatalogId(topic);
                    if (!TextUtils.isEmpty(clientId)) {
                    }
                }
            }
        };
        mqttManager.addMessageArrivedListener(messageArrivedListener);
        mqttManager.start();
    }

    //更改titletext
    private void changeTitle(int type) {
        // Cases follow tabText order. Any other value leaves the current title unchanged.
        switch (type) {
            case 0://首页
                mHeader.setTitle("首页");
                break;
            case 1://通讯录
                mHeader.setTitle("通讯录");
                break;
            case 2://管理中心
                mHeader.setTitle("管理中心");
                break;
            case 3://技能提升
                mHeader.setTitle("技能提升");
                break;
            case 4://聊天
                mHeader.setTitle("聊天");
                break;
        }
    }

    //更改当前fragment
    public void changeFragment(int type) {
        // Moves the pager, highlights the matching bar tab and sets the title, so all three show
        // the same index.
        viewPager.setCurrentItem(type);
        navigationBar.selectTab(type, true);
        changeTitle(type);
    }


    /**
     * Message 300 selects tab 3 and message 100 selects tab 0. Other message codes are ignored.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 300) {
                selectTab = 3;
                navigationBar.selectTab(selectTab, true);
                changeFragment(selectTab);
                changeTitle(selectTab);
            } else if (msg.what == 100) {
                selectTab = 0;
                navigationBar.selectTab(selectTab, true);
                changeFragment(selectTab);
                changeTitle(selectTab);
            }
        }
    }

    /**
     * Assigned in onCreate before anything posts to it.
     */
    MyHandler handler;
}
