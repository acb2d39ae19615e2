/*
 * Builds the home screen: a company banner and name, an organizer strip, and two child list
 * fragments (courses at index 0, teachers at index 1) that the tab bar switches between.
 * onCreateView reads the logged-in user id and calls initView, which binds the views and adds both
 * children to one container with only the course list shown; onLazyLoad then selects index 0.
 * setUserInfo must run after the view exists, because it decides whether the help icon shows and
 * may fetch a teacher tip state that the expert help dialog later receives. The add icon opens a
 * popup of teacher-related actions, and the top icon scrolls whichever child list is current.
 */
package com.cms.peixun.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.his.activity.TeacherRegisterActivity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.home.FragmentHomePeixunlist;
import com.cms.peixun.fragment.home.FragmentHomeShizilist;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.HomeTabbarView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogHelpE;
import com.cms.peixun.widget.dialogfragment.DialogHelpI;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页
 */
public class FragmentHome extends BasePageTitleLazyFragment implements View.OnClickListener {

    View view;
    private FragmentManager fm;
    int iUserId;

    //首页显示课程
    FragmentHomePeixunlist fragmentHomePeixunlist;

    //首页显示师资
    FragmentHomeShizilist fragmentHomeShizilist;

    //子页面list
    private List<BasePageTitleLazyFragment> fragmentList = new ArrayList<BasePageTitleLazyFragment>();

    //顶部logo栏
    LinearLayout rootView;
    ImageView iv_company_logo;
    TextView tv_company_title;
    LinearLayout ll_go2Guanwang;
    HomeTabbarView home_tab;

    //回到顶部
    ImageView iv_top;

    boolean isShowHelp_E = false;//是否显示专家帮助
    boolean isShowHelp_I = false;//是否显示推介员帮助
    TextView tv_help;//帮助图标

    ImageView iv_add;//添加图标

    /**
     * Updated only by the tab listener; go2listviewTop reads it to pick which child list to
     * scroll, and acts only on 0 or 1.
     */
    int currentIndex = 0;//当前显示的课程或师资

    ElectricityBaseUserInfoModel baseUserInfoModel;
    ElectricityUserInfoModel userInfoModel;
    ComplexPopup mComplexPopupCreate;

    /**
     * Starts true and is flipped by the close and show-organizer buttons; showOrgView reads it to
     * swap the organizer strip with the small icon that reopens it.
     */
    boolean showOrg = true;

    /**
     * Logged-in user id from shared preferences, or 0 if none is stored; only showCreateItems
     * reads it.
     */
    int myid;

    /**
     * The no-argument constructor delegates with an empty title, which gives the system a public
     * no-argument constructor to use when it recreates the fragment.
     */
    public FragmentHome() {
        this("");
    }
    @SuppressLint("ValidFragment")
    public FragmentHome(String title) {
        super(title);
    }
    /*
     * 显示带参数的Fragment
     */
    public static FragmentHome newInstance(int iUserId) {
        // The user id is stored directly on the instance rather than in an arguments Bundle.
        FragmentHome f = new FragmentHome("");
        f.iUserId = iUserId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
        initView();
        return view;
    }

    private void initView() {
        rootView = view.findViewById(R.id.root_view);

        iv_add = view.findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        iv_top = view.findViewById(R.id.iv_top);

        tv_help = view.findViewById(R.id.tv_help);//帮助

        // The scroll-to-top icon starts hidden; the click listener only has an effect once
        // something makes the icon visible.
        iv_top.setOnClickListener(this);
        iv_top.setVisibility(View.GONE);
        tv_help.setOnClickListener(this);

        // The child fragment manager nests the two lists in this fragment's lifecycle instead of
        // the activity's.
        fm = getChildFragmentManager();

        iv_company_logo = view.findViewById(R.id.iv_company_logo);
        tv_company_title = view.findViewById(R.id.tv_company_title);

        ll_go2Guanwang = view.findViewById(R.id.ll_go2Guanwang);
        ll_go2Guanwang.setOnClickListener(this);

        home_tab = view.findViewById(R.id.home_tab);
        home_tab.setOnClickListener(new HomeTabbarView.OnTabClickListener() {
            @Override
            public void onClick(int position) {
                currentIndex = position;
                changeSelect(position);
            }
        });

        // The banner URL is the server base joined with the relative path from Company.banner.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity()) + Company.banner(getActivity()),
                iv_company_logo, BaseApplication.getInstance().options);

        tv_company_title.setText(Company.companyname(getActivity()));

        // Both null checks keep fragmentList from growing when the view is recreated, so index 0
        // stays the course list and index 1 the teacher list, which changeSelect relies on.
        if (fragmentHomePeixunlist== null) {
            fragmentHomePeixunlist = FragmentHomePeixunlist.newInstance();
            fragmentList.add(fragmentHomePeixunlist);//位置0
        }
        if (fragmentHomeShizilist == null) {
            fragmentHomeShizilist = FragmentHomeShizilist.newInstance();
            fragmentList.add(fragmentHomeShizilist);//位置1
        }
        // Both children are added only once; if the course list is already attached, the earlier
        // transaction is kept as it is.
        if (!fragmentList.get(0).isAdded()) {
            fm.beginTransaction()
                    .add(R.id.content_layout_home, fragmentList.get(0))//课程
                    .add(R.id.content_layout_home, fragmentList.get(1))//师资
                    .show(fragmentList.get(0)).hide(fragmentList.get(1)).commit();
        }

        rl_organizer = view.findViewById(R.id.rl_organizer);
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        tv_organizer = view.findViewById(R.id.tv_organizer);
        iv_show_organizer = view.findViewById(R.id.iv_show_organizer);
        iv_show_organizer.setOnClickListener(this);

        showBottemOrg();
    }

    /**
     * Precondition: call this after onCreateView. showHelpView touches tv_help and reads
     * baseUserInfoModel, so both must be non-null.
     */
    public void setUserInfo(ElectricityBaseUserInfoModel baseUserInfoModel, ElectricityUserInfoModel userInfoModel) {
        this.baseUserInfoModel = baseUserInfoModel;
        this.userInfoModel = userInfoModel;
        showHelpView();

        //是专家或预备专家时获取专家申请状态
        if (Power.isreadyteacher(getActivity()) || Power.isteacher(getActivity())) {
            getTeacherApply();
        }
    }

    private void showHelpView() {
        // Each flag is only ever set to true and never cleared, so a later call cannot hide a help
        // option that an earlier call enabled.
        if (baseUserInfoModel.IsManager) {
            isShowHelp_I = true;
        }
        if (Power.isteacher(getActivity()) || Power.isreadyteacher(getActivity())) {
            isShowHelp_E = true;
        }
        if (isShowHelp_E || isShowHelp_I) {
            tv_help.setVisibility(View.VISIBLE);
        } else {
            tv_help.setVisibility(View.GONE);
        }
    }

    private void showOrgView() {
        if (showOrg) {
            iv_show_organizer.setVisibility(View.GONE);
            rl_organizer.setVisibility(View.VISIBLE);
        } else {
            rl_organizer.setVisibility(View.GONE);
            iv_show_organizer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Position 0 shows courses and hides the add icon; position 1 shows teachers and reveals it.
     * Any other position leaves the transaction uncommitted and changes nothing.
     */
    private void changeSelect(int position) {
        FragmentTransaction ft = fm.beginTransaction();
        if (position == 0) {//课程
            ft.show(fragmentList.get(0)).hide(fragmentList.get(1)).commit();
            iv_add.setVisibility(View.GONE);
        } else if (position == 1) {//师资
            ft.show(fragmentList.get(1)).hide(fragmentList.get(0)).commit();
            iv_add.setVisibility(View.VISIBLE);
        }
    }

    private void go2Guanwang() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShowWebViewActivity.class);
        intent.putExtra("title", Company.companyname(getActivity()));
        // The page URL is base + "/ElectricityWeb/Index/" + rootid, so a rootid of 5 gives
        // base/ElectricityWeb/Index/5.
        intent.putExtra("url", Constants.getHttpBase(getActivity()) + "/ElectricityWeb/Index/" + Company.rootid(getActivity()));
        startActivity(intent);
    }

    ImageView iv_close, iv_show_organizer;
    TextView tv_organizer;
    RelativeLayout rl_organizer;

    /**
     * The strip is made visible only when an organizer is configured; otherwise it keeps its
     * layout visibility.
     */
    private void showBottemOrg() {
        String organizer = Company.organizer(getActivity());
        if (!TextUtils.isEmpty(organizer)) {
            rl_organizer.setVisibility(View.VISIBLE);

            if (organizer.contains("|")) {//是特殊的两个主办单位
                // The pipe is escaped because split takes a regex. "A|B" gives [A, B] and shows A.
                // "A|" gives [A], since split drops trailing empties, so the whole "A|" is shown.
                // "|B" gives ["", B] and shows an empty name.
                String[] organizers = organizer.split("\\|");
                if (organizers.length < 2) {
                    tv_organizer.setText("主办单位：" + organizer);
                } else {
                    tv_organizer.setText("主办单位：" + organizers[0]);
                }
            } else {
                tv_organizer.setText("主办单位：" + organizer);
            }
        }
    }

    private void getTeacherApply() {
        HashMap<String, String> param = new HashMap<String, String>();
        NetManager task = new NetManager(getActivity());
        // Posts with an empty parameter map. The response is handled only in onSuccess.
        task.post("", "/ElectricityWeb/GetTeacherApplyJson", param, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    int Result = object.getInteger("Result");
                    // A negative Result leaves TeacherTipState unchanged. Any parsing or unboxing
                    // exception is caught and printed, which also leaves it unchanged.
                    if (Result >= 0) {
                        TeacherTipState = object.getInteger("TeacherTipState");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Stays 0 until getTeacherApply succeeds; it is passed to the expert help dialog each time
     * that dialog opens.
     */
    int TeacherTipState = 0;

    private void showHelpEview() {
        DialogHelpE dialogHelpE = DialogHelpE.getInstance(TeacherTipState);
        // The dialog goes through getFragmentManager (the host's manager), not this fragment's
        // child manager.
        dialogHelpE.show(getFragmentManager(), "");
    }

    private void showHelpIview() {
        DialogHelpI dialogHelpI = DialogHelpI.getInstance();
        dialogHelpI.show(getFragmentManager(), "");
    }

    private void showCreateItems() {
        final List<NamePair> datas = new ArrayList<NamePair>();
        // One specific user id is offered only registration, teachers only invitation, and
        // everyone else both. "取消" with value -1 is always appended last.
        if (myid == 21) {
            datas.add(new NamePair("为师注册", 1));
        } else if (Power.isteacher(getActivity())) {
            datas.add(new NamePair("邀友为师", 2));
        } else {
            datas.add(new NamePair("为师注册", 1));
            datas.add(new NamePair("邀友为师", 2));
        }
        datas.add(new NamePair("取消", -1));

        mComplexPopupCreate =
                ComplexPopup.create(getActivity(), datas, new ComplexPopup.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The popup is dismissed first for every item. 1 opens teacher
                        // registration, 2 opens the invitation poster page, and any other value,
                        // such as the cancel entry, does nothing more.
                        mComplexPopupCreate.dismiss();
                        Intent intent = new Intent();
                        if (position == 1) {
                            intent.setClass(getActivity(), TeacherRegisterActivity.class);
                            startActivity(intent);
                        } else if (position == 2) {
                            intent.setClass(getActivity(), ShowWebViewActivity.class);
                            intent.putExtra("url", Constants.getHttpBase(getActivity()) + "/Sales/ViewPoster?posterType=5&dataId=0");
                            intent.putExtra("title", "邀请师资");
                            startActivity(intent);
                        }
                    }
                }).setDimView(rootView).apply();
        // The popup is anchored to the bottom of the fragment's root view.
        mComplexPopupCreate.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void go2listviewTop() {
        if (currentIndex == 0) {
            fragmentHomePeixunlist.go2ListviewTop();
        } else if (currentIndex == 1) {
            fragmentHomeShizilist.go2ListviewTop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_help:
                // When both roles apply, a choice dialog opens: its confirm button shows expert
                // help and its cancel button shows recommender help.
                if (isShowHelp_E && isShowHelp_I) {
                    DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("提示", "请选择帮助", "专家帮助", "推介员帮助",
                            new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    showHelpEview();
                                }
                            }, new DialogAlertDialog.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {
                                    showHelpIview();
                                }
                            });
                    dialogAlertDialog.show(getFragmentManager(), "");
                } else {
                    // At most one flag is true here. If neither is true nothing opens, and tv_help
                    // is hidden in that case anyway.
                    if (isShowHelp_E) {
                        showHelpEview();
                    }
                    if (isShowHelp_I) {
                        showHelpIview();
                    }
                }
                break;

            case R.id.iv_close:
                showOrg = false;
                showOrgView();
                break;

            case R.id.iv_show_organizer:
                showOrg = true;
                showOrgView();
                break;

            case R.id.iv_add:
                showCreateItems();
                break;

            case R.id.iv_top:
                go2listviewTop();
                break;

            case R.id.ll_go2Guanwang:
                go2Guanwang();
                break;
        }
    }

    @Override
    public void onLazyLoad() {
        // The first lazy load shows the course list and hides the add icon. currentIndex is not
        // changed here, so it keeps its initial 0 until a tab is tapped.
        changeSelect(0);//默认0
    }
}
