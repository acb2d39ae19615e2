/*
 * Address-book tab page that, from the user info passed to setUserInfo, shows either
 * FragmentAddressbookColleague and FragmentAddressbookKnow behind a tab bar, or only
 * FragmentAddressbookKnow. onCreateView inflates the layout and reads rootid, so setUserInfo must
 * run after the view exists, because init uses tabbarView, rootId and getActivity. init stores
 * profile values through User, picks the title bar text, then fills fragmentList and shows index
 * 0; tab clicks switch between indices 0 and 1 through changeSelect. onResume fetches
 * FridesApplyCount over HTTP into fridesApplyCount, which init hands to the Know fragment.
 */
package com.cms.peixun.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.json.UserDepart;
import com.cms.peixun.bean.user.UserDepartsItemEntity;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.addressbook.FragmentAddressbookColleague;
import com.cms.peixun.fragment.addressbook.FragmentAddressbookKnow;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.AddressbookTabbarView;
import com.cms.peixun.widget.HomeTabbarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentAddressBook extends BasePageTitleLazyFragment implements View.OnClickListener {
    View view;
    int iUserId;
    String Tag = "FragmentCommunication";
    AddressbookTabbarView tabbarView;
    ElectricityBaseUserInfoModel baseUserInfoModel;
    ElectricityUserInfoModel userInfoModel;
    /**
     * Read from SharedPreferences key "rootid" (default 0) and passed to both child fragments.
     */
    int rootId;
    List<UserDepartsItemEntity> userdepart = new ArrayList<>();
    boolean isDr = false;
    boolean isEnterprise = false;
    boolean isAdmin = false;
    /**
     * Computed in init: 0 when the user has no enterprise and is not an admin, otherwise 1.
     */
    int tab_index;
    /**
     * Filled asynchronously by _count(). init passes only the value it holds at that moment, so a
     * count that arrives later reaches the Know fragment only when init runs again.
     */
    int fridesApplyCount = 0;

    private FragmentManager fm;
    private FragmentAddressbookKnow fragmentKnow;
    private FragmentAddressbookColleague fragmentColleague;
    /**
     * Order decides the tab mapping: in the two-tab branches Colleague is added before Know, so
     * index 0 is Colleague; in the single branch Know sits at index 0.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    public FragmentAddressBook(String tag) {
        super(tag);
    }
    @Override
    public void onLazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_addressbook, container, false);
        rootId = SharedPreferencesUtils.getInstance(getActivity()).getParam("rootid", 0);
        tabbarView = view.findViewById(R.id.tabbarView);
        // The tab bar reports the tapped index, which changeSelect maps onto fragmentList.
        tabbarView.setOnClickListener(new HomeTabbarView.OnTabClickListener() {
            @Override
            public void onClick(int current) {
                changeSelect(current);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        _count();
    }

    /**
     * Treats a "code" greater than 0 as success and then reads data.FridesApplyCount; for example
     * {"code":1,"data":{"FridesApplyCount":3}} sets the count to 3. Missing keys or bad JSON end
     * in the catch and leave the count unchanged.
     */
    private void _count() {
        String BASE_URL = "";
        HashMap<String, String> httpParams = new HashMap<>();
        NetManager netManager = new NetManager(getActivity());
        netManager.get(BASE_URL, "/api/electricity/user/count", httpParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> data) {
                JSONObject json = null;
                int successed = 0;
                try {
                    json = JSON.parseObject(data.body());
                    successed = json.getInteger("code");
                    LogUtil.i(Tag, json.toJSONString());
                    if (successed > 0) {
                        json = json.getJSONObject("data");
                        fridesApplyCount = json.getInteger("FridesApplyCount");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Type 0 shows the first fragment and hides the second, and type 1 does the reverse; other
     * values change nothing. fm and two list entries exist only after init, so tab clicks need
     * setUserInfo to have run.
     */
    private void changeSelect(int type) {
        FragmentTransaction beginTransaction = fm.beginTransaction();
        if (type == 0) {
            beginTransaction.show(fragmentList.get(0)).hide(fragmentList.get(1)).commit();
        } else if (type == 1) {
            beginTransaction.show(fragmentList.get(1)).hide(fragmentList.get(0)).commit();
        }
    }

    public void setUserInfo(ElectricityBaseUserInfoModel baseUserInfoModel, ElectricityUserInfoModel userInfoModel){
        this.baseUserInfoModel = baseUserInfoModel;
        this.userInfoModel = userInfoModel;
        init();
    }

    private void init() {
        // Saves profile fields for other screens. The department name is organizaname for teachers
        // and EnterpriseName otherwise.
        User.set_isenterpriseadmin(getActivity(), baseUserInfoModel.IsEnterpriseAdmin);
        User.set_duties(getActivity(), userInfoModel.Duties);
        User.set_rolename(getActivity(), baseUserInfoModel.RoleName);
        User.set_departname(getActivity(), baseUserInfoModel.IsTeacher ? baseUserInfoModel.organizaname
                : baseUserInfoModel.EnterpriseName);
        User.set_isvip(getActivity(), baseUserInfoModel.isvip);
        User.set_departid(getActivity(),baseUserInfoModel.DepartId);
        isDr = baseUserInfoModel.IsTeacher;
        isAdmin = Power.iscanuser(getActivity());
        userdepart = UserDepart.departs(getActivity());
        // Reads the enterprise id stored earlier through User; init itself does not store it.
        isEnterprise = User.enterpriseid(getActivity()) != 0;
        // Example: EnterpriseId 0 with isAdmin false gives 0; EnterpriseId 5, or any admin, gives
        // 1.
        tab_index = baseUserInfoModel.EnterpriseId == 0 && !isAdmin ? 0 : 1;

        // Teachers always get the same title. Others get a title that depends on IsManager, and it
        // is set only when hosted by MainActivity.
        if (isDr) {
            if(getActivity() instanceof MainActivity){
                ((MainActivity)getActivity()).setTitlebarAddressbook("通讯录");
            }
        } else {
            if(getActivity() instanceof MainActivity){
                if(baseUserInfoModel.IsManager){
                    ((MainActivity)getActivity()).setTitlebarAddressbook("好友");
                }else{
                    ((MainActivity)getActivity()).setTitlebarAddressbook("通讯录");
                }
            }
        }

        // The child manager ties the nested fragments to this fragment's lifecycle.
        fm = getChildFragmentManager();

        //显示界面
        if (isDr == true && (isEnterprise || isAdmin)) {
            // Teacher who also belongs to an enterprise or is an admin: both fragments, with the
            // tab bar visible.
            tabbarView.setVisibility(View.VISIBLE);

            if (fragmentColleague == null) {
                fragmentColleague = FragmentAddressbookColleague.newInstance(this.rootId, this.isAdmin);
                fragmentList.add(fragmentColleague);
            }
            if (fragmentKnow == null) {
                fragmentKnow = FragmentAddressbookKnow.newInstance(this.rootId);
                fragmentList.add(fragmentKnow);
            }

            // commitAllowingStateLoss lets the commit run even after the activity saved its state,
            // at the cost that this change may be lost on restore.
            fm.beginTransaction()
                    .add(R.id.content_layout_addressbook, fragmentList.get(0))
                    .add(R.id.content_layout_addressbook, fragmentList.get(1))
                    .show(fragmentList.get(0))
                    .hide(fragmentList.get(1))
                    .commitAllowingStateLoss();
            fragmentKnow.setFridesApplyCount(fridesApplyCount);
        } else {
            // Non-teacher with an enterprise or admin rights gets the same two-tab layout as the
            // teacher branch.
            if (isEnterprise || isAdmin) {
                tabbarView.setVisibility(View.VISIBLE);

                if (fragmentColleague == null) {
                    fragmentColleague = FragmentAddressbookColleague.newInstance(this.rootId, this.isAdmin);
                    fragmentList.add(fragmentColleague);
                }
                if (fragmentKnow == null) {
                    fragmentKnow = FragmentAddressbookKnow.newInstance(this.rootId);
                    fragmentList.add(fragmentKnow);
                }

                fm.beginTransaction()
                        .add(R.id.content_layout_addressbook, fragmentList.get(0))
                        .add(R.id.content_layout_addressbook, fragmentList.get(1))
                        .show(fragmentList.get(0))
                        .hide(fragmentList.get(1))
                        .commitAllowingStateLoss();

            } else {
                // Otherwise the tab bar is hidden, and only the Know fragment is added, at index
                // 0.
                tabbarView.setVisibility(View.GONE);
                if (fragmentKnow == null) {
                    fragmentKnow = FragmentAddressbookKnow.newInstance(this.rootId);
                    fragmentList.add(fragmentKnow);
                }

                fm.beginTransaction()
                        .add(R.id.content_layout_addressbook, fragmentList.get(0))
                        .show(fragmentList.get(0))
                        .commitAllowingStateLoss();
            }
            // Covers both non-teacher branches, since fragmentKnow exists in each of them.
            fragmentKnow.setFridesApplyCount(fridesApplyCount);
        }
    }

    public static FragmentAddressBook newInstance(int iUserId) {
        String Tag = "FragmentAddressbook";
        FragmentAddressBook fragment = new FragmentAddressBook(Tag);
        fragment.iUserId = iUserId;
        return fragment;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
