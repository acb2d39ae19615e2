/*
 * Builds the signed-in user's "mine" page: it inflates one layout and reads the login user id and
 * HTTP base from preferences. It then fills one of two headers depending on whether Power reports
 * the user as a teacher or ready-teacher. That role check, stored in isDr, is made once in
 * initView and decides which views are bound, which click handlers exist, and which requests
 * onLazyLoad sends. Network results from NetManager callbacks are parsed with fastjson and pushed
 * into list adapters that initView created, so initView must run before any loader. Pull-down
 * refresh fetches the user profile, consult tabs fetch consult pages, and grid, list and header
 * taps open other activities or ToWx paths.
 */
package com.cms.peixun.activity.organization.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.SettingActivity;
import com.cms.activity.person.TeacherInfoActivity;
import com.cms.common.ToWx;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.Announcement.AnnouncementListActivity;
import com.cms.peixun.activity.Answer.AnswerListActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.CardNew.activity.MyCardActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.export_assistant.activity.AssistantListActivity;
import com.cms.peixun.activity.result_show.activity.ResultsListActivity;
import com.cms.peixun.adapter.exchange.OrgMineExchangeListAdapter;
import com.cms.peixun.adapter.mine.ModuleNewAdapter;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.exchange.ExchangeSearchItem;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.adapter.HomeCouresListModelAdapter;
import com.cms.peixun.fragment.adapter.OrgHomeTeacherListAdapter;
import com.cms.peixun.fragment.adapter.OrgMineConsultListAdapter;
import com.cms.peixun.modules.consult.activity.ConsultDetailActivity;
import com.cms.peixun.modules.consult.activity.ConsultListActivity;
import com.cms.peixun.modules.course.activity.CourseListActivity;
import com.cms.peixun.modules.entertainment.activity.EntertainmentActivity;
import com.cms.peixun.modules.examination.activity.ExaminationActivity;
import com.cms.peixun.modules.hislegacy.activity.ApprenticeDirectoriesListActivity;
import com.cms.peixun.modules.hislegacy.activity.FromMasterActivity;
import com.cms.peixun.modules.internaltraining.activity.InternalTrainingApplyActivity;
import com.cms.peixun.modules.recommend.activity.RecommendHomeActivity;
import com.cms.peixun.modules.sales.activity.SalesListActivity;
import com.cms.peixun.modules.skills.activity.SkillListActivity;
import com.cms.peixun.modules.studentcircle.activity.DetailActivity;
import com.cms.peixun.modules.studentcircle.activity.ListActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingMyListActivity;
import com.cms.peixun.tasks.GetPowerTask;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.OrgHomeItemView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that serves as its own click listener for the header, consult and module-link views;
 * the title given to the constructor is passed to the base page fragment.
 */
public class MineFragment extends BasePageTitleLazyFragment implements View.OnClickListener{
    /**
     * Root view inflated in onCreateView; initView and showConsultTabView find every child through
     * it.
     */
    View view;
    /**
     * iv_avatar and iv_go_teacher_activity's siblings in the teacher header are bound only when
     * isDr is true, and iv_avatar_user only when it is false.
     */
    ImageView iv_sex,iv_sex_user,iv_tuijieyuan,iv_avatar,iv_avatar_user,iv_go_teacher_activity;
    LinearLayout ll_setting,ll_answer,ll_course,ll_consult,ll_dr_container,ll_dr_moreitems;
    RelativeLayout rl_user_container;
    /**
     * tv_consult_*, tv_modules_*, tv_realname and tv_course_noresult are bound only in the teacher
     * branch of initView; tv_username only in the other branch, so each stays null in the branch
     * that skips it.
     */
    TextView tv_info_edit,tv_consult_me,tv_consult_other,tv_consult_noresult,tv_consult_more,
                tv_modules_assistant,tv_modules_groupcustom,tv_modules_saledetail,
                tv_realname,tv_username,tv_course_noresult;
    ModuleNewAdapter moduleAdapter;
    NoScrollListView lv_consultList,lv_teacherList,lv_course,lv_class_groupList;
    NoScrollGridView gv_functions;
    OrgHomeTeacherListAdapter teacherAdapter;
    HomeCouresListModelAdapter courseAdapter;
    OrgMineConsultListAdapter consultListAdapter;
    OrgMineExchangeListAdapter exchangeListAdapter;
    ElectricityBaseUserInfoModel baseUserInfoModel;
    ElectricityUserInfoModel userInfoModel;
    OrgHomeItemView item_course,item_same_class_group;
    /**
     * Login user id, read once from the "LOGIN_USER_ID" preference with default 0; used as the
     * teacher id for courses, the exchange-id lookup, profile editing and results.
     */
    int myid;
    TextView tv_teacher_noresult,tv_bindModuleItemTap_kecheng,tv_bindModuleItemTap_fengcai;
    PullToRefreshScrollView pullToRefreshScrollView;
    TabLayout tabLayoutConsult;
    /**
     * True when the user is a teacher or ready-teacher; set only in initView and then read by init
     * and onLazyLoad to pick the matching views and requests.
     */
    boolean isDr;
    /**
     * Prefix joined with the relative avatar path when loading header images.
     */
    String http_base="";
    /**
     * Grid entries; the GetPowerTask callback replaces this list and refills the adapter with it.
     */
    List<com.cms.peixun.adapter.mine.Module> funtions=new ArrayList<com.cms.peixun.adapter.mine.Module>();
    /**
     * Status filter sent as "status" with the consult request; onTabSelected sets it to the
     * selected tab's Module id, which is 0 to 4.
     */
    int consultState=0;
    boolean isshowweike=false;
    /**
     * Stays 0 until getExchangeId parses a number from the server; go2SameclassDetailActivity
     * sends whatever value it holds at tap time.
     */
    long exchangeId=0;
    /**
     * Either 2 or 1: picks the consult tab labels, the "fast" request parameter and the "fast"
     * extra for the full consult list. It starts at 2, matching the tv_consult_me tab.
     */
    int consultSelectType=2;
    /**
     * Tab models that showConsultTabView clears and rebuilds on each call.
     */
    List<Module> modules=new ArrayList<>();
    public MineFragment(String title) {
        super(title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_org_mine,container,false);
        // getParam returns an Object; the default 0 is an Integer, and the cast unboxes it, so a
        // stored value of another type would throw ClassCastException here.
        myid=(int)SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID",0);
        http_base= Constants.getHttpBase(getActivity());
        // Runs after view is assigned, since every lookup in initView goes through it.
        initView();
        return view;
    }

    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // Only pull-from-start is enabled, so onPullDownToRefresh is the active path; the pull-up
        // handler just closes the refresh indicator.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The refresh indicator is closed in getUserDetail's onFinish, which runs after
                // success or failure.
                getUserDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The Handler binds to the calling thread's looper, here the UI thread, and ends
                // the refresh after 300 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }, 300);
            }
        });
        iv_sex=(ImageView)view.findViewById(R.id.iv_sex);
        iv_sex_user=(ImageView)view.findViewById(R.id.iv_sex_user);
        iv_go_teacher_activity=(ImageView)view.findViewById(R.id.iv_go_teacher_activity);
        iv_go_teacher_activity.setOnClickListener(this);
        ll_dr_container=view.findViewById(R.id.ll_dr_container);
        rl_user_container=view.findViewById(R.id.rl_user_container);
        ll_setting=(LinearLayout)view.findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(this);
        ll_answer=(LinearLayout)view.findViewById(R.id.ll_answer);
        ll_answer.setOnClickListener(this);
        tv_info_edit=(TextView)view.findViewById(R.id.tv_info_edit);
        tv_info_edit.setOnClickListener(this);
        ll_consult=(LinearLayout)view.findViewById(R.id.ll_consult);
        iv_tuijieyuan=   (ImageView) view.findViewById(R.id.iv_tuijieyuan);
        iv_tuijieyuan.setOnClickListener(this);
        // The recommend icon shows only for sales managers; its tap opens RecommendHomeActivity.
        if(Power.isSalesManager(getActivity())){
            iv_tuijieyuan.setVisibility(View.VISIBLE);
        }
        else {
            iv_tuijieyuan.setVisibility(View.GONE);
        }
        // Teacher branch: shows the expert header, binds the course, consult and module-link views
        // and registers their handlers. None of these exist for other users.
        if(Power.isteacher(getActivity())||Power.isreadyteacher(getActivity())){
            isDr=true;
            ll_dr_container.setVisibility(View.VISIBLE);
            rl_user_container.setVisibility(View.GONE);
            tv_realname=(TextView)view.findViewById(R.id.tv_realname);
            iv_avatar=(ImageView)view.findViewById(R.id.iv_avatar) ;
            ll_dr_moreitems=(LinearLayout)view.findViewById(R.id.ll_dr_moreitems);
            ll_course=(LinearLayout)view.findViewById(R.id.ll_course);
            item_course=view.findViewById(R.id.item_course);
            // The "more" action of the course header opens the trainee's own training list with
            // isExperts set to true.
            item_course.setOnClickListener(new OrgHomeItemView.OnMoreClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TrainingMyListActivity.class);
                    intent.putExtra("isExperts", true);
                    startActivity(intent);
                }
            });
            lv_course=view.findViewById(R.id.lv_course);
            tv_course_noresult=view.findViewById(R.id.tv_course_noresult);
            courseAdapter=new HomeCouresListModelAdapter(getActivity());
            lv_course.setAdapter(courseAdapter);
            lv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TrainingDetailNewActivity.class);
                    // Opens training detail for the tapped course, keyed by its CourseId.
                    CouresListModel item=courseAdapter.getItem(position);
                    intent.putExtra("CourseId",item.CourseId);
                    startActivity(intent);
                }
            });
            // Only a full teacher, not a ready-teacher, gets the icon leading to
            // TeacherHomeActivity.
            if(Power.isteacher(getActivity())){
                iv_go_teacher_activity.setVisibility(View.VISIBLE);
            }
            else {
                iv_go_teacher_activity.setVisibility(View.GONE);
            }
            // The consult block is hidden in both branches, but its views are still bound and the
            // tabs built, so the request below still runs.
            ll_consult.setVisibility(View.GONE);
            tv_consult_me=(TextView)view.findViewById(R.id.tv_consult_me);
            tv_consult_other=(TextView)view.findViewById(R.id.tv_consult_other);
            tv_consult_more=(TextView)view.findViewById(R.id.tv_consult_more);
            tv_consult_more.setOnClickListener(this);
            tv_consult_me.setOnClickListener(this);
            tv_consult_other.setOnClickListener(this);
            consultListAdapter=new OrgMineConsultListAdapter(getActivity());
            lv_consultList=(NoScrollListView)view.findViewById(R.id.lv_consultList);
            lv_consultList.setAdapter(consultListAdapter);
            tv_consult_noresult=(TextView)view.findViewById(R.id.tv_consult_noresult);
            // Called after the consult adapter and empty-state label are bound: adding the first
            // tab selects it, which fires onTabSelected and starts a request whose callback writes
            // into both.
            showConsultTabView();
            lv_consultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ConsultDetailActivity.class);
                    // The detail screen receives the consult's ConsultId under the "consultid"
                    // key.
                    intent.putExtra("consultid",consultListAdapter.getItem(position).ConsultId);
                    startActivity(intent);
                }
            });
            tv_modules_saledetail=view.findViewById(R.id.tv_modules_saledetail);
            tv_modules_assistant=view.findViewById(R.id.tv_modules_assistant);
            tv_modules_groupcustom=view.findViewById(R.id.tv_modules_groupcustom);
            tv_modules_saledetail.setOnClickListener(this);
            tv_modules_assistant.setOnClickListener(this);
            tv_modules_groupcustom.setOnClickListener(this);
            tv_bindModuleItemTap_kecheng=view.findViewById(R.id.tv_bindModuleItemTap_kecheng);
            tv_bindModuleItemTap_fengcai=view.findViewById(R.id.tv_bindModuleItemTap_fengcai);
            tv_bindModuleItemTap_kecheng.setOnClickListener(this);
            tv_bindModuleItemTap_fengcai.setOnClickListener(this);
        }
        else {
            // Non-teacher branch: only the plain user header is shown, and the consult and
            // module-link views stay unbound.
            ll_dr_container.setVisibility(View.GONE);
            rl_user_container.setVisibility(View.VISIBLE);
            ll_consult.setVisibility(View.GONE);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            iv_avatar_user = (ImageView) view.findViewById(R.id.iv_avatar_user);
            iv_go_teacher_activity.setVisibility(View.GONE);
        }
        // The teacher list is set up for every user but kept hidden; analysisData fills it when
        // loadExpertsData is called.
        teacherAdapter=new OrgHomeTeacherListAdapter(getActivity());
        lv_teacherList=view.findViewById(R.id.lv_teacherList);
        lv_teacherList.setVisibility(View.GONE);
        lv_teacherList.setAdapter(teacherAdapter);
        lv_teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeTeacherModel model=teacherAdapter.getItem(position);
                // A tap first checks the user's apprentice status with that teacher and only then
                // decides what to open.
                _isapprentice(model);
            }
        });
        tv_teacher_noresult=view.findViewById(R.id.tv_teacher_noresult);
        // The callback rebuilds the grid in a fixed order: tisheng, train, the 企业微课 entry only
        // when b is true, lianxi, kaoshi, 公告. With b true there are 6 cells and lianxi sits at
        // position 3; with b false there are 5 and lianxi sits at position 2.
        GetPowerTask.loadData(getActivity(), new GetPowerTask.LoadDataFinishListener() {
            @Override
            public void isshowweike(boolean b) {
                isshowweike=b;
                moduleAdapter.clear();
                funtions=new ArrayList<com.cms.peixun.adapter.mine.Module>();
                funtions.add(new com.cms.peixun.adapter.mine.Module("tisheng","技能提升", R.mipmap.group24));
                funtions.add(new com.cms.peixun.adapter.mine.Module("train","企业内训", R.mipmap.group25));
                if(isshowweike){
                    funtions.add(new com.cms.peixun.adapter.mine.Module("企业微课","企业微课", R.mipmap.group11));
                }
                funtions.add(new com.cms.peixun.adapter.mine.Module("lianxi","练习", R.mipmap.group26));
                funtions.add(new com.cms.peixun.adapter.mine.Module("kaoshi","考试",R.mipmap.group27));
                funtions.add(new com.cms.peixun.adapter.mine.Module("公告","公告",R.mipmap.group28));
                moduleAdapter.addAll(funtions);
                moduleAdapter.notifyDataSetChanged();
            }
        });
        gv_functions=view.findViewById(R.id.gv_functions);
        // The adapter starts from the current funtions list; the power callback clears it and adds
        // the rebuilt entries.
        moduleAdapter=new ModuleNewAdapter(getActivity(),funtions);
        gv_functions.setAdapter(moduleAdapter);
        gv_functions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.cms.peixun.adapter.mine.Module item=moduleAdapter.getItem(position);
                // Dispatch is by the string id of the tapped Module; an id with no case does
                // nothing. "notice" and "公告" both open the announcement list.
                switch (item.id){
                    case "consult"://咨询
                        go2ConsultActivity();
                        break;
                    case "wallet"://钱包
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ShowWebViewActivity.class);
                        // The wallet entry passes a relative path as the "url" extra.
                        intent.putExtra("url", "/Wallet/MyWallet");
                        startActivity(intent);
                        break;
                    case "tisheng"://技能提升
                        go2SkillListActivity();
                        break;
                    case "kaoshi"://考试
                        go2Exam();
                        break;
                    case "lianxi"://练习
                        go2ExamTest();
                        break;
                    case "jiaoliu"://交流
                        go2SameclassDetailActivity();
                        break;
                    case "notice"://公告
                        go2AnnouncementListActivity();
                        break;
                    case "train"://内训
                        // Goes through the myid check in Go2NewTrainingApplyActivity before
                        // opening the apply screen.
                        Go2NewTrainingApplyActivity();
                        break;
                    case "公告"://公告新
                        go2AnnouncementListActivity();
                        break;
                    case "cms":
                        // Unlike the other ToWx entries, this one passes an id plus a page path;
                        // the others pass a path only.
                        ToWx.getInstance(getActivity()).go("YOUR_WX_MINIPROGRAM_ID"
                                ,"pages/home/index");
                        break;
                    case "企业微课"://企业微课
                        // The path carries the query isHome=true.
                        ToWx.getInstance(getActivity()).go("/pages/cloudcourse/leadindex?isHome=true");
                        break;
                    case "collection"://我的收藏
                        ToWx.getInstance(getActivity()).go("/pages/moremodules/collection/list");
                        break;
                    case "play"://玩一玩
                        go2EntertainmentActivity();
                        break;
                    case "card":
                        go2CardActivity();
                        break;
                }
            }
        });
        lv_class_groupList=view.findViewById(R.id.lv_class_groupList);
        exchangeListAdapter=new OrgMineExchangeListAdapter(getActivity());
        lv_class_groupList.setAdapter(exchangeListAdapter);
        lv_class_groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                // The detail screen gets both the exchange id and its title from the tapped row.
                intent.putExtra("exchangeId", exchangeListAdapter.getItem(position).ExchangeId);
                intent.putExtra("title",  exchangeListAdapter.getItem(position).Title);
                startActivity(intent);
            }
        });
        item_same_class_group=view.findViewById(R.id.item_same_class_group);
        // The "more" action of the class-group header opens the full list screen without extras.
        item_same_class_group.setOnClickListener(new OrgHomeItemView.OnMoreClickListener() {
            @Override
            public void onClick() {
                go2SameclassStudentcircleList();
            }
        });
    }

    /**
     * Fetches the profile for the stored login id. On a response with code > 0 it parses "data"
     * and "data2" into the two models and hands them to setUserInfo, which repaints the header.
     * Other codes leave the header unchanged.
     */
    public void getUserDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // The id is read from preferences again as an Object and turned into a string, for example
        // 42 becomes "42".
        params.put("userId", "" + String.valueOf(SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0)));
        new NetManager(getActivity()).get("", "/api/electricity/user/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jso = JSON.parseObject(response.body());
                int code = jso.getInteger("code");
                if (code > 0) {
                    baseUserInfoModel = JSON.parseObject(jso.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
                    userInfoModel = JSON.parseObject(jso.getJSONObject("data2").toJSONString(), ElectricityUserInfoModel.class);
                    setUserInfo(baseUserInfoModel, userInfoModel);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closing the refresh here covers both success and error responses.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 前去推介
     */
    private void go2TuijieActivity() {
        Intent intent = new Intent();
        // Opens RecommendHomeActivity without extras; reached from the recommend icon.
        intent.setClass(getActivity(), RecommendHomeActivity.class);
        startActivity(intent);
    }

    /**
     * 电子名片
     */
    private void go2CardActivity() {
        Intent intent = new Intent();
        // Reached from the "card" grid id.
        intent.setClass(getActivity(), MyCardActivity.class);
        startActivity(intent);
    }

    /**
     * 提升技能
     */
    private void go2SkillListActivity() {
        Intent intent = new Intent();
        // Reached from the "tisheng" grid id.
        intent.setClass(getActivity(), SkillListActivity.class);
        startActivity(intent);
    }

    /**
     * 公告
     */
    private void go2AnnouncementListActivity() {
        Intent intent = new Intent();
        // Shared by the "notice" and "公告" grid ids.
        intent.setClass(getActivity(), AnnouncementListActivity.class);
        startActivity(intent);
    }


    /**
     * 考试
     */
    private void go2Exam() {
        // Exams and practice open the same ExaminationActivity and differ only by the flag:
        // "isExam" here, "isTest" in go2ExamTest.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ExaminationActivity.class);
        intent.putExtra("isExam", true);
        startActivity(intent);
    }

    /**
     * 练习
     */
    private void go2ExamTest() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ExaminationActivity.class);
        intent.putExtra("isTest", true);
        startActivity(intent);
    }

    /**
     * 交流
     */
    private void go2SameclassDetailActivity() {
        // Sends exchangeId as it stands; before getExchangeId succeeds, or if it fails, the value
        // is 0.
        Intent intent = new Intent();
        intent.setClass(getActivity(), DetailActivity.class);
        intent.putExtra("exchangeId", exchangeId);
        intent.putExtra("title", "师徒交流");
        startActivity(intent);
    }


    /**
     * 交流查看
     */
    private void go2SameclassStudentcircleList() {
        Intent intent = new Intent();
        // Opens the list screen without extras.
        intent.setClass(getActivity(), ListActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the consult tabs for the current consultSelectType. Both types use ids 0 to 4 and
     * differ only in labels; any other type value adds no tabs, so no list load starts. The
     * listener is attached before the tabs are added, so adding the first tab selects it and loads
     * status 0.
     */
    private void showConsultTabView(){
        tabLayoutConsult=(TabLayout) view.findViewById(R.id.tabLayoutConsult);
        tabLayoutConsult.removeAllTabs();
        modules.clear();
        if(consultSelectType==2){
            modules.add(new Module(0,"全部"));
            modules.add(new Module(1, "待我接受的"));
            modules.add(new Module(2, "我已接受的"));
            modules.add(new Module(3, "我已拒绝的"));
            modules.add(new Module(4, "已经结束的"));
        }
        else if(consultSelectType==1){
            modules.add(new Module(0,"全部"));
            modules.add(new Module(1, "等待接受的"));
            modules.add(new Module(2, "已经接受的"));
            modules.add(new Module(3, "已被拒绝的"));
            modules.add(new Module(4, "已经结束的"));
        }
        tabLayoutConsult.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayoutConsult.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the Module attached in the loop below, so its id becomes the status
                // filter.
                Module module = (Module) tab.getTag();
                consultState=module.id;
                _getConsultListData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        for (int i = 0; i < modules.size(); i++) {
            // The tab text is the module title and the tag is the module itself, which
            // onTabSelected reads back.
            tabLayoutConsult.addTab(tabLayoutConsult.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
    }
    /**
     * Stores both models and repaints the header; getUserDetail calls it after a successful fetch.
     */
    public void setUserInfo(ElectricityBaseUserInfoModel baseUserInfoModel,ElectricityUserInfoModel userInfoModel){
        this.baseUserInfoModel= baseUserInfoModel;
        this.userInfoModel=userInfoModel;
        init();

    }

    /**
     * Fills whichever header initView showed, based on isDr. The avatar URL is http_base + Avatar
     * + ".60.png", so base "B" with avatar "/img/u" gives "B/img/u.60.png". Sex 1 picks nan2, and
     * every other value, including 0, picks nv2.
     */
    private void init(){
        if(isDr){
            // Writes only to teacher-branch views, which are bound only when isDr is true.
            tv_realname.setText(baseUserInfoModel.RealName);
            ImageLoader.getInstance().displayImage(http_base+baseUserInfoModel.Avatar + ".60.png", iv_avatar);
            if(baseUserInfoModel.Sex==1){
                iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.nan2));
            }
            else {
                iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.nv2));
            }
        }
        else {
            // Writes only to user-branch views, bound only when isDr is false.
            tv_username.setText(baseUserInfoModel.RealName);
            ImageLoader.getInstance().displayImage(http_base+baseUserInfoModel.Avatar + ".60.png", iv_avatar_user);
            if(baseUserInfoModel.Sex==1){
                iv_sex_user.setImageDrawable(getResources().getDrawable(R.mipmap.nan2));
            }
            else {
                iv_sex_user.setImageDrawable(getResources().getDrawable(R.mipmap.nv2));
            }
        }
    }

    /**
     * 判断是否拜师
     * @param teacher
     */
    private void _isapprentice(KeTeacherModel teacher){
        if(teacher==null){
            return;
        }
        // The teacher id is part of the path, for example UserId 15 gives
        // "/api/ke/15/apprentice/get"; no query parameters are sent.
        String url="/api/ke/" + teacher.UserId + "/apprentice/get";
        HashMap<String, String> params=new HashMap<>();
        new NetManager(getActivity()).get("",url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jso = JSON.parseObject(response.body());
                    int code = jso.getInteger("code");
                    if (code > 0) {
                        JSONObject data=jso.getJSONObject("data");
                        int status=data.getInteger("status");
                        if(status==2){//未拜师
                            DialogAlertDialog.getInstance("提示", "您还没有加入"+teacher.username+"的师门，这些功能还不能使用呢！",
                                    "拜师入门", "稍后再说", new DialogAlertDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmitClick() {
                                            Intent intent=new Intent();
                                            intent.setClass(getActivity(),FromMasterActivity.class);
                                            // Confirming opens FromMasterActivity with the
                                            // teacher's id under "teacherUserId".
                                            intent.putExtra("teacherUserId",teacher.UserId);
                                            startActivity(intent);
                                        }
                                    }, new DialogAlertDialog.OnCancleClickListener() {
                                        @Override
                                        public void onCancleClick() {
                                            // Declining still opens the teacher's page, with
                                            // isDisciple false.
                                            userHomePage(teacher,false);
                                        }
                                    }).show(getFragmentManager(), "");
                        }
                        else if(status==1){
                            userHomePage(teacher,true);
                        }
                        else if(status==0){
                            userHomePage(teacher,false);
                        }
                    }
                    else {//不是自己的徒弟
                        // A response code of 0 or less shows the same join dialog as status 2.
                        DialogAlertDialog.getInstance("提示", "您还没有加入"+teacher.username+"的师门，这些功能还不能使用呢！",
                                        "拜师入门", "稍后再说", new DialogAlertDialog.OnSubmitClickListener() {
                                            @Override
                                            public void onSubmitClick() {
                                                Intent intent=new Intent();
                                                intent.setClass(getActivity(),FromMasterActivity.class);
                                                intent.putExtra("teacherUserId",teacher.UserId);
                                                startActivity(intent);
                                            }
                                        }, new DialogAlertDialog.OnCancleClickListener() {
                                            @Override
                                            public void onCancleClick() {
                                                userHomePage(teacher,false);
                                            }
                                        }).show(getFragmentManager(), "");
                    }
                }
                catch (Exception e){

                }
            }
        });
    }

    /**
     * Builds the ToWx path from the teacher's id, name and disciple flag. UserId 7, username X and
     * true give "/pages/organization/otherschool?teacherId=7&teachername=X&isDisciple=true".
     */
    private void userHomePage(KeTeacherModel teacher,boolean isDisCiple){
        ToWx.getInstance(getActivity()).go("/pages/organization/otherschool?teacherId="+teacher.UserId+"&teachername="+teacher.username+"&isDisciple="+isDisCiple);
    }

    /**
     * 获取咨询列表
     */
    private void _getConsultListData(){
        HashMap<String, String> params=new HashMap<>();
        params.put("pageSize","2");
        params.put("page","1");
        params.put("status",consultState+"");
        params.put("fast",consultSelectType+"");
        new NetManager(getActivity()).get("","/api/Consult/GetConsultListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jso=JSON.parseObject(response.body());
                    int code=jso.getInteger("code");
                    if(code>=0){
                        // The old rows are cleared before parsing, so a tab switch never mixes
                        // entries from two statuses.
                        consultListAdapter.clear();
                        consultListAdapter.notifyDataSetChanged();
                        List<ConsultInfoEntity> consultInfoEntities=JSON.parseArray(jso.getJSONArray("PageData").toJSONString(),ConsultInfoEntity.class);
                        consultListAdapter.addAll(consultInfoEntities);
                        consultListAdapter.notifyDataSetChanged();
                        if(consultListAdapter.getCount()==0){
                            tv_consult_noresult.setVisibility(View.VISIBLE);
                        }
                        else {
                            tv_consult_noresult.setVisibility(View.GONE);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * Requests the first two teachers with isMyShiMen=1. code > 0 feeds the rows to analysisData,
     * and the empty label follows "count" whatever the code is. A missing "count" makes getInteger
     * return null; unboxing it throws, and the catch below takes it.
     */
    private void loadExpertsData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("size","2");
        params.put("page","1");
        params.put("keyword","");
        params.put("isMyShiMen","1");
        new NetManager(getActivity()).get("","/api/sales/teacher/list/all", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jso = JSON.parseObject(response.body());
                    int code = jso.getInteger("code");
                    int count=jso.getInteger("count");
                    if(code>0){
                        analysisData(jso);
                    }
                    if(count<=0){
                        tv_teacher_noresult.setVisibility(View.VISIBLE);
                    }
                    else {
                        tv_teacher_noresult.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }
    /**
     * Joins "data" teachers to "data2" users by UserId and copies the avatar and real name onto
     * each teacher, then appends the teachers to the list adapter. A teacher with no matching user
     * keeps its own fields. An empty avatar falls back to the path for the user's Sex, so Sex 1
     * gives "/Images/Avatar/1.png".
     */
    private void analysisData(JSONObject jso){
        if(jso==null){
            return;
        }
        List<KeTeacherModel> items= JSON.parseArray(jso.getJSONArray("data").toJSONString(),KeTeacherModel.class);
        List<UserBaseEntity> userList= JSON.parseArray(jso.getJSONArray("data2").toJSONString(),UserBaseEntity.class);
        // Nested scan: every teacher is compared with every user, n×m checks in total. If two
        // users share an id, the last one wins.
        for(int i=0;i<items.size();i++){
            KeTeacherModel item=items.get(i);
            for(int j=0;j<userList.size();j++){
                if(item.UserId==userList.get(j).UserId){
                    item.avatar=userList.get(j).Avatar;
                    if(TextUtils.isEmpty(item.avatar)){
                        item.avatar="/Images/Avatar/"+userList.get(j).Sex+".png";
                    }
                    item.username=userList.get(j).RealName;
                }
            }
        }
        teacherAdapter.addAll(items);
        teacherAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the first two courses taught by myid, with all filters built into the URL and an
     * empty parameter map; myid 42 gives "...teacherUserId=42&courseType=0...". Rows are added
     * only when code ≥ 0 and count > 0, and otherwise the empty label is shown.
     */
    private void _getCourseList(){
        String url="/api/ke/course/list?size=2&page=1&status=0&teacherUserId=" + myid
                + "&courseType=0&auxiliaryTypeId=0&property=1,4";
        HashMap<String, String> params=new HashMap<>();
        new NetManager(getActivity()).get("",url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jso = JSON.parseObject(response.body());
                    int code = jso.getInteger("code");
                    if (code >= 0) {
                        int count=jso.getInteger("count");
                        if(count>0){
                            List<CouresListModel> models=JSON.parseArray(jso.getJSONArray("data").toJSONString(),CouresListModel.class);
                            // Rows are appended without clearing the adapter first.
                            courseAdapter.addAll(models);
                            courseAdapter.notifyDataSetChanged();
                            tv_course_noresult.setVisibility(View.GONE);
                        }
                        else {
                            tv_course_noresult.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        tv_course_noresult.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    // A parse failure is also shown to the user as a long toast with the exception
                    // message.
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Clears the class-group list at once, then POSTs for page 1 with page size 2. Unlike the
     * other loaders, it reads the status from "Result" instead of "code" and takes the rows from
     * "PageData".
     */
    private void _getStudentList(){
        exchangeListAdapter.clear();
        exchangeListAdapter.notifyDataSetChanged();
        //获取学员的一些信息
        HashMap<String, String> params=new HashMap<>();
        params.put("page", "1");
        params.put("pagesize","2");
        new NetManager(getActivity()).post("","/Exchange/MyListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject resultJson = JSON.parseObject(response.body());
                    int code = resultJson.getInteger("Result");
                    if (code >= 0) {
                        List<ExchangeSearchItem> items = JSON.parseArray(resultJson.getJSONArray("PageData").toJSONString(), ExchangeSearchItem.class);
                        exchangeListAdapter.addAll(items);
                        exchangeListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取交流群id
     */
    private void getExchangeId(){
        HashMap<String, String> params=new HashMap<>();
        params.put("teacherId",""+myid);
        new NetManager(getActivity()).get("","/shimen/GetExchangeId", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    exchangeId=Long.parseLong(response.body());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLazyLoad() {
        if(isDr){
            _getCourseList();
            getExchangeId();
        }
        _getStudentList();
     }

    public static MineFragment newInstance() {
        // Uses the page title 我的, which goes to the base fragment through the constructor.
        MineFragment mineFragment = new MineFragment("我的");
        return mineFragment;
    }

    /***
     * 前往咨询列表
     */
    private void go2ConsultActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ConsultListActivity.class);
        if (Power.isteacher(getActivity())||Power.isreadyteacher(getActivity())) {
            intent.putExtra("fast", 2);
        } else {
            intent.putExtra("fast", 1);
        }
        startActivity(intent);
    }

    /**
     * 设置
     */
    private void go2SettingActivity() {
        Intent intent = new Intent();
        // Reached from the ll_setting row.
        intent.setClass(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * 答疑问题
     */
    private void go2AnswerActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AnswerListActivity.class);
        intent.putExtra("me_avatar", baseUserInfoModel.Avatar);
        intent.putExtra("me_gender", baseUserInfoModel.Sex);//0女  1男
        startActivity(intent);
    }

    /**
     * 个人中心，编辑
     */
    private void go2TeacherInfoActivity() {
        Intent intent = new Intent();
        // Passes myid so the edit screen opens the signed-in user's own profile.
        intent.setClass(getActivity(), TeacherInfoActivity.class);
        intent.putExtra("userid", myid);
        startActivity(intent);
    }

    /**
     * 分销
     */
    private void go2SalesListActivity() {
        Intent intent = new Intent();
        // Reached only from the teacher-branch module link tv_modules_saledetail.
        intent.setClass(getActivity(), SalesListActivity.class);
        startActivity(intent);
    }

    /**
     * 内训申请
     */
    private void Go2NewTrainingApplyActivity(){
        if(myid==21){
            DialogUtils.showSingleButtonAlterDialog(getActivity(),"提示","您现在是体验用户，请先登录！",null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), InternalTrainingApplyActivity.class);
        startActivity(intent);
    }

    /**
     * 目录
     */
    private void go2ApprenticeActivity() {
        Intent intent = new Intent();
        // Reached from the tv_modules_groupcustom link in the teacher branch.
        intent.setClass(getContext(), ApprenticeDirectoriesListActivity.class);
        startActivity(intent);
    }

    /**
     * 自己的视频
     */
    private void go2CourseListActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CourseListActivity.class);
        intent.putExtra("ishislegacy", true);
        intent.putExtra("isExperts", true);
        intent.putExtra("anchorUserId", myid);
        intent.putExtra("title", "展示课程");
        if(!Power.isteacher(getActivity())){
            intent.putExtra("isAssistant",true);
        }
        startActivity(intent);
    }
    /**
     * 科研成果
     */
    private void go2ResultsListActivity(){
        Intent intent = new Intent();
        // Shows results for myid under the fixed title 科研成果.
        intent.setClass(getActivity(), ResultsListActivity.class);
        intent.putExtra("title", "科研成果");
        intent.putExtra("userid", myid);
        startActivity(intent);
    }
    /**
     * 智库专家，智能助手入口
     */
    private void goAssistantActivity(){
        Intent intent = new Intent();
        // Reached only from tv_modules_assistant, after the ready-teacher check in onClick.
        intent.setClass(getActivity(), AssistantListActivity.class);
        startActivity(intent);
    }
    /**
     * 娱乐首页
     */
    private void go2EntertainmentActivity(){
        Intent intent = new Intent();
        // Reached from the "play" grid id.
        intent.setClass(getActivity(), EntertainmentActivity.class);
        startActivity(intent);
    }

    /**
     * 进入老师首页
     */
    private void go2TeacherHomeActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TeacherHomeActivity.class);
        // Started through the host activity, so the result for Constants.REQUEST_home goes to that
        // activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, Constants.REQUEST_home);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_tuijieyuan:
                go2TuijieActivity();
                break;
            case R.id.ll_answer:
                go2AnswerActivity();
                break;
            case R.id.ll_setting:
                go2SettingActivity();
                break;
            case R.id.tv_consult_more:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ConsultListActivity.class);
                // Opens the full consult list for whichever type tab is active now.
                intent.putExtra("fast", consultSelectType);
                startActivity(intent);
                break;
            case R.id.tv_info_edit:
                go2TeacherInfoActivity();
                break;
            // Sets the type before rebuilding the tabs, so labels and request use the new value.
            // Re-adding the tabs selects the first one, which resets consultState to 0 through
            // onTabSelected.
            case R.id.tv_consult_me:
                tv_consult_me.setTextColor(getResources().getColor(R.color.black));
                tv_consult_other.setTextColor(getResources().getColor(R.color.grey));
                consultSelectType = 2;
                showConsultTabView();
                _getConsultListData();
                break;
            // Mirror of the case above for type 1, with the highlight colors swapped.
            case R.id.tv_consult_other:
                tv_consult_me.setTextColor(getResources().getColor(R.color.grey));
                tv_consult_other.setTextColor(getResources().getColor(R.color.black));
                consultSelectType = 1;
                showConsultTabView();
                _getConsultListData();
                break;
            case R.id.tv_modules_saledetail:
                go2SalesListActivity();
                break;
            case R.id.tv_modules_groupcustom:
                go2ApprenticeActivity();
                break;
            case R.id.tv_modules_assistant:
                // A ready-teacher gets an info dialog and stays on this page; only a full teacher
                // reaches the assistant list.
                if (Power.isreadyteacher(getActivity())) {
                    DialogAlertDialog.getInstance("提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。",
                            new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                }
                            }).show(getFragmentManager(), "");
                    return;
                }
                goAssistantActivity();
                break;
            case R.id.iv_go_teacher_activity:
                go2TeacherHomeActivity();
                break;
            case R.id.tv_bindModuleItemTap_kecheng:
                go2CourseListActivity();
                break;
            case R.id.tv_bindModuleItemTap_fengcai:
                go2ResultsListActivity();
                break;
            default:
                break;
        }
    }
}
