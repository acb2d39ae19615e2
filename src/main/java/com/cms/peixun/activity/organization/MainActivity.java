/*
 * Runs the main screen: a title bar, a pager of five fragments and a bottom navigation bar, all
 * kept on the same tab index. On create it shows a progress dialog and loads user info; when that
 * load ends, on success or error, it binds the views and then builds the fragments, pager and bar.
 * Only on success does it also register an MQTT listener and request the user detail, which is
 * then handed to the home, address book and mine fragments. Tab changes from the bar, from an
 * activity result or from handler messages all go through changeFragment and changeTitle, with
 * selectTab holding the current index.
 */
package com.cms.peixun.activity.organization;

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
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.organization.fragment.HomeFragment;
import com.cms.peixun.activity.organization.fragment.MineFragment;
import com.cms.peixun.activity.organization.fragment.WorkcircleFragment;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.UniversalImageLoader;
import com.cms.peixun.fragment.FragmentAddressBook;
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
    /**
     * Filled from the "data2" object of the user detail response; stays null until that request
     * succeeds with a positive code.
     */
    ElectricityUserInfoModel userInfoModel;

    /**
     * Filled from the "data" object of the same user detail response.
     */
    ElectricityBaseUserInfoModel baseUserInfoModel;

    private FragmentManager fm;
    FragmentAdapter adapter;
    HomeFragment fragmentHome;
    FragmentAddressBook fragmentCommunication;
    WorkcircleFragment workcircleFragment;
    MineFragment fragmentMine;
    FragmentChatList fragmentChatList;

    private EasyNavigationBar navigationBar;
    private TitleBarView mHeader;
    NoScrollViewPager viewPager;
    /**
     * Tab labels and both icon arrays are matched by position to the order in which initData adds
     * fragments (home, address book, circle, mine, chat), and changeTitle hardcodes the same
     * order, so all of them must change together.
     */
    private String[] tabText = {"首页", "通讯录", "师生圈", "我的", "聊天"};
    //未选中icon
    private int[] normalIcon = {R.mipmap.home_normal, R.mipmap.communication__normal, R.mipmap.shouye06,
            R.mipmap.mine_normal, R.mipmap.chat_normal};
    //选中时icon
    private int[] selectIcon = {R.mipmap.home_light, R.mipmap.communication__light, R.mipmap.shouye05,
            R.mipmap.mine_light, R.mipmap.chat_light};

    /**
     * Pager pages come from this list in insertion order, so list index equals tab index.
     */
    private List<BasePageTitleLazyFragment> fragmentList = new ArrayList<>();

    /**
     * Index of the current tab; setTitlebarAddressbook reads it to decide whether a title update
     * applies.
     */
    int selectTab = 0;

    MainProgressDialog progressDialog;
    MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_main);

        // Kept open until the first user info load reports back, so the screen stays blocked until
        // views and fragments exist.
        progressDialog = new MainProgressDialog(context);
        progressDialog.setMsg("加载中");
        progressDialog.show();
        handler = new MyHandler();
        // Views and fragments are set up once this first load finishes, whether it succeeds or
        // fails; the MQTT listener and the user-detail request are set up only on success.
        new UserInfoTask().loadData(context, new UserInfoTask.LoadDataFinishListener() {
            @Override
            public void FinishListener(JSONObject resopnseObj) {
                resopnseObj.getInteger("code").intValue();

                progressDialog.dismiss();
                initView();
                initData();
                mqttArrived();

                getUserDetail();
            }

            @Override
            public void ErrorListener(String msg) {
                progressDialog.dismiss();
                initView();
                initData();
            }
        });
        // Runs alongside the user info load; the version check starts only when storage permission
        // is granted.
        PermissionUtils.checkStorage(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean result) {
                if (result)
                    checkVersion(false);
            }
        });
    }

    /**
     * Sends a GET with the stored login user id (0 if none is stored) and, on a positive code,
     * parses both models and pushes them into three fragments. It is called only after initData in
     * the success path, so those fragment fields are already set.
     */
    public void getUserDetail() {
        HashMap<String, String> params = new HashMap<>();
        int loginUserId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        params.put("userId", loginUserId + "");
        NetManager netManager = new NetManager(context);
        netManager.get("", "/api/electricity/user/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                JSONObject jsonObject = JSON.parseObject(json);
                Integer code = jsonObject.getInteger("code");
                // Zero or a negative code leaves the previous models and the fragments untouched.
                if (code > 0) {
                    baseUserInfoModel = JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
                    userInfoModel = JSON.parseObject(jsonObject.getJSONObject("data2").toJSONString(), ElectricityUserInfoModel.class);
                    fragmentHome.setUserInfo(baseUserInfoModel, userInfoModel);
                    fragmentCommunication.setUserInfo(baseUserInfoModel, userInfoModel);
                    fragmentMine.setUserInfo(baseUserInfoModel, userInfoModel);
                }
            }
        });
    }

    /**
     * Must run after initView, because it uses viewPager and navigationBar. The null checks mean
     * each fragment is created and added to fragmentList at most once.
     */
    private void initData() {
        fm = getSupportFragmentManager();
        UniversalImageLoader.init(this);//初始化ImageLoader

        if (fragmentHome == null) {
            fragmentHome = HomeFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
            fragmentList.add(fragmentHome);
        }
        if (fragmentCommunication == null) {
            fragmentCommunication = FragmentAddressBook.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
            fragmentList.add(fragmentCommunication);
        }
        if (workcircleFragment == null) {
            workcircleFragment = WorkcircleFragment.newInstance();
            fragmentList.add(workcircleFragment);
        }

        if (fragmentMine == null) {
            fragmentMine = MineFragment.newInstance();
            fragmentList.add(fragmentMine);
        }

        if (fragmentChatList == null) {
            fragmentChatList = FragmentChatList.getInstance();
            fragmentList.add(fragmentChatList);
        }

        adapter = new FragmentAdapter(fm, fragmentList);
        viewPager.setAdapter(adapter);

        // The limit equals the page count, so with five fragments it is 5 and every page stays
        // alive rather than being torn down when it goes off screen.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

        // The bar is built from the three arrays above; each needs one entry per tab for the five
        // tabs to line up with the pages.
        navigationBar.titleItems(tabText)
                //未选中时icon
                .normalIconItems(normalIcon)
                //选中时icon
                .selectIconItems(selectIcon)
                .iconSize(30)
                .tabTextSize(12)
                .normalTextColor(Color.parseColor("#7A7E83"))
                .selectTextColor(Color.parseColor("#AC0000"))
                .navigationBackground(Color.parseColor("#ffffff"))
                .build();

        // Selecting a tab records it in selectTab and moves the pager and title to that position;
        // reselecting the current tab does nothing here.
        navigationBar.setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() {
            @Override
            public boolean onTabSelectEvent(View view, int position) {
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

    /**
     * Looks up the bar, header and pager that initData and changeTitle rely on, then sets the
     * first tab's title.
     */
    private void initView() {
        navigationBar = (EasyNavigationBar) findViewById(R.id.navigationBar);
        mHeader = (TitleBarView) findViewById(R.id.title_bar);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setNoScroll(false);
        changeTitle(0);
    }

    /**
     * Only changes the header while the address book tab (index 1) is showing; calls made on any
     * other tab are ignored.
     */
    public void setTitlebarAddressbook(String title) {
        if (selectTab == 1) {
            mHeader.setTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the REQUEST_home screen sends the user back to the first tab,
        // with title, page and bar updated together.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_home) {
            selectTab = 0;
            changeFragment(0);
            changeTitle(selectTab);
            navigationBar.selectTab(selectTab, true);
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is set only after a successful user info load, so it can still be null here.
        if (mqttManager != null) {
            mqttManager.removeMessageArrivedListener(messageArrivedListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Both are kept as fields so onDestroy can remove the same listener instance that mqttArrived
     * added.
     */
    MqttManager mqttManager;
    MqttManager.OnMessageArrivedListener messageArrivedListener;

    /**
     * Creates the listener, registers it and only then starts the manager.
     */
    private void mqttArrived() {
        mqttManager = MqttManager.getInstance(this);

        messageArrivedListener = new MqttManager.OnMessageArrivedListener() {
            @Override
            public void messageArrived(String topic, String message) {
                // Only topics containing "create" are examined; for those a catalog id is taken
                // from the topic.
                if (topic.contains("create")) {
                    String catalogId = mqttManager.getCatalogId(topic);
                    if (TextUtils.isEmpty(catalogId)) {
                    }
                }
            }
        };

        mqttManager.addMessageArrivedListener(messageArrivedListener);
        mqttManager.start();
    }


    /**
     * 改变标题名称
     *
     * @param position 当前页
     */
    private void changeTitle(int position) {
        // Positions outside 0 to 4 leave the current title unchanged.
        switch (position) {
            case 0:
                mHeader.setTitle("首页");
                break;
            case 1:
                mHeader.setTitle("通讯录");
                break;
            case 2:
                mHeader.setTitle("师生圈");
                break;
            case 3:
                mHeader.setTitle("我的");
                break;
            case 4:
                mHeader.setTitle("聊天");
                break;
        }
    }

    /**
     * Sets title, pager page and highlighted bar tab in one call, so the three cannot drift apart;
     * it does not update selectTab, which callers set themselves.
     */
    public void changeFragment(int position) {
        changeTitle(position);
        viewPager.setCurrentItem(position);
        navigationBar.selectTab(position, true);
    }

    /**
     * Created in onCreate on the main thread, so messages are handled there. What code 300
     * switches to tab 3, code 100 switches to tab 0, and any other code is ignored.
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
}
