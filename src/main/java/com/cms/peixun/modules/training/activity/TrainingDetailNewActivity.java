/*
 * Shows the detail screen of one course, live session, meeting or library item. It loads the
 * record from the server, derives live, countdown, ended and price state, and lays out the page
 * according to the viewer's role and the entry flags. onCreate turns intent extras into flags and
 * label texts, and initView binds views and listeners. Each onResume calls loadCourseDetail, whose
 * success path fills courseInfo and calls showView, then initOptions, then createFragments, which
 * builds the tabs, attaches one fragment per tab and pushes data into them. Selecting a tab swaps
 * the visible fragment and lazily loads that tab's list. A Timer posts message 100 each second so
 * countDown can update the header timer on the main thread.
 */
package com.cms.peixun.modules.training.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.PersonInfo;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.ke.CatalogInfoModel;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.bean.ke.SalesInviteUserModel;
import com.cms.peixun.bean.sales.SalesStudentModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.modules.skills.fragment.AssistantFragment;
import com.cms.peixun.modules.skills.fragment.CoursewareFragment;
import com.cms.peixun.modules.skills.fragment.EBookFragment;
import com.cms.peixun.modules.skills.fragment.InviteUsersFragment;
import com.cms.peixun.modules.skills.fragment.LecturerFragment;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment2;
import com.cms.peixun.modules.skills.fragment.SalesAgentPolicyFragment;
import com.cms.peixun.modules.skills.fragment.StudentsFragment;
import com.cms.peixun.modules.skills.fragment.TeachingArrangeFragment;
import com.cms.peixun.modules.skills.fragment.TrainContentFragment;
import com.cms.peixun.modules.training.adapter.TrainingDetailCouresListModelAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.CenterTimer;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogGrade;
import com.cms.peixun.widget.dialogfragment.DialogShare;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so a single onClick switch handles every bottom-bar and header
 * button that registers this activity.
 */
public class TrainingDetailNewActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Log tag passed to LogUtil in bindBuyCourse.
     */
    static final String Tag = "TrainingDetailNewActivity";
    Context context = this;
    boolean isinvite = false;
    boolean isteacher = false;
    boolean isbuy = false;
    /**
     * Course id from the "CourseId" extra, 0 when absent; it is part of every course URL built
     * below.
     */
    int CourseId;
    int userType = 1;
    int liveType = 2;
    /**
     * Plan id from the intent; sent with the detail and buy requests and forwarded to every screen
     * this one opens.
     */
    int planId;
    /**
     * Starts at 0 and changes only in go() when an upcoming catalog row is tapped;
     * loadCourseDetail puts it in the URL path and, when above 0, uses the catalog title as the
     * course name.
     */
    int catalogId;
    /**
     * Logged-in user id read from shared preferences, 0 when none is stored; the value 21 blocks
     * buying and applying, and also blocks the automatic free purchase.
     */
    int myid;
    boolean isUpdate = false;
    /**
     * Reset to 0 in onResume together with the first tab.
     */
    int selectIndex = 0;
    /**
     * Page size used in the has-more test of loadCourseList; it must match the literal "10" sent
     * as the size parameter.
     */
    int pageSize = 10;
    /**
     * One-based page of the related-course list; it advances after each full page and resets to 1
     * on refresh and on the first resume.
     */
    int pageIndex = 1;
    int teacherUserId;
    /**
     * Set once the related list has no further pages; loadCourseList returns at once while it is
     * true, and the pull-to-refresh handler clears it.
     */
    boolean noAnyMore = false;
    boolean isActive = true;
    /**
     * True only until the first onResume has loaded the related list, so later resumes reload just
     * the detail.
     */
    boolean shouldReloadModuleBadge = true;
    boolean isAccepted = true;
    /**
     * Static, so its value is shared by every instance of this activity; it is set to the cover
     * path after each detail load.
     */
    static String courseImgUrl = "";
    /**
     * Price in yuan, derived from a cent amount on each detail load; for example 1990 becomes
     * 19.9.
     */
    double Price = 0;
    boolean showModal = false;
    boolean showShareModal = false;
    /**
     * Course text with HTML tags removed. The content tab gets the raw Contents instead.
     */
    String contents = "";
    /**
     * Null until the first successful detail response; showView returns at once while it is null,
     * and each reload replaces it with a fresh object.
     */
    CouresInfoModel courseInfo;
    /**
     * Attachments parsed from "data2"; they are converted and handed to the content fragment.
     */
    List<AttachmentNewModel> attachments;
    /**
     * Only its size is read, when tab 2 is selected.
     */
    List<CatalogInfoModel> catalogs = new ArrayList<CatalogInfoModel>();
    /**
     * Loaded lazily the first time the student tab is selected; an empty list triggers another
     * load on the next selection.
     */
    List<SalesStudentModel> students = new ArrayList<SalesStudentModel>();
    /**
     * Filled by loadinviteusersList; while it is empty, selecting tab 4 requests it again.
     */
    List<SalesInviteUserModel> inviteusers = new ArrayList<SalesInviteUserModel>();
    JSONObject preview = new JSONObject();
    /**
     * Tabs in the order addOptions appended them. onResume treats entry 0 as the default tab.
     */
    List<Module> modules = new ArrayList<Module>();
    boolean showFloatButton = false;
    List<Module> assistantsModules = new ArrayList<Module>();
    boolean isScore = false;
    /**
     * onResume does its reset and reload only while this is false.
     */
    boolean showCourseware = false;
    /**
     * Courseware list for tab 10; it is replaced wholesale by loadCoursewareList and starts empty
     * so that the first selection loads it.
     */
    List<AttachmentEntityNew> courseware = new ArrayList<AttachmentEntityNew>();
    /**
     * True while a live item's end time is still ahead for a viewer with access. It decides
     * whether the timer runs and whether the header timer is visible.
     */
    boolean isCountdown = false;
    boolean isPromptStart = false;
    int selectUserType = 0;
    boolean isAssistant = false;
    /**
     * Set when a live item's end time has passed; review_isLiving keeps the join button grey while
     * it is set.
     */
    boolean isEnd = false;
    int RootId;
    /**
     * Default 1, but onCreate overwrites it from the extra with default 0. A value of 2 makes
     * every loaded course count as bought.
     */
    int plantype = 1;
    boolean isstudentcircle = false;
    /**
     * Forwarded as the isUserFree parameter to the buy request and the purchase screen.
     */
    boolean isUserFree = false;
    /**
     * Passed straight through to the audio/video detail screen.
     */
    int status = 0;
    boolean isInternal = false;
    /**
     * Switches bindBuyCourse from the sign-up check to the discount-support check.
     */
    boolean iszxjh = false;
    /**
     * Normalised to 0 or 1 in onCreate; any nonzero value hides sharing, the apply button and
     * similar actions.
     */
    int isCoursePlan = 0;
    boolean isCollection = false;
    String http_base;
    /**
     * Set when a non-plan purchase passes the sign-up check.
     */
    boolean isSignUp = false;
    String mobile = "";
    String wxNumber = "";
    /**
     * From the intent. When set, the label texts switch to the meeting wording, price text is
     * suppressed and sales features are hidden.
     */
    boolean isMeetingEnter = false;
    /**
     * The three label texts are joined into tab titles, button texts and dialog titles, so
     * changing them changes all that visible wording together.
     */
    String keText = "课程";
    String peiText = "培训";
    String keJianText = "课件";
    int coursetype;
    int orderType = 0;
    boolean isPlatCreatUser = false;
    boolean isShowShareList = false;
    int studentIndex = 1;
    boolean studentNoAnyMore = false;
    boolean isSteadyWork = false;
    String wxmpCodeSrc;
    /**
     * Stays null when PosterContents is empty, and showView then hides the poster container.
     */
    List<String> posters = null;
    /**
     * Current collected state; it is seeded from IsEnshrine on each showView and flipped after
     * each collect request succeeds.
     */
    boolean isCollectio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_detail_new);

        // The label block further down sets peiText again under the same condition, so both places
        // give the same result.
        isSteadyWork = getIntent().getBooleanExtra("isSteadyWork", false);
        if (isSteadyWork) {
            peiText = "直播";
        }
        isLibrary = getIntent().getBooleanExtra("isLibrary", false);
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        CourseId = getIntent().getIntExtra("CourseId", 0);
        planId = getIntent().getIntExtra("planId", 0);
        plantype = getIntent().getIntExtra("plantype", 0);
        // Any positive value is folded to 1. For example 5 becomes 1, so later checks only need to
        // test for nonzero.
        isCoursePlan = getIntent().getIntExtra("isCoursePlan", 0);
        if (isCoursePlan > 0) {
            isCoursePlan = 1;
        }
        iszxjh = getIntent().getBooleanExtra("iszxjh", false);
        orderType = getIntent().getIntExtra("orderType", 0);
        from = getIntent().getStringExtra("from");
        isPlatCreatUser = getIntent().getBooleanExtra("isPlatCreatUser", false);
        isAssistant = getIntent().getBooleanExtra("isAssistant", false);
        isstudentcircle = getIntent().getBooleanExtra("isstudentcircle", false);
        isUserFree = getIntent().getBooleanExtra("isUserFree", false);
        status = getIntent().getIntExtra("status", 0);
        isMeetingEnter = getIntent().getBooleanExtra("isMeetingEnter", false);
        // Meeting entry overrides the labels regardless of isSteadyWork. Otherwise keText is
        // always the course text and peiText depends on isSteadyWork.
        if (isMeetingEnter) {
            keText = "会议活动";
            peiText = "会议活动";
            keJianText = "资料";
        } else {
            keText = "课程";
            if (isSteadyWork) {
                peiText = "直播";
            } else {
                peiText = "课程";
            }
            keJianText = "课件";
        }
        isInternal = getIntent().getBooleanExtra("isInternal", false);
        // Host prefix joined to relative image paths and to the apply URL.
        http_base = Constants.getHttpBase(context);
        // Only binds views here. Data is fetched in onResume, which also runs right after
        // creation.
        initView();
    }

    //初始化控件
    NoScrollListView courselistview;
    TrainingDetailCouresListModelAdapter courseAdapter;
    TextView tv_modify;
    TextView tv_turn_vod;
    LinearLayout ll_bottom_button1;//观看底部按钮
    RelativeLayout rl_bottom_button2;//直播底部按钮
    TitleBarView title_bar;
    CenterTimer centerTimer;
    PullToRefreshScrollView pullToRefreshScrollView;//下拉刷新
    View more;
    LinearLayout ll_salesinfo;
    TextView tv_teachermoney;
    TextView tv_bindsalesTap;
    ImageView iv_cover_image;
    TextView tv_coursename;
    TextView tv_maintypename;
    TextView tv_catalog_time;
    TextView tv_train_poster;
    LinearLayout ll_posters_container;
    RelativeLayout rl_share;
    //购买与未购买的评分信息
    RelativeLayout rl_buy_pingfen_info;
    RelativeLayout rl_notbuy_pingfen_info;
    TextView tv_price;
    TextView tv_buy_pingfen;
    TextView tv_bindleadCourse;
    TextView tv_notbuy_pingfen;
    TextView tv_notbuy_price;

    TextView tv_bindTry;
    TextView tv_bindBuyCourse;
    TabLayout tabLayout;
    TextView tv_bindPostersTap;
    TextView tv_bindCollection;
    TextView tv_bindScoreTap;
    TextView tv_bindApplyCourseTap;
    /**
     * Looks up every view, wires click and scroll listeners, and sets up pull-to-refresh and the
     * related-course list. It must run before any network callback, because those callbacks write
     * to these views.
     */
    private void initView() {
        // Created here on the main thread so that its messages run there; onDestroy calls
        // removeMessages on it, so it must never be null.
        handler = new MyHandler();
        ll_bottom_button1 = (LinearLayout) findViewById(R.id.ll_bottom_button1);
        rl_bottom_button2 = (RelativeLayout) findViewById(R.id.rl_bottom_button2);
        tv_turn_vod = (TextView) findViewById(R.id.tv_turn_vod);
        tv_modify = (TextView) findViewById(R.id.tv_modify);
        tv_turn_vod.setOnClickListener(this);
        tv_modify.setOnClickListener(this);

        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        centerTimer = (CenterTimer) findViewById(R.id.center_timer);
        initAssistantsModules();

        more = findViewById(R.id.more);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Both pull directions call the same refresh listener, which reloads the detail and
        // restarts the related list.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The related list is skipped for companytype 3. Otherwise paging restarts at page
                // 1 with a new adapter, because loadCourseList appends and would otherwise
                // duplicate rows.
                loadCourseDetail();
                if (Company.companytype(context) != 3) {
                    pageIndex = 1;
                    noAnyMore = false;
                    courseAdapter = new TrainingDetailCouresListModelAdapter(context);
                    courselistview.setAdapter(courseAdapter);
                    loadCourseList();
                }
            }
        });
        // Infinite scroll. When the footer view "more" is reported visible for this scroll offset,
        // the next page is requested; the flag blocks repeat requests until loadCourseList's
        // onFinish clears it.
        pullToRefreshScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (Util.getLocalVisibleRect(context, more, scrollY)) {
                    if (!isListviewLastItemVisable) {
                        isListviewLastItemVisable = true;
                        loadCourseList();
                    }
                }
            }
        });

        // Sales-earnings strip; showView decides its visibility by role and entry flags.
        ll_salesinfo = (LinearLayout) findViewById(R.id.ll_salesinfo);
        tv_teachermoney = (TextView) findViewById(R.id.tv_teachermoney);
        tv_bindsalesTap = (TextView) findViewById(R.id.tv_bindsalesTap);
        tv_bindsalesTap.setOnClickListener(this);

        iv_cover_image = (ImageView) findViewById(R.id.iv_cover_image);
        tv_coursename = (TextView) findViewById(R.id.tv_coursename);
        tv_maintypename = (TextView) findViewById(R.id.tv_maintypename);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        tv_catalog_time = (TextView) findViewById(R.id.tv_catalog_time);
        tv_train_poster = (TextView) findViewById(R.id.tv_train_poster);
        ll_posters_container = (LinearLayout) findViewById(R.id.ll_posters_container);

        // Two alternative rating and price rows. showView shows the first to owners, buyers and
        // staff and the second to everyone else.
        rl_buy_pingfen_info = (RelativeLayout) findViewById(R.id.rl_buy_pingfen_info);
        rl_notbuy_pingfen_info = (RelativeLayout) findViewById(R.id.rl_notbuy_pingfen_info);

        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_buy_pingfen = (TextView) findViewById(R.id.tv_buy_pingfen);
        tv_bindleadCourse = (TextView) findViewById(R.id.tv_bindleadCourse);
        tv_notbuy_pingfen = (TextView) findViewById(R.id.tv_notbuy_pingfen);
        tv_notbuy_price = (TextView) findViewById(R.id.tv_notbuy_price);

        tv_bindleadCourse.setOnClickListener(this);

        tv_bindTry = (TextView) findViewById(R.id.tv_bindTry);
        tv_bindBuyCourse = (TextView) findViewById(R.id.tv_bindBuyCourse);

        tv_bindTry.setOnClickListener(this);
        tv_bindBuyCourse.setOnClickListener(this);

        // Tabs are added later by initOptions once the course type and role are known.
        tabLayout = findViewById(R.id.tabLayout);
        courselistview = (NoScrollListView) findViewById(R.id.courselistview);
        courseAdapter = new TrainingDetailCouresListModelAdapter(context);
        courselistview.setAdapter(courseAdapter);
        // Tapping a related course opens a fresh instance of this activity for it, carrying over
        // planId, meeting entry and orderType; other extras take their defaults there.
        courselistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CouresListModel courseitem = courseAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(context, TrainingDetailNewActivity.class);
                intent.putExtra("CourseId", courseitem.CourseId);
                intent.putExtra("teacherUserId", courseitem.TeacherUserId);
                intent.putExtra("coursetype", courseitem.CourseType);
                intent.putExtra("planId", planId);
                intent.putExtra("isMeetingEnter", isMeetingEnter);
                intent.putExtra("orderType", orderType);
                startActivity(intent);
            }
        });
        // These buttons all route through this activity's onClick.
        tv_bindPostersTap = (TextView) findViewById(R.id.tv_bindPostersTap);
        tv_bindCollection = (TextView) findViewById(R.id.tv_bindCollection);
        tv_bindScoreTap = (TextView) findViewById(R.id.tv_bindScoreTap);
        tv_bindPostersTap.setOnClickListener(this);
        tv_bindCollection.setOnClickListener(this);
        tv_bindScoreTap.setOnClickListener(this);

        tv_bindApplyCourseTap = (TextView) findViewById(R.id.tv_bindApplyCourseTap);
        tv_bindApplyCourseTap.setOnClickListener(this);


    }

    private void initData() {

    }


    /**
     * Rebuilds the whole page from courseInfo and the derived flags after each detail load, then
     * calls initOptions to rebuild the tabs and fragments. Returns without changes while no detail
     * has loaded.
     */
    private void showView() {
        if (courseInfo == null) {
            return;
        }
        // Tabs are cleared so that each reload rebuilds them instead of adding a second set.
        tabLayout.removeAllTabs();

        // Teachers and assistants keep the first bottom bar, where the VOD conversion button
        // depends on CanConvertDemand. Everyone else gets the second bar.
        if (courseInfo.IsTeacher || isAssistant) {
            rl_bottom_button2.setVisibility(View.GONE);
            if (courseInfo.CanConvertDemand) {
                tv_turn_vod.setVisibility(View.VISIBLE);
            } else {
                tv_turn_vod.setVisibility(View.GONE);
            }
        } else {
            ll_bottom_button1.setVisibility(View.GONE);
            rl_bottom_button2.setVisibility(View.VISIBLE);
        }
        // The earnings strip needs a teacher, invited or assistant role, and is hidden for
        // orderType 3, meeting entry, companytype 3 and steady-work mode.
        if (courseInfo.IsTeacher || courseInfo.isInvite || courseInfo.IsAistant) {
            if (orderType != 3 && !isMeetingEnter && Company.companytype(context) != 3 && !isSteadyWork) {
                ll_salesinfo.setVisibility(View.VISIBLE);
                if (courseInfo.IsTeacher) {
                    tv_teachermoney.setVisibility(View.VISIBLE);
                    // TeacherMoney is in cents and is divided by 100.0 before formatting. For
                    // example 12345 becomes 123.45, shown in red after a grey label.
                    String cotent = "<font color='#808080'>累计本人纯收益：</font>" + "<font color='#FF0000'>" + Util.toFixed2(courseInfo.TeacherMoney / 100.0) + "</font>";
                    tv_teachermoney.setText(Html.fromHtml(cotent));
                } else {
                    tv_teachermoney.setVisibility(View.GONE);
                }
            } else {
                ll_salesinfo.setVisibility(View.GONE);
            }
        } else {
            ll_salesinfo.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(http_base + courseInfo.ImgUrl, iv_cover_image, BaseApplication.getInstance().options);
        // The header timer shows only for type 1 or 3 items while isCountdown is set; countDown
        // hides it again once the start time passes.
        if ((courseInfo.coursetype == 1 || courseInfo.coursetype == 3) && isCountdown) {
            centerTimer.setVisable(true);
        } else {
            centerTimer.setVisable(false);
        }
        // Local collect state is resynced from the server value on every render, then the icon and
        // label are redrawn.
        isCollectio = courseInfo.IsEnshrine;
        review_isCollection();
        //定义默认不显示打分 当已购买才显示 且非平台账号订单
        if ((courseInfo.isbuy || Power.iskeadmin(context)) && !isPlatCreatUser) {
            tv_bindScoreTap.setVisibility(View.VISIBLE);
        } else {
            tv_bindScoreTap.setVisibility(View.GONE);
        }
        // Shown only when the company is not jx, Price is above 0, the item has not ended, it is
        // not a course plan, orderType is not 3, it is not a meeting and no manager exists. For
        // example, a free course with Price 0 hides the button.
        if (!Company.isjx(context) && !(Price <= 0 || isEnd || isCoursePlan != 0 || orderType == 3 || isMeetingEnter || courseInfo.hasmanager)) {
            tv_bindApplyCourseTap.setVisibility(View.VISIBLE);
            tv_bindApplyCourseTap.setText("申请代理推介此" + keText);
        } else {
            tv_bindApplyCourseTap.setVisibility(View.GONE);
        }

        tv_coursename.setText(courseInfo.coursename);
        // Shows "Main>Auxiliary" type names, or nothing when the main type is empty.
        tv_maintypename.setText(TextUtils.isEmpty(courseInfo.MainTypeName) ? "" : (courseInfo.MainTypeName + ">" + courseInfo.AuxiliaryTypeName));
        // Sharing is offered only to a teacher or assistant, and only when none of the excluding
        // flags applies.
        if (Company.isjx(context) || !(courseInfo.IsTeacher || isAssistant) || isCoursePlan != 0 || orderType == 3 || isMeetingEnter || Company.companytype(context) == 3 || isSteadyWork) {
            rl_share.setVisibility(View.GONE);
        } else {
            rl_share.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the row is hidden; a gone view receives no taps.
        rl_share.setOnClickListener(this);
        // Types 2, 4 and 5 hide the time range. Other types read CatalogInfo start and end, so
        // CatalogInfo must be present for them.
        if (courseInfo.coursetype == 2 || courseInfo.coursetype == 4 || courseInfo.coursetype == 5) {
            tv_catalog_time.setVisibility(View.GONE);
        } else {
            tv_catalog_time.setVisibility(View.VISIBLE);
            tv_catalog_time.setText(courseInfo.CatalogInfo.StartTime + "至" + courseInfo.CatalogInfo.EndTime);
        }
        tv_train_poster.setText((courseInfo.coursetype == 1 || courseInfo.coursetype == 3) ? "参加人员" : "适学人员");
        ll_posters_container.removeAllViews();
        // With several posters, each is numbered and an empty entry shows the "all" text. A single
        // poster is shown as it is.
        if (posters != null && posters.size() > 0) {
            ll_posters_container.setVisibility(View.VISIBLE);
            if (posters.size() > 1) {
                for (int i = 0; i < posters.size(); i++) {
                    TextView poster = new TextView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMarginStart takes pixels, so the 50 indent is not scaled for screen
                    // density.
                    params.setMarginStart(50);
                    poster.setLayoutParams(params);
                    poster.setText((i + 1) + "、 " + (TextUtils.isEmpty(posters.get(i)) ? "全部" : posters.get(i)));
                    ll_posters_container.addView(poster);
                }
            } else {
                TextView poster = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(50);
                poster.setLayoutParams(params);
                poster.setText(posters.get(0));
                ll_posters_container.addView(poster);
            }
        } else {
            ll_posters_container.setVisibility(View.GONE);
        }
        // Owners, buyers, assistants and admins see the bought row unless the course is deleted or
        // taken off the shelf. That case, and ordinary viewers, fall to the not-bought row with
        // the trial and buy buttons.
        if ((courseInfo.IsTeacher || courseInfo.isbuy || courseInfo.IsAistant || Power.iskeadmin(context) || isAssistant)
                && !(courseInfo.IsDel || courseInfo.IsUnderCarriage)) {
            rl_buy_pingfen_info.setVisibility(View.VISIBLE);
            rl_notbuy_pingfen_info.setVisibility(View.GONE);
            // For companytype 3 the price and the count/score text are not set at all.
            if (Company.companytype(context) != 3) {
                //会议不显示价格
                if (isMeetingEnter) {
                    tv_price.setVisibility(View.GONE);
                    tv_buy_pingfen.setText("评分" + (int) courseInfo.AvgScore + "分");
                } else {
                    tv_price.setVisibility(View.VISIBLE);
                    tv_price.setText(Util.toFixed2(Price) + "元");
                    // AvgScore is cast to int, which truncates. For example BuyUserCount 5 and
                    // AvgScore 4.7 give "购买5人 | 评分4分".
                    tv_buy_pingfen.setText("购买" + (courseInfo.BuyUserCount == 0 ? "0" : courseInfo.BuyUserCount) + "人" + " | 评分" + (int) courseInfo.AvgScore + "分");
                }
            }
            if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {//直播
                tv_bindleadCourse.setVisibility(View.VISIBLE);
                if (courseInfo.IsTeacher || isAssistant) {
                    tv_bindleadCourse.setText("开始直播");
                    // starttimestr is now plus 30 minutes and endTimeStr is now, which form the
                    // window described in the comment below. For example, a session starting at
                    // 10:20 becomes startable from 9:50 until its end time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MINUTE, +30);
                    String starttimestr = sdf.format(cal.getTime());
                    String endTimeStr = sdf.format(Calendar.getInstance().getTime());
                    // Once the item is flagged live, the start button is enabled whatever the time
                    // window says.
                    if (!courseInfo.isLiving) {
                        //开始时间小于当前时间半小时,结束时间大于当前时间
                        if (Util.compareTimeSecond(courseInfo.CatalogInfo.StartTime, starttimestr) && Util.compareTimeSecond(courseInfo.CatalogInfo.EndTime, endTimeStr)) {
                            tv_bindleadCourse.setBackgroundColor(getResources().getColor(R.color.red));
                            tv_bindleadCourse.setClickable(true);
                        } else {
                            tv_bindleadCourse.setBackgroundColor(getResources().getColor(R.color.grey));
                            tv_bindleadCourse.setClickable(false);
                        }
                    } else {
                        tv_bindleadCourse.setBackgroundColor(getResources().getColor(R.color.red));
                        tv_bindleadCourse.setClickable(true);
                    }
                } else if (!courseInfo.IsTeacher && !isAssistant) {
                    tv_bindleadCourse.setText("参加" + peiText);
                    review_isLiving();
                }
            } else if (courseInfo.coursetype == 2 || courseInfo.coursetype == 4) {
                tv_bindleadCourse.setVisibility(View.VISIBLE);
                // Ordinary viewers outside meetings get the study label. Teachers, admins and
                // meeting entrants get the browse label.
                tv_bindleadCourse.setText(!courseInfo.IsTeacher && !Power.iskeadmin(context) && !isMeetingEnter ? "学习" + keText : "浏览");
            } else {
                tv_bindleadCourse.setVisibility(View.GONE);
            }
        } else {
            rl_notbuy_pingfen_info.setVisibility(View.VISIBLE);
            rl_buy_pingfen_info.setVisibility(View.GONE);
            // The trial button is hidden for type 1, 3 and 5 items.
            if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3 || courseInfo.coursetype == 5) {
                tv_bindTry.setVisibility(View.GONE);
            }
            // Meeting entry skips the price text and shows only the score.
            if (isMeetingEnter) {
                tv_notbuy_pingfen.setText("评分" + (int) courseInfo.AvgScore + "分");
            } else {
                tv_notbuy_price.setText(Util.toFixed2(Price) + "元");
                tv_notbuy_pingfen.setText("购买" + (courseInfo.BuyUserCount == 0 ? "0" : courseInfo.BuyUserCount) + "人" + " | 评分" + (int) courseInfo.AvgScore + "分");
            }
        }
        // Tabs are rebuilt on every render because the role and bought flags can change between
        // loads.
        initOptions();
    }


    /**
     * Chooses the title and the set of tabs from the course type, the viewer's role, invitation,
     * bought state and entry flags, then attaches the fragments. Module ids map to fragments in
     * createFragments; id 2 is told apart by its name.
     */
    private void initOptions() {
        if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
            // Live items use a PX prefix and other types a KC prefix; meeting entry drops the
            // prefix and keeps only the formatted id.
            title_bar.setTitle("详情(" + (isMeetingEnter ? "" : "PX") + Util.getFormatId("" + courseInfo.CourseId) + ")");
            // Viewers who are neither teacher nor assistant get content, lecturer and schedule;
            // invited viewers may also get the sales-policy tab, and courseware appears only once
            // they have bought.
            if (!courseInfo.IsTeacher && !courseInfo.IsAistant) {
                if (courseInfo.Isinvite) {
                    addOptions(new Module(0, peiText + "内容", true));
                    addOptions(new Module(1, "主讲人介绍", false));
                    addOptions(new Module(2, "授课安排", false));
                    // Same exclusions as the earnings strip: no orderType 3, meeting, companytype
                    // 3 or steady-work mode.
                    if (orderType != 3 && !isMeetingEnter && Company.companytype(context) != 3 && !isSteadyWork) {
                        addOptions(new Module(5, "销售代理政策", false));
                    }
                    if (courseInfo.isbuy && !isSteadyWork) {
                        addOptions(new Module(10, keJianText, false));
                    }
                } else {
                    addOptions(new Module(0, peiText + "内容", true));
                    addOptions(new Module(1, "主讲人介绍", false));
                    addOptions(new Module(2, "授课安排", false));
                    if (courseInfo.isbuy && !isSteadyWork) {
                        addOptions(new Module(10, keJianText, false));
                    }
                }
            } else {
                // Teachers and assistants always get the courseware tab, plus the student, agent,
                // policy and assistant tabs when the flags allow them.
                addOptions(new Module(0, peiText + "内容", true));
                addOptions(new Module(1, "主讲人介绍", false));
                addOptions(new Module(2, "授课安排", false));
                if (!isSteadyWork) {
                    addOptions(new Module(3, "学员列表", false));
                }
                if (orderType != 3 && !isMeetingEnter && Company.companytype(context) != 3 && !isSteadyWork) {
                    addOptions(new Module(4, "销售代理人员列表", false));
                    addOptions(new Module(5, "销售代理政策", false));
                }
                if (Company.companytype(context) != 3 && !isSteadyWork) {
                    addOptions(new Module(6, "工作助理", false));
                }
                addOptions(new Module(10, keJianText, false));
            }
        } else if (courseInfo.coursetype == 5) {//文库
            title_bar.setTitle("文库详情(" + (isMeetingEnter ? "" : "KC") + Util.getFormatId("" + courseInfo.CourseId) + ")");
            addOptions(new Module(0, "文库内容", true));
            // The second tab keeps id 2. Its exact name makes createFragments and changeFragment
            // pick the e-book fragment.
            addOptions(new Module(2, "文库目录", true));
        } else {
            title_bar.setTitle(keText + "详情(" + (isMeetingEnter ? "" : "KC") + Util.getFormatId("" + courseInfo.CourseId) + ")");
            if (!courseInfo.IsTeacher && !courseInfo.IsAistant) {
                if (courseInfo.Isinvite) {
                    addOptions(new Module(0, "内容概要", true));
                    addOptions(new Module(1, "主讲人介绍", false));
                    // This id 2 name lacks the schedule text and differs from the library name, so
                    // it maps to the live catalog fragment.
                    addOptions(new Module(2, keText + "目录", false));
                    if (orderType != 3 && !isMeetingEnter && Company.companytype(context) != 3 && !isSteadyWork) {
                        addOptions(new Module(5, "销售代理政策", false));
                    }
                    if (courseInfo.isbuy && !isSteadyWork) {
                        addOptions(new Module(10, keJianText, false));
                    }
                } else {
                    addOptions(new Module(0, "内容概要", true));
                    addOptions(new Module(1, "主讲人介绍", false));
                    addOptions(new Module(2, keText + "目录", false));
                    // In this branch an admin also sees courseware without buying.
                    if (courseInfo.isbuy || Power.iskeadmin(context)) {
                        addOptions(new Module(10, keJianText, false));
                    }
                }
            } else {
                addOptions(new Module(0, "内容概要", true));
                addOptions(new Module(1, "主讲人介绍", false));
                addOptions(new Module(2, keText + "目录", false));
                if (!isSteadyWork) {
                    addOptions(new Module(3, "学员列表", false));
                }
                if (orderType != 3 && !isMeetingEnter && Company.companytype(context) != 3 && !isSteadyWork) {
                    addOptions(new Module(4, "销售代理人员列表", false));
                    addOptions(new Module(5, "销售代理政策", false));
                }
                if (Company.companytype(context) != 3 && !isSteadyWork) {
                    addOptions(new Module(6, "工作助理", false));
                }
                addOptions(new Module(10, keJianText, false));
            }
        }
        // Must run after the modules list is filled, because it creates fragments only for the ids
        // present.
        createFragments();

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Each tab's tag is its Module. Selecting a tab shows the matching fragment and then
        // lazily loads data for it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = null;
                module = (Module) tab.getTag();
                changeFragment(module);
                bindClickNewsTab(module.id);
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
     * Keeps modules and the tab strip in the same order by appending to both in one step.
     */
    private void addOptions(Module module) {
        modules.add(module);
        tabLayout.addTab(tabLayout.newTab().setText(module.name).setTag(module));
    }

    /**
     * Obtained in createFragments. changeFragment uses it, so a tab switch needs createFragments
     * to have run first.
     */
    private FragmentManager fm;
    /**
     * Holds the fragments in creation order; the first entry is the one shown after
     * createFragments.
     */
    private List<FragmentAndTag> fragmentList = new ArrayList<>();


    /**
     * Each fragment is created at most once per activity and reused across reloads; its setter
     * refreshes its data.
     */
    TrainContentFragment trainContentFragment = null;
    LecturerFragment lecturerFragment = null;
    LiveCatalogFragment2 liveCatalogFragment = null;
    TeachingArrangeFragment teachingArrangeFragment = null;
    CoursewareFragment coursewareFragment = null;
    StudentsFragment studentsFragment = null;
    InviteUsersFragment inviteUsersFragment = null;
    SalesAgentPolicyFragment salesAgentPolicyFragment = null;
    AssistantFragment assistantFragment = null;
    /**
     * Catalog rows from "data6", annotated with state and formatted durations. go() indexes this
     * list by position.
     */
    List<LiveCatalogEntity> data6liveCatalogEntities = new ArrayList<LiveCatalogEntity>();

    /**
     * Switches the detail endpoint to the library path and the price source to CoursePrice.
     */
    boolean isLibrary = false;

    boolean createFragments = false;

    /**
     * 创建Fragments
     */
    private void createFragments() {
        // Creates a fragment for each module id that has none yet; the null checks keep
        // fragmentList free of duplicates on reloads.
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).id == 0) {//课程内容
                if (trainContentFragment == null) {
                    trainContentFragment = TrainContentFragment.newInstance();
                    fragmentList.add(new FragmentAndTag(trainContentFragment, "TrainContentFragment"));
                }
            } else if (modules.get(i).id == 1) {//主讲人介绍
                if (lecturerFragment == null) {
                    lecturerFragment = LecturerFragment.newInstance();
                    fragmentList.add(new FragmentAndTag(lecturerFragment, "LecturerFragment"));
                }
            } else if (modules.get(i).id == 2) {//课程安排 或 文库目录 或 目录
                // Id 2 is resolved by name: the schedule text selects the teaching arrangement,
                // the exact library-catalog name selects the e-book fragment, and anything else
                // selects the live catalog.
                if (modules.get(i).name.contains("授课安排")) {
                    if (teachingArrangeFragment == null) {
                        // The current courseInfo is given to the fragment only at creation; on
                        // later loads the fragment is reused and refreshed through setList.
                        teachingArrangeFragment = TeachingArrangeFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue(), courseInfo);
                        fragmentList.add(new FragmentAndTag(teachingArrangeFragment, "TeachingArrangeFragment"));
                    }
                } else if (modules.get(i).name.equals("文库目录")) {
                    if (eBookFragment == null) {
                        eBookFragment = EBookFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue(), courseInfo);
                        fragmentList.add(new FragmentAndTag(eBookFragment, "EBookFragment"));
                    }
                } else {
                    if (liveCatalogFragment == null) {
                        liveCatalogFragment = LiveCatalogFragment2.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
                        fragmentList.add(new FragmentAndTag(liveCatalogFragment, "LiveCatalogFragment2"));
                    }
                }
            } else if (modules.get(i).id == 3) {//学员列表
                if (studentsFragment == null) {
                    studentsFragment = StudentsFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
                    fragmentList.add(new FragmentAndTag(studentsFragment, "StudentsFragment"));
                }
            } else if (modules.get(i).id == 4) {//销售代理人员列表
                if (inviteUsersFragment == null) {
                    inviteUsersFragment = InviteUsersFragment.newInstance();
                    fragmentList.add(new FragmentAndTag(inviteUsersFragment, "InviteUsersFragment"));
                }
            } else if (modules.get(i).id == 5) {//销售代理政策
                if (salesAgentPolicyFragment == null) {
                    salesAgentPolicyFragment = SalesAgentPolicyFragment.newInstance(courseInfo);
                    fragmentList.add(new FragmentAndTag(salesAgentPolicyFragment, "SalesAgentPolicyFragment"));
                }
            } else if (modules.get(i).id == 6) {//工作助理
                if (assistantFragment == null) {
                    assistantFragment = AssistantFragment.newInstance();
                    fragmentList.add(new FragmentAndTag(assistantFragment, "AssistantFragment"));
                }
            } else if (modules.get(i).id == 10) {//查看课件
                if (coursewareFragment == null) {
                    coursewareFragment = CoursewareFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
                    fragmentList.add(new FragmentAndTag(coursewareFragment, "CoursewareFragment"));
                }
            }
        }

        if (fm == null)
            fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

        // Each addFragment commits its own add transaction, while the show and hide calls queue in
        // the outer one, so only the first fragment ends up visible.
        for (int i = 0; i < fragmentList.size(); i++) {
            addFragment(fm, fragmentList.get(i));
            if (i == 0)
                transaction.show(fragmentList.get(0).fragment);
            else
                transaction.hide(fragmentList.get(i).fragment);
        }

        transaction.commit();

        // Runs the queued transactions now so every fragment is attached before the set...Content
        // calls below push data into it.
        fm.executePendingTransactions();

        // Each setter returns at once when its fragment was not created for this course type and
        // role.
        setTrainContentFragmentContent();
        setLecturerFragmentContent();
        setEbookFragmentContent();
        setTeachingArrangeFragmentContent();
        setLiveCatalogFragmentContent();
        setCoursewareFragmentContent();
        setAssistantFragmentContent();
    }

    //尚未添加且无同名标签时才添加Fragment
    private void addFragment(FragmentManager manager, FragmentAndTag fragmentAndTag) {
        Fragment fragment = fragmentAndTag.fragment;
        String tag = fragmentAndTag.tag;
        // Checking both the added flag and the tag lookup avoids adding the same fragment twice
        // when createFragments runs again after a reload or when a fragment with that tag already
        // exists.
        if (!fragment.isAdded() && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            // Flushes earlier transactions first so the tag lookup and the new add see a settled
            // state.
            manager.executePendingTransactions();
            transaction.add(R.id.content_layout, fragment, tag);
            // Tolerates a commit after the activity state has been saved, where a plain commit
            // would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    //切换显示对应页签的Fragment，为空时显示内容页
    public void changeFragment(Module module) {
        // A null module leaves id at 0, which selects the content fragment; onResume relies on
        // this to reset the view.
        String tag = null;
        int id = 0;
        if (module != null) {
            tag = module.name;
            id = module.id;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // Every fragment is hidden first, so at most one is visible after the commit.
        for (int i = 0; i < fragmentList.size(); i++) {
            transaction.hide(fragmentList.get(i).fragment);
        }
        Fragment fragment = null;
        if (id == 0) {//课程内容
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).fragment instanceof TrainContentFragment) {
                    fragment = fragmentList.get(i).fragment;
                    break;
                }
            }
        } else if (id == 1) {//主讲人介绍
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).fragment instanceof LecturerFragment) {
                    fragment = fragmentList.get(i).fragment;
                    break;
                }
            }
        } else if (id == 2) {//课程安排
            // A tab with id 2 and no name returns before commit, so the queued hides are dropped
            // and the view is left unchanged.
            if (TextUtils.isEmpty(tag)) return;
            if (tag.contains("授课安排")) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (fragmentList.get(i).fragment instanceof TeachingArrangeFragment) {
                        fragment = fragmentList.get(i).fragment;
                        break;
                    }
                }
            } else if (tag.equals("文库目录")) {
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (fragmentList.get(i).fragment instanceof EBookFragment) {
                        fragment = fragmentList.get(i).fragment;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (fragmentList.get(i).fragment instanceof LiveCatalogFragment2) {
                        fragment = fragmentList.get(i).fragment;
                        break;
                    }
                }
            }
        } else if (id == 3) {//学员列表
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).fragment instanceof StudentsFragment) {
                    fragment = fragmentList.get(i).fragment;
                    break;
                }
            }
        } else if (id == 4) {//销售代理人员列表
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).fragment instanceof InviteUsersFragment) {
                    fragment = fragmentList.get(i).fragment;
                    break;
                }
            }
        } else if (id == 5) {//销售代理政策
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).fragment instanceof SalesAgentPolicyFragment) {
                    fragment = fragmentList.get(i).fragment;
                    break;
                }
            }
        } else if (id == 6) {//工作助理
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).fragment instanceof AssistantFragment) {
                    fragment = fragmentList.get(i).fragment;
                    break;
                }
            }
        } else if (id == 10) {//查看课件
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i).fragment instanceof CoursewareFragment) {
                    fragment = fragmentList.get(i).fragment;
                    break;
                }
            }
        }

        // When no fragment of the wanted class exists, the commit leaves every fragment hidden.
        if (fragment != null) {
            transaction.show(fragment);
        }
        transaction.commit();

    }

    private void initAssistantsModules() {
        assistantsModules.add(new Module(0, "辞退他", false));
        assistantsModules.add(new Module(1, "与他聊天", false));
    }

    /**
     * Fetches the full detail for CourseId and catalogId, derives the live, countdown, ended and
     * price state and the catalog row states, may auto-buy a free course, starts the countdown,
     * then renders through showView. The refresh spinner stops in onFinish whatever the outcome.
     */
    private void loadCourseDetail() {
        String url = "/api/ke/course/" + CourseId + "/info/" + catalogId;
        if (isLibrary) {
            url = "/api/ke/library/course/" + CourseId + "/info/" + catalogId;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("planId", planId + "");
        // Admins ask for the free view with "1"; everyone else sends "0".
        map.put("isFree", Power.iskeadmin(context) ? "1" : "0");
        // Booleans go out as the strings "true" or "false"; a null from extra becomes an empty
        // string.
        map.put("isstudentcircle", isstudentcircle + "");
        map.put("from", TextUtils.isEmpty(from) ? "" : from);
        NetManager netManager = new NetManager(context);
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject result = JSONObject.parseObject(response.body());
                    // A non-negative code means success. On failure only a toast is shown and the
                    // previous courseInfo stays.
                    if (result.getInteger("code") >= 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        courseInfo = JSON.parseObject(jsonObject.toJSONString(), CouresInfoModel.class);
                        attachments = JSON.parseArray(result.getJSONArray("data2").toJSONString(), AttachmentNewModel.class);

                        // Teacher details from "data3" and the teacher's user record from "data4"
                        // are copied onto courseInfo below for the lecturer tab.
                        KeTeacherModel keTeacherModel = JSON.parseObject(result.getJSONObject("data3").toJSONString(), KeTeacherModel.class);
                        UserBaseEntity userBaseEntity = JSON.parseObject(result.getJSONObject("data4").toJSONString(), UserBaseEntity.class);
                        //课程目录
                        data6liveCatalogEntities = JSON.parseArray(result.getJSONArray("data6").toJSONString(), LiveCatalogEntity.class);

                        contents = Util.deleteAllHTMLTag(courseInfo.Contents);

                        if (!TextUtils.isEmpty(courseInfo.PosterContents)) {
                            posters = new ArrayList<>();
                            // The separator is "||", any single character, then "||". For example
                            // "A||x||B" splits into A and B. With several parts, empty and "-"
                            // parts are dropped; a single part is kept as it is.
                            String[] posterArr = courseInfo.PosterContents.split("\\|\\|.\\|\\|");
                            if (posterArr.length > 1) {
                                for (String item : posterArr) {
                                    if (!TextUtils.isEmpty(item) && !"-".equals(item)) {
                                        posters.add(item);
                                    }
                                }
                            } else {
                                posters.add(posterArr[0]);
                            }
                        }


                        // Plan type 2 counts as bought, which unlocks the owner layout and the
                        // access checks.
                        if (plantype == 2) {
                            courseInfo.isbuy = true;
                        }
                        courseInfo.avatar = userBaseEntity.Avatar;
                        courseInfo.sex = userBaseEntity.Sex;
                        courseInfo.realname = userBaseEntity.RealName;
                        courseInfo.TeacherGrade = keTeacherModel.TeacherGrade;
                        courseInfo.introduction = keTeacherModel.Introduction;
                        courseInfo.field = keTeacherModel.Field;
                        // coursetype is taken from the catalog record, and every later type branch
                        // reads this copy.
                        courseInfo.coursetype = courseInfo.CatalogInfo.Type;
                        // When a specific catalog was chosen, its title replaces the course name.
                        courseInfo.coursename = (catalogId > 0 ? courseInfo.CatalogInfo.CatalogTitle : courseInfo.coursename);

                        // The catalog image gets the host prefix, or a default image under the
                        // host. courseInfo is re-parsed each load, so the prefix is never added
                        // twice.
                        if (TextUtils.isEmpty(courseInfo.CatalogInfo.ImgUrl)) {
                            courseInfo.CatalogInfo.ImgUrl = Constants.getHttpBase(context) + "/Themes/1/images/live/cynelin-webinar.png";
                        } else {
                            courseInfo.CatalogInfo.ImgUrl = Constants.getHttpBase(context) + courseInfo.CatalogInfo.ImgUrl;
                        }

                        String wxmpCodeUrl = Constants.getHttpBase(context) + courseInfo.PosterUrl;
                        // The countdown and live flags are cleared each load before being derived
                        // again.
                        isCountdown = false;
                        courseInfo.isLiving = false;
                        long now;
                        // For live types, a viewer with access and both times known counts down
                        // while the end is ahead and is marked ended after it; missing times mark
                        // the item live at once. Without access, only a past end time matters, and
                        // it marks the item ended.
                        if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
                            if (courseInfo.CatalogInfo.StartTime != null && (courseInfo.isbuy || Power.iskeadmin(context) || courseInfo.IsTeacher)) {
                                courseInfo.isLiving = false;
                                if (!TextUtils.isEmpty(courseInfo.CatalogInfo.StartTime) && !TextUtils.isEmpty(courseInfo.CatalogInfo.EndTime)) {
                                    now = new Date().getTime();
                                    long countdowntime = Util.getDateStr2Long(courseInfo.CatalogInfo.EndTime) - now;
                                    if (countdowntime > 0) {
                                        isCountdown = true;
                                    } else {
                                        isEnd = true;
                                    }
                                } else { //没有开始时间与结束时间
                                    courseInfo.isLiving = true;
                                }
                            } else if (!TextUtils.isEmpty(courseInfo.CatalogInfo.EndTime)) {//未购买或者以购买但是没开始时间
                                long curTime = new Date().getTime();
                                long pastTime = Util.getDateStr2Long(courseInfo.CatalogInfo.EndTime) - curTime;
                                if (pastTime < 0) {
                                    isEnd = true;
                                }
                            }
                        }
                        String wxmpCodeUrlEncode = wxmpCodeUrl;
                        String qrCodeSrc = Constants.getHttpBase(context) + "/Wallet/QrCodeImage/?u=" + wxmpCodeUrlEncode + "&p=3";

                        // Row state defaults to 1. It becomes 0 while now lies between start and
                        // end, and 2 once the end has passed; rows missing either time stay at 1.
                        // For example, start 9:00, end 10:00 and now 9:30 give 0.
                        for (int i = 0; i < data6liveCatalogEntities.size(); i++) {
                            LiveCatalogEntity catalog = data6liveCatalogEntities.get(i);
                            catalog.state = 1;
                            if (catalog.StartTime != null && catalog.EndTime != null) {
                                long curtime = Util.getDateStr2Long(catalog.StartTime);
                                long endtime = Util.getDateStr2Long(catalog.EndTime);
                                now = new Date().getTime();
                                long countdowntime = curtime - now;
                                long countdowntime_ = endtime - now;
                                if (countdowntime < 0 && countdowntime_ > 0) {
                                    catalog.state = 0;
                                } else if (countdowntime_ < 0) {
                                    catalog.state = 2;
                                }
                            }
                            // Durations are formatted by Util.calHMS for display in the catalog
                            // fragments.
                            catalog.duration = Util.calHMS(catalog.Duration);
                            catalog.learnduration = Util.calHMS(catalog.LearnDuration);

                        }
                        DecimalFormat fnum = new DecimalFormat("#.##");
                        // Library items price from CoursePrice and others from Price, both in
                        // cents divided by 100.0.
                        if (isLibrary) {
                            Price = courseInfo.CoursePrice / 100.0;
                        } else {
                            Price = courseInfo.Price / 100.0;
                        }
                        // Buys automatically for a logged-in user (not id 21) when the price is 0
                        // and the user has no access yet and the course is neither deleted nor off
                        // the shelf. _buyKe then reloads the detail.
                        if (myid != 21 && Price == 0 && !(courseInfo.IsTeacher || courseInfo.isbuy || courseInfo.IsAistant || Power.iskeadmin(context) || courseInfo.IsDel || courseInfo.IsUnderCarriage)) {
                            _buyKe();
                        }

                        // startIntervalTimer skips when the timer is already running, so repeated
                        // reloads do not schedule the same TimerTask twice, which Timer would
                        // reject with an exception.
                        if (isCountdown) {
                            initTimer();
                            startIntervalTimer();
                        }
                        // Runs one countDown immediately so the timer shows a value before the
                        // first tick one second later.
                        if (!courseInfo.IsUnderCarriage && !courseInfo.IsDel) {
                            if (isCountdown)
                                countDown();
                        }
                        courseImgUrl = courseInfo.ImgUrl;
                        showView();
                    } else {
                        Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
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
                // Runs after both success and error, so the pull-to-refresh indicator always
                // stops.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    //***********************************倒计时计算*************************************************
    TimerTask intervalTimeTask;
    /**
     * The Timer and its task are created together in initTimer and discarded together in
     * clearTimeout.
     */
    Timer intervalTime;
    MyHandler handler;
    /**
     * Guards startIntervalTimer against scheduling a second time while the timer runs.
     */
    boolean intervalTime_IsRun = false;

    /**
     * Cancels and drops both the task and the Timer. A cancelled Timer cannot accept new work, so
     * nulling them lets initTimer build fresh ones later.
     */
    private void clearTimeout() {
        if (intervalTimeTask != null)
            intervalTimeTask.cancel();
        if (intervalTime != null)
            intervalTime.cancel();
        intervalTimeTask = null;
        intervalTime = null;
        intervalTime_IsRun = false;
    }

    @Override
    protected void onDestroy() {
        clearTimeout();
        handler.removeMessages(100);
        super.onDestroy();
    }

    /**
     * Creates the Timer and the task only when missing, so calling it again after a running start
     * reuses them.
     */
    private void initTimer() {
        if (intervalTime == null)
            intervalTime = new Timer();
        if (intervalTimeTask == null) {
            intervalTimeTask = new TimerTask() {
                @Override
                public void run() {
                    // run executes on the Timer's background thread, so it only posts message 100.
                    // The handler was created on the main thread and runs countDown there.
                    handler.sendEmptyMessage(100);
                }
            };
        }
    }

    /**
     * 开启倒计时
     */
    private void startIntervalTimer() {
        if (intervalTime_IsRun) return;
        if (intervalTime != null) {
            // First tick after one second, then one tick every second.
            intervalTime.schedule(intervalTimeTask, 1000, 1000);
            intervalTime_IsRun = true;
        }
    }

    /**
     * Recomputes the time left until CatalogInfo.StartTime on each tick and either updates the
     * header timer or switches the item to live. With no start time it stops the timer and does
     * nothing else.
     */
    private void countDown() {
        if (TextUtils.isEmpty(courseInfo.CatalogInfo.StartTime)) {
            if (intervalTime != null) {
                clearTimeout();
            }
            return;
        }
        long now = new Date().getTime();
        long countdownTime = Util.getDateStr2Long(courseInfo.CatalogInfo.StartTime) - now;
        if (countdownTime > 0) {
            // Splits the milliseconds into whole units. For example 90,061,000 ms gives 90,061 s,
            // which is 1 day, 1 hour, 1 minute and 1 second, shown as 01 01 01 01.
            long second = countdownTime / 1000;
            long minute = second / 60;
            long hour = minute / 60;
            long day = hour / 24;

            hour = hour % 24;
            minute = minute % 60;
            second = second % 60;

            // Under one second left: the item is marked live and the timer stops without updating
            // the display or hiding the timer.
            if (day == 0 && hour == 0 && minute == 0 && second == 0) {
                courseInfo.isLiving = true;
                clearTimeout();  // 清除定时器
            } else {
                String d = timeFormat(day);  // 天
                String h = timeFormat(hour);  // 时
                String m = timeFormat(minute);  // 分
                String s = timeFormat(second);  // 秒

                centerTimer.setTime(d, h, m, s);//设置倒计时时间
            }
        } else {
            // Start time reached or passed: the item becomes live, the join button is
            // re-evaluated, and the timer is stopped and hidden.
            courseInfo.isLiving = true;
            review_isLiving();
            isCountdown = false;
            clearTimeout();
            centerTimer.setVisable(false);
        }
    }

    /**
     * Only message 100 is handled, and each one triggers a countDown.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                countDown();
            }
        }
    }

    /**
     * 不足两位时补零
     */
    private String timeFormat(long param) {
        String result = "";
        if (param < 10) {
            result = "0" + param;
        } else {
            result = param + "";
        }
        return result;
    }
    //***********************************购买课程****************************************************

    private void _buyKe() {
        String url = "/api/ke/buy/" + CourseId;
        HashMap<String, String> map = new HashMap<>();
        map.put("isUserFree", isUserFree + "");
        map.put("planId", planId + "");
        map.put("buytype", "1");
        NetManager netManager = new NetManager(context);
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                if (result.getInteger("code") >= 0) {
                    courseInfo.isbuy = true;
                    // Adjusts the count locally; the reload that follows replaces it with the
                    // server value.
                    courseInfo.BuyUserCount++;
                    long now;
                    if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
                        courseInfo.isLiving = false;
                        // IsCanEnter makes the live enterable at once; otherwise the end time
                        // decides between countdown and ended.
                        if (courseInfo.IsCanEnter) {
                            courseInfo.isLiving = true;
                        } else if (!TextUtils.isEmpty(courseInfo.CatalogInfo.StartTime) && !TextUtils.isEmpty(courseInfo.CatalogInfo.EndTime)) {
                            now = new Date().getTime();
                            long countdowntime = Util.getDateStr2Long(courseInfo.CatalogInfo.EndTime) - now;
                            if (countdowntime > 0) {
                                isCountdown = true;
                            } else {
                                isEnd = true;
                            }
                        }
                    }
                    // The tab is added right away, before the reload rebuilds the tab list.
                    addOptions(new Module(10, keJianText, false));
                    review_isLiving();
                    loadCourseDetail();
                }
            }
        });
    }

    /**
     * Appends the next page of related courses to the adapter; on every call it sends page size
     * 10, keyword empty and courseType 0.
     */
    private void loadCourseList() {
        if (noAnyMore)
            return;
        String url = "/api/ke/" + CourseId + "/correlationlist";
        HashMap<String, String> map = new HashMap<>();
        map.put("size", "10");
        map.put("page", "" + pageIndex);
        map.put("keyword", "");
        map.put("courseType", "0");
        NetManager netManager = new NetManager(context);
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                if (result.getInteger("code") >= 0) {
                    List<CouresListModel> data = JSON.parseArray(result.getJSONArray("data").toJSONString(), CouresListModel.class);
                    int count = result.getInteger("count");

                    for (int i = 0; i < data.size(); i++) {
                        CouresListModel item = data.get(i);
                        // A related course without an image gets the relative default path here.
                        if (TextUtils.isEmpty(item.ImgUrl)) {
                            item.ImgUrl = "/Themes/1/images/live/cynelin-webinar.png";
                        }
                        item.BadgeText = Util.getCourseText(item.CourseType);
                    }
                    courseAdapter.addAll(data);
                    courseAdapter.notifyDataSetChanged();
                    noAnyMore = false;
                    // Another page exists only when this page had rows and the total exceeds the
                    // rows loaded so far. For a count of 25: page 2 gives 25 > 20, so pageIndex
                    // becomes 3; page 3 gives 25 > 30 false, so loading stops.
                    if ((data.size() != 0) && count > (pageIndex * pageSize)) {
                        pageIndex++;
                    } else {
                        noAnyMore = true;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cleared after success or failure, so the next time the footer becomes visible
                // another load can start.
                isListviewLastItemVisable = false;
            }
        });
    }

    /**
     * Opens the purchase screen for the current user, after role and plan checks that can stop
     * with a toast or dialog instead.
     */
    private void bindBuyCourse() {
        // Outside this plan mode, a positive IsSignFor stops with a toast; otherwise the sign-up
        // flag is set and buying continues.
        if (!iszxjh) {   //判断 该计划是否可以报名，不能报名点击报名后将提醒
            if (courseInfo.IsSignFor > 0) {
                Toast.makeText(context, "您已报名，管理员将尽快与您联系，请耐心等待!", Toast.LENGTH_LONG).show();
                return;
            } else {
                isSignUp = true;
            }
        }
        // In this plan mode, a course without discount support stops with a dialog.
        if (iszxjh) {
            if (!courseInfo.IsSupportDiscount) {
                DialogUtils.showSingleButtonAlterDialog(context, "提示", "暂时无法学习！", null);
                return;
            }
        }

        final int courseId = courseInfo.CourseId;
        // User id 21 gets a single-button dialog and never reaches the purchase screen.
        if (myid == 21) {
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "您是体验用户请先登录！", null);
            return;
        }
        // The buyer list holds only the logged-in user and is passed to the purchase screen as
        // JSON.
        PersonInfo representsShengyuUser = new PersonInfo();
        representsShengyuUser.setAvator(User.avator(context));
        representsShengyuUser.setRealName(User.realname(context));
        representsShengyuUser.setSex(User.sex(context));
        representsShengyuUser.setUserId(User.userid(context));
        LogUtil.i(Tag, representsShengyuUser.toString());
        List<PersonInfo> usersSY = new ArrayList<>();
        usersSY.add(representsShengyuUser);
        Intent intent = new Intent();
        intent.setClass(context, TrainingBuyActivity.class);
        intent.putExtra("CourseId", courseId);
        intent.putExtra("isTeam", 0);
        intent.putExtra("usersSY", JSON.toJSONString(usersSY));
        intent.putExtra("name", User.realname(context));
        intent.putExtra("isUserFree", isUserFree);
        intent.putExtra("planId", planId);
        // Passes the raw courseInfo.Price in cents, not the Price field in yuan.
        intent.putExtra("price", courseInfo.Price);
        intent.putExtra("coursename", courseInfo.coursename);
        intent.putExtra("plantype", plantype);
        intent.putExtra("isSupportDiscount", courseInfo.IsSupportDiscount);
        intent.putExtra("iszxjh", iszxjh);
        startActivity(intent);
    }

    //试听
    private void bindTry() {
        // Opens the audio/video detail in trial mode for the course; no catalog id is sent.
        Intent intent = new Intent();
        intent.setClass(context, TrainingAVDetailActivity.class);
        intent.putExtra("isTrySee", true);
        intent.putExtra("CourseId", courseInfo.CourseId);
        intent.putExtra("status", status);
        intent.putExtra("isMeetingEnter", isMeetingEnter);
        startActivity(intent);
    }

    private void bindSubmit() {

    }

    /**
     * Pairs a fragment with the tag that addFragment uses for findFragmentByTag.
     */
    class FragmentAndTag {
        public Fragment fragment;
        public String tag;

        public FragmentAndTag(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }
    }

    /**
     * Lazily loads the data behind a tab when it is selected. Students, agents and courseware load
     * only while their list is empty; the sales policy reloads on every selection.
     */
    private void bindClickNewsTab(int moduleId) {
        if (moduleId == 2) {//授课安排
            int count = catalogs.size();
        } else if (moduleId == 3) {//学员列表
            if (students.size() == 0) {
                loadStudentList();
            }
        } else if (moduleId == 4) {//销售代理人员列表
            if (inviteusers.size() == 0) {
                loadinviteusersList(false);
            }
        } else if (moduleId == 5) {//销售代理政策
            if (salesAgentPolicyFragment != null)
                salesAgentPolicyFragment.reloadSalesList();
        } else if (moduleId == 6) {//工作助理

        } else if (moduleId == 10) {//查看课件
            if (courseware.size() == 0) {
                loadCoursewareList();
            }
        }
    }


    /**
     * Describes one tab. id picks the fragment class, name is the tab text and also tells apart
     * the fragments for id 2, and isactive is reset in onResume.
     */
    class Module {
        public int id;
        public String name;
        public boolean isactive;

        public Module(int id, String name, boolean isactive) {
            this.id = id;
            this.name = name;
            this.isactive = isactive;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (getClass() != o.getClass()) return false;
            Module other = (Module) o;
            if (id != other.id) return false;
            return true;
        }
    }

    private void bindChatTap() {
        Toast.makeText(context, "未实现", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the chosen type. 0 loads current agents and 1 loads history; other values only store
     * it.
     */
    private void bindPolicyUserTap(int selectUserType) {
        this.selectUserType = selectUserType;
        if (selectUserType == 0) {
            loadinviteusersList(false);
        } else if (selectUserType == 1) {
            loadinviteusersList(true);
        }
    }

    /**
     * The join button is red and clickable only while the item is live and not ended; otherwise it
     * is grey and ignores taps.
     */
    private void review_isLiving() {
        if (courseInfo.isLiving && !isEnd) {
            tv_bindleadCourse.setBackgroundColor(getResources().getColor(R.color.red));
            tv_bindleadCourse.setClickable(true);
        } else {
            tv_bindleadCourse.setBackgroundColor(getResources().getColor(R.color.grey));
            tv_bindleadCourse.setClickable(false);
        }

    }

    //*************************************************************************************
    static boolean isListviewLastItemVisable = false;

    /**
     * Source marker from the intent, sent as the "from" query parameter, or an empty string when
     * it is null.
     */
    String from;

    @Override
    protected void onResume() {
        super.onResume();
        if (!showCourseware) {
            isActive = true;
            // On the very first resume no modules exist yet, so the tab reset is skipped. Later
            // resumes have fragments and fm, which changeFragment needs.
            if (modules.size() > 0) {
                for (int i = 0; i < modules.size(); i++) {
                    modules.get(i).isactive = false;
                }
                modules.get(0).isactive = true;
                selectIndex = 0;
                // A null module selects the content fragment. bindClickNewsTab(0) matches no
                // loader branch.
                changeFragment(null);
                bindClickNewsTab(0);
                if (tabLayout != null) {
                    if (tabLayout.getTabCount() > 0) {
                        tabLayout.getTabAt(0).select();
                    }
                }
            }
            // Runs once; later related-list reloads come from pull-to-refresh or from scrolling.
            if (shouldReloadModuleBadge) {
                if (Company.companytype(context) != 3) {
                    pageIndex = 1;
                    loadCourseList();
                }
                shouldReloadModuleBadge = false;
            }
            loadCourseDetail();
        }
    }

    /**
     * Draws the collect icon above the label and sets the matching text for the current
     * isCollectio value.
     */
    private void review_isCollection() {
        if (isCollectio) {
            Drawable drawable = getResources().getDrawable(R.mipmap.collection_sel);
            // / 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_bindCollection.setCompoundDrawables(null, drawable, null, null);
            tv_bindCollection.setText("已收藏");
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.collection);
            // / 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_bindCollection.setCompoundDrawables(null, drawable, null, null);
            tv_bindCollection.setText("收藏");
        }
    }

    /**
     * Live types check video permission and then open the live room; other types open the
     * audio/video detail at the last catalog the user learned.
     */
    private void bindleadCourse() {

        if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
            PermissionUtils.checkVideo(context, new PermissionUtils.CheckPermissionFinishListener() {
                @Override
                public void onFinish(boolean isOK) {
                    goLiving();
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(context, TrainingAVDetailActivity.class);
            intent.putExtra("CourseId", courseInfo.CourseId);
            intent.putExtra("catalogId", courseInfo.LastLearnCatalogId);
            intent.putExtra("planId", planId);

            intent.putExtra("status", status);
            intent.putExtra("isMeetingEnter", isMeetingEnter);
            startActivity(intent);
        }

    }

    /**
     * Opens the sales-detail search for this item's DataId. The role text prefers teacher, then
     * assistant, then the promoter default.
     */
    private void bindsalesTap() {
        String role = "";
        if (courseInfo.IsTeacher) {
            role = "专家";
        } else if (courseInfo.IsAistant) {
            role = "助理";
        } else {
            role = "推介员";
        }
        Intent intent = new Intent();
        intent.setClass(context, SalesSearchResultActivity.class);
        Bundle data = new Bundle();
        data.putString("title", "销售明细");
        data.putBoolean("isDetail", true);
        data.putString("role", role);
        data.putLong("dataid", courseInfo.CatalogInfo.DataId);
        data.putBoolean("showSearchBar", true);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * Sends remove or add to the collect endpoints depending on the current state. Model 38 is
     * sent in both, as a parameter on add and in the path on remove.
     */
    private void bindCollection() {
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        if (isCollectio) {
            map.put("dataId", courseInfo.CourseId + "");
            url = "/Enshrine/DelEnshrineData/38";
        } else {
            map.put("Model", "38");
            map.put("ModuleId", courseInfo.CourseId + "");
            url = "/Enshrine/AddEnshrine";
        }
        NetManager netManager = new NetManager(context);
        netManager.post("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The state flips on any successful HTTP response; the body is not checked.
                if (isCollectio) {
                    isCollectio = false;
                } else {
                    isCollectio = true;
                }
                review_isCollection();
            }
        });
    }

    /**
     * Shows the rating dialog and submits the score the user picks.
     */
    private void bindScoreTap() {
        DialogGrade.getInstance(new DialogGrade.OnClickListener() {
            @Override
            public void onClick(int pingfen) {
                submitScore(pingfen);
            }
        }).show(getSupportFragmentManager(), "");
    }

    /**
     * This endpoint answers with "Result" and "Message" rather than "code". A positive Result
     * shows a toast and reloads the detail so the new average appears.
     */
    private void submitScore(int pingfen) {
        String url = "/api/ke/SetCourseScoreJson";
        HashMap<String, String> map = new HashMap<>();
        map.put("score", pingfen + "");
        map.put("courseId", courseInfo.CourseId + "");
        NetManager netManager = new NetManager(context);
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsondata = JSON.parseObject(response.body());
                int result = jsondata.getInteger("Result");
                if (result > 0) {
                    Toast.makeText(context, "打分成功", Toast.LENGTH_LONG).show();
                    loadCourseDetail();
                } else {
                    String message = jsondata.getString("Message");
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the agent-application web page for this course's Share value. User id 21 is stopped
     * with a dialog; invited users get a different title.
     */
    private void bindApplyCourseTap() {
        if (myid == 21) {
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "您是体验用户请先登录！", null);
            return;
        }
        String title = "申请代理推介此" + keText;
        if (courseInfo.Isinvite) {
            title = "我作为推介员代理推介该" + keText;
        }
        String url = http_base + "/Sales/ApplySalesInviteManager?&isToAgent=1&type=2&share=" + courseInfo.Share;
        Intent intent = new Intent();
        intent.setClass(context, ShowWebViewActivity.class);
        intent.putExtra("moduleid", 888);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    //分享海报
    private void bindPostersTap() {
        if (TextUtils.isEmpty(courseInfo.PosterUrl)) {
            Toast.makeText(context, "没有可看的海报", Toast.LENGTH_SHORT).show();
        } else {

            // posterType is 2 for live types and 7 otherwise.
            int posterType = 7;
            if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
                posterType = 2;
            }
            // Free items go straight to the direct-sale share page. Paid items first offer a
            // dialog whose two choices differ only in isdirectsale, 1 or 0.
            if (courseInfo.Price <= 0) {
                String url = "/sales/ShareFriendPhone?dataId=" + courseInfo.CatalogInfo.DataId + "&posterType=" + posterType + "&posterId=" + courseInfo.PosterId + "&isdirectsale=1";
                Intent intent = new Intent();
                intent.setClass(context, ShowWebViewActivity.class);
                intent.putExtra("moduleid", 888);
                intent.putExtra("url", url);
                intent.putExtra("isShare", true);
                intent.putExtra("shareTitle", courseInfo.coursename);
                startActivity(intent);
            } else {
                final int finalPosterType = posterType;
                DialogShare.getInstance(new DialogShare.OnZhixiaoClickListener() {
                    @Override
                    public void onClick() {
                        String url = "/sales/ShareFriendPhone?dataId=" + courseInfo.CatalogInfo.DataId + "&posterType=" + finalPosterType + "&posterId=" + courseInfo.PosterId + "&isdirectsale=1";
                        Intent intent = new Intent();
                        intent.setClass(context, ShowWebViewActivity.class);
                        intent.putExtra("moduleid", 888);
                        intent.putExtra("url", url);
                        intent.putExtra("isShare", true);
                        intent.putExtra("shareTitle", courseInfo.coursename);
                        startActivity(intent);
                    }
                }, new DialogShare.OnFenxiaoClickListener() {
                    @Override
                    public void onClick() {
                        String url = "/sales/ShareFriendPhone?posterType=" + finalPosterType + "&dataId=" + courseInfo.CatalogInfo.DataId + "&posterId=" + courseInfo.PosterId + "&isdirectsale=0";
                        Intent intent = new Intent();
                        intent.setClass(context, ShowWebViewActivity.class);
                        intent.putExtra("moduleid", 888);
                        intent.putExtra("url", url);
                        intent.putExtra("isShare", true);
                        intent.putExtra("shareTitle", courseInfo.coursename);
                        startActivity(intent);
                    }
                }).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "dialog");

            }

        }

    }


    //*************************************************************************************
    /**
     * 获取课件列表
     */
    private void loadCoursewareList() {
        if (courseInfo == null || courseInfo.CourseId == 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("courseId", courseInfo.CourseId + "");
        NetManager netManager = new NetManager(context);
        String url = "/Ke/GetCoursetCoursewareJson";
        netManager.post("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                int resultCode = result.getInteger("Result");
                // A negative Result shows the server message and keeps the old list.
                if (resultCode < 0) {
                    String message = result.getString("Message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    courseware = JSON.parseArray(result.getJSONArray("Attachments").toJSONString(), AttachmentEntityNew.class);
                    // Each attachment starts unselected with 0 progress before being displayed.
                    for (int i = 0; i < courseware.size(); i++) {
                        AttachmentEntityNew attach = courseware.get(i);
                        attach.choose = false;
                        attach.percent = 0;
                    }
                    setCoursewareFragmentContent();
                }
            }
        });
    }

    /**
     * Passes the catalog rows to the schedule tab and routes row taps to go().
     */
    private void setTeachingArrangeFragmentContent() {
        if (teachingArrangeFragment == null)
            return;
        teachingArrangeFragment.setList(data6liveCatalogEntities);
        teachingArrangeFragment.setOnCatalogItemClickListener(new TeachingArrangeFragment.OnCatalogItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                go(position);
            }
        });
    }

    /**
     * Created in createFragments only when the library-catalog tab exists.
     */
    EBookFragment eBookFragment;
    /**
     * Passes the catalog rows to the e-book tab and opens a tapped entry by its attachment type.
     * Images open in the image viewer as a one-item list and videos in the player, both using the
     * download URL built from BookId.
     */
    private void setEbookFragmentContent() {
        if (eBookFragment == null) {
            return;
        }
        eBookFragment.setList(data6liveCatalogEntities);
        eBookFragment.setOnCatalogItemClickListener(new EBookFragment.OnCatalogItemClickListener() {
            @Override
            public void onItemClickListener(LiveCatalogEntity bean) {
                if (bean == null) return;
                String type = Util.getAttachmentType(bean.BookExt);
                if (type.equals("image")) {
                    String imgURL = Constants.getHttpBase(context) + "/Attachment/DownloadFile/" + bean.BookId;
                    ArrayList<String> imgsUrl = new ArrayList<>();
                    imgsUrl.add(imgURL);

                    Intent intent = new Intent(context, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", 0);
                    intent.putExtra("pic_list", imgsUrl);
                    startActivity(intent);

                } else if (type.equals("video")) {
                    Intent intent = new Intent(context, PlayVideoActivity.class);
                    intent.putExtra("VIDEO_PATH", Constants.getHttpBase(context) + "/Attachment/DownloadFile/" + bean.BookId);
                    context.startActivity(intent);

                } else {
                    String url = Constants.getHttpBase(context) + "/Attachment/DownloadFile/" + bean.BookId;
                    File file = new File(url);
                    FileUtils.open(context, file);
                }
            }
        });
    }

    /**
     * Gives the content tab the raw HTML Contents and the converted attachment list.
     */
    private void setTrainContentFragmentContent() {
        if (trainContentFragment == null)
            return;
        trainContentFragment.setContent(courseInfo.Contents);
        trainContentFragment.setAtts(Util.convertAttachmentEntityList(attachments));
    }

    /**
     * The lecturer's grade is passed only to a teacher viewing their own course; everyone else
     * gets -1.
     */
    private void setLecturerFragmentContent() {
        if (lecturerFragment == null)
            return;
        lecturerFragment.setUserId(courseInfo.TeacherUserId);
        lecturerFragment.setAvator(courseInfo.avatar);
        lecturerFragment.setUsername(courseInfo.TeacherRealName);
        if (courseInfo.IsTeacher)
            lecturerFragment.setTeachergrade(courseInfo.TeacherGrade);
        else
            lecturerFragment.setTeachergrade(-1);
        lecturerFragment.setContent(courseInfo.TeacherContents);
    }

    /**
     * Passes the catalog rows and courseInfo to the live catalog tab and routes row taps to go().
     */
    private void setLiveCatalogFragmentContent() {
        if (liveCatalogFragment == null)
            return;
        liveCatalogFragment.setList(data6liveCatalogEntities);
        liveCatalogFragment.setCourseInfo(courseInfo);
        liveCatalogFragment.setOnCatalogItemClickListener(new LiveCatalogFragment2.OnCatalogItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                go(position);
            }
        });
    }

    /**
     * Acts on a tapped catalog row by its state. Live rows open the live room for viewers with
     * access; upcoming rows only record catalogId, so the next detail load is for that catalog;
     * ended rows open the recording when a video URL exists and the viewer has access, and show a
     * toast otherwise. Non-live types open the row in the audio/video detail for viewers with
     * access.
     */
    private void go(int position) {
        LiveCatalogEntity catalog = data6liveCatalogEntities.get(position);
        if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {//直播
            if (catalog.state == 0) {
                if (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(context) || courseInfo.isbuy) {
                    PermissionUtils.checkVideo(context, new PermissionUtils.CheckPermissionFinishListener() {
                        @Override
                        public void onFinish(boolean isOK) {
                            goLiving();
                        }
                    });
                }
            } else if (catalog.state == 1) {//即将直播
                catalogId = catalog.CatalogId;
            } else if (catalog.state == 2) {//直播结束
                if (!TextUtils.isEmpty(catalog.VideoUrl) && (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(context) || courseInfo.isbuy)) {
                    Intent intent = new Intent();
                    intent.setClass(context, TrainingAVDetailActivity.class);
                    intent.putExtra("CourseId", courseInfo.CourseId);
                    intent.putExtra("catalogId", catalog.CatalogId);
                    intent.putExtra("planId", planId);

                    intent.putExtra("status", status);
                    intent.putExtra("isMeetingEnter", isMeetingEnter);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "直播已结束", Toast.LENGTH_SHORT).show();
                }
            }
        } else {//点播
            if (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(context) || courseInfo.isbuy) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingAVDetailActivity.class);
                intent.putExtra("CourseId", courseInfo.CourseId);
                intent.putExtra("catalogId", catalog.CatalogId);
                intent.putExtra("planId", planId);

                intent.putExtra("status", status);
                intent.putExtra("isMeetingEnter", isMeetingEnter);
                startActivity(intent);
            }
        }
    }

    //play living video
    private void goLiving() {
        // Sends the whole courseInfo as JSON along with the catalog, plan and course ids.
        PermissionUtils.checkVideo(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean isOK) {
                Intent intent = new Intent();
                intent.setClass(context, LivingActivity.class);
                intent.putExtra("catalogid", courseInfo.CatalogInfo.CatalogId);
                intent.putExtra("planId", planId);
                intent.putExtra("courseId", courseInfo.CourseId);
                intent.putExtra("CourseInfo", JSON.toJSONString(courseInfo));
                startActivity(intent);
            }
        });

    }

    /**
     * Pushes the label texts, the assistant flag and the teacher id to the assistant tab, then
     * asks it to refresh.
     */
    private void setAssistantFragmentContent() {
        if (assistantFragment == null)
            return;
        assistantFragment.setPeiText(peiText);
        assistantFragment.setkeText(keText);
        assistantFragment.setIsAssistant(isAssistant);
        assistantFragment.setTeacheruserid(courseInfo.TeacherUserId);
        assistantFragment.review();
    }

    /**
     * Hands the current courseware list to its fragment when that tab exists.
     */
    private void setCoursewareFragmentContent() {
        if (coursewareFragment == null)
            return;
        coursewareFragment.setList(courseware);
    }

    private void setStudentsFragmentContent() {
        if (studentsFragment == null)
            return;
        studentsFragment.setList(students);
    }

    /**
     * Loads one page of up to 200 sales agents, current or history, joins each to its user record
     * by UserId, and passes the list to the agents tab.
     */
    private void loadinviteusersList(boolean isHistory) {
        String url = "/api/ke/inviteuser/" + CourseId + "/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", "200");
        map.put("isHistory", isHistory + "");
        map.put("keyword", "");
        NetManager netManager = new NetManager(context);
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                if (result.getInteger("code") >= 0) {
                    inviteusers = JSON.parseArray(result.getJSONArray("data").toJSONString(), SalesInviteUserModel.class);
                    List<UserBaseEntity> userList = JSON.parseArray(result.getJSONArray("data2").toJSONString(), UserBaseEntity.class);


                    for (int i = 0; i < inviteusers.size(); i++) {
                        SalesInviteUserModel invite = inviteusers.get(i);
                        UserBaseEntity user = null;
                        // Linear search for each agent's user; an agent without a matching user
                        // keeps its name, sex and avatar unset.
                        for (int j = 0; j < userList.size(); j++) {
                            if (userList.get(j).UserId == invite.UserId) {
                                user = userList.get(j);
                                break;
                            }
                        }
                        if (user != null) {
                            invite.realname = user.RealName;
                            invite.sex = user.Sex;
                            // An empty avatar falls back to a path built from the user's sex, and
                            // the ".60.png" suffix is then appended to whichever path is used.
                            if (TextUtils.isEmpty(user.Avatar)) {
                                user.Avatar = "/images/avatar/" + user.Sex + ".png";
                            }
                            invite.avatar = user.Avatar + ".60.png";
                        }
                    }
                    inviteUsersFragment.setList(inviteusers);
                }
            }
        });
    }

    /**
     * Loads up to 100 students in a single page, joins them to their user records the same way,
     * labels the purchase type, and refreshes the student tab.
     */
    private void loadStudentList() {
        String url = "/api/ke/student/" + CourseId + "/list";
        NetManager netManager = new NetManager(context);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("size", "100");
        map.put("keyword", "");
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                if (result.getInteger("code") >= 0) {
                    students = JSON.parseArray(result.getJSONArray("data").toJSONString(), SalesStudentModel.class);
                    List<UserBaseEntity> userList = JSON.parseArray(result.getJSONArray("data2").toJSONString(), UserBaseEntity.class);


                    for (int i = 0; i < students.size(); i++) {
                        SalesStudentModel student = students.get(i);
                        UserBaseEntity user = null;
                        for (int j = 0; j < userList.size(); j++) {
                            if (userList.get(j).UserId == student.UserId) {
                                user = userList.get(j);
                                break;
                            }
                        }
                        if (user != null) {
                            student.RealName = user.RealName;
                            student.Sex = user.Sex;
                            if (TextUtils.isEmpty(user.Avatar)) {
                                user.Avatar = "/images/avatar/" + user.Sex + ".png";
                            }
                            student.Avatar = user.Avatar + ".60.png";


                            // DataType 2 and 4 get purchase labels; any other type keeps its
                            // existing typename.
                            if (student.DataType == 2)
                                student.typename = "直播购买";
                            else if (student.DataType == 4)
                                student.typename = "点播购买";
                        }
                    }
                    setStudentsFragmentContent();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bindleadCourse:
                bindleadCourse();
                break;
            case R.id.tv_bindsalesTap:
                bindsalesTap();
                break;
            case R.id.tv_bindTry:
                bindTry();
                break;
            case R.id.tv_bindBuyCourse:
                bindBuyCourse();
                break;
            case R.id.rl_share:
            case R.id.tv_bindPostersTap:
                bindPostersTap();
                break;
            case R.id.tv_bindCollection:
                bindCollection();
                break;
            case R.id.tv_bindScoreTap:
                bindScoreTap();
                break;
            case R.id.tv_bindApplyCourseTap:
                bindApplyCourseTap();
                break;
            default:
                break;
        }
    }
}
