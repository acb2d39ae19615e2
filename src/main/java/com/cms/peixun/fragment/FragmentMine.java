/*
 * Drives a personal profile screen: onCreateView reads the logged-in user id and rootid from
 * shared preferences, and initView binds every view, fills the static tab and module lists and
 * installs click, search and pull-to-refresh listeners. Network work starts in onLazyLoad, where
 * initData prepares the list adapter, builds the tab strip and calls bindClickTab for the current
 * module. The module id held in selectTabIndex decides which adapter the single listview shows,
 * which loader runs on search or refresh, and what a row tap opens. All list loaders share
 * pageIndex, pageSize and noAnyMore, so switching tabs resets them and searches restart at page 1.
 * Replies from NetManager arrive in StringCallback handlers that parse JSON with fastjson and
 * update the views directly.
 */
package com.cms.peixun.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.SettingActivity;
import com.cms.common.ToWx;
import com.cms.common.widget.CircularImage2;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.Announcement.AnnouncementListActivity;
import com.cms.peixun.activity.Answer.AnswerListActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.CardNew.activity.MyCardActivity;
import com.cms.peixun.activity.Collect.CollectListActivity;
import com.cms.peixun.activity.LearningExchange.LearningExchangeListActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.PartnerCircle.PartnerCircleListActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleListActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.meeting.activity.MeetingListActivity;
import com.cms.peixun.activity.result_show.activity.ResultsCreateActivity;
import com.cms.peixun.activity.result_show.activity.ResultsDetailActivity;
import com.cms.peixun.adapter.mine.MineForenoticeListAdapter;
import com.cms.peixun.adapter.mine.MineMyConsultListAdapter;
import com.cms.peixun.adapter.mine.MineMyLectureListAdapter;
import com.cms.peixun.adapter.mine.MineMyServerUsersListAdapter;
import com.cms.peixun.adapter.mine.MineMyShowListAdapter;
import com.cms.peixun.adapter.mine.MineMytrainingListAdapter;
import com.cms.peixun.adapter.mine.Module;
import com.cms.peixun.adapter.mine.ModuleNewAdapter;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.ModulesBadge;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.harvest.HarvestInfoEntity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.json.UserDepart;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTypesEntity;
import com.cms.peixun.bean.lecture.LectureListModel;
import com.cms.peixun.bean.user.UserDepartsItemEntity;
import com.cms.peixun.bean.user.UserEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.consult.activity.ConsultDetailActivity;
import com.cms.peixun.modules.consult.activity.ConsultListActivity;
import com.cms.peixun.modules.consult.activity.ConsultSettingActivity;
import com.cms.peixun.modules.course.activity.CourseDetailActivity;
import com.cms.peixun.modules.examination.activity.ExaminationActivity;
import com.cms.peixun.modules.internaltraining.activity.InternalTrainingApplyActivity;
import com.cms.peixun.modules.recommend.activity.RecommendHomeActivity;
import com.cms.peixun.modules.sales.activity.SalesListActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.modules.skills.activity.SkillListActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingListActivity;
import com.cms.peixun.tasks.GetPowerTask;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogHelpE;
import com.cms.peixun.widget.dialogfragment.DialogHelpI;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentMine extends BasePageTitleLazyFragment implements View.OnClickListener {

    static String Tag = "FragmentMine";
    View view;
    /**
     * Chooses between the two layouts of this screen: when true, the training adapter, the full
     * modules_dr tab set and iv_avatar with tv_realname are used; when false, only the
     * modules_members tabs, the forenotice adapter and iv_avatar_user with tv_username.
     */
    boolean isDr = false;
    /**
     * Caller-supplied user id stored by newInstance. An id of 21 makes several actions show an
     * alert and stop, and the value is also sent as userId and anchorUserId in list requests. It
     * can differ from myid, which comes from shared preferences.
     */
    int iUserId;
    ImageView iv_chuangjian;
    ImageView iv_tuijieyuan;
    TabLayout tabLayout;
    /**
     * Holds the module id of the active tab (one of the module_ constants), not the tab's
     * position; loaders, search handlers, row taps, showMoreItems and checkRole all branch on it.
     */
    int selectTabIndex = 0;
    View more;
    NoScrollListView listview;
    LinearLayout rl_more_items;
    RelativeLayout rl_hind_moreitems;
    /**
     * Static, so its value is shared by every instance of this fragment; _getCourseList clears it
     * each time a request finishes.
     */
    static boolean isListviewLastItemVisable;
    boolean isShowManager = false;
    boolean isPartner = false;
    CircularImage2 iv_avatar;
    CircularImage2 iv_avatar_user;
    boolean isShowPop = false;
    TextView tv_modules_saledetail, tv_modules_assistant, tv_modules_groupcustom;
    String buttonTitle = "";
    String popText = "";
    String http_base;
    String resHost;
    int myid;
    int rootid;
    LinearLayout ll_dr_container;
    /**
     * Set once a loader sees its last page. _getMyMaybeServerUser, loadShowLists and
     * _getLectureList return early while it is true, so it must be cleared together with resetting
     * pageIndex before a reload.
     */
    boolean noAnyMore = false;
    ElectricityUserInfoModel userInfoModel;
    TextView tv_realname;
    String keyword;
    RelativeLayout rl_user_container;
    int courseType = 0;
    TabLayout tabLayout_mytraining;
    List<CouresListModel> traininglist = new ArrayList<>();
    MineMytrainingListAdapter mytrainingListAdapter;
    /**
     * Next page to request, counted from 1. A value of 1 also tells each loader's callback to
     * clear the old rows before adding new ones, and every non-final page raises it by one.
     */
    int pageIndex = 1;
    /**
     * Module ids used as tab tags and in selectTabIndex; they match the NamePair ids put into
     * modules_dr and modules_members in initView, which is why the forenotice id is 7 rather than
     * the next number.
     */
    final static int module_MyTraining = 0;
    final static int module_MyConsult = 1;
    final static int module_MyLecture = 2;
    final static int module_MyShow = 3;
    final static int module_serverUsers = 4;
    final static int module_forenotice = 7;
    int pageSize = 10;
    LinearLayout ll_mytraining;
    TextView tv_del_mytraining;
    LinearLayout ll_dr_modules;
    RelativeLayout rl_user_modules;
    String tagName = "";
    int tagId;
    TextView tv_username;
    TextView tv_ExpertType;
    TextView tv_trade;
    TextView tv_field;
    TextView tv_depart;
    ElectricityBaseUserInfoModel baseUserInfoModel;
    ImageView iv_sex;
    LinearLayout ll_answer;
    LinearLayout ll_announcement;
    LinearLayout ll_setting;
    ModuleNewAdapter adapter;
    NoScrollGridView gv_modules;
    TextView tv_consult_typename;
    LinearLayout ll_consult_selecttype;
    EditText et_search;
    EditText et_consult_search;
    TextView tv_help;//显示帮助项
    LinearLayout ll_more_show_items;
    RelativeLayout rl_training_add;
    RelativeLayout rl_consult_add;
    RelativeLayout rl_training_salesdetail;
    RelativeLayout rl_consult_setting;
    RelativeLayout rl_consult;
    EditText et_search_mytraining;
    TextView tv_user_modules_saledetail;
    ImageView iv_go_teacher_activity;//进入教师活动
    LinearLayout ll_search;
    boolean isShowHelp_I = false;
    boolean isShowHelp_E = false;
    /**
     * Filled from the TeacherTipState field of the getTeacherApply reply.
     */
    int teacherTipState = 0;
    /**
     * Tab sets for the two layouts; each NamePair carries the module id that the tab listener
     * passes to bindClickTab.
     */
    List<NamePair> modules_dr = new ArrayList<>();
    List<NamePair> modules_members = new ArrayList<>();
    List<NamePair> modules_course = new ArrayList<>();
    List<NamePair> buttonstrList = new ArrayList<>();
    /**
     * Parallel to consultStateTitle: index n of one gives the colour for the title at index n of
     * the other, five entries each.
     */
    String[] consultStateColor = {"#5270FB", "#46BA35", "#515151", "#515151", "#939393"};
    String[] consultStateTitle = {"待接受", "已接受", "已拒绝", "已拒绝", "已结束"};
    List<ConsultInfoEntity> consultLists = new ArrayList<>();//咨询列表
    /**
     * Sent as the status parameter by _getConsultListData.
     */
    int selectConsultState = 0;//0 全部；1 2 3 4
    /**
     * Sent as the fast parameter by _getConsultListData; consult_selecttype switches it between 1
     * and 2.
     */
    int fast = 2;//1 我咨询别人的 2 别人咨询我的
    String[] consultType = {"全部", "实时互动", "文字留言", "音频留言", "视频留言"};
    List<NamePair> consultState = new ArrayList<>();
    List<NamePair> askerConsultState = new ArrayList<>();
    /**
     * Shared by the department popup and the consult-type popup; each click handler dismisses
     * whichever popup was created last.
     */
    ComplexPopup mComplexPopup;
    MineMyConsultListAdapter myConsultListAdapter;
    List<LectureListModel> courselist = new ArrayList<>();
    int lectureType = 0;
    MineMyLectureListAdapter lectureAdapter;
    MineMyShowListAdapter showAdapter;
    List<HarvestInfoEntity> showLists = new ArrayList<>();//我的展示
    MineMyServerUsersListAdapter serverUsersAdapter;
    List<UserEntity> serverUsers = new ArrayList<>();//可能联系的人列表
    MineForenoticeListAdapter forenoticeAdapter;
    List<CouresListModel> forecastList = new ArrayList<>();//培训预告列表
    TextView no_result;
    boolean isshowsalesdetails = false;//智库管理-销售明细
    int unfold = -1;
    /**
     * Badge definitions whose key pattern contains {0}, which loadModuleBadges fills with rootid
     * before asking the server for counts.
     */
    List<ModulesBadge> modules_badge = new ArrayList<>();

    //智库动态添加功能
    List<Module> funtions = new ArrayList<Module>();
    /**
     * Set by the GetPowerTask callback; when true the grid also gets the 企业微课 module.
     */
    boolean isshowweike = false;
    int TeacherTipState=0;
    PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Course categories returned by coursetTypelist; each kept category becomes a tab whose tag is
     * its KeTypesEntity.
     */
    List<KeTypesEntity> keTypes = new ArrayList<>();

    /**
     * Departments of the logged-in user, refreshed by loadUserInfo and read by bindShowDepartTap
     * and setUserInfo.
     */
    List<UserDepartsItemEntity> userdepart = new ArrayList<>();

    /**
     * Creates the fragment with an empty channelJson and stores the given id in iUserId, so the id
     * is in place before any guard or request reads it.
     */
    public static FragmentMine newInstance(int iuserId) {
        FragmentMine f = new FragmentMine("");
        f.iUserId = iuserId;
        return f;
    }

    /**
     * Hands channelJson to the base class; newInstance passes an empty string.
     */
    public FragmentMine(String channelJson) {
        super(channelJson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Both ids default to 0 when the preference is absent. myid is sent as teacherUserId, and
        // rootid goes into badge keys and several intents.
        myid = (int) SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
        rootid = (int) SharedPreferencesUtils.getInstance(getActivity()).getParam("rootid", 0);
        // initView looks up every child through view, so view must be assigned first.
        initView();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onLazyLoad() {
        // Data loading waits for this lazy-load callback instead of onCreateView; initData touches
        // views, so initView must already have run.
        initData();
    }

    /**
     * Sets the help flags from the loaded profile and the teacher powers, then shows tv_help if
     * either flag is set. It dereferences baseUserInfoModel, so it is called from setUserInfo
     * after that field is assigned. Nothing in this class sets the flags back to false, so help
     * stays visible once enabled.
     */
    private void showHelpView() {
        if (baseUserInfoModel.IsManager) {
            isShowHelp_I = true;
        }
        if (Power.isteacher(getActivity()) || Power.isreadyteacher(getActivity())) {
            isShowHelp_E = true;
        }
        if (isShowHelp_E || isShowHelp_I)
            tv_help.setVisibility(View.VISIBLE);
        else
            tv_help.setVisibility(View.GONE);
    }

    private void showHelpEview() {
        DialogHelpE.getInstance(TeacherTipState).show(getFragmentManager(), "");
    }

    private void showHelpIview() {
        DialogHelpI.getInstance().show(getFragmentManager(), "");
    }

    /**
     * Binds views and listeners, sets visibility from Power checks, fills the tab, button, consult
     * state and badge lists, and starts the power lookup that fills the module grid. It runs from
     * onCreateView, before any profile data has loaded, so nothing here depends on
     * baseUserInfoModel.
     */
    private void initView() {
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_user_modules_saledetail = (TextView) view.findViewById(R.id.tv_user_modules_saledetail);
        tv_user_modules_saledetail.setOnClickListener(this);
        tv_help = (TextView) view.findViewById(R.id.tv_help);
        tv_help.setOnClickListener(this);
        iv_go_teacher_activity = (ImageView) view.findViewById(R.id.iv_go_teacher_activity);
        iv_go_teacher_activity.setOnClickListener(this);
        iv_tuijieyuan = (ImageView) view.findViewById(R.id.iv_tuijieyuan);
        iv_tuijieyuan.setOnClickListener(this);
        // The iv_tuijieyuan entry is shown only to users that Power reports as sales managers.
        if(Power.isSalesManager(getActivity())){
            iv_tuijieyuan.setVisibility(View.VISIBLE);
        }else{
            iv_tuijieyuan.setVisibility(View.GONE);
        }

        no_result = (TextView) view.findViewById(R.id.no_result);

        ll_dr_container = (LinearLayout) view.findViewById(R.id.ll_dr_container);
        rl_user_container = (RelativeLayout) view.findViewById(R.id.rl_user_container);
        ll_dr_modules = (LinearLayout) view.findViewById(R.id.ll_dr_modules);
        rl_user_modules = (RelativeLayout) view.findViewById(R.id.rl_user_modules);

        tv_modules_saledetail = (TextView) view.findViewById(R.id.tv_modules_saledetail);
        tv_modules_assistant = (TextView) view.findViewById(R.id.tv_modules_assistant);
        tv_modules_groupcustom = (TextView) view.findViewById(R.id.tv_modules_groupcustom);
        tv_modules_saledetail.setOnClickListener(this);
        tv_modules_assistant.setOnClickListener(this);
        tv_modules_groupcustom.setOnClickListener(this);

        if (!Power.isteacher(getActivity())) {
            Power.isreadyteacher(getActivity());
        }
        // The member container starts visible and the other container hidden, independent of isDr.
        ll_dr_container.setVisibility(View.GONE);
        rl_user_container.setVisibility(View.VISIBLE);
        ll_dr_modules.setVisibility(View.GONE);
        // iv_go_teacher_activity appears for teachers and for teachers awaiting approval.
        if (Power.isteacher(getActivity()) || Power.isreadyteacher(getActivity())) {
            iv_go_teacher_activity.setVisibility(View.VISIBLE);
        } else {
            iv_go_teacher_activity.setVisibility(View.GONE);
        }
        if (!Power.isenterpriseadmin(getActivity()) && !Power.isdepartclassteacher(getActivity())) {
            Power.isplanadmin(getActivity());
        }
        iv_avatar_user = (CircularImage2) view.findViewById(R.id.iv_avatar_user);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_trade = (TextView) view.findViewById(R.id.tv_trade);
        tv_field = (TextView) view.findViewById(R.id.tv_field);

        iv_avatar = (CircularImage2) view.findViewById(R.id.iv_avatar);
        tv_depart = (TextView) view.findViewById(R.id.tv_depart);
        tv_depart.setOnClickListener(this);
        // Base URLs read once here; http_base prefixes avatar paths in setUserInfo and resHost
        // prefixes the badge icons built further down.
        http_base = Constants.getHttpBase(getActivity());
        resHost = Constants.getResHost(getActivity());
        ll_announcement = (LinearLayout) view.findViewById(R.id.ll_announcement);
        ll_answer = (LinearLayout) view.findViewById(R.id.ll_answer);
        ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
        tv_realname = (TextView) view.findViewById(R.id.tv_realname);
        tv_ExpertType = (TextView) view.findViewById(R.id.tv_ExpertType);
        ll_setting.setOnClickListener(this);
        ll_announcement.setOnClickListener(this);
        ll_answer.setOnClickListener(this);
        gv_modules = (NoScrollGridView) view.findViewById(R.id.gv_functions);
        rl_more_items = (LinearLayout) view.findViewById(R.id.rl_more_items);
        rl_more_items.setOnClickListener(this);
        rl_training_add = (RelativeLayout) view.findViewById(R.id.rl_training_add);
        rl_training_salesdetail = (RelativeLayout) view.findViewById(R.id.rl_training_salesdetail);
        rl_consult_add = (RelativeLayout) view.findViewById(R.id.rl_consult_add);
        rl_consult_setting = (RelativeLayout) view.findViewById(R.id.rl_consult_setting);
        ll_consult_selecttype = (LinearLayout) view.findViewById(R.id.ll_consult_selecttype);
        ll_consult_selecttype.setOnClickListener(this);
        tv_consult_typename = (TextView) view.findViewById(R.id.tv_consult_typename);
        et_consult_search = (EditText) view.findViewById(R.id.et_consult_search);
        et_search = (EditText) view.findViewById(R.id.et_search);

        // The search key only reloads when the active module is module_MyShow or
        // module_serverUsers; on other tabs nothing loads, yet the action is still consumed by
        // returning true.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    View view = getActivity().getWindow().peekDecorView();
                    // peekDecorView can return null before the window has a decor view, so the
                    // keyboard is hidden only when one exists.
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (selectTabIndex == module_MyShow) {
                        // Both resets are needed: the show and server-user loaders return early
                        // while noAnyMore is true and clear old rows only when pageIndex is 1.
                        pageIndex = 1;
                        noAnyMore = false;
                        loadShowLists();
                    } else if (selectTabIndex == module_serverUsers) {
                        pageIndex = 1;
                        noAnyMore = false;
                        _getMyMaybeServerUser();
                    }
                    return true;
                }
                return false;
            }
        });
        // Consult search restarts at page 1; noAnyMore is not reset here because
        // _getConsultListData does not check it.
        et_consult_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    pageIndex = 1;
                    _getConsultListData();
                    return true;
                }
                return false;

            }
        });
        et_search_mytraining = (EditText) view.findViewById(R.id.et_search_mytraining);
        et_search_mytraining.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Restarts the course list at page 1 with the new keyword; _getCourseList
                    // reads the text straight from et_search_mytraining.
                    pageIndex = 1;
                    _getCourseList();
                    return true;
                }
                return false;
            }
        });
        rl_training_add.setOnClickListener(this);
        rl_training_salesdetail.setOnClickListener(this);
        rl_consult_add.setOnClickListener(this);
        rl_consult_setting.setOnClickListener(this);
        iv_chuangjian = (ImageView) view.findViewById(R.id.iv_chuangjian);
        iv_chuangjian.setOnClickListener(this);

        // Shows real name and username separated by two spaces; setUserInfo replaces it with the
        // profile name when isDr is true.
        tv_realname.setText(User.realname(getActivity()) + "  " + User.username(getActivity()));
        // Each list is cleared before filling, so running initView again on a recreated view does
        // not duplicate entries.
        modules_dr.clear();
        // The second value of each pair is the module id handed to bindClickTab, so 培训预告 carries 7
        // although it is the sixth entry.
        modules_dr.add(new NamePair("我的培训", 0));
        modules_dr.add(new NamePair("我的咨询", 1));
        modules_dr.add(new NamePair("我的代表课程", 2));
        modules_dr.add(new NamePair("我的成果展示", 3));
        modules_dr.add(new NamePair("关注我专业领域的人", 4));
        modules_dr.add(new NamePair("培训预告", 7));
        buttonstrList.clear();
        buttonstrList.add(new NamePair("发起培训", 0));
        buttonstrList.add(new NamePair("发起咨询", 1));
        buttonstrList.add(new NamePair("添加课程", 2));
        buttonstrList.add(new NamePair("添加成果", 3));
        modules_members.clear();
        modules_members.add(new NamePair("培训预告", 7));
        // Consult status labels from the consultant's side; askerConsultState words the same
        // filter for the asker. Index 0 is the unfiltered list, matching selectConsultState 0.
        consultState.clear();
        consultState.add(new NamePair("全部", 0));
        consultState.add(new NamePair("待我处理的", 1));
        consultState.add(new NamePair("我已接受的", 2));
        consultState.add(new NamePair("我已拒绝的", 3));
        consultState.add(new NamePair("已经结束的", 4));
        askerConsultState.clear();
        askerConsultState.add(new NamePair("全部", 0));
        askerConsultState.add(new NamePair("等待接受的", 1));
        askerConsultState.add(new NamePair("已经接受的", 2));
        askerConsultState.add(new NamePair("已被拒绝的", 3));
        askerConsultState.add(new NamePair("已经结束的", 4));
        //模块角标
        modules_badge.clear();
        modules_badge.add(new ModulesBadge("tisheng", 0, "技能提升", resHost + "/skills/ic_tisheng.png", 0, "badge:rootid:{0}:courseplan"));
        modules_badge.add(new ModulesBadge("23", 0, "学习交流", resHost + "/doctor/mine/ico_discuss.png", 0, "badge:rootid:{0}:subject"));
        modules_badge.add(new ModulesBadge("47", 0, "咨询", resHost + "/doctor/mine/ico_consulting.png", 0, "badge:rootid:{0}:consult"));
        modules_badge.add(new ModulesBadge("69", 0, "会议", resHost + "/doctor/mine/ico_meeting.png", 0, "badge:rootid:{0}:clubmeeting"));
        modules_badge.add(new ModulesBadge("card", 0, "名片", resHost + "/Electricity/mine/ic_mingpian.png", 0, "badge:rootid:{0}:card"));

        // The adapter and funtions feed the same grid, and the click handler indexes funtions by
        // position, so both must hold the same items in the same order.
        adapter = new ModuleNewAdapter(getActivity(), funtions);
        gv_modules.setAdapter(adapter);
        // The callback clears the adapter, appends the module tiles to funtions and adds them
        // back; 企业微课 is inserted as the third tile only when bl is true.
        GetPowerTask.loadData(getActivity(), new GetPowerTask.LoadDataFinishListener() {
            @Override
            public void isshowweike(boolean bl) {
                isshowweike= bl;
                adapter.clear();
                funtions.add(new Module("tisheng", "技能提升",R.mipmap.group24));
                funtions.add(new Module("train", "企业内训",R.mipmap.group25));
                if(isshowweike){
                    funtions.add(new Module("企业微课", "企业微课",R.mipmap.group11));
                }
                funtions.add(new Module("lianxi", "练习",R.mipmap.group26));
                funtions.add(new Module("kaoshi", "考试",R.mipmap.group27));
                funtions.add(new Module("公告", "公告",R.mipmap.group28));
                adapter.addAll(funtions);
                adapter.notifyDataSetChanged();
            }
        });
        // Shows whatever funtions holds at this point; the callback above refills the adapter when
        // it runs.
        adapter.addAll(funtions);
        adapter.notifyDataSetChanged();
        gv_modules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The module's id string chooses the destination; an id with no matching branch
                // leaves the tap without effect.
                Module model = funtions.get(i);

                // The meeting list receives rootid and an isAppJump of 0.
                if (model.id.equals("69")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MeetingListActivity.class);
                    intent.putExtra("rootid", rootid);
                    intent.putExtra("isAppJump", 0);
                    startActivity(intent);
                } else if (model.id.equals("tisheng")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SkillListActivity.class);
                    startActivity(intent);
                } else if (model.id.equals("23")) {
                    Intent intent = new Intent();
                    intent.setClass(requireContext(), LearningExchangeListActivity.class);
                    startActivity(intent);
                } else if (model.id.equals("card")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyCardActivity.class);
                    startActivity(intent);
                } else if (model.id.equals("peixun")) {
                    Go2NewTrainingApplyActivity();
                } else if (model.id.equals("studentscircle")) {
                    // An iUserId of 21, or a guest account, gets a single-button alert and the
                    // circle screen is not opened.
                    if (iUserId == 21) {
                        DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您现在是体验用户，请先登录！", null);
                        return;
                    } else if (User.isguest(getActivity())) {
                        DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您是“访客”暂时不能进行此操作。请升级账号!", null);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), StudentCircleListActivity.class);
                    startActivity(intent);
                } else if (model.id.equals("partnercircle")) {
                    if (iUserId == 21) {
                        DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您现在是体验用户，请先登录！", null);
                        return;
                    } else if (User.isguest(getActivity())) {
                        DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您是“访客”暂时不能进行此操作。请升级账号!", null);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(requireContext(), PartnerCircleListActivity.class);
                    startActivity(intent);
                } else if (model.id.equals("wallet")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShowWebViewActivity.class);
                    intent.putExtra("url", "/Wallet/MyWallet");
                    startActivity(intent);
                } else if (model.id.equals("公告")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AnnouncementListActivity.class);
                    startActivity(intent);
                } else if (model.id.equals("introduce")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShowWebViewActivity.class);
                    intent.putExtra("url", "/Club/PhoneIndex");
                    startActivity(intent);
                } else if (model.id.equals("47")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ConsultListActivity.class);
                    // Passes fast 1, the same value consult_selecttype sets for its first choice.
                    intent.putExtra("fast", 1);
                    startActivity(intent);
                } else if (model.id.equals("collection")) {
                    Intent intent = new Intent();
                    intent.setClass(requireContext(),CollectListActivity.class);
                    startActivity(intent);
                } else if (model.id.equals("exam")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ExaminationActivity.class);
                    intent.putExtra("isExam", true);
                    startActivity(intent);
                } else if (model.id.equals("企业微课")) {
                    // This tile calls ToWx with a page path rather than starting an activity.
                    ToWx.getInstance(getActivity()).go("/pages/cloudcourse/leadindex?isHome=true");
                } else if (model.id.equals("train")) {
                    Go2NewTrainingApplyActivity();
                } else if (model.id.equals("kaoshi")) {
                    go2Exam();
                } else if (model.id.equals("lianxi")) {
                    go2ExamTest();
                }
            }
        });
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        ll_mytraining = (LinearLayout) view.findViewById(R.id.ll_mytraining);
        // Without isDr the default module becomes the forenotice list, which is the only entry in
        // modules_members.
        if (isDr) {
            ll_mytraining.setVisibility(View.VISIBLE);
        } else {
            ll_mytraining.setVisibility(View.GONE);
            selectTabIndex = module_forenotice;
        }
        // ll_mytraining ends up hidden here either way; bindClickTab shows it again for the
        // training and lecture modules.
        ll_mytraining.setVisibility(View.GONE);
        tv_del_mytraining = (TextView) view.findViewById(R.id.tv_del_mytraining);
        tv_del_mytraining.setOnClickListener(this);
        tabLayout_mytraining = (TabLayout) view.findViewById(R.id.tabLayout_mytraining);
        rl_consult = (RelativeLayout) view.findViewById(R.id.rl_consult);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        more = view.findViewById(R.id.more);
        ll_more_show_items = (LinearLayout) view.findViewById(R.id.ll_more_show_items);
        rl_hind_moreitems = (RelativeLayout) view.findViewById(R.id.rl_hind_moreitems);
        rl_hind_moreitems.setOnClickListener(this);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // Pull-down restarts paging for the current module and, when the host is MainActivity,
        // reloads the profile as well.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                noAnyMore = false;
                pageIndex = 1;
                loadData();
                // The profile reload through getUserDetail is limited to MainActivity hosts.
                if (getActivity() instanceof MainActivity) {
                    getUserDetail();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling up requests no further page; it only ends the refresh state.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
        // Category tabs are fetched only when the starting module is training; when isDr is false
        // selectTabIndex was set to module_forenotice above, so this is skipped.
        if (selectTabIndex == module_MyTraining) {
            coursetTypelist();
        }
        // Each row tap reads its item from the adapter that belongs to selectTabIndex;
        // bindClickTab sets both together, so they match as long as modules are switched through
        // it.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = null;
                if (selectTabIndex == module_MyTraining) {
                    intent = new Intent();
                    intent.setClass(getActivity(), TrainingDetailNewActivity.class);
                    intent.putExtra("CourseId", mytrainingListAdapter.getItem(i).CourseId);
                } else if (selectTabIndex == module_MyConsult) {
                    intent = new Intent();
                    intent.setClass(getActivity(), ConsultDetailActivity.class);
                    ConsultInfoEntity consult = myConsultListAdapter.getItem(i);
                    intent.putExtra("consultid", consult.ConsultId);
                } else if (selectTabIndex == module_MyLecture) {
                    intent = new Intent();
                    intent.setClass(getActivity(), CourseDetailActivity.class);
                    LectureListModel course = lectureAdapter.getItem(i);
                    intent.putExtra("lectureId", course.LectureId);
                } else if (selectTabIndex == module_MyShow) {
                    intent = new Intent();
                    intent.setClass(getActivity(), ResultsDetailActivity.class);
                    HarvestInfoEntity harvest = showAdapter.getItem(i);
                    intent.putExtra("harvestId", harvest.HarvestId);
                    intent.putExtra("rootId", rootid);
                } else if (selectTabIndex == module_serverUsers) {
                    intent = new Intent();
                    intent.setClass(getActivity(), UserDetailActivity.class);
                    UserEntity user = serverUsersAdapter.getItem(i);
                    intent.putExtra("userId", user.UserId);
                    intent.putExtra("realName", user.RealName);
                    intent.putExtra("avatar", user.Avatar);
                } else if (selectTabIndex == module_forenotice) {
                    intent = new Intent();
                    intent.setClass(getActivity(), TrainingDetailNewActivity.class);
                    intent.putExtra("CourseId", forenoticeAdapter.getItem(i).CourseId);
                }
                // A tab id outside the handled set leaves intent null, so the tap does nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * go2Exam and go2ExamTest both open ExaminationActivity; only the boolean extra differs,
     * isExam here and isTest there.
     */
    private void go2Exam() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ExaminationActivity.class);
        intent.putExtra("isExam", true);
        startActivity(intent);
    }

    private void go2ExamTest() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ExaminationActivity.class);
        intent.putExtra("isTest", true);
        startActivity(intent);
    }

    /**
     * Reloads the current module by calling its loader, which reads pageIndex as the caller left
     * it; pull-down sets it to 1 first.
     */
    private void loadData() {
        // Cleared so the early-return guard in the show, server-user and lecture loaders lets this
        // request through.
        noAnyMore = false;
        if (selectTabIndex == module_MyTraining) {
            _getCourseList();
        } else if (selectTabIndex == module_MyConsult) {
            _getConsultListData();
        } else if (selectTabIndex == module_MyLecture) {
            _getLectureList();
        } else if (selectTabIndex == module_MyShow) {
            loadShowLists();
        } else if (selectTabIndex == module_serverUsers) {
            _getMyMaybeServerUser();
        } else if (selectTabIndex == module_forenotice) {
            _getCourseForenotice();
        }
        // Ends the refresh indicator after 1000 ms even if the loader's callback does not, since
        // only some loaders complete the refresh themselves.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.onRefreshComplete();
            }
        }, 1000);

    }


    /**
     * Fetches course categories and rebuilds tabLayout_mytraining from them. Tab tags carry the
     * KeTypesEntity, and selecting a tab stores its TypeId in courseType and reloads page 1 of the
     * training list, where courseType is sent as auxiliaryTypeId.
     */
    private void coursetTypelist() {
        HashMap<String, String> m_params = new HashMap<String, String>();
        new NetManager(getActivity()).get("", "/api/ke/course/typelist", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                try {
                    result = response.body();
                    JSONObject job = JSON.parseObject(result);
                    int Result = job.getInteger("code");
                    // A negative code shows a toast and leaves the existing tabs untouched.
                    if (Result < 0) {
                        Toast.makeText(getActivity(), "分类加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    keTypes = JSON.parseArray(job.getJSONArray("data").toJSONString(), KeTypesEntity.class);
                    //构造课程分类数据tab
                    tabLayout_mytraining.removeAllTabs();
                    // The first tab is a made-up entry with TypeId 0, so choosing it sends
                    // auxiliaryTypeId 0.
                    tabLayout_mytraining.addTab(tabLayout_mytraining.newTab().setText("全部").setTag(new KeTypesEntity(0, "全部")));
                    for (int i = 0; i < keTypes.size(); i++) {
                        // Only categories whose ParentId equals 129 get a tab; all others are
                        // skipped.
                        if(keTypes.get(i).ParentId == 129) {
                            tabLayout_mytraining.addTab(tabLayout_mytraining.newTab().setText(keTypes.get(i).TypeName).setTag(keTypes.get(i)));
                        }
                    }
                    tabLayout_mytraining.setTabMode(TabLayout.MODE_SCROLLABLE);
                    // The listener is attached after the tabs are added, so the automatic
                    // selection of the first added tab triggers no request.
                    tabLayout_mytraining.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            KeTypesEntity tag = (KeTypesEntity) tab.getTag();
                            courseType = tag.TypeId;
                            pageIndex = 1;
                            _getCourseList();
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                } catch (Exception e) {
                    // Parsing errors land here before removeAllTabs runs, so the old tabs stay in
                    // place.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of people for the server-users module, filtered by the et_search text.
     * recoedCount in the reply is the total across pages; this page's rows are appended to
     * serverUsersAdapter, and paging stops once pageIndex times pageSize reaches that total. With
     * recoedCount 25 and pageSize 10: page 1 gives 25 > 10 so pageIndex becomes 2, page 2 gives 25
     * > 20 so it becomes 3, and page 3 gives 25 <= 30 so noAnyMore turns true.
     */
    private void _getMyMaybeServerUser() {
        // Returns without a request after the last page was seen; callers clear noAnyMore to load
        // again.
        if (noAnyMore) {
            return;
        }
        HashMap<String, String> m_params = new HashMap<String, String>();
        m_params.put("pageSize", "" + pageSize);
        m_params.put("page", "" + pageIndex);
        m_params.put("keyword", et_search.getText().toString());
        new NetManager(getActivity()).post("", "/Ke/GetMyMaybeServerUserJson", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                try {
                    result = response.body();
                    JSONObject job = JSON.parseObject(result);
                    // This endpoint reports its status in Result rather than code.
                    int Result = job.getInteger("Result");
                    if (Result < 0) {
                        Toast.makeText(getActivity(), "列表加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Page 1 replaces the list: the field and the adapter are both emptied before
                    // the new rows arrive.
                    if (pageIndex == 1) {
                        serverUsers.clear();
                        serverUsersAdapter.clear();
                        serverUsersAdapter.notifyDataSetChanged();
                    }
                    int length = job.getInteger("recoedCount");
                    // no_result follows the total count, not the size of this page.
                    if (length == 0) {
                        no_result.setVisibility(View.VISIBLE);
                    } else {
                        no_result.setVisibility(View.GONE);
                    }
                    // serverUsers is reassigned to a new list holding only this page's rows.
                    serverUsers = JSON.parseArray(job.getJSONArray("PageData").toJSONString(), UserEntity.class);
                    serverUsersAdapter.addAll(serverUsers);
                    serverUsersAdapter.notifyDataSetChanged();
                    // An empty page also ends paging, which stops the loop when the total promises
                    // more rows than the server returns.
                    if (serverUsers.size() == 0 || length <= pageIndex * pageSize) {
                        noAnyMore = true;

                    } else {
                        pageIndex = pageIndex + 1;
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing field, shows the same toast as a
                    // negative Result.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "列表加载失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Loads one page of results-show entries for iUserId, filtered by the et_search text, with the
     * same total-based paging as _getMyMaybeServerUser. The reply's status field is not read here;
     * a reply without recoedCount or PageData fails in parsing and is only logged.
     */
    private void loadShowLists() {
        if (noAnyMore) {
            return;
        }
        HashMap<String, String> m_params = new HashMap<String, String>();
        m_params.put("pageSize", "" + pageSize);
        m_params.put("page", "" + pageIndex);
        m_params.put("userId", "" + iUserId);
        m_params.put("keyword", et_search.getText().toString());
        new NetManager(getActivity()).get("", "/Api/Harvest/GetHarvestListJson", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                try {
                    result = response.body();
                    JSONObject job = JSON.parseObject(result);
                    int length = job.getInteger("recoedCount");
                    // Page 1 empties the previous rows before the new page is added.
                    if (pageIndex == 1) {
                        showLists.clear();
                        showAdapter.clear();
                        showAdapter.notifyDataSetChanged();
                    }
                    showLists = JSON.parseArray(job.getJSONArray("PageData").toJSONString(), HarvestInfoEntity.class);
                    showAdapter.addAll(showLists);
                    if (length == 0) {
                        no_result.setVisibility(View.VISIBLE);
                    } else {
                        no_result.setVisibility(View.GONE);
                    }
                    if (showLists.size() == 0 || length <= pageIndex * pageSize) {
                        noAnyMore = true;
                    } else {
                        pageIndex = pageIndex + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads one page of lectures whose anchor is iUserId, with the keyword from
     * et_search_mytraining and lectureType as the type filter; the three flag parameters are sent
     * as empty strings. Rows are added only when code is positive, and on page 1 the old rows are
     * cleared first even when the reply then reports failure.
     */
    private void _getLectureList() {
        if (noAnyMore) {
            return;
        }
        HashMap<String, String> m_params = new HashMap<String, String>();
        m_params.put("page", "" + pageIndex);
        m_params.put("size", "" + pageSize);
        m_params.put("keyword", et_search_mytraining.getText().toString());
        m_params.put("lectureType", "" + lectureType);
        m_params.put("anchorUserId", "" + iUserId);
        m_params.put("isLiveing", "");
        m_params.put("isForenotice", "");
        m_params.put("isDemand", "");
        new NetManager(getActivity()).get("", "/api/lecture/list", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                result = response.body();
                JSONObject job = JSON.parseObject(result);
                int Result = job.getInteger("code");
                if (pageIndex == 1) {
                    courselist.clear();
                    lectureAdapter.clear();
                    lectureAdapter.notifyDataSetChanged();
                }
                if (Result > 0) {
                    int length = job.getInteger("count");
                    courselist = JSON.parseArray(job.getJSONArray("data").toJSONString(), LectureListModel.class);
                    lectureAdapter.addAll(courselist);
                    lectureAdapter.notifyDataSetChanged();
                    if (length == 0) {
                        no_result.setVisibility(View.VISIBLE);
                    } else {
                        no_result.setVisibility(View.GONE);
                    }
                    // Paging ends when the total is 0 or already covered: with count 12 and
                    // pageSize 10, page 1 advances pageIndex to 2, and page 2 sets noAnyMore
                    // because 12 <= 20.
                    if (length == 0 || length <= pageIndex * pageSize) {
                        noAnyMore = true;
                    } else {
                        pageIndex++;
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the top tab strip from modules_dr when isDr is true, or from modules_members
     * otherwise, in which case rl_more_items is also hidden. Each tab's tag is its NamePair, and
     * selecting a tab passes the pair's id to bindClickTab.
     */
    private void showTabView() {
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.removeAllTabs();
        if (isDr) {
            for (int i = 0; i < modules_dr.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(modules_dr.get(i).name).setTag(modules_dr.get(i)));
            }
        } else {
            for (int i = 0; i < modules_members.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(modules_members.get(i).name).setTag(modules_members.get(i)));
            }
            rl_more_items.setVisibility(View.GONE);
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Added after the tabs, so the first tab's automatic selection loads nothing; initData
        // calls bindClickTab itself right after this method.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                NamePair p = (NamePair) tab.getTag();
                bindClickTab(p.id);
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
     * Hides all three search rows so bindClickTab can then show only the one the new module needs.
     */
    private void resetSearchView() {
        ll_mytraining.setVisibility(View.GONE);
        rl_consult.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
    }

    /**
     * Switches the screen to the given module id: resets paging, hides the search rows, shows the
     * controls that module uses, puts its adapter on the shared listview and loads page 1. The
     * training branch reuses mytrainingListAdapter created in _refresh, so _refresh must have run
     * with isDr true before that id is chosen; the other branches build a new adapter on each
     * switch.
     */
    private void bindClickTab(int id) {
        pageIndex = 1;
        selectTabIndex = id;
        resetSearchView();
        noAnyMore = false;
        if (id == module_MyTraining) {
            ll_mytraining.setVisibility(View.VISIBLE);
            tv_del_mytraining.setVisibility(View.VISIBLE);
            showMoreItemView();
            hindChuangjian();
            // The training search box is 40dp tall with 10dp left and 90dp right margins while
            // tv_del_mytraining is visible; the lecture branch uses a 10dp right margin and hides
            // that button.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dp2px(getActivity(), 40));
            lp.setMargins(Util.dp2px(getActivity(), 10), 0, Util.dp2px(getActivity(), 90), 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

            et_search_mytraining.setLayoutParams(lp);
            listview.setAdapter(mytrainingListAdapter);
            _getCourseList();
        } else if (id == module_MyConsult) {
            // The consult module shows rl_consult instead of the training search row.
            showMoreItemView();
            hindChuangjian();
            rl_consult.setVisibility(View.VISIBLE);
            // A fresh adapter over consultLists on each switch; _getConsultListData then clears
            // and refills it for page 1.
            myConsultListAdapter = new MineMyConsultListAdapter(getActivity(), consultLists);
            listview.setAdapter(myConsultListAdapter);
            _getConsultListData();
        } else if (id == module_MyLecture) {
            // The lecture module reuses the training search row, whose keyword _getLectureList
            // reads.
            showChuangjian();
            hindMoreItemView();
            ll_mytraining.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dp2px(getActivity(), 40));
            lp.setMargins(Util.dp2px(getActivity(), 10), 0, Util.dp2px(getActivity(), 10), 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            et_search_mytraining.setLayoutParams(lp);
            tv_del_mytraining.setVisibility(View.GONE);
            lectureAdapter = new MineMyLectureListAdapter(getActivity(), courselist);
            listview.setAdapter(lectureAdapter);
            _getLectureList();
        } else if (id == module_MyShow) {
            // The show module uses the shared et_search row, and showChuangjian exposes
            // iv_chuangjian, whose tap runs chuangjian for this module.
            showChuangjian();
            hindMoreItemView();
            ll_search.setVisibility(View.VISIBLE);
            // This adapter is built without a backing list; loadShowLists fills it through addAll.
            showAdapter = new MineMyShowListAdapter(getActivity());
            listview.setAdapter(showAdapter);
            loadShowLists();
        } else if (id == module_serverUsers) {
            // The server-users module shows the shared et_search row, whose search action reloads
            // this list from page 1.
            hindMoreItemView();
            hindChuangjian();
            ll_search.setVisibility(View.VISIBLE);
            serverUsersAdapter = new MineMyServerUsersListAdapter(getActivity(), serverUsers);
            listview.setAdapter(serverUsersAdapter);
            _getMyMaybeServerUser();
        } else if (id == module_forenotice) {
            // The forenotice module has no search row or action buttons and loads with an empty
            // keyword.
            hindMoreItemView();
            hindChuangjian();
            forenoticeAdapter = new MineForenoticeListAdapter(getActivity(), forecastList);
            listview.setAdapter(forenoticeAdapter);
            _getCourseForenotice();
        }
    }

    /**
     * Reads the HTTP status code as well as the body: 200 with a non-negative Result stores
     * TeacherTipState into teacherTipState, 503 shows a maintenance alert, and any other status
     * shows a load failure toast.
     */
    private void getTeacherApply() {
        HashMap<String, String> m_params = new HashMap<String, String>();
        new NetManager(getActivity()).post("", "/ElectricityWeb/GetTeacherApplyJson", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject job = JSON.parseObject(response.body());
                    int code = response.code();
                    if (code == 200) {
                        int Result = job.getInteger("Result");
                        if (Result < 0) {
                            return;
                        }
                        teacherTipState = job.getInteger("TeacherTipState");
                    } else if (code == 503) {
                        DialogUtils.showSingleButtonAlterDialog(getActivity(), "系统升级维护中...", "请稍后重试，给您带来的不便敬请谅解！", null);
                        return;
                    } else {
                        Toast.makeText(getActivity(), "加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only re-reads the department list through loadUserInfo.
     */
    private void reloadData() {
        loadUserInfo();
    }

    /**
     * Order matters: departments are read first, _refresh creates the list adapter that
     * bindClickTab may reuse, showTabView builds tabs without triggering a load, and bindClickTab
     * then loads the current module. _getPower runs last and only toggles rl_user_modules.
     */
    private void initData() {
        loadUserInfo();
        _refresh();
        showTabView();
        // Needed because the tab listener does not fire for the first tab; this loads the module
        // stored in selectTabIndex directly.
        bindClickTab(selectTabIndex);
        _getPower();
    }

    /**
     * Creates the adapter for the starting layout and sets it on listview: the training adapter
     * with a delete confirmation when isDr is true, otherwise the forenotice adapter.
     */
    private void _refresh() {
        if (User.userid(getActivity()) == 21 || User.isguest(getActivity())) {
            loadUserInfo();
        }
        if (isDr) {
            mytrainingListAdapter = new MineMytrainingListAdapter(getActivity(), traininglist);
            mytrainingListAdapter.setOnDeleteItemClickListener(new MineMytrainingListAdapter.OnDeleteItemClickListener() {
                @Override
                public void onItemClickListener(int position, CouresListModel model) {
                    // Deletion runs only after the user confirms and cancel does nothing; position
                    // and model are captured here for bindTrainingDeletTap.
                    DialogAlertDialog.getInstance("提示信息", "您确定要删除" + model.CourseName + "吗？", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            bindTrainingDeletTap(position, model);
                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    }).show(getFragmentManager(), "");
                }
            });
            listview.setAdapter(mytrainingListAdapter);
        } else {
            forenoticeAdapter = new MineForenoticeListAdapter(getActivity(), forecastList);
            listview.setAdapter(forenoticeAdapter);
        }
    }

    /**
     * Posts to a path built from the course id, so CourseId 42 gives /api/ke/course/42/del. On a
     * non-negative code the row at the captured position is removed locally without a reload, so
     * position must still point at the same row when the reply arrives.
     */
    private void bindTrainingDeletTap(final int position, CouresListModel model) {
        String url = "/api/ke/course/" + model.CourseId + "/del";
        HashMap<String, String> m_params = new HashMap<String, String>();
        new NetManager(getActivity()).post("", url, m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject job = JSON.parseObject(response.body());
                int Result = job.getInteger("code");
                if (Result < 0) {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                mytrainingListAdapter.remove(position);
                mytrainingListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows rl_user_modules when any of the three flags in the reply is true and hides it when all
     * are false. fastjson's getBoolean returns null for a missing key, and unboxing that into a
     * boolean throws, so the catch logs it and the visibility stays as it was.
     */
    private void _getPower() {
        HashMap<String, String> m_params = new HashMap<String, String>();
        new NetManager(getActivity()).post("", "/api/sales/details/power/show", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                try {
                    result = response.body();
                    JSONObject job = JSON.parseObject(result);
                    boolean showSalesDetails = job.getBoolean("isshowsalesdetails");
                    boolean showInvite = job.getBoolean("isshowinvite");
                    boolean showAssistant = job.getBoolean("isshowassistant");
                    boolean isShow = showSalesDetails || showInvite || showAssistant;
                    rl_user_modules.setVisibility(isShow ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills each badge pattern with rootid, sends all keys in one request and copies the returned
     * counts onto the matching entries. Only entries with a non-empty badgeKey take part, and
     * modules_badge is replaced by that filtered list when the reply arrives, so entries without a
     * key drop out.
     */
    private void loadModuleBadges() {
        final List<ModulesBadge> modules = modules_badge;
        final List<ModulesBadge> tmpModules = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < modules.size(); ++i) {
            if (!TextUtils.isEmpty(modules.get(i).badgeKey)) {
                // rootid is passed as a String so MessageFormat inserts it unchanged; an int
                // argument would be formatted with grouping, turning 12345 into 12,345. For rootid
                // 5 the consult pattern becomes badge:rootid:5:consult.
                String bkey = MessageFormat.format(modules.get(i).badgeKey, String.valueOf(rootid));
                keys.add(bkey);
                // The formatted key is stored on the shared entry so the reply can be matched back
                // to it.
                modules.get(i).key = bkey;
                tmpModules.add(modules.get(i));
            }
        }
        // No request is made when no entry has a key.
        if (keys.size() > 0) {
            HashMap<String, String> m_params = new HashMap<String, String>();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < keys.size(); ++i) {
                // Joins keys with commas and no trailing separator, so three keys k1, k2, k3 give
                // k1,k2,k3.
                if (i == 0)
                    buffer.append(keys.get(0));
                else {
                    buffer.append(",");
                    buffer.append(keys.get(i));
                }
            }
            m_params.put("keys", buffer.toString());
            new NetManager(getActivity()).get("", "/api/systemmessage/GetBadgeByKeys", m_params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    final JSONArray arr = JSON.parseArray(response.body());
                    // A null or empty array leaves every count as it was, but the filtered list
                    // still replaces modules_badge below.
                    if (arr != null && arr.size() > 0) {
                        for (int i = 0; i < arr.size(); ++i) {
                            // Each returned object is compared with every entry by key; a returned
                            // key that matches no entry is ignored.
                            for (int ii = 0; ii < tmpModules.size(); ++ii) {
                                if (tmpModules.get(ii).key.equals(arr.getJSONObject(i).getString("key"))) {
                                    tmpModules.get(ii).badge = arr.getJSONObject(i).getInteger("badge");
                                    // Counts above 99 are stored as 100, so 250 becomes 100 while
                                    // 99 stays 99.
                                    if (tmpModules.get(ii).badge > 99)
                                        tmpModules.get(ii).badge = 100;
                                }
                            }
                        }
                    }
                    modules_badge = tmpModules;
                }
            });
        }
    }

    /**
     * Loads one page of forenotice courses that are not deleted, with an empty keyword, using the
     * same total-based paging as the other loaders. It has no noAnyMore guard, so each call
     * requests pageIndex. The finally block ends the pull-to-refresh state whether parsing
     * succeeds or fails.
     */
    private void _getCourseForenotice() {
        HashMap<String, String> m_params = new HashMap<String, String>();
        m_params.put("page", "" + pageIndex);
        m_params.put("size", "" + pageSize);
        m_params.put("isForenotice", "true");
        m_params.put("isDel", "false");
        m_params.put("keyword","");
        new NetManager(getActivity()).get("", "/api/ke/course/list", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                try {
                    result = response.body();
                    JSONObject job = JSON.parseObject(result);
                    int Result = job.getInteger("code");
                    if (Result < 0) {
                        Toast.makeText(getActivity(), "培训列表加载失败!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int length = job.getInteger("count");
                    if (pageIndex == 1) {
                        forecastList.clear();
                        forenoticeAdapter.clear();
                        forenoticeAdapter.notifyDataSetChanged();
                    }
                    // forecastList is replaced by this page's rows before the image defaults are
                    // applied, so only the new page is touched.
                    forecastList = JSON.parseArray(job.getJSONArray("data").toJSONString(), CouresListModel.class);
                    for (int i = 0; i < forecastList.size(); i++) {
                        // TextUtils.isEmpty treats null and an empty string alike, so both get the
                        // fixed default image path.
                        if (TextUtils.isEmpty(forecastList.get(i).ImgUrl)) {
                            forecastList.get(i).ImgUrl = "/Themes/1/images/live/cynelin-webinar.png";
                        }
                    }
                    forenoticeAdapter.addAll(forecastList);
                    forenoticeAdapter.notifyDataSetChanged();
                    if (length == 0) {
                        no_result.setVisibility(View.VISIBLE);
                    } else {
                        no_result.setVisibility(View.GONE);
                    }
                    // Cleared and then set again from this page, so the flag reflects only the
                    // latest reply.
                    noAnyMore = false;
                    if (forecastList.size() == 0 || length <= pageIndex * pageSize) {
                        noAnyMore = true;
                    } else {
                        pageIndex = pageIndex + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Opens a bottom popup listing the user's departments, only when there are at least two. At
     * most the first six are listed as DepartName-RoleName keyed by DepartId, followed by a 取消
     * entry with id 0, so eight departments give seven entries. Picking any entry only dismisses
     * the popup.
     */
    private void bindShowDepartTap() {
        if (userdepart != null && userdepart.size() > 1) {
            List<NamePair> depart = new ArrayList<NamePair>();
            int size = userdepart.size();
            if (userdepart.size() > 6) {
                size = 6;
            }
            for (int i = 0; i < size; i++) {
                depart.add(new NamePair(userdepart.get(i).DepartName + "-" + userdepart.get(i).RoleName, userdepart.get(i).DepartId));
            }
            depart.add(new NamePair("取消", 0));
            mComplexPopup = ComplexPopup.create(getActivity(), depart, new ComplexPopup.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mComplexPopup.dismiss();
                }
            }).setDimView(pullToRefreshScrollView).apply();
            // Anchored at the bottom of the root view, with pullToRefreshScrollView as the dimmed
            // view.
            mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    private void bindInfoTap() {
        if (iUserId == 21) {
        }
    }

    /**
     * Loads one page of the user's training courses for teacherUserId myid, with courseType sent
     * as auxiliaryTypeId and the keyword from et_search_mytraining. It has no noAnyMore guard, so
     * each call requests pageIndex. onFinish runs after success or error and ends the refresh
     * state.
     */
    private void _getCourseList() {
        HashMap<String, String> m_params = new HashMap<String, String>();
        m_params.put("size", "" + pageSize);
        m_params.put("page", "" + pageIndex);
        m_params.put("status", "0");
        m_params.put("teacherUserId", "" + myid);
        m_params.put("courseType", "0");
        m_params.put("auxiliaryTypeId", "" + courseType);
        m_params.put("keyword", et_search_mytraining.getText().toString());
        m_params.put("property", "1,4");
        new NetManager(getActivity()).get("", "/api/ke/course/list", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                result = response.body();
                JSONObject job = JSON.parseObject(result);
                int Result = job.getInteger("code");
                if (Result < 0) {
                    Toast.makeText(getActivity(), "培训列表加载失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // count is the total across pages, used both for no_result and for the end-of-list
                // check.
                int length = job.getInteger("count");
                if (pageIndex == 1) {
                    traininglist.clear();
                    mytrainingListAdapter.clear();
                    mytrainingListAdapter.notifyDataSetChanged();
                }
                // traininglist now holds only this page; rows added on earlier pages stay in the
                // adapter until a page-1 reply clears it.
                traininglist = JSON.parseArray(job.getJSONArray("data").toJSONString(), CouresListModel.class);
                mytrainingListAdapter.addAll(traininglist);
                mytrainingListAdapter.notifyDataSetChanged();
                if (length == 0) {
                    no_result.setVisibility(View.VISIBLE);
                } else {
                    no_result.setVisibility(View.GONE);
                }
                noAnyMore = false;
                // The empty check uses the adapter's accumulated rows rather than this page: with
                // count 15 and pageSize 10, page 1 advances pageIndex to 2, and page 2 ends paging
                // because 15 <= 20.
                if (mytrainingListAdapter.getCount() == 0 || length <= pageIndex * pageSize) {
                    noAnyMore = true;
                } else {
                    pageIndex++;
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // no_result is shown on a failed request; rows already in the adapter are left in
                // place.
                no_result.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the shared static flag once each request settles.
                isListviewLastItemVisable = false;
                pullToRefreshScrollView.onRefreshComplete();
            }
        });

    }


    /**
     * Loads one page of consults filtered by selectConsultState, fast, tagId and the
     * et_consult_search keyword, reading the total from recoedCount and the status from code. Like
     * _getCourseList it checks the adapter's accumulated rows at the end. With no noAnyMore guard
     * each call requests pageIndex, and myConsultListAdapter must already exist, which
     * bindClickTab ensures for the consult module.
     */
    private void _getConsultListData() {
        HashMap<String, String> m_params = new HashMap<String, String>();
        m_params.put("pageSize", "" + pageSize);
        m_params.put("page", "" + pageIndex);
        m_params.put("status", "" + selectConsultState);
        m_params.put("fast", "" + fast);
        m_params.put("keyword", et_consult_search.getText().toString());
        m_params.put("tagid", "" + tagId);
        new NetManager(getActivity()).get("", "/api/Consult/GetConsultListJson", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                result = response.body();
                JSONObject job = JSON.parseObject(result);
                int Result = job.getInteger("code");
                if (Result < 0) {
                    Toast.makeText(getActivity(), "咨询列表加载失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                int length = job.getInteger("recoedCount");
                if (pageIndex == 1) {
                    consultLists.clear();
                    myConsultListAdapter.clear();
                    myConsultListAdapter.notifyDataSetChanged();
                }
                consultLists = JSON.parseArray(job.getJSONArray("PageData").toJSONString(), ConsultInfoEntity.class);
                myConsultListAdapter.addAll(consultLists);
                myConsultListAdapter.notifyDataSetChanged();
                if (length == 0) {
                    no_result.setVisibility(View.VISIBLE);
                } else {
                    no_result.setVisibility(View.GONE);
                }
                noAnyMore = false;
                if (myConsultListAdapter.getCount() == 0 || length <= pageIndex * pageSize) {
                    noAnyMore = true;
                } else {
                    pageIndex = pageIndex + 1;
                }
            }


        });

    }

    /**
     * Puts teacherUserId into the query string of the path instead of the params map. A positive
     * code sets isPartner to true; any other code leaves the flag unchanged.
     */
    private void _getIsPartner() {
        String get_url = "/api/electricity/partner/circle/isteacherpartner?teacherUserId=" + myid;
        HashMap<String, String> m_params = new HashMap<String, String>();
        new NetManager(getActivity()).get("", get_url, m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = "";
                try {
                    result = response.body();
                    JSONObject job = JSON.parseObject(result);
                    int Result = job.getInteger("code");
                    if (Result > 0) {
                        isPartner = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-reads the user's departments from UserDepart into userdepart, which setUserInfo and
     * bindShowDepartTap read later.
     */
    private void loadUserInfo() {

        userdepart = UserDepart.departs(getActivity());

    }

    /**
     * Fetches the logged-in user's profile by LOGIN_USER_ID, parsing data into baseUserInfoModel
     * and data2 into userInfoModel, and hands both to setUserInfo when code is positive. onFinish
     * ends the pull-to-refresh state on success or failure.
     */
    public void getUserDetail() {
        HashMap<String, String> m_params = new HashMap<String, String>();
        m_params.put("userId", "" + SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0));
        new NetManager(getActivity()).get("", "/api/electricity/user/get", m_params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject job = JSON.parseObject(response.body());
                int Result = job.getInteger("code");
                if (Result > 0) {
                    baseUserInfoModel = JSON.parseObject(job.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
                    userInfoModel = JSON.parseObject(job.getJSONObject("data2").toJSONString(), ElectricityUserInfoModel.class);
                    setUserInfo(baseUserInfoModel, userInfoModel);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Stores both models and fills the header: name and avatar go to the isDr or non-isDr views,
     * followed by the sex icon, help visibility, expert label, department and the two profile
     * fields.
     */
    public void setUserInfo(ElectricityBaseUserInfoModel user, ElectricityUserInfoModel currentUserInfo) {
        baseUserInfoModel = user;
        userInfoModel = currentUserInfo;
        // A stored Avatar of /img/7 becomes /img/7.60.png, and http_base is prefixed when the
        // image is loaded.
        String avator = user.Avatar + ".60.png";
        int iGender = user.Sex;
        if (isDr) {
            tv_realname.setText(user.RealName);
            ImageLoader.getInstance().displayImage(http_base + avator, iv_avatar, Util.getAvatarOption(iGender));
        } else {
            tv_username.setText(user.RealName);
            ImageLoader.getInstance().displayImage(http_base + avator, iv_avatar_user, Util.getAvatarOption(iGender));
        }
        // Sex 1 selects one icon; any other value, including 0, selects the other.
        if (iGender == 1) {
            iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.nan2));
        } else {
            iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.nv2));
        }
        showHelpView();
        // ExpertType 0 and 1 share one label, 2 has its own, and every other value falls into the
        // third label.
        if (user.ExpertType == 1 || user.ExpertType == 0) {
            tv_ExpertType.setText("专家");
        } else if (user.ExpertType == 2) {
            tv_ExpertType.setText("技能大师");
        } else {
            tv_ExpertType.setText("突出贡献技师");
        }
        // With no departments the label reads 无; otherwise UserDepart.maindepart chooses the
        // department shown.
        if (userdepart == null || userdepart.size() == 0) {
            tv_depart.setText("工作单位：无");
        } else {
            tv_depart.setText("工作单位：" + UserDepart.maindepart(getActivity()).DepartName);
        }
        // A null or empty Trade or Field is shown as 无.
        tv_trade.setText("专业领域：" + (TextUtils.isEmpty(user.Trade) ? "无" : user.Trade));
        tv_field.setText("服务方向：" + (TextUtils.isEmpty(user.Field) ? "无" : user.Field));
    }

    private void go2SettingActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * An iUserId of 21 gets an alert instead of the apply screen; both the peixun and train grid
     * tiles come through here.
     */
    private void Go2NewTrainingApplyActivity() {
        if (iUserId == 21) {
            DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您现在是体验用户，请先登录！", null);
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), InternalTrainingApplyActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shows the action row and, for the training or consult module, the two actions of that
     * module; on other modules the row's children keep their previous visibility.
     */
    private void showMoreItems() {
        ll_more_show_items.setVisibility(View.VISIBLE);
        if (selectTabIndex == module_MyTraining) {
            rl_training_add.setVisibility(View.VISIBLE);
            rl_training_salesdetail.setVisibility(View.VISIBLE);
            rl_consult_add.setVisibility(View.GONE);
            rl_consult_setting.setVisibility(View.GONE);
        } else if (selectTabIndex == module_MyConsult) {
            rl_consult_add.setVisibility(View.VISIBLE);
            rl_consult_setting.setVisibility(View.VISIBLE);
            rl_training_add.setVisibility(View.GONE);
            rl_training_salesdetail.setVisibility(View.GONE);
        }
    }

    private void showChuangjian() {
        iv_chuangjian.setVisibility(View.VISIBLE);
    }

    private void hindChuangjian() {
        iv_chuangjian.setVisibility(View.GONE);
    }

    private void showMoreItemView() {
    }

    private void hindMoreItems() {
        ll_more_show_items.setVisibility(View.GONE);
    }

    private void hindMoreItemView() {
        rl_more_items.setVisibility(View.GONE);
    }

    /**
     * When checkRole passes, only a toast is shown; no training is created from this screen.
     */
    private void training_add() {
        if (checkRole())
            Toast.makeText(getActivity(), "请在pc端操作", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false after an alert when iUserId is 21, or when Power reports a teacher awaiting
     * approval and the module is training, lecture or show. Every other case returns true,
     * including an awaiting teacher on the consult module.
     */
    private boolean checkRole() {
        if (iUserId == 21) {
            DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您现在是体验用户，请先登录！", null);
            return false;
        } else if (Power.isreadyteacher(getActivity())) {
            if (selectTabIndex == module_MyTraining || selectTabIndex == module_MyLecture || selectTabIndex == module_MyShow) {
                DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", null);
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the sales search screen with datatype 24 and a 销售明细 title.
     */
    private void training_salesdetail() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SalesSearchResultActivity.class);
        intent.putExtra("datatype", 24);
        intent.putExtra("title", "销售明细");
        startActivity(intent);
    }

    private void consult_add() {
        if (checkRole())
            Toast.makeText(getActivity(), "请在pc端操作", Toast.LENGTH_SHORT).show();
    }

    /**
     * A teacher awaiting approval gets an alert and the settings screen is not opened; iUserId is
     * not checked here, unlike in checkRole.
     */
    private void consult_setting() {
        if (Power.isreadyteacher(getActivity())) {
            DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", null);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ConsultSettingActivity.class);
        startActivity(intent);
    }

    /**
     * After checkRole passes, the lecture module only shows a toast, while the show module both
     * calls ToWx with the create page path and starts ResultsCreateActivity. Other modules do
     * nothing.
     */
    private void chuangjian() {
        if (checkRole()) {
            if (selectTabIndex == module_MyLecture) {
                Toast.makeText(getActivity(), "请在pc端操作", Toast.LENGTH_SHORT).show();
            } else if (selectTabIndex == module_MyShow) {
                ToWx.getInstance(getActivity()).go("/pages/club/results-show/create");
                Intent intent = new Intent();
                intent.setClass(getActivity(), ResultsCreateActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the training list for myid with isDelete true and a matching title.
     */
    private void go2TrainingDelListActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TrainingListActivity.class);
        intent.putExtra("isDelete", true);
        intent.putExtra("teacherUserId", myid);
        intent.putExtra("title", "已删除的培训列表");
        startActivity(intent);
    }

    /**
     * Offers two consult directions and a cancel entry in a bottom popup, with ids 10, 11 and 0. A
     * click value of 10 sets fast to 1 and 11 sets fast to 2, also updating the label; any other
     * value only dismisses the popup. The list is not reloaded here, so the new fast value takes
     * effect on the next _getConsultListData call.
     */
    private void consult_selecttype() {
        List<NamePair> types = new ArrayList<NamePair>();
        types.add(new NamePair("我咨询别人的", 10));
        types.add(new NamePair("别人咨询我的", 11));
        types.add(new NamePair("取消", 0));
        mComplexPopup = ComplexPopup.create(getActivity(), types, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mComplexPopup.dismiss();
                if (position == 10) {
                    tv_consult_typename.setText("我咨询别人的");
                    fast = 1;
                } else if (position == 11) {
                    tv_consult_typename.setText("别人咨询我的");
                    fast = 2;
                }
            }

        }).setDimView(pullToRefreshScrollView).apply();
        mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void bindAritcleTap() {
    }

    private void bindModuleItemTap() {
    }

    private void bindServerItemTap() {
    }

    private void bindShowDetailTap() {
    }

    private void go2TuijieActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RecommendHomeActivity.class);
        startActivity(intent);
    }
    /**
     * Started through the host activity, so the Constants.REQUEST_home result reaches that
     * activity's onActivityResult rather than this fragment's.
     */
    private void go2TeacherActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TeacherHomeActivity.class);
        getActivity().startActivityForResult(intent, Constants.REQUEST_home);
    }

    private void go2SalesListActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SalesListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the announcement and answer cases set intent. The shared startActivity at the end runs
        // for them alone.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_depart:
                bindShowDepartTap();
                break;
            case R.id.tv_modules_saledetail:
                ToWx.getInstance(getActivity()).go("/pages/club/sales/list");
                break;
            case R.id.tv_user_modules_saledetail: //智库管理-销售明细
                go2SalesListActivity();
                break;
            case R.id.tv_modules_assistant: //助教管理
                // A teacher awaiting approval gets an alert instead of the assistant page.
                if (Power.isreadyteacher(getActivity())) {
                    DialogAlertDialog.getInstance("提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {

                        }
                    }).show(getFragmentManager(), "");
                    // This return skips the shared startActivity at the end, which is harmless
                    // here because intent is still null.
                    return;
                }
                ToWx.getInstance(getActivity()).go("/pages/club/expert-assistant/list");
                break;
            case R.id.tv_modules_groupcustom://分组客户
                if (Power.isreadyteacher(getActivity())) {
                    DialogAlertDialog.getInstance("提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {

                        }
                    }).show(getFragmentManager(), "");
                    return;
                }
                ToWx.getInstance(getActivity()).go("/pages/modules/groupcustom/list");
                break;
            case R.id.iv_tuijieyuan:
                //推介员管理
                go2TuijieActivity();
                break;
            case R.id.rl_hind_moreitems:
                hindMoreItems();
                break;
            case R.id.rl_more_items:
                showMoreItems();
                break;
            case R.id.iv_chuangjian:
                chuangjian();
                break;
            case R.id.rl_consult_add:
                consult_add();
                break;
            case R.id.rl_consult_setting:
                consult_setting();
                break;
            case R.id.rl_training_add:
                training_add();
                break;
            case R.id.rl_training_salesdetail:
                training_salesdetail();
                break;
            case R.id.ll_setting:
                go2SettingActivity();
                break;
            case R.id.ll_announcement:
                intent = new Intent();
                intent.setClass(getActivity(), AnnouncementListActivity.class);
                break;
            case R.id.ll_answer:
                intent = new Intent();
                intent.setClass(getActivity(), AnswerListActivity.class);
                // baseUserInfoModel must already be set by getUserDetail before this tap, since
                // its avatar and sex are read here.
                intent.putExtra("me_avatar", baseUserInfoModel.Avatar);
                intent.putExtra("me_gender", baseUserInfoModel.Sex);
                break;
            case R.id.ll_consult_selecttype:
                consult_selecttype();
                break;
            case R.id.tv_help:
                // With both help kinds enabled, a two-button dialog lets the user pick one; the
                // early return skips the calls below, so at most one of them runs.
                if (isShowHelp_E && isShowHelp_I) {
                    DialogAlertDialog.getInstance("提示", "请选择帮助",
                            "专家帮助", "推介员帮助", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    showHelpEview();
                                }
                            }, new DialogAlertDialog.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {
                                    showHelpIview();
                                }
                            }).show(getFragmentManager(), "");
                    return;
                }
                if (isShowHelp_I) {
                    showHelpIview();
                }
                if (isShowHelp_E) {
                    showHelpEview();
                }
                break;
            case R.id.tv_del_mytraining:
                go2TrainingDelListActivity();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

}
