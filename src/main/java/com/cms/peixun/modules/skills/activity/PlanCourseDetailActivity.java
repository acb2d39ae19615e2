/*
 * Shows one course, or one catalog entry of it, inside a training plan, and sends the user on to
 * live, video, question and statistics screens. onCreate only reads intent extras; every onResume
 * re-binds the views, resets the tab row to its first tab and calls loadCourseDetail. That
 * request's callback parses the reply into courseInfo, attachments and data6liveCatalogEntities,
 * derives live, ended and countdown flags and a state for each catalog entry, and then calls
 * showView. showView sets the header, buttons and poster labels from that shared state and
 * rebuilds the tabs and their fragments through initOptions; when any of its four permission
 * checks passes, it also builds the assessment-settings tabs. Tab taps swap fragments and lazily
 * load students or courseware, button taps arrive in onClick, and a Timer posts countDown to the
 * main thread once a second until the live start time.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.cms.common.PermissionUtils;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.fragmentdialog.question.CatalogSectionAdapter;
import com.cms.common.widget.fragmentdialog.question.DialogQuestionList;
import com.cms.common.widget.fragmentdialog.question.QuestionSectionDialog;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.CatalogInfoModel;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.CourseLearnModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.bean.ke.SalesInviteUserModel;
import com.cms.peixun.bean.ke.TeamsPercentsModel;
import com.cms.peixun.bean.plan.CourseAssessmentsAnswer;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.bean.sales.SalesStudentModel;
import com.cms.peixun.bean.sales.SalesTeacherPercent;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.skills.fragment.CourseExamSettingFragment;
import com.cms.peixun.modules.skills.fragment.CoursewareFragment;
import com.cms.peixun.modules.skills.fragment.LecturerFragment;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment;
import com.cms.peixun.modules.skills.fragment.PersonFaceSettingFragment;
import com.cms.peixun.modules.skills.fragment.SetClassHourFragment;
import com.cms.peixun.modules.skills.fragment.StudentsFragment;
import com.cms.peixun.modules.skills.fragment.TeachingArrangeFragment;
import com.cms.peixun.modules.skills.fragment.TrainContentFragment;
import com.cms.peixun.modules.training.activity.TrainingAVDetailActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.CenterTimer;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as the click listener for the buttons and statistics labels in
 * initView, and onClick dispatches by view id. Nearly all state lives in package-private fields
 * that the network callbacks overwrite and that showView and the tap handlers read later, so a
 * handler sees whatever the most recent successful load left behind.
 */
public class PlanCourseDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    static final String Tag = "PlanCourseDetailActivity";
    /**
     * Paging for loadCourseList: pageIndex is 1-based and moves up by one after each page only
     * while the server count says more rows remain.
     */
    int pageSize = 10;
    int pageIndex = 1;
    /**
     * Comes from the intent. It is part of the detail URL, and when it is above 0 the displayed
     * course name becomes the catalog entry's title instead of the course name.
     */
    int catalogId;
    List<CouresListModel> courses = new ArrayList<>();
    /**
     * Set by loadCourseList once the last page has been read; while it is true, loadCourseList
     * returns without a request.
     */
    boolean noAnyMore = false;
    boolean isFirstLoading = true;
    boolean isActive = true;

    ImageView iv_cover_image;
    TextView tv_coursename;
    TextView tv_catalog_time;

    TabLayout tabLayout;
    private FragmentManager fm;
    TrainContentFragment trainContentFragment = null;
    LecturerFragment lecturerFragment = null;
    LiveCatalogFragment liveCatalogFragment = null;
    TeachingArrangeFragment teachingArrangeFragment = null;
    CoursewareFragment coursewareFragment = null;
    StudentsFragment studentsFragment = null;
    PersonFaceSettingFragment personFaceSettingFragment = null;
    CourseExamSettingFragment courseExamSettingFragment = null;
    SetClassHourFragment setClassHourFragment = null;

    TitleBarView titleBarView;
    boolean firstInit = true;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<Fragment> assessFragmentList = new ArrayList<>();

    int planId;
    boolean shouldReloadModuleBadge = true;
    boolean isAccepted = true;
    int Price = 0;
    /**
     * The field initializer runs when the activity object is constructed, so this is the activity
     * itself. It is used as the context for requests, dialogs, toasts, preferences and intents.
     */
    Context context = this;
    String coursetype;
    boolean showModal = false;
    boolean showShareModal = false;
    String contents = "";
    List<AttachmentNewModel> attachments;
    List<CatalogInfoModel> catalogs = new ArrayList<>();
    List<SalesStudentModel> students = new ArrayList<>();
    List<SalesInviteUserModel> inviteusers = new ArrayList<>();
    List<TeamsPercentsModel> teamsPercents = new ArrayList<>();
    SalesAssistantModel assistant;
    double systempercent;
    double assistantuserid;
    double assistantpercent;
    double percent1;
    double percent2;
    double percent3;
    LinearLayout ll_options, ll_posters_container;
    TextView tv_options_hour_statistics, tv_options_exam_statistics;

    CenterTimer centerTimer;
    int selectIndex = 0;
    int selectType;
    CouresInfoModel courseInfo;
    JSONObject preview = new JSONObject();
    /**
     * Tab descriptors in the order addOptions appended them. onResume marks entry 0 active when it
     * resets the tab row, and initOptions fills the list.
     */
    List<Module> modules = new ArrayList<>();
    boolean showFloatButton = false;
    boolean fromInternal = false;
    boolean isinvite = false;
    boolean isteacher = false;
    boolean isaistant = false;
    boolean isbuy = false;
    /**
     * Logged-in user id read from SharedPreferences in onCreate; it falls back to 0 when no value
     * is stored.
     */
    int myid;
    int userType = 1;
    int liveType = 2;
    boolean isUpdate = false;
    String wxmpCodeSrc = "";
    int downSelect = 0;
    int helpHeight = 0;
    DisplayImageOptions options;
    List<Preferential> preferentials = new ArrayList<>();
    boolean isCT = false;
    boolean isScore = false;
    boolean showCourseware = false;
    List<AttachmentEntityNew> courseware = new ArrayList<>();
    boolean isCountdown = false;
    boolean isDown = true;
    boolean isPromptStart = false;
    boolean isUserFree = false;
    boolean dispEnter = true;
    boolean isEnd = false;
    int selectUserType = 0;
    int plantype = 1;
    boolean isAssistant = false;
    boolean isstudentcircle = false;
    boolean isShow = false;
    List<ElectricityPlanQuestionBankEntity> answerList = new ArrayList<>();
    boolean isnostart = false;
    boolean isgotoquestion = true;
    boolean isShowSection = false;
    /**
     * Comes from the intent and is forwarded to the video screen. The value 3 changes which
     * question buttons showFloatButtons reveals, and it suppresses the answer prompt in
     * _bindleadCourse.
     */
    int status = 0;
    boolean isCanAnswer = false;
    boolean istianjinplan = false;
    int videoonhook = 0;
    int videoplayrecord = 0;
    /**
     * Comes from the intent. A value above 0 lets the user start answering even when not all
     * course sections are finished; see bindShowSectionTap, gotoAnswer and showFloatButtons.
     */
    int isAllowFreeExam = 0;
    boolean isShowAssessments = false;
    /**
     * Catalog entries parsed from the "data6" array of the detail reply. Each load replaces the
     * list, and showView hands the new list to the fragments again. Positions reported by the
     * catalog fragments index into this list, so the fragments must show it in the same order.
     */
    List<LiveCatalogEntity> data6liveCatalogEntities = new ArrayList<>();
    List<String> posters = null;

    Button btn_bindShowSectionTap, btn_bindContinueTap, btn_gotoAnswer;
    Button btn_bindAssessmentTap, btn_bindleadCourse, btn_bindEnterCourseTap;
    /*课程考核设置*/
    TabLayout tabLayout_course_assess;
    RelativeLayout content_layout_access;
    LinearLayout ll_assess_tip;
    private FragmentManager fmAssess;
    LinearLayout ll_issetquestion;
    int teacherUserId;
    PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * The Timer and its task are created together by initTimer and dropped together by
     * clearTimeout. A cancelled Timer cannot schedule again, so both references are nulled and
     * recreated for the next countdown.
     */
    Timer intervalTime;
    TimerTask intervalTimeTask;
    int CourseId;
    boolean isheadmaster = false;
    boolean isStudent = false;
    /**
     * Guards startIntervalTimer so the same TimerTask is never scheduled twice; scheduling an
     * already scheduled task makes Timer throw IllegalStateException.
     */
    boolean intervalTime_IsRun = false;
    /**
     * Set when goAV starts the video screen and cleared in onResume, so quick repeated taps launch
     * that screen only once per visit.
     */
    boolean goav_activity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_plan_course_detail);
        // An absent extra yields 0 here, which replaces the field's initial value of 1. Only the
        // value 2 has an effect in this class: the loaded course is then treated as bought.
        plantype = getIntent().getIntExtra("plantype", 0);
        isAssistant = getIntent().getBooleanExtra("isAssistant", false);
        isAllowFreeExam = getIntent().getIntExtra("isAllowFreeExam", 0);
        istianjinplan = getIntent().getBooleanExtra("istianjinplan", false);
        videoonhook = getIntent().getIntExtra("videoonhook", 0);
        videoplayrecord = getIntent().getIntExtra("videoplayrecord", 0);
        isstudentcircle = getIntent().getBooleanExtra("isstudentcircle", false);
        isheadmaster = getIntent().getBooleanExtra("isheadmaster", false);
        isnostart = getIntent().getBooleanExtra("isnostart", false);
        status = getIntent().getIntExtra("status", 0);
        catalogId = getIntent().getIntExtra("catalogId", 0);
        CourseId = getIntent().getIntExtra("CourseId", 0);
        planId = getIntent().getIntExtra("planId", 0);
        isUserFree = getIntent().getBooleanExtra("isUserFree", false);
        // Same preference key that createFragments reads again when it builds the teacher,
        // catalog, student and courseware fragments.
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        fromInternal = getIntent().getBooleanExtra("fromInternal", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs on every resume, not once in onCreate. It looks up the same view objects
        // again and sets their listeners again; each set... call replaces the previous listener.
        initView();
        goav_activity = false;
        if (!showCourseware) {
            isActive = true;
            // modules is empty until a detail load has run showView, so on the first resume only
            // loadCourseDetail below runs.
            if (modules.size() > 0) {
                for (int i = 0; i < modules.size(); i++) {
                    modules.get(i).isactive = false;
                }
                modules.get(0).isactive = true;
                selectIndex = 0;
                // A null module counts as id 0 in changeFragment, which shows the training-content
                // fragment. fm already exists here because modules is only non-empty after
                // createFragments has run.
                changeFragment(null);
                bindClickNewsTab(0);
                // If tab 0 is already selected, select() only reaches the empty onTabReselected;
                // otherwise the tab listener runs changeFragment and bindClickNewsTab again with
                // module 0.
                if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                    tabLayout.getTabAt(0).select();
                }
            }
            if (shouldReloadModuleBadge) {
                shouldReloadModuleBadge = false;
            }
        }
        // Reloads on every resume, so returning from the live or video screen refreshes progress,
        // answer flags and catalog states.
        loadCourseDetail();
    }

    /**
     * Describes one tab. The id picks the fragment in changeFragment and the lazy load in
     * bindClickNewsTab: 0 training content, 1 lecturer, 2 teaching arrangement, 3 students, 4
     * course catalog, 10 courseware.
     */
    class Module {
        public int id;
        public String name;
        public boolean isactive;

        public Module(int id, String name, boolean isactive) {
            super();
            this.id = id;
            this.name = name;
            this.isactive = isactive;
        }

        /**
         * Two modules are equal when their ids match; name and isactive are ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Module other = (Module) obj;
            if (id != other.id)
                return false;
            return true;
        }
    }

    class Preferential {
        public int id;
        public String name;
        public String number;
        public boolean editor;
    }

    //海报图片
    class Poster {
        public int id;
        public String img;
        String name;
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.ui_navigation_header);
        centerTimer = (CenterTimer) findViewById(R.id.center_timer);

        // Empty or failing cover URLs fall back to the bundled webinar image. Loaded bitmaps are
        // cached in memory and on disk, so repeated reloads do not fetch the cover again.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(getDrawable(R.mipmap.cynelin_webinar)).showImageOnFail(getDrawable(R.mipmap.cynelin_webinar)).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
        iv_cover_image = (ImageView) findViewById(R.id.iv_cover_image);
        btn_bindleadCourse = (Button) findViewById(R.id.btn_bindleadCourse);
        btn_bindEnterCourseTap = (Button) findViewById(R.id.btn_bindEnterCourseTap);
        btn_bindleadCourse.setOnClickListener(this);
        btn_bindEnterCourseTap.setOnClickListener(this);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // Pulling down repeats the full detail load. The request's onFinish ends the refresh
        // spinner whether the load succeeded or failed.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadCourseDetail();
            }
        });

        btn_bindAssessmentTap = (Button) findViewById(R.id.btn_bindAssessmentTap);
        //问答考核
        ll_issetquestion = (LinearLayout) findViewById(R.id.ll_issetquestion);
        btn_bindShowSectionTap = (Button) findViewById(R.id.btn_bindShowSectionTap);
        btn_bindShowSectionTap.setOnClickListener(this);
        btn_bindContinueTap = (Button) findViewById(R.id.btn_bindContinueTap);
        btn_bindContinueTap.setOnClickListener(this);
        btn_gotoAnswer = (Button) findViewById(R.id.btn_gotoAnswer);
        btn_gotoAnswer.setOnClickListener(this);
        //考核设置
        ll_options = findViewById(R.id.ll_options);
        tv_options_hour_statistics = findViewById(R.id.tv_options_hour_statistics);
        tv_options_exam_statistics = findViewById(R.id.tv_options_exam_statistics);
        tv_options_hour_statistics.setOnClickListener(this);
        tv_options_exam_statistics.setOnClickListener(this);

        tv_coursename = (TextView) findViewById(R.id.tv_coursename);
        tv_catalog_time = (TextView) findViewById(R.id.tv_catalog_time);

        ll_posters_container = (LinearLayout) findViewById(R.id.ll_posters_container);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        tabLayout_course_assess = findViewById(R.id.tabLayout_course_assess);
        content_layout_access = findViewById(R.id.content_layout_access);
        ll_assess_tip = findViewById(R.id.ll_assess_tip);

    }

    /**
     * Keeps modules and the tab row in step: each module is appended to the list and becomes a tab
     * whose tag is the module itself. The tab listener in initOptions casts that tag back to
     * Module.
     */
    private void addOptions(Module module) {
        modules.add(module);
        tabLayout.addTab(tabLayout.newTab().setText(module.name).setTag(module));
    }

    /**
     * The tags 0, 1 and 2 are indices into assessFragmentList. They match only because
     * addCourseAssessFragment adds the face-recognition, exam and class-hour fragments in that
     * same order.
     */
    private void addCourseAssess() {
        tabLayout_course_assess.removeAllTabs();
        tabLayout_course_assess.addTab(tabLayout_course_assess.newTab().setText("人脸识别过程点名设置").setTag(0));
        tabLayout_course_assess.addTab(tabLayout_course_assess.newTab().setText("课程考试设置").setTag(1));
        tabLayout_course_assess.addTab(tabLayout_course_assess.newTab().setText("计划课时设置").setTag(2));
    }

    /**
     * Each assessment fragment is created and added only once, or taken back by its tag from the
     * ones the system restored with a recreated screen, so a reload only pushes new data into
     * them. The transaction shows the first one and hides the others. It is executed at once so
     * the set...Content calls in showView reach attached fragments.
     */
    private void addCourseAssessFragment() {
        if (personFaceSettingFragment == null) {
            personFaceSettingFragment = (PersonFaceSettingFragment) getSupportFragmentManager().findFragmentByTag("assess0");
            if (personFaceSettingFragment == null) personFaceSettingFragment = PersonFaceSettingFragment.newInstance();
            assessFragmentList.add(personFaceSettingFragment);
        }
        if (courseExamSettingFragment == null) {
            courseExamSettingFragment = (CourseExamSettingFragment) getSupportFragmentManager().findFragmentByTag("assess1");
            if (courseExamSettingFragment == null) courseExamSettingFragment = CourseExamSettingFragment.newInstance(planId, isheadmaster);
            assessFragmentList.add(courseExamSettingFragment);
        }
        if (setClassHourFragment == null) {
            setClassHourFragment = (SetClassHourFragment) getSupportFragmentManager().findFragmentByTag("assess2");
            if (setClassHourFragment == null) setClassHourFragment = SetClassHourFragment.newInstance();
            assessFragmentList.add(setClassHourFragment);
        }

        if (fmAssess == null) {
            fmAssess = getSupportFragmentManager();
        }

        FragmentTransaction ft = fmAssess.beginTransaction();

        for (int i = 0; i < assessFragmentList.size(); i++) {
            if (!assessFragmentList.get(i).isAdded())
                ft.add(R.id.content_layout_access, assessFragmentList.get(i), "assess" + i);
            if (i == 0) {
                ft.show(assessFragmentList.get(0));
            } else {
                ft.hide(assessFragmentList.get(i));
            }
        }
        ft.commit();
        fmAssess.executePendingTransactions();
    }

    /**
     * The listener casts the tab tag to int, so every tab added to this TabLayout must carry an
     * Integer tag, as addCourseAssess does.
     */
    private void initCourseAssess() {
        tabLayout_course_assess.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout_course_assess.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = (int) tab.getTag();
                showCourseAssessView(index);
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
     * Uses fmAssess, which addCourseAssessFragment assigns, and index must be a valid position in
     * assessFragmentList. All fragments are hidden first so exactly one remains visible after the
     * commit.
     */
    private void showCourseAssessView(int index) {
        FragmentTransaction ft = fmAssess.beginTransaction();
        for (int i = 0; i < assessFragmentList.size(); i++) {
            Fragment fragment = assessFragmentList.get(i);
            ft.hide(fragment);
        }
        Fragment fragment = assessFragmentList.get(index);
        if (fragment != null) ft.show(fragment);
        ft.commit();
    }

    /**
     * Like the two setters below, this returns without effect when the fragment has not been
     * created yet, that is, when showView never reached the assessment branch.
     */
    private void setPersonFaceSettingFragmentContent() {
        if (personFaceSettingFragment == null) return;
        personFaceSettingFragment.setList(data6liveCatalogEntities);
    }

    private void setCourseExamSettingFragmentContent() {
        if (courseExamSettingFragment == null) return;
        courseExamSettingFragment.setContent(courseInfo, data6liveCatalogEntities);
    }

    /**
     * courseInfo is dereferenced without a check. This is safe only because showView, its sole
     * caller here, has already returned on a null courseInfo.
     */
    private void setSetClassHourFragmentContent() {
        if (setClassHourFragment == null) return;
        setClassHourFragment.setList(data6liveCatalogEntities);
        setClassHourFragment.setCourseId(courseInfo.CourseId);
        setClassHourFragment.setPlanId(planId);
        setClassHourFragment.setCourseName(courseInfo.coursename);
    }

    /**
     * With selectIndex 0 the tabs are training content and lecturer, then course catalog for
     * coursetype 2 or 4 or teaching arrangement otherwise, then students when IsTeacher or
     * Isinvite, and always courseware. Example: coursetype 2 for a buyer with neither flag yields
     * four tabs with ids 0, 1, 4 and 10.
     */
    private void initOptions() {
        tabLayout.removeAllTabs();
        //培训内容，主讲人简介，授课安排，课件，学员名单 Module
        //课程目录，课件
        if (selectIndex == 0) {
            addOptions(new Module(0, "培训内容", true));
            addOptions(new Module(1, "主讲人简介", false));
            if (courseInfo.coursetype == 2 || courseInfo.coursetype == 4) {
                //课程目录
                addOptions(new Module(4, "课程目录", false));
            } else {
                //授课安排
                addOptions(new Module(2, "授课安排", false));
            }
            if (courseInfo.IsTeacher || courseInfo.Isinvite) {
                //学员列表
                addOptions(new Module(3, "学员列表", false));
            }
            addOptions(new Module(10, "课件", false));
        }
        //创建Fragment
        createFragments();

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab tag is the Module that addOptions stored. Selecting a tab swaps the visible
        // fragment and then triggers the lazy load for that tab's id.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module m = (Module) tab.getTag();
                LogUtil.i(Tag, "" + m.toString());
                changeFragment(m);
                //绑点击事件
                bindClickNewsTab(m.id);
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
     * Each fragment is built once, guarded by its field being null, and appended to fragmentList
     * in the order the modules first list them. Later loads reuse these instances and only push
     * new data into them.
     */
    private void createFragments() {
        //创建Fragment
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).id == 0) {
                if (trainContentFragment == null) {
                    trainContentFragment = TrainContentFragment.newInstance();
                    fragmentList.add(trainContentFragment);
                }
            } else if (modules.get(i).id == 1) {
                if (lecturerFragment == null) {
                    lecturerFragment = LecturerFragment.newInstance();
                    fragmentList.add(lecturerFragment);
                }
            } else if (modules.get(i).id == 2) {
                if (teachingArrangeFragment == null) {
                    // The teaching-arrangement fragment receives the user id and the courseInfo of
                    // the load that created it; later loads update it only through setList.
                    teachingArrangeFragment = TeachingArrangeFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue(), courseInfo);
                    fragmentList.add(teachingArrangeFragment);
                }
            } else if (modules.get(i).id == 4) {
                if (liveCatalogFragment == null) {
                    liveCatalogFragment = LiveCatalogFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
                    fragmentList.add(liveCatalogFragment);
                }
            } else if (modules.get(i).id == 3) {
                if (studentsFragment == null) {
                    studentsFragment = StudentsFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
                    fragmentList.add(studentsFragment);
                }
            } else if (modules.get(i).id == 10) {
                if (coursewareFragment == null) {
                    coursewareFragment = CoursewareFragment.newInstance(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
                    fragmentList.add(coursewareFragment);
                }
            }
        }

        if (fm == null) {
            fm = getSupportFragmentManager();
        }

        // Only the first call adds fragmentList to content_layout, showing entry 0 and hiding the
        // rest. Later calls leave the existing fragment transactions alone.
        if (firstInit) {
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < fragmentList.size(); i++) {
                ft.add(R.id.content_layout, fragmentList.get(i));
                if (i == 0) {
                    ft.show(fragmentList.get(0));
                } else {
                    ft.hide(fragmentList.get(i));
                }
            }
            ft.commit();
            // Runs the add transaction at once so the fragments are attached before the
            // set...Content calls below hand them data.
            fm.executePendingTransactions();
        }

        //设置Fragment数据
        setTrainContentFragmentContent();
        setLecturerFragmentContent();
        if (courseInfo.coursetype == 2 || courseInfo.coursetype == 4) {
            setLiveCatalogFragmentContent();
        } else {
            setTeachingArrangeFragmentContent();
        }
        setCoursewareFragmentContent();
        firstInit = false;
    }

    private void setTeachingArrangeFragmentContent() {
        if (teachingArrangeFragment == null) return;
        teachingArrangeFragment.setList(data6liveCatalogEntities);
        // The position from the fragment goes straight to bindCatalogTap as an index into
        // data6liveCatalogEntities.
        teachingArrangeFragment.setOnCatalogItemClickListener(new TeachingArrangeFragment.OnCatalogItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                bindCatalogTap(position);
            }
        });
    }

    private void setTrainContentFragmentContent() {
        if (trainContentFragment == null) return;
        trainContentFragment.setContent(courseInfo.Contents);
        // The attachments from "data2" are converted by Util before the fragment receives them.
        trainContentFragment.setAtts(Util.convertAttachmentEntityList(attachments));
    }

    private void setLecturerFragmentContent() {
        if (lecturerFragment == null) return;
        lecturerFragment.setAvator(courseInfo.avatar);
        lecturerFragment.setUsername(courseInfo.TeacherRealName);
        lecturerFragment.setUserId(courseInfo.TeacherUserId);
        // When IsTeacher is false, -1 is passed instead of TeacherGrade.
        if (courseInfo.IsTeacher) {
            lecturerFragment.setTeachergrade(courseInfo.TeacherGrade);
        } else {
            lecturerFragment.setTeachergrade(-1);
        }
        lecturerFragment.setContent(courseInfo.TeacherContents);
    }

    private void setLiveCatalogFragmentContent() {
        if (liveCatalogFragment == null) return;
        liveCatalogFragment.setIsteacher(courseInfo.IsTeacher);
        liveCatalogFragment.setCourseInfo(courseInfo);
        liveCatalogFragment.setList(data6liveCatalogEntities);
        // Same routing as the teaching-arrangement list: a tapped position goes to bindCatalogTap.
        liveCatalogFragment.setOnCatalogItemClickListener(new LiveCatalogFragment.OnCatalogItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                bindCatalogTap(position);
            }
        });
    }

    private void setCoursewareFragmentContent() {
        if (coursewareFragment == null) return;
        coursewareFragment.setList(courseware);
    }

    private void setStudentsFragmentContent() {
        if (studentsFragment == null) return;
        studentsFragment.setList(students);
    }

    /**
     * Hides every fragment and then shows the first one whose class matches the module id; a null
     * module means id 0. An id with no matching fragment (for example 5 or 6) leaves every
     * fragment hidden. fm must already be set by createFragments.
     */
    public void changeFragment(Module module) {
        int id = 0;

        if (module != null) {
            String type = module.name;
            id = module.id;
        }

        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;
        //先隐藏所有的Fragment
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment myfragment = fragmentList.get(i);
            ft.hide(myfragment);
        }
        if (id == 0) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof TrainContentFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
        } else if (id == 1) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof LecturerFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
        } else if (id == 2) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof TeachingArrangeFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
        } else if (id == 3) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof StudentsFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
        } else if (id == 4) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof LiveCatalogFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
        } else if (id == 10) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof CoursewareFragment) {
                    fragment = fragmentList.get(i);
                    break;
                }
            }
        }
        if (fragment != null) {
            ft.show(fragment);

        }
        ft.commit();
    }


    private void loadCourseDetail() {
        // Example: CourseId 12 and catalogId 0 request /api/ke/course/12/info/0. isFree is "1"
        // only when Power.iskeadmin holds, and isstudentcircle is sent as "true" or "false".
        String url = "/api/ke/course/" + CourseId + "/info/" + catalogId;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("planId", planId + "");
        map.put("isFree", Power.iskeadmin(context) ? "1" : "0");
        map.put("isstudentcircle", "" + isstudentcircle);

        new NetManager(context).get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // All parsing runs inside this try. A missing data array or a null CatalogInfo
                // ends up in the catch, which only prints the stack trace, so the screen keeps its
                // previous content.
                try {
                    JSONObject resdata = JSONObject.parseObject(response.body());
                    int code = resdata.getInteger("code");
                    // A code of 0 or more counts as success. Any negative code shows a
                    // network-error toast and leaves the state untouched.
                    if (code >= 0) {
                        // The reply is split into sections: "data" course, "data2" attachments,
                        // "data3" teacher profile, "data4" the teacher's user record, "data6"
                        // catalog entries.
                        courseInfo = JSON.parseObject(resdata.getJSONObject("data").toJSONString(), CouresInfoModel.class);
                        attachments = JSON.parseArray(resdata.getJSONArray("data2").toJSONString(), AttachmentNewModel.class);
                        KeTeacherModel keTeacherModel = JSON.parseObject(resdata.getJSONObject("data3").toJSONString(), KeTeacherModel.class);
                        UserBaseEntity userBaseEntity = JSON.parseObject(resdata.getJSONObject("data4").toJSONString(), UserBaseEntity.class);
                        data6liveCatalogEntities = JSON.parseArray(resdata.getJSONArray("data6").toJSONString(), LiveCatalogEntity.class);

                        contents = Util.deleteAllHTMLTag(courseInfo.Contents);

                        if (!TextUtils.isEmpty(courseInfo.PosterContents)) {
                            posters = new ArrayList<String>();
                            // The separator is "||", any single character, then "||". Example:
                            // "A||x||-||x||B" splits into A, -, B, and the dash and empty parts
                            // are dropped, leaving A and B. Text with no separator becomes a
                            // single poster entry unchanged.
                            String[] ary = courseInfo.PosterContents.split("\\|\\|.\\|\\|");
                            if (ary.length > 1) {
                                for (int i = 0; i < ary.length; i++) {
                                    if (TextUtils.isEmpty(ary[i]) || "-".equals(ary[i])) continue;
                                    posters.add(ary[i]);
                                }
                            } else {
                                posters.add(ary[0]);
                            }
                        }

                        // Treating plan type 2 as bought opens the live and replay paths that
                        // bindCatalogTap, binddtTap and showSectionPopwindow allow only for
                        // IsTeacher or isbuy.
                        if (plantype == 2) {
                            courseInfo.isbuy = true;
                        }

                        // Fields from the "data3" and "data4" sections are copied onto courseInfo
                        // so the fragments and the live screen, which receives courseInfo as JSON,
                        // can read them from one object.
                        courseInfo.avatar = userBaseEntity.Avatar;
                        courseInfo.sex = userBaseEntity.Sex;
                        courseInfo.realname = userBaseEntity.RealName;
                        courseInfo.TeacherGrade = keTeacherModel.TeacherGrade;
                        courseInfo.introduction = keTeacherModel.Introduction;
                        courseInfo.field = keTeacherModel.Field;

                        // From here on coursetype 1 and 3 are handled as scheduled live sessions
                        // with start and end times, while 2 and 4 get the course catalog, the
                        // enter-course button and the video screen.
                        courseInfo.coursetype = courseInfo.CatalogInfo.Type;
                        courseInfo.coursename = catalogId > 0 ? courseInfo.CatalogInfo.CatalogTitle : courseInfo.coursename;

                        // The server sends a relative path, so the HTTP base is prepended.
                        // courseInfo is freshly parsed on each load, so the prefix is never
                        // applied twice.
                        if (TextUtils.isEmpty(courseInfo.CatalogInfo.ImgUrl)) {
                            courseInfo.CatalogInfo.ImgUrl = Constants.getHttpBase(context) + "/Themes/1/images/live/cynelin-webinar.png";
                        } else {
                            courseInfo.CatalogInfo.ImgUrl = Constants.getHttpBase(context) + courseInfo.CatalogInfo.ImgUrl;
                        }
                        String qrcodeContent = Constants.getHttpBase(context) + courseInfo.PosterUrl;
                        boolean living = false;
                        if ((courseInfo.coursetype == 1 || courseInfo.coursetype == 3) && courseInfo.CatalogInfo.StartTime != null) {
                            courseInfo.isLiving = false;
                            long startTimeL = Util.getDateStr2Long(courseInfo.CatalogInfo.StartTime);
                            long endTimeL = Util.getDateStr2Long(courseInfo.CatalogInfo.EndTime);
                            long nowTime = new Date().getTime();
                            // Answering becomes possible once a session with questions has ended
                            // unanswered. This flag is only ever raised here and is not cleared by
                            // later loads in this activity.
                            if (courseInfo.CatalogInfo.QuestionCount > 0 && nowTime > endTimeL && !courseInfo.IsAnswer) {
                                isCanAnswer = true;
                            }
                            // A start time in the future starts the countdown, unless the caller
                            // passed isnostart.
                            if (startTimeL > nowTime && !isnostart) {
                                isCountdown = true;
                                living = true;
                            }

                            // Live means either IsCanEnter before the end, or entry opened early.
                            // Example: AdvanceEnterLiveTime 10 allows 600000 ms; a start 5 minutes
                            // away (300000 ms) counts as live, one 15 minutes away does not, and a
                            // start already past fails the check.
                            if (courseInfo.IsCanEnter && endTimeL > nowTime) {
                                courseInfo.isLiving = true;
                            } else {
                                long timeToStart = startTimeL - nowTime;
                                if (timeToStart <= (courseInfo.AdvanceEnterLiveTime * 60 * 1000) && timeToStart > 0) {
                                    courseInfo.isLiving = true;
                                }
                                if (endTimeL < nowTime) {
                                    isEnd = true;
                                }
                            }
                        } else {
                            // Non-live types are only checked for a past end time, which marks the
                            // course ended.
                            if (courseInfo.CatalogInfo.EndTime != null) {
                                long nowTime = new Date().getTime();
                                long endTimeL = Util.getDateStr2Long(courseInfo.CatalogInfo.EndTime);
                                if (endTimeL - nowTime < 0) {
                                    isEnd = true;
                                }
                            }
                        }
                        qrcodeContent = Constants.getHttpBase(context) + "/Wallet/QrCodeImage/?u=" + qrcodeContent + "&p=3";

                        // Each entry gets state 0 while running, 2 after its end, and 1 otherwise,
                        // including entries missing a time. Example: 10:00 to 11:00 at 10:30 gives
                        // 0. At exactly the start millisecond the entry is still 1.
                        for (int i = 0; i < data6liveCatalogEntities.size(); i++) {
                            LiveCatalogEntity liveCatalogEntity = data6liveCatalogEntities.get(i);
                            liveCatalogEntity.state = 1;
                            if (liveCatalogEntity.StartTime != null && liveCatalogEntity.EndTime != null) {
                                long startTime = Util.getDateStr2Long(liveCatalogEntity.StartTime);
                                long endTime = Util.getDateStr2Long(liveCatalogEntity.EndTime);
                                long now = new Date().getTime();
                                if (startTime - now < 0 && endTime - now > 0) {
                                    liveCatalogEntity.state = 0;
                                } else if (endTime - now < 0) {
                                    liveCatalogEntity.state = 2;
                                }
                            }
                            liveCatalogEntity.isCanAnswer = false;
                            // An entry can be answered only when it has questions, is unanswered
                            // and Finished, the user passes none of the three permission checks
                            // and is not headmaster, and either it has ended (state 2) or it is a
                            // type 2 or 4 entry, whatever its times.
                            if (liveCatalogEntity.QuestionCount > 0 && liveCatalogEntity.state == 2 && !liveCatalogEntity.IsAnswer && !Power.isuniversal(context) && !isheadmaster && !Power.trainingpatrol(context) && liveCatalogEntity.Finished) {
                                liveCatalogEntity.isCanAnswer = true;
                            }
                            if (liveCatalogEntity.QuestionCount > 0 && (liveCatalogEntity.Type == 2 || liveCatalogEntity.Type == 4) && !liveCatalogEntity.IsAnswer && !Power.isuniversal(context) && !isheadmaster && !Power.trainingpatrol(context) && liveCatalogEntity.Finished) {
                                liveCatalogEntity.isCanAnswer = true;
                            }

                            // The raw durations are kept; these lowercase copies hold the
                            // hours-minutes-seconds text that Util.calHMS builds from them.
                            liveCatalogEntity.duration = Util.calHMS(liveCatalogEntity.Duration);
                            liveCatalogEntity.learnduration = Util.calHMS(liveCatalogEntity.LearnDuration);
                        }
                        // Per-question scores are weight times 100 divided by the number of
                        // questions set. Example: weight 30 with 15 single-choice questions gives
                        // 200. A zero weight or count leaves the score at 0 and avoids dividing by
                        // zero.
                        if (courseInfo.PlanLearnInfo != null) {
                            courseInfo.PlanLearnInfo.singlescore = 0;
                            courseInfo.PlanLearnInfo.multiplescore = 0;
                            courseInfo.PlanLearnInfo.judgescore = 0;
                            if (courseInfo.PlanLearnInfo.SingleQuestionWeight > 0 && courseInfo.PlanLearnInfo.SetSingleQuestionNumber > 0) {
                                courseInfo.PlanLearnInfo.singlescore = (courseInfo.PlanLearnInfo.SingleQuestionWeight * 100) / courseInfo.PlanLearnInfo.SetSingleQuestionNumber;
                            }
                            if (courseInfo.PlanLearnInfo.MultipleQuestionWeight > 0 && courseInfo.PlanLearnInfo.SetMultipleQuestionNumber > 0) {
                                courseInfo.PlanLearnInfo.multiplescore = (courseInfo.PlanLearnInfo.MultipleQuestionWeight * 100) / courseInfo.PlanLearnInfo.SetMultipleQuestionNumber;
                            }
                            if (courseInfo.PlanLearnInfo.JudgeQuestionWeight > 0 && courseInfo.PlanLearnInfo.SetJudgeQuestionNumber > 0) {
                                courseInfo.PlanLearnInfo.judgescore = (courseInfo.PlanLearnInfo.JudgeQuestionWeight * 100) / courseInfo.PlanLearnInfo.SetJudgeQuestionNumber;
                            }
                        }
                        // countdown until the live session starts
                        if (living) {
                            // initTimer reuses an existing Timer and task, and startIntervalTimer
                            // does nothing while one is already scheduled, so repeated reloads
                            // during a countdown keep a single ticking task.
                            initTimer();
                            startIntervalTimer();
                        }
                        showView();

                    } else {
                        Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private void showView() {
        if (courseInfo == null) return;
        ImageLoader.getInstance().displayImage(courseInfo.CatalogInfo.ImgUrl, iv_cover_image, options);
        titleBarView.setTitle(courseInfo.coursename);
        // Button groups and the countdown are set before the tabs are rebuilt. All three read
        // courseInfo and the flags that loadCourseDetail derived just before this call.
        showFloatButtons();
        showOptionButtons();
        showCenterTimer();

        tv_coursename.setText(courseInfo.coursename);

        // For types 2 and 4 only the enter-course button is shown. Its label depends on whether
        // any of the three permission checks passes. Types other than 1 to 4 leave both buttons as
        // they were.
        if (courseInfo.coursetype != 1 && courseInfo.coursetype != 3) {
            if (courseInfo.coursetype == 2 || courseInfo.coursetype == 4) {
                btn_bindEnterCourseTap.setVisibility(View.VISIBLE);
                btn_bindleadCourse.setVisibility(View.GONE);
                btn_bindleadCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_button_red));
                if (!Power.isuniversal(context) && !isheadmaster && !Power.trainingpatrol(context)) {
                    btn_bindEnterCourseTap.setText("学习课程");
                } else {
                    btn_bindEnterCourseTap.setText("浏览课程");
                }
            }
        } else {
            btn_bindleadCourse.setVisibility(View.VISIBLE);
            btn_bindEnterCourseTap.setVisibility(View.GONE);
            // The join button is red and clickable only while the session counts as live and the
            // caller did not pass isnostart; otherwise it is grey and ignores taps.
            if (courseInfo.isLiving && !isnostart) {
                btn_bindleadCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_button_red));
                btn_bindleadCourse.setClickable(true);
            } else {
                btn_bindleadCourse.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_button_custom_grey));
                btn_bindleadCourse.setClickable(false);
            }
            if (!Power.isuniversal(context) && !isheadmaster && !Power.trainingpatrol(context)) {
                btn_bindleadCourse.setText("参加培训");
            } else {
                btn_bindleadCourse.setText("进入培训");
            }
        }

        // The time range comes from CatalogInfo when both times are set. Otherwise it runs from
        // the first entry's start to the last entry's end, and if there are no entries the text is
        // left unchanged.
        if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
            tv_catalog_time.setVisibility(View.VISIBLE);
            if (courseInfo.CatalogInfo != null) {
                if (!TextUtils.isEmpty(courseInfo.CatalogInfo.StartTime) && !TextUtils.isEmpty(courseInfo.CatalogInfo.EndTime)) {
                    tv_catalog_time.setText(courseInfo.CatalogInfo.StartTime + "至" + courseInfo.CatalogInfo.EndTime);
                } else {
                    int catalogLiveSize = 0;
                    if (data6liveCatalogEntities != null && (catalogLiveSize = data6liveCatalogEntities.size()) > 0) {
                        tv_catalog_time.setText(data6liveCatalogEntities.get(0).StartTime + "至" + data6liveCatalogEntities.get(catalogLiveSize - 1).EndTime);
                    }
                }
            }
        } else {
            tv_catalog_time.setVisibility(View.GONE);
        }

        // Each poster label becomes its own TextView with a 50-pixel start margin. The container
        // is cleared first so reloads do not stack duplicate labels.
        if (posters != null && posters.size() > 0) {
            ll_posters_container.removeAllViews();
            ll_posters_container.setVisibility(View.VISIBLE);
            if (posters.size() > 1) {
                for (int i = 0; i < posters.size(); i++) {
                    TextView tv = new TextView(context);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMarginStart(50);
                    tv.setLayoutParams(param);
                    tv.setText(TextUtils.isEmpty(posters.get(i)) ? "全部" : posters.get(i));
                    ll_posters_container.addView(tv);
                }
            } else {
                TextView tv = new TextView(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMarginStart(50);
                tv.setLayoutParams(param);
                tv.setText(posters.get(0));
                ll_posters_container.addView(tv);
            }
        } else {
            ll_posters_container.setVisibility(View.GONE);
        }

        // Tabs are rebuilt on every load, because coursetype and the teacher and invite flags
        // decide which tabs exist.
        initOptions();
        // The same four checks hide ll_options in showOptionButtons, so each user sees either the
        // assessment settings or the statistics options, never both.
        if (Power.isuniversal(context) || isheadmaster || Power.trainingpatrol(context) || Power.trainingclassmanager(context)) {
            tabLayout_course_assess.setVisibility(View.VISIBLE);
            content_layout_access.setVisibility(View.VISIBLE);
            ll_assess_tip.setVisibility(View.VISIBLE);
            // addCourseAssess runs before initCourseAssess, so on the first pass the automatic
            // selection of the first new tab reaches no listener while fmAssess is still null.
            // addCourseAssessFragment then sets fmAssess before any tab can be tapped.
            addCourseAssess();
            initCourseAssess();
            addCourseAssessFragment();
            setPersonFaceSettingFragmentContent();
            setCourseExamSettingFragmentContent();
            setSetClassHourFragmentContent();
        } else {
            tabLayout_course_assess.setVisibility(View.GONE);
            content_layout_access.setVisibility(View.GONE);
            ll_assess_tip.setVisibility(View.GONE);
        }

    }

    /**
     * The countdown is visible only for live types while isCountdown holds and no section view is
     * marked open. countDown clears isCountdown but does not hide the timer; the next showView
     * does.
     */
    private void showCenterTimer() {
        if ((courseInfo.coursetype == 1 || courseInfo.coursetype == 3) && isCountdown && !isShowSection) {
            centerTimer.setVisable(true);
        } else {
            centerTimer.setVisable(false);
        }
    }

    private void showOptionButtons() {
        if (Power.isuniversal(context) || isheadmaster || Power.trainingpatrol(context) || Power.trainingclassmanager(context)) {
            ll_options.setVisibility(View.GONE);
        } else {
            ll_options.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels and forgets both objects and clears the run flag, so a later initTimer and
     * startIntervalTimer can start a fresh countdown.
     */
    private void clearTimeout() {
        if (intervalTimeTask != null) {
            intervalTimeTask.cancel();
        }
        if (intervalTime != null) {
            intervalTime.cancel();
        }
        intervalTimeTask = null;
        intervalTime = null;
        intervalTime_IsRun = false;
    }

    /**
     * Stops the timer first, so its background thread does not keep posting countDown after the
     * activity has been destroyed.
     */
    @Override
    protected void onDestroy() {
        clearTimeout();
        super.onDestroy();
    }

    private void initTimer() {
        if (intervalTime == null) {
            intervalTime = new Timer();
        }
        if (intervalTimeTask == null) {
            // Timer runs tasks on its own background thread, so each tick is posted to the main
            // thread, where countDown updates views.
            intervalTimeTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countDown();
                        }
                    });
                }
            };
        }
    }

    private void startIntervalTimer() {
        if (intervalTime_IsRun) return;
        if (intervalTime != null) {
            // The first tick comes one second after scheduling, then one every second.
            intervalTime.schedule(intervalTimeTask, 1000, 1000);
            intervalTime_IsRun = true;
        }
    }

    /**
     * Runs on the main thread, posted there by the Timer once per second. Once the target time is
     * reached it marks the course as live and stops the timer, so a later reload has to start a
     * new one.
     */
    private void countDown() {
        // This reads the course-level StartTime, while the decision to count down in
        // loadCourseDetail used CatalogInfo.StartTime. An empty value stops the timer without
        // touching the display.
        if (TextUtils.isEmpty(courseInfo.StartTime)) {
            if (intervalTime != null) {
                clearTimeout();
                intervalTime = null;
            }
            return;
        }

        long startTime = Util.getDateStr2Long(courseInfo.StartTime);
        long nowtime = new Date().getTime();

        // Example: a diff of 90061000 ms gives 90061 s, 1501 min, 25 h and 1 day, then the
        // remainders leave 1 hour, 1 minute and 1 second, shown as 01 01 01 01.
        long diff = startTime - nowtime;
        if (diff > 0) {
            long day = 0;
            long hour = 0;
            long min = 0;
            long sec = 0;
            sec = diff / 1000;
            min = sec / 60;
            hour = min / 60;
            day = hour / 24;
            hour = hour % 24;
            min = min % 60;
            sec = sec % 60;

            // A diff of 1 to 999 ms rounds down to all zeros, so the course turns live up to a
            // second before the exact start.
            if (day == 0 && hour == 0 && min == 0 && sec == 0) {
                courseInfo.isLiving = true;
                isCountdown = false;
                clearTimeout();
            } else {
                String s_d = timeFormat(day);
                String s_h = timeFormat(hour);
                String s_m = timeFormat(min);
                String s_s = timeFormat(sec);
                centerTimer.setTime(s_d, s_h, s_m, s_s);
            }
        } else {
            courseInfo.isLiving = true;
            isCountdown = false;
            clearTimeout();
        }
    }

    private String timeFormat(long time) {
        // Pads single digits to two characters: 5 becomes "05", 12 stays "12" and 100 days shows
        // as "100".
        return time < 10 ? "0" + time : time + "";
    }

    /**
     * Non-live entries always open the video screen. Running or upcoming live entries open only
     * for IsTeacher or buyers, and become courseInfo.CatalogInfo first; with CanConvertDemand they
     * open as video instead of live. Ended entries replay only if a VideoUrl exists and the user
     * may watch, otherwise a dialog appears.
     */
    private void bindCatalogTap(int index) {
        LiveCatalogEntity liveCatalogEntity = data6liveCatalogEntities.get(index);
        if (liveCatalogEntity.Type != 1 && liveCatalogEntity.Type != 3) {
            goAV(liveCatalogEntity.CatalogId);
        } else if (liveCatalogEntity.state == 0 || liveCatalogEntity.state == 1) {
            if (courseInfo.IsTeacher || courseInfo.isbuy) {
                courseInfo.CatalogInfo = liveCatalogEntity;
                if (courseInfo.CanConvertDemand) {
                    goAV(liveCatalogEntity.CatalogId);
                } else {
                    goLive(liveCatalogEntity);
                }
            }
        } else {
            if (liveCatalogEntity.state == 2) {
                if (!TextUtils.isEmpty(liveCatalogEntity.VideoUrl) && (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(context) || courseInfo.isbuy)) {
                    goAV(liveCatalogEntity.CatalogId);
                } else {
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", "直播已结束", null);
                }
            }
        }
    }

    /**
     * The id argument is not read. Only non-live course types act, resuming at LastLearnCatalogId.
     */
    private void bindEnterCourseTap(int id) {
        if (courseInfo.coursetype != 1 && courseInfo.coursetype != 3) {
            goAV(courseInfo.LastLearnCatalogId);
        }
    }

    private void bindxueshiTap() {
        if (courseInfo == null || courseInfo.CourseId == 0) return;
        Intent intent = new Intent();
        intent.setClass(context, EssaytestActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("planId", planId);
        intent.putExtra("courseId", courseInfo.CourseId);
        intent.putExtra("coursename", "" + courseInfo.coursename);
        startActivity(intent);
    }

    /**
     * Type 1 asks for the questions of the entry at position; any other type passes catalog 0,
     * which requests by course and plan alone.
     */
    private void bindShowTiTap(int type, int position) {
        if (type == 1) {
            LiveCatalogEntity liveCatalogEntity = data6liveCatalogEntities.get(position);
            _getquestionList(liveCatalogEntity.CatalogId);
        } else {
            _getquestionList(0);
        }
    }

    private void _getquestionList(int catalogId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("courseId", courseInfo.CourseId + "");
        map.put("catalogId", catalogId + "");
        map.put("planId", planId + "");
        new NetManager(context).get("", "/api/electricity/plan/question/getquestion", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = JSON.parseObject(response.body());
                // A reply without a "data" array returns quietly; otherwise the parsed questions
                // replace answerList and are shown in a question dialog.
                if (data.getJSONArray("data") == null) return;
                answerList = JSON.parseArray(data.getJSONArray("data").toJSONString(), ElectricityPlanQuestionBankEntity.class);
                DialogQuestionList.getInstance("提示", answerList, new DialogQuestionList.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {

                    }
                }).show(getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * type 1 is exam statistics and 2 is hour statistics (see onClick). The single model, built
     * from courseInfo.PlanLearnInfo, travels as a JSON string under "list"; without PlanLearnInfo
     * the list goes empty.
     */
    private void bindoptionsTap(int type) {
        if (courseInfo == null || courseInfo.CourseId == 0) {
            Toast.makeText(context, "课程信息丢失，请退出应用重新进入！", Toast.LENGTH_SHORT).show();
            return;
        }
        List<ElectricityPlanLearnCatalogModel> list = new ArrayList<>();
        Intent intent = new Intent();
        intent.setClass(context, EssaytestDetailActivity.class);
        if (courseInfo.PlanLearnInfo != null) {
            ElectricityPlanLearnCatalogModel modeltemp = new ElectricityPlanLearnCatalogModel();
            modeltemp.judgequestionnumber = courseInfo.PlanLearnInfo.JudgeQuestionNumber;
            modeltemp.multiplequestionnumber = courseInfo.PlanLearnInfo.MultipleQuestionNumber;
            modeltemp.singlequestionnumber = courseInfo.PlanLearnInfo.SingleQuestionNumber;
            modeltemp.setjudgequestionnumber = courseInfo.PlanLearnInfo.SetJudgeQuestionNumber;
            modeltemp.judgequestionweight = courseInfo.PlanLearnInfo.JudgeQuestionWeight;
            modeltemp.setmultiplequestionnumber = courseInfo.PlanLearnInfo.SetMultipleQuestionNumber;
            modeltemp.setsinglequestionnumber = courseInfo.PlanLearnInfo.SetSingleQuestionNumber;
            modeltemp.singlequestionweight = courseInfo.PlanLearnInfo.SingleQuestionWeight;
            modeltemp.multiplequestionweight = courseInfo.PlanLearnInfo.MultipleQuestionWeight;
            modeltemp.singlescore = courseInfo.PlanLearnInfo.singlescore;
            modeltemp.multiplescore = courseInfo.PlanLearnInfo.multiplescore;
            modeltemp.judgescore = courseInfo.PlanLearnInfo.judgescore;
            modeltemp.sumnumber = courseInfo.PlanLearnInfo.AnswerScore;
            list.add(modeltemp);
        }
        intent.putExtra("isStudent", true);
        intent.putExtra("iscoursedetail", true);
        intent.putExtra("type", type);
        intent.putExtra("planId", planId);
        intent.putExtra("courseId", courseInfo.CourseId);
        intent.putExtra("coursename", courseInfo.coursename);
        intent.putExtra("coursetype", courseInfo.coursetype);
        intent.putExtra("questionsettype", courseInfo.QuestionSetType);
        intent.putExtra("list", JSON.toJSONString(list));
        startActivity(intent);
    }

    private void bindShowSectionTap(boolean isPopshow, int type) {
        // The dialog appears only when sections must be completed first (QuestionSetType not 0),
        // type is 1, not every section is finished and free exams are not allowed.
        if (courseInfo.QuestionSetType != 0 && type == 1 && !courseInfo.IsAllCatalogLearnFinished && isAllowFreeExam <= 0) {
            DialogUtils.showSingleButtonAlterDialog(context, "提示", "课程小节未全部学习完成，不能进行答题！", null);
        }
    }

    /**
     * Only type 2 acts, opening QuestionActivity for the whole course with makeQuestionType 2.
     */
    private void bindContinueTap(int type) {
        if (type == 2) {
            Intent intent = new Intent();
            intent.setClass(context, QuestionActivity.class);
            intent.putExtra("planId", planId);
            intent.putExtra("courseid", courseInfo.CourseId);
            intent.putExtra("makeQuestionType", 2);
            startActivity(intent);
        }
    }

    private void bindAssessmentTap() {
        // Any AssessType other than 1 requests the assessment answers.
        if (courseInfo.AssessType == 1) {
            boolean isgoto = courseInfo.GotoAssess;
        } else {
            GetCourseAssessmentsAnswer();
        }
    }

    private void bindCloseAssessmentsTap() {

    }

    //点击身份
    private void bindIdentityTap() {
    }

    //切换学习/操作记录
    private void bindSelectTap(int type) {
    }

    private void initData() {
    }


    private void GetCourseAssessmentsAnswer() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("courseId", "" + CourseId);
        map.put("planId", "" + planId);
        map.put("status", "-1");
        // Sends status -1 along with course and plan. For each catalog entry the last answer with
        // a matching CatalogId supplies its Score, and entries without an answer keep their
        // previous score.
        new NetManager(context).post("", "/electricityplan/GetCourseAssessmentsAnswerList", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = JSON.parseObject(response.body());
                List<CourseAssessmentsAnswer> answers = JSON.parseArray(data.getJSONArray("").toJSONString(), CourseAssessmentsAnswer.class);
                isShowAssessments = true;
                for (int i = 0; i < data6liveCatalogEntities.size(); i++) {
                    LiveCatalogEntity liveCatalogEntity = data6liveCatalogEntities.get(i);
                    CourseAssessmentsAnswer courseAssessmentsAnswer = null;
                    for (int j = 0; j < answers.size(); j++) {
                        if (answers.get(j).CatalogId == liveCatalogEntity.CatalogId) {
                            courseAssessmentsAnswer = answers.get(j);
                        }
                    }
                    if (courseAssessmentsAnswer != null) {
                        liveCatalogEntity.Score = courseAssessmentsAnswer.Score;
                    }
                }
            }
        });

    }

    private void bindSectionAssessmentTap(int type, int position) {
        bindCloseAssessmentsTap();
        LiveCatalogEntity liveCatalogEntity = data6liveCatalogEntities.get(position);
    }

    /**
     * courses is replaced by each page, not appended. Example with count 25 and size 10: page 1
     * moves to 2, page 2 moves to 3, and page 3 sets noAnyMore because 25 is at most 30.
     */
    private void loadCourseList() {
        if (noAnyMore) return;
        String url = "/api/ke/" + CourseId + "/correlationlist";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("size", pageSize + "");
        map.put("page", pageIndex + "");
        map.put("keyword", "");
        map.put("courseType", "0");

        new NetManager(context).get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("code");
                if (code >= 0) {
                    courses = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), CouresListModel.class);
                    int count = jsonObject.getInteger("count");

                    for (int i = 0; i < courses.size(); i++) {
                        CouresListModel couresListModel = courses.get(i);
                        if (TextUtils.isEmpty(couresListModel.ImgUrl)) {
                            couresListModel.ImgUrl = "/Themes/1/images/live/cynelin-webinar.png";
                        } else {
                            couresListModel.ImgUrl = couresListModel.ImgUrl;
                        }
                        // The badge label is derived from CourseType by Util.getCourseText.
                        couresListModel.BadgeText = Util.getCourseText(couresListModel.CourseType);
                    }

                    noAnyMore = false;
                    if (courses.size() == 0 || count <= (pageIndex * pageSize)) {
                        noAnyMore = true;
                    } else {
                        pageIndex++;
                    }
                }
            }
        });
    }

    private void _bindleadCourse() {
        // The answer prompt appears only when answering is open, the user passes none of the
        // permission checks and is not headmaster, GoToAnswer is set, the question type allows it
        // (type 0, or type 1 with every section finished) and status is not 3. Choosing later
        // continues into the course; every other case goes straight there.
        if (isCanAnswer && !Power.isuniversal(context) && !isheadmaster && !Power.trainingpatrol(context)) {
            if (courseInfo.GoToAnswer && (courseInfo.QuestionSetType == 0 || (courseInfo.QuestionSetType == 1 && courseInfo.IsAllCatalogLearnFinished)) && status != 3) {
                DialogAlertDialog.getInstance("提示", "课程已结束，请完成问答考核", "去答题", "稍后答题", new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {
                        int type = courseInfo.QuestionSetType;
                        Intent intent = new Intent();
                        Toast.makeText(context, "未实现", Toast.LENGTH_SHORT).show();
                    }
                }, new DialogAlertDialog.OnCancleClickListener() {
                    @Override
                    public void onCancleClick() {
                        // Live types rejoin CatalogInfo, and others resume the video at
                        // LastLearnCatalogId; this split repeats in every branch below.
                        if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
                            goLive(courseInfo.CatalogInfo);
                        } else {
                            goAV(courseInfo.LastLearnCatalogId);
                        }
                    }
                }).show(getSupportFragmentManager(), "");
            } else {
                if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
                    goLive(courseInfo.CatalogInfo);
                } else {
                    goAV(courseInfo.LastLearnCatalogId);
                }
            }
        } else {
            if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
                goLive(courseInfo.CatalogInfo);
            } else {
                goAV(courseInfo.LastLearnCatalogId);
            }
        }
    }

    private void binddtTap(LiveCatalogEntity data, int catalogType) {
        // Catalog types 1, 2 and 3 only clear isShowSection. Type 4 routes like bindCatalogTap,
        // except that running or upcoming entries always go live without the CanConvertDemand
        // switch.
        if (catalogType == 1 || catalogType == 3) {
            isShowSection = false;
        } else if (catalogType == 2) {
            isShowSection = false;
        } else if (catalogType == 4) {
            if (courseInfo.coursetype == 1 || courseInfo.coursetype == 3) {
                if (data.state == 0 || data.state == 1) {
                    if (courseInfo.IsTeacher || courseInfo.isbuy) {
                        if (data != null) {
                            goLive(data);
                        }
                    }
                } else {
                    if (data.state == 2) {
                        if (!TextUtils.isEmpty(data.VideoUrl) && (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(context) || courseInfo.isbuy)) {
                            goAV(data.CatalogId);
                        } else {
                            DialogUtils.showSingleButtonAlterDialog(context, "提示", "直播已结束", null);
                        }
                    }
                }
            } else {
                goAV(data.CatalogId);
            }
        }
    }

    private void bindAttachmentTap(int position) {
        AttachmentNewModel attachment = attachments.get(position);
        String type = Util.getAttachmentType(attachment.Ext);
        if (type.equals("image")) {
        } else if (type.equals("video")) {
        }
    }

    /**
     * Loads only the first 20 students. Each student is joined to its user record by UserId; a
     * missing avatar becomes "/images/avatar/<sex>.png", and ".60.png" is then appended. Example:
     * sex 1 without an avatar gives "/images/avatar/1.png.60.png".
     */
    private void loadStudentList() {
        String url = "/api/ke/student/" + CourseId + "/list";
        NetManager netManager = new NetManager(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "1");
        map.put("size", "20");
        map.put("keyword", "");
        netManager.get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject resdata = JSON.parseObject(response.body());
                int code = resdata.getInteger("code");
                if (code >= 0) {
                    students = JSON.parseArray(resdata.getJSONArray("data").toJSONString(), SalesStudentModel.class);
                    List<UserBaseEntity> lst = JSON.parseArray(resdata.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
                    for (int i = 0; i < students.size(); i++) {
                        SalesStudentModel sut = students.get(i);
                        UserBaseEntity ub = null;
                        for (int j = 0; j < lst.size(); j++) {
                            if (lst.get(j).UserId == sut.UserId) {
                                ub = lst.get(j);
                                break;
                            }
                        }
                        if (ub != null) {
                            sut.RealName = ub.RealName;
                            sut.Sex = ub.Sex;
                            if (TextUtils.isEmpty(ub.Avatar)) {
                                ub.Avatar = "/images/avatar/" + ub.Sex + ".png";
                            }
                            sut.Avatar = ub.Avatar + ".60.png";
                            // DataType 2 and 4 get a purchase label; other values leave typename
                            // unset.
                            if (sut.DataType == 2) {
                                sut.typename = "直播购买";
                            } else if (sut.DataType == 4) {
                                sut.typename = "点播购买";
                            }
                        }
                    }
                    // The student fragment receives the list only after the join, so the names and
                    // avatars are already filled in.
                    setStudentsFragmentContent();
                }
            }
        });
    }

    /**
     * Same first-page request and UserId join as loadStudentList, for invited users; the parameter
     * is sent as isHistory.
     */
    private void loadinviteusersList(boolean isBingdingExits) {
        String url = "/api/ke/inviteuser/" + CourseId + "/list";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "1");
        map.put("size", "20");
        map.put("isHistory", isBingdingExits + "");
        map.put("keyword", "");
        new NetManager(context).get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject resdata = JSON.parseObject(response.body());
                int code = resdata.getInteger("code");
                if (code >= 0) {
                    inviteusers = JSON.parseArray(resdata.getJSONArray("data").toJSONString(), SalesInviteUserModel.class);
                    List<UserBaseEntity> lst = JSON.parseArray(resdata.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
                    for (int i = 0; i < inviteusers.size(); i++) {
                        SalesInviteUserModel sut = inviteusers.get(i);
                        UserBaseEntity ub = null;
                        for (int j = 0; j < lst.size(); j++) {
                            if (lst.get(j).UserId == sut.UserId) {
                                ub = lst.get(j);
                                break;
                            }
                        }
                        if (ub != null) {
                            sut.realname = ub.RealName;
                            sut.sex = ub.Sex;
                            if (TextUtils.isEmpty(ub.Avatar)) {
                                ub.Avatar = "/images/avatar/" + ub.Sex + ".png";
                            }
                            sut.avatar = ub.Avatar + ".60.png";
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the sales percentages from "data" and the team shares from "data2". The percentage
     * fields keep their old values when "data" is null.
     */
    private void loadSalesList(boolean isUseExisting) {
        String url = "/api/ke/sales/" + CourseId + "/list";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("isHistory", isUseExisting + "");
        new NetManager(context).get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject resdata = JSON.parseObject(response.body());
                int code = resdata.getInteger("code");
                if (code >= 0) {
                    SalesTeacherPercent data = JSON.parseObject(resdata.getJSONObject("data").toJSONString(), SalesTeacherPercent.class);
                    teamsPercents = JSON.parseArray(resdata.getJSONArray("data2").toJSONString(), TeamsPercentsModel.class);

                    if (data != null) {
                        systempercent = data.SystemPercent;
                        assistantuserid = data.AssistantUserId;
                        assistantpercent = data.SystemPercent;
                        percent1 = data.Percent1;
                        percent2 = data.Percent2;
                        percent3 = data.Percent3;
                    }
                }

            }
        });

    }

    /**
     * Joins each catalog to its learning record by CatalogId, first match only, and assigns state
     * 0, 1 or 2 by the same time rules that loadCourseDetail applies to the live catalog entries.
     */
    private void loadKeList() {
        String url = "/api/ke/catalog/" + CourseId + "/list";
        HashMap<String, String> map = new HashMap<String, String>();
        new NetManager(context).get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("code");
                if (code >= 0) {
                    catalogs = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), CatalogInfoModel.class);
                    List<CourseLearnModel> list = JSON.parseArray(jsonObject.getJSONArray("data2").toJSONString(), CourseLearnModel.class);
                    for (int i = 0; i < catalogs.size(); i++) {
                        CatalogInfoModel ci = catalogs.get(i);
                        CourseLearnModel cl = null;
                        for (int j = 0; j < list.size(); j++) {
                            if (ci.CatalogId == list.get(j).CatalogId) {
                                cl = list.get(j);
                                break;
                            }
                        }
                        if (cl != null) {
                            ci.LearnDuration = cl.Duration;
                            ci.Finished = cl.Finished;
                            ci.LearnTime = cl.LearnTime;
                        }
                        ci.state = 1;
                        if (!TextUtils.isEmpty(ci.StartTime) && !TextUtils.isEmpty(ci.EndTime)) {
                            long startTime = Util.getDateStr2Long(ci.StartTime);
                            long endTime = Util.getDateStr2Long(ci.EndTime);
                            long now = new Date().getTime();
                            if (startTime - now < 0 && endTime - now > 0) {
                                ci.state = 0;
                            } else if (endTime - now < 0) {
                                ci.state = 2;
                            }
                        }
                    }

                }
            }
        });
    }

    private void goLive(LiveCatalogEntity liveCatalogEntity) {
        // These fields are copied onto courseInfo before it is serialized into the intent, so the
        // live screen sees the question count and answered flag of the chosen entry.
        courseInfo.questionCount = liveCatalogEntity.QuestionCount;
        courseInfo.IsAnswer = liveCatalogEntity.IsAnswer;
        final boolean isNeedLeard = liveCatalogEntity.IsNeedLeard;
        // When istianjinplan is set, nothing is started at all. Otherwise LivingActivity opens
        // once the camera and audio check reports back.
        if (!istianjinplan) {
            PermissionUtils.checkVideo(context, new PermissionUtils.CheckPermissionFinishListener() {
                @Override
                public void onFinish(boolean granted) {
                    Intent intent = new Intent();
                    intent.setClass(context, LivingActivity.class);
                    intent.putExtra("catalogid", liveCatalogEntity.CatalogId);
                    intent.putExtra("planId", planId);
                    intent.putExtra("courseId", courseInfo.CourseId);
                    intent.putExtra("CourseInfo", JSON.toJSONString(courseInfo));
                    intent.putExtra("coursetype", courseInfo.coursetype);
                    intent.putExtra("isNeedAuth", isNeedLeard);
                    intent.putExtra("islianmailive", courseInfo.IsLianMaiLive);
                    startActivity(intent);
                }
            });
        }
    }

    //点击进入小节视频播放页面
    private void goAV(int catalogId) {
        // This branch only shows a toast and does not set goav_activity.
        if (istianjinplan) {
            Toast.makeText(context, "未实现", Toast.LENGTH_SHORT).show();
        } else {
            if(goav_activity) return;
            goav_activity = true;
            Intent intent = new Intent();
            intent.setClass(context, TrainingAVDetailActivity.class);
            intent.putExtra("CourseId", courseInfo.CourseId);
            intent.putExtra("catalogId", catalogId);
            intent.putExtra("planId", planId);
            intent.putExtra("status", status);
            startActivity(intent);
        }
    }

    /**
     * Requests a single assistant. When several user records share the assistant's id, the last
     * one supplies the name, sex and avatar.
     */
    private void loadCourseSalesAssistant() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "1");
        map.put("size", "1");
        map.put("type", "0");
        map.put("type", "0");
        new NetManager(context).get("", "/api/sales/assistant/teacherlist", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("code");
                if (code >= 0) {
                    List<SalesAssistantModel> list = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), SalesAssistantModel.class);
                    List<UserBaseEntity> list2 = JSON.parseArray(jsonObject.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
                    if (list.size() > 0) {
                        assistant = list.get(0);
                        UserBaseEntity me = null;
                        for (int i = 0; i < list2.size(); i++) {
                            if (list2.get(i).UserId == assistant.AssistantUserId) {
                                me = list2.get(i);
                            }
                        }
                        if (me != null) {
                            assistant.realname = me.RealName;
                            assistant.sex = me.Sex;
                            if (TextUtils.isEmpty(me.Avatar)) {
                                me.Avatar = "/images/avatar/" + me.Sex + ".png";
                            }
                            assistant.avatar = me.Avatar + ".60.png";
                        }
                    }
                }
            }
        });
    }

    /**
     * This endpoint answers with Result, Message and Attachments instead of code and data; a
     * negative Result shows the server message as a toast.
     */
    private void loadCoursewareList() {
        if (courseInfo == null || courseInfo.CourseId == 0) return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("courseId", courseInfo.CourseId + "");
        new NetManager(context).post("", "/Ke/GetCoursetCoursewareJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("Result");
                if (code < 0) {//错误
                    String msg = jsonObject.getString("Message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {//正确
                    courseware = JSON.parseArray(jsonObject.getJSONArray("Attachments").toJSONString(), AttachmentEntityNew.class);
                    for (int i = 0; i < courseware.size(); i++) {
                        AttachmentEntityNew aen = courseware.get(i);
                        // Every item starts unchosen with progress 0, then the list goes to the
                        // courseware fragment.
                        aen.choose = false;
                        aen.percent = 0;
                    }
                    setCoursewareFragmentContent();
                }
            }
        });
    }

    private void bindItemTap(AttachmentEntityNew aen) {
        String type = Util.getAttachmentType(aen.AttachmentFileExt);
        if (type.equals("image")) {
        } else if (type.equals("video")) {
        }
    }

    private void bindApplyCourseTap() {
        // One fixed user id gets the plain application page. Everyone else gets the agent variant
        // with isToAgent=1, and its title depends on Isinvite.
        if (myid == 21) {
            Intent intent = new Intent();
            intent.setClass(context, ShowWebViewActivity.class);
            intent.putExtra("title", "申请成为推介员");
            intent.putExtra("url", "/Sales/ApplySalesInviteManager?share=" + courseInfo.Share);
            startActivity(intent);
            return;
        }
        String title = courseInfo.Isinvite ? "我作为推介员代理推介该课程" : "申请代理推介此课程";
        Intent intent = new Intent();
        intent.setClass(context, ShowWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", "/Sales/ApplySalesInviteManager?&isToAgent=1&share=" + courseInfo.Share);
        startActivity(intent);

    }

    /**
     * Loads a tab's data only while its list is still empty, so revisiting a tab never repeats the
     * request. Id 2 loads nothing, and only students and courseware are pushed to a fragment here.
     */
    private void bindClickNewsTab(int id) {
        if (id == 2) {
            if (catalogs.size() == 0) {
            }
        } else if (id == 3) {
            if (students.size() == 0) {
                loadStudentList();
            }
        } else if (id == 5) {
            if (teamsPercents.size() == 0) {
                loadSalesList(true);
            }
        } else if (id == 6) {
            if (assistant == null) {
                loadCourseSalesAssistant();
            }
        } else if (id == 10) {
            if (courseware.size() == 0) {
                loadCoursewareList();
            }
        }
    }

    /**
     * When no catalog was learned yet (LastLearnCatalogId 0), the first catalog entry is used; with
     * no entries at all, catalog 0 is passed as bindEnterCourseTap(int) does.
     */
    private void bindEnterCourseTap() {
        goAV(courseInfo.LastLearnCatalogId == 0 && data6liveCatalogEntities.size() > 0 ? data6liveCatalogEntities.get(0).CatalogId : courseInfo.LastLearnCatalogId);
    }

    private void showSectionPopwindow() {
        // Non-live types always go to video. For live types, teachers and buyers join live.
        // Everyone else can act only on ended entries: a replay when a VideoUrl exists and the
        // user may watch, otherwise an offline-course or session-ended dialog; unfinished entries
        // do nothing.
        QuestionSectionDialog dialog = QuestionSectionDialog.getInstance(courseInfo.CourseId, planId, isAllowFreeExam, data6liveCatalogEntities, new CatalogSectionAdapter.GoLearnCourseClickListener() {
            @Override
            public void goCourse(LiveCatalogEntity liveCatalogEntity) {
                LogUtil.i("----", "" + liveCatalogEntity);
                if (courseInfo.coursetype != 1 && courseInfo.coursetype != 3) {
                    goAV(liveCatalogEntity.CatalogId);
                } else if (!(courseInfo.IsTeacher || courseInfo.isbuy)) {
                    if (liveCatalogEntity.state == 2) {
                        if (!TextUtils.isEmpty(liveCatalogEntity.VideoUrl) && (courseInfo.IsTeacher || courseInfo.IsAistant || Power.iskeadmin(context) || courseInfo.isbuy)) {
                            goAV(liveCatalogEntity.CatalogId);
                        } else {
                            if (liveCatalogEntity.IsOffline) {
                                DialogUtils.showSingleButtonAlterDialog(context, "提示", "线下课程，请到授课地点学习！", null);
                            } else {
                                DialogUtils.showSingleButtonAlterDialog(context, "提示", "直播已结束", null);
                            }
                        }
                    }
                } else {
                    goLive(liveCatalogEntity);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    private void gotoAnswer(int type) {
        // QuestionSetType 0 picks questions per section through the popup. Otherwise type 1 starts
        // the whole-course answering, provided sections are finished or free exams are allowed,
        // and any other type opens QuestionAnswerActivity.
        if (courseInfo.QuestionSetType == 0) {
            showSectionPopwindow();
        } else {
            if (type == 1) {
                if (!courseInfo.IsAllCatalogLearnFinished && isAllowFreeExam <= 0) {
                    DialogUtils.showSingleButtonAlterDialog(context, "'提示'", "课程小节未全部学习完成，不能进行答题！", null);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, QuestionActivity.class);
                    intent.putExtra("planId", planId);
                    intent.putExtra("courseid", courseInfo.CourseId);
                    intent.putExtra("makeQuestionType", 2);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(context, QuestionAnswerActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("courseid", courseInfo.CourseId);
                intent.putExtra("makeQuestionType", 2);
                startActivity(intent);
            }

        }
    }

    private void showFloatButtons() {
        // The assessment button needs an AssessType other than 0, and the question panel needs
        // IsSetQuestion; both stay hidden for users passing any of the three permission checks or
        // headmasters.
        if (courseInfo.AssessType != 0 && !Power.isuniversal(context) && !isheadmaster && !Power.trainingpatrol(context)) {
            btn_bindAssessmentTap.setVisibility(View.VISIBLE);
        } else {
            btn_bindAssessmentTap.setVisibility(View.GONE);
        }
        if (courseInfo.IsSetQuestion && !Power.isuniversal(context) && !isheadmaster && !Power.trainingpatrol(context)) {
            ll_issetquestion.setVisibility(View.VISIBLE);
            // With status 3, only this rule sets the section button; the block below handles every
            // other status.
            if (isStudent && status == 3 && !courseInfo.GoToAnswer) {
                btn_bindShowSectionTap.setVisibility(View.VISIBLE);
            } else {
                btn_bindShowSectionTap.setVisibility(View.GONE);
            }
            if (status != 3) {
                if (courseInfo.QuestionSetType != 0 && !courseInfo.GoToAnswer && (courseInfo.IsAllCatalogLearnFinished || isAllowFreeExam > 0)) {
                    btn_bindContinueTap.setVisibility(View.VISIBLE);
                } else {
                    btn_bindContinueTap.setVisibility(View.GONE);
                }

                // Outside status 3, GoToAnswer shows the answer button and hides the section
                // button, otherwise the reverse, so exactly one of the two is visible.
                if (courseInfo.GoToAnswer) {
                    btn_gotoAnswer.setVisibility(View.VISIBLE);
                    btn_bindShowSectionTap.setVisibility(View.GONE);
                } else {
                    btn_gotoAnswer.setVisibility(View.GONE);
                    btn_bindShowSectionTap.setVisibility(View.VISIBLE);
                }
            }

        } else {
            ll_issetquestion.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The section button and the answer button both go through gotoAnswer, with type 0 and
            // 1; with a QuestionSetType of 0 both open the same section popup.
            case R.id.btn_bindShowSectionTap:
                gotoAnswer(0);
                break;
            case R.id.btn_bindContinueTap:
                bindContinueTap(2);
                break;
            case R.id.btn_gotoAnswer:
                gotoAnswer(1);
                break;
            case R.id.btn_bindEnterCourseTap:
                bindEnterCourseTap();
                break;
            case R.id.btn_bindleadCourse:
                _bindleadCourse();
                break;
            case R.id.tv_options_exam_statistics:
                bindoptionsTap(1);
                break;
            case R.id.tv_options_hour_statistics:
                bindoptionsTap(2);
                break;
            default:
                break;
        }
    }
}
