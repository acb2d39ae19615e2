/*
 * Builds the signed-in lecturer's home screen. onCreate reads the user id and root id from
 * SharedPreferencesUtils and wires every view in initView. It then starts several network loads
 * that fill the header counts, the profile, the introduction, and two-item previews of public
 * classes, training courses and lectures. Profile loading is chained: UserInfoTask must finish
 * before getUserDetail and _getTeacherInfoJson start and the department list is read from
 * UserDepart. baseUserInfoModel, set by the profile response, is shared state that some shortcuts
 * check before use. Taps go through the onClick switch on view ids or through per-grid item
 * listeners, and most open another activity with extras from teacherId or the loaded profile.
 */
package com.cms.peixun.modules.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.SettingActivity;
import com.cms.activity.person.TeacherInfoActivity;
import com.cms.common.ToWx;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleListActivity;
import com.cms.peixun.activity.User.MessageBoardListActivity;
import com.cms.peixun.activity.export_assistant.activity.AssistantListActivity;
import com.cms.peixun.activity.his.activity.CommissionManagerActivity;
import com.cms.peixun.activity.his.activity.FollowMeUserListActivity;
import com.cms.peixun.activity.his.activity.FollowUserListActivity;
import com.cms.peixun.activity.his.activity.MarketListActivity;
import com.cms.peixun.activity.his.activity.MyDiscipleListActivity;
import com.cms.peixun.activity.his.activity.MyTeacherListActivity;
import com.cms.peixun.activity.his.activity.SchoolNewsActivity;
import com.cms.peixun.adapter.mine.ModuleAdapter;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.ElectricityUserInfoModel;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.UserDepart;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.lecture.LectureListModel;
import com.cms.peixun.bean.publicclass.PublicClassListModel;
import com.cms.peixun.bean.user.UserDepartsItemEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.consult.activity.ConsultListActivity;
import com.cms.peixun.modules.course.activity.CourseDetailActivity;
import com.cms.peixun.modules.course.activity.CourseListActivity;
import com.cms.peixun.modules.learning.MyLearningListActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassDetailActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassMyListActivity;
import com.cms.peixun.modules.sales.activity.SalesListActivity;
import com.cms.peixun.modules.teacher.adapter.LectureGVAdapter;
import com.cms.peixun.modules.teacher.adapter.MyTrainingGVAdapter;
import com.cms.peixun.modules.teacher.adapter.PublicclassGVAdapter;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingMyListActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.tasks.UserInfoTask;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.FunctionTipView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讲师首页
 */
public class TeacherHomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Has no refresh listener attached here; it serves as the anchor and the dimmed background for
     * the department popup in bindShowDepartTap.
     */
    PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * The field initializer captures the activity itself, so anonymous listeners and network
     * callbacks can build intents and toasts with it directly.
     */
    Context context = this;
    /**
     * Prefix for avatar URLs. initView sets it before any request is sent, and getUserDetail joins
     * it to the avatar key.
     */
    String http_base = "";
    ImageView iv_card;
    ImageView iv_setting;
    TextView tv_return_home;
    TextView tv_FollowMeCount;
    TextView tv_FollowCount;
    TextView tv_TeacherCount;
    TextView tv_StudentCount;
    int FollowMeCount = 0;
    int StudentCount = 0;
    int FollowCount = 0;
    int TeacherCount = 0;
    ImageView iv_avatar;
    TextView tv_realname;
    TextView tv_depart;
    TextView tv_trade;
    TextView tv_field;
    TextView tv_introduction;
    int exchangeId = 0;
    /**
     * The signed-in user's id from the "LOGIN_USER_ID" preference, defaulting to 0. It is sent as
     * userid, userId, teacherUserId or anchorUserId in the requests and in several intents.
     */
    int teacherId = 0;
    /**
     * Backing list handed to MyTrainingGVAdapter in initView. The course response later rebinds
     * this field to the parsed list and copies that list into the adapter with addAll.
     */
    List<CouresListModel> course = new ArrayList<CouresListModel>();
    List<PublicClassListModel> publiccourses = new ArrayList<PublicClassListModel>();
    /**
     * Backing list handed to LectureGVAdapter. It is filled the same way as course, but only on a
     * positive response code.
     */
    List<LectureListModel> mycourse = new ArrayList<LectureListModel>();
    NoScrollGridView gv_mylecture;
    MyTrainingGVAdapter myTrainingGVAdapter;
    NoScrollGridView gv_mytraining;
    PublicclassGVAdapter publicclassGVAdapter;
    NoScrollGridView gv_publicclass;
    /**
     * Function tiles for the grid. Each Module's string id is what the grid click switch compares,
     * so a new tile needs a matching case or tapping it does nothing.
     */
    List<com.cms.peixun.adapter.mine.Module> funtions = new ArrayList<>();
    NoScrollGridView gv_functions;
    ModuleAdapter moduleAdapter;
    /**
     * Root id from the "rootid" preference, defaulting to 0. Only the follower-count request sends
     * it; the introduction request takes its root id from Company.rootid instead.
     */
    int rootid = 0;
    /**
     * Departments of the user, replaced by UserDepart.departs once UserInfoTask finishes. Its size
     * decides the department label, whether the drop-down arrow shows, and the popup rows.
     */
    List<UserDepartsItemEntity> userdepart = new ArrayList<UserDepartsItemEntity>();

    TextView tv_publicclass_noresult;
    LectureGVAdapter lectureAdapter;
    /**
     * Kept as a field so the popup's own item listener can reach it and dismiss it.
     */
    ComplexPopup mComplexPopup;
    FunctionTipView fv_publicclass;
    FunctionTipView fv_mytraining;
    FunctionTipView fv_mylecture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, whose findViewById calls return views from this layout.
        setContentView(R.layout.activity_teacher_home);
        teacherId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
        rootid = SharedPreferencesUtils.getInstance(context).getParam("rootid", 0);
        // Runs before any request so the adapters and text views the callbacks write to already
        // exist when responses arrive.
        initView();
        // Starts the profile chain. The four calls below do not wait for it and can complete in
        // any order, each filling only its own views.
        loadUserInfo();
        getOtherUserInfoJson();
        getPublicclass();
        _getCourseList();
        _getLectureList();
    }

    private void initView() {
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);//下拉刷新视图
        tv_return_home = (TextView) findViewById(R.id.tv_return_home); //返回首页
        tv_return_home.setOnClickListener(this);
        iv_card = (ImageView) findViewById(R.id.iv_card); //微信小程序名片
        iv_setting = (ImageView) findViewById(R.id.iv_setting); //设置
        iv_card.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        // Each FunctionTipView header opens the full list behind the two-item preview grid under
        // it.
        fv_publicclass=findViewById(R.id.fv_publicclass);
        fv_mytraining=findViewById(R.id.fv_mytraining);
        fv_mylecture=findViewById(R.id.fv_mylecture);
        tv_publicclass_noresult = (TextView) findViewById(R.id.tv_publicclass_noresult); //公开课
        fv_publicclass.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setClass(context, PublicclassMyListActivity.class);
                intent.putExtra("isBuy", false);
                startActivityForResult(intent, 100);
            }
        });
        fv_mytraining.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setClass(context, TrainingMyListActivity.class);
                intent.putExtra("teacherUserId", teacherId);
                startActivity(intent);
            }
        });
        fv_mylecture.setOnItemClickListener(new FunctionTipView.OnItemClickListener() {
            @Override
            public void onClick() {
                // When Power.isreadyteacher reports true, only an explanatory dialog appears and
                // the lecture list is not opened. The same gate guards the 工作助理 tile.
                if (Power.isreadyteacher(context)) {
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", null);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, CourseListActivity.class);
                    intent.putExtra("anchorUserId", teacherId);
                    startActivity(intent);
                }
            }
        });

        tv_FollowMeCount = (TextView) findViewById(R.id.tv_FollowMeCount); //我的粉丝
        tv_FollowCount = (TextView) findViewById(R.id.tv_FollowCount); //我的关注
        tv_TeacherCount = (TextView) findViewById(R.id.tv_TeacherCount); //我的拜师
        tv_StudentCount = (TextView) findViewById(R.id.tv_StudentCount); //我的弟子
        // The four count labels share the activity's onClick, which tells them apart by view id.
        tv_FollowMeCount.setOnClickListener(this);
        tv_FollowCount.setOnClickListener(this);
        tv_TeacherCount.setOnClickListener(this);
        tv_StudentCount.setOnClickListener(this);

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_realname.setOnClickListener(this);
        tv_depart = (TextView) findViewById(R.id.tv_depart);
        tv_trade = (TextView) findViewById(R.id.tv_trade);
        tv_field = (TextView) findViewById(R.id.tv_field);
        // getUserDetail's callback builds the avatar URL from this prefix. Setting it here, before
        // onCreate starts any request, makes sure it is ready in time.
        http_base = Constants.getHttpBase(context); //取默认MyHeadImg网址前部

        tv_introduction = (TextView) findViewById(R.id.tv_introduction); //个人简介


        // The order of adds is the grid order. Ids start at "5" and are matched as strings rather
        // than by position, so reordering tiles does not change what each tap opens.
        funtions.add(new com.cms.peixun.adapter.mine.Module("5", "我的咨询", R.mipmap.wodeizixun));
        funtions.add(new com.cms.peixun.adapter.mine.Module("6", "师徒交流", R.mipmap.jiaoliu));
        funtions.add(new com.cms.peixun.adapter.mine.Module("7", "留言板", R.mipmap.liuyanban));
        funtions.add(new com.cms.peixun.adapter.mine.Module("8", "师门动态", R.mipmap.shimendongtai));
        funtions.add(new com.cms.peixun.adapter.mine.Module("9", "我的学习", R.mipmap.wodexuexi));
        funtions.add(new com.cms.peixun.adapter.mine.Module("10", "工作助理", R.mipmap.gongzuozhuli));
        funtions.add(new com.cms.peixun.adapter.mine.Module("11", "销售详情", R.mipmap.xiaoshouxiangqing));
        funtions.add(new com.cms.peixun.adapter.mine.Module("12", "我的钱包", R.mipmap.mywallet));
        funtions.add(new com.cms.peixun.adapter.mine.Module("13", "佣金管理", R.mipmap.commission_manage));
        funtions.add(new com.cms.peixun.adapter.mine.Module("14", "课库市场", R.mipmap.kekushichang));

        gv_functions = (NoScrollGridView) findViewById(R.id.gv_functions);
        moduleAdapter = new ModuleAdapter(context, funtions);
        gv_functions.setAdapter(moduleAdapter);
        gv_functions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the tapped tile by position in funtions, the same list the adapter shows,
                // then branches on its string id. An id with no case does nothing.
                switch (funtions.get(position).id) {
                    case "5"://我的咨询列表
                        go2ConsultListActivity();
                        break;
                    case "6"://师徒交流
                        go2StudentCircleListActivity();
                        break;
                    case "7"://留言板
                        go2messageboardActivity();
                        break;
                    case "8"://师门动态
                        // go2SchoolNewsActivity reads RealName, Sex and Avatar from
                        // baseUserInfoModel without checking it. This guard makes the tap do
                        // nothing until the profile response has arrived.
                        if (baseUserInfoModel == null) {
                            break;
                        }
                        JSONObject json = new JSONObject();
                        json.put("UserId", teacherId);
                        json.put("RealName", baseUserInfoModel.RealName);
                        json.put("Sex", baseUserInfoModel.Sex);
                        json.put("Avatar", baseUserInfoModel.Avatar);
                        go2SchoolNewsActivity();
                        break;
                    case "9"://我的学习
                        go2MyLearningListActivity();
                        break;
                    case "10"://工作助理
                        if (Power.isreadyteacher(context)) {
                            DialogUtils.showSingleButtonAlterDialog(context, "提示", "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。", null);
                        } else {
                            go2ExpertAssistantListActivity();
                        }
                        break;
                    case "11"://销售详情
                        go2SalesListActivity();
                        break;
                    case "12"://我的钱包
                        Intent intent = new Intent();
                        intent.setClass(context, ShowWebViewActivity.class);
                        // Passes a relative path under "url". The wallet page is reached through
                        // ShowWebViewActivity rather than a native screen.
                        intent.putExtra("url", "/Wallet/MyWallet");
                        startActivity(intent);
                        break;
                    case "13"://佣金管理
                        go2CommissionManagerActivity();
                        break;
                    case "14"://课库市场
                        go2MarketListActivity();
                        break;
                }
            }
        });
        //公开课
        gv_publicclass = (NoScrollGridView) findViewById(R.id.gv_publicclass);
        publicclassGVAdapter = new PublicclassGVAdapter(context, publiccourses);
        gv_publicclass.setAdapter(publicclassGVAdapter);
        //培训课程
        gv_mytraining = (NoScrollGridView) findViewById(R.id.gv_mytraining);
        myTrainingGVAdapter = new MyTrainingGVAdapter(context, course);
        gv_mytraining.setAdapter(myTrainingGVAdapter);
        //讲座
        gv_mylecture = (NoScrollGridView) findViewById(R.id.gv_mylecture);
        lectureAdapter = new LectureGVAdapter(context, mycourse);
        gv_mylecture.setAdapter(lectureAdapter);


        gv_publicclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, PublicclassDetailActivity.class);
                // getItem(position) reads the adapter's current data, so the id sent is the one
                // for the tile at the tapped position.
                intent.putExtra("publicclassid", publicclassGVAdapter.getItem(position).PublicClassId);
                startActivity(intent);
            }
        });
        gv_mytraining.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingDetailNewActivity.class);
                // The training and lecture grids follow the same pattern. Each sends the tapped
                // item's own key, CourseId or LectureId, to its detail screen.
                intent.putExtra("CourseId", myTrainingGVAdapter.getItem(position).CourseId);
                startActivity(intent);
            }
        });

        gv_mylecture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, CourseDetailActivity.class);
                intent.putExtra("lectureId", lectureAdapter.getItem(position).LectureId);
                startActivity(intent);
            }
        });
    }

    /**
     * 课库市场
     */
    private void go2MarketListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MarketListActivity.class);
        // The null check comes after the intent is built but before it starts. A tap before the
        // profile loads opens nothing and gives no message.
        if (baseUserInfoModel == null) {
            return;
        }
        intent.putExtra("avatar", baseUserInfoModel.Avatar);
        startActivity(intent);
    }

    /**
     * 佣金管理
     */
    private void go2CommissionManagerActivity() {
        Intent intent = new Intent();
        intent.setClass(context, CommissionManagerActivity.class);
        startActivity(intent);
    }

    /**
     * 我的学习
     */
    private void go2MyLearningListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MyLearningListActivity.class);
        startActivity(intent);
    }

    /**
     * 师门动态
     */
    private void go2SchoolNewsActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SchoolNewsActivity.class);
        // Packs the user id and profile fields into a JSON string sent under the extra "user".
        // Callers must make sure baseUserInfoModel is set, because it is read here without a
        // check.
        JSONObject json = new JSONObject();
        json.put("UserId", teacherId);
        json.put("RealName", baseUserInfoModel.RealName);
        json.put("Sex", baseUserInfoModel.Sex);
        json.put("Avatar", baseUserInfoModel.Avatar);
        intent.putExtra("user", json.toJSONString());
        startActivity(intent);
    }

    /**
     * 销售详情
     */
    private void go2SalesListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SalesListActivity.class);
        // The assistant and consult lists are opened with the same ishislegacy true flag.
        intent.putExtra("ishislegacy", true);
        startActivity(intent);
    }

    /**
     * 我的工作助理列表
     */
    private void go2ExpertAssistantListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, AssistantListActivity.class);
        intent.putExtra("ishislegacy", true);
        startActivity(intent);
    }

    /**
     * 师徒交流
     */
    private void go2StudentCircleListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, StudentCircleListActivity.class);
        intent.putExtra("title", "师徒交流");
        startActivity(intent);
    }

    /**
     * 我的咨询列表
     */
    private void go2ConsultListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, ConsultListActivity.class);
        intent.putExtra("fast", 2);
        intent.putExtra("ishislegacy", true);
        startActivity(intent);
    }

    /**
     * 留言板
     */
    private void go2messageboardActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MessageBoardListActivity.class);
        // Passes teacherId as teacherUserId, the same key the training list header uses.
        intent.putExtra("teacherUserId", teacherId);
        startActivity(intent);
    }


    /**
     * 粉丝/关注/拜师/弟子
     */
    private void getOtherUserInfoJson() {
        HashMap<String, String> map = new HashMap<>();
        // Both ids are sent as strings built by concatenation, so an unset preference sends "0".
        map.put("userid", "" + teacherId);
        map.put("rootid", "" + rootid);
        new NetManager(context).get("", "/api/ke/GetOtherUserInfoJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Assumes Result and the four count keys are present, because each Integer is
                // unboxed into an int.
                JSONObject jsonobject = JSON.parseObject(response.body());
                int Result = jsonobject.getInteger("Result");
                // Only a positive Result updates the labels; otherwise they keep the text from the
                // layout.
                if (Result > 0) {
                    int FollowCount = jsonobject.getInteger("FollowCount");
                    int FollowMeCount = jsonobject.getInteger("FollowMeCount");
                    int StudentCount = jsonobject.getInteger("StudentCount");
                    int TeacherCount = jsonobject.getInteger("TeacherCount");
                    // Each label puts the number above its caption. For example, FollowMeCount 12
                    // renders "12" on one line and 我的粉丝 on the next.
                    tv_FollowMeCount.setText(FollowMeCount + "\n我的粉丝");
                    tv_FollowCount.setText(FollowCount + "\n我的关注");
                    tv_TeacherCount.setText(TeacherCount + "\n我的拜师");
                    tv_StudentCount.setText(StudentCount + "\n我的弟子");
                }
            }
        });
    }

    /**
     * 公开课
     */
    private void getPublicclass() {
        HashMap<String, String> map = new HashMap<>();
        // Page 1 with size 2, so the preview holds at most two items returned for that page.
        map.put("size", "2");
        map.put("page", "1");
        map.put("keyword", "");
        map.put("teacherUserId", teacherId + "");
        map.put("isBuy", "");
        map.put("isDel", "false");
        map.put("publicClassStatus", "1");
        new NetManager(context).get("", "/api/electricity/publicclass/list", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    com.alibaba.fastjson.JSONObject jsonobj = JSON.parseObject(response.body());
                    int code = jsonobj.getInteger("code");
                    if (code > 0) {
                        // Clears the adapter on any positive code, before checking count. Because
                        // of this, a second load replaces the old items instead of adding to them.
                        publicclassGVAdapter.clear();
                        publicclassGVAdapter.notifyDataSetChanged();
                        int count = jsonobj.getInteger("count");
                        // When count is 0 the adapter stays empty and the no-result text shows. A
                        // non-positive code shows the same text but does not clear the adapter.
                        if (count > 0) {
                            List<PublicClassListModel> list = JSON.parseArray(jsonobj.getJSONArray("data").toJSONString(), PublicClassListModel.class);
                            publicclassGVAdapter.addAll(list);
                            publicclassGVAdapter.notifyDataSetChanged();
                            tv_publicclass_noresult.setVisibility(View.GONE);
                        } else {
                            tv_publicclass_noresult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_publicclass_noresult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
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
     * 个人资料
     */
    private void loadUserInfo() {
        // Only UserInfoTask's success callback starts the detail and introduction requests. A
        // failure reported to ErrorListener leaves the profile area unfilled, with no message.
        new UserInfoTask().loadData(context, new UserInfoTask.LoadDataFinishListener() {
            @Override
            public void FinishListener(JSONObject result) {
                try {
                    getUserDetail();
                    _getTeacherInfoJson();
                    // This is assigned right after the two requests are started. The department
                    // label built in getUserDetail's response uses whatever list userdepart holds
                    // when that response is handled.
                    userdepart = UserDepart.departs(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ErrorListener(String msg) {

            }
        });
    }

    /**
     * Null until getUserDetail succeeds. The 课库市场 and 师门动态 tiles check it before use.
     */
    ElectricityBaseUserInfoModel baseUserInfoModel;
    ElectricityUserInfoModel userInfoModel;

    /**
     * 获取用户详细信息
     */
    private void getUserDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", teacherId + "");
        new NetManager(context).get("", "/api/electricity/user/get", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                com.alibaba.fastjson.JSONObject jsonobj = JSON.parseObject(response.body());
                int code = jsonobj.getInteger("code");
                if (code > 0) {
                    //基础信息
                    baseUserInfoModel = JSON.parseObject(jsonobj.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
                    //其它信息
                    userInfoModel = JSON.parseObject(jsonobj.getJSONObject("data2").toJSONString(), ElectricityUserInfoModel.class);
                    String avatar = baseUserInfoModel.Avatar;
                    tv_realname.setText(baseUserInfoModel.RealName);
                    // The URL is http_base + avatar key + ".60.png". For example, the key "abc"
                    // gives http_base followed by "abc.60.png". Util.getAvatarOption chooses the
                    // display options from Sex.
                    ImageLoader.getInstance().displayImage(http_base + avatar + ".60.png", iv_avatar, Util.getAvatarOption(baseUserInfoModel.Sex));
                    // With no departments the label reads 工作单位：无. Otherwise it names the
                    // department that UserDepart.maindepart returns.
                    if (userdepart == null || userdepart.size() == 0) {
                        tv_depart.setText("工作单位：无");
                    } else {
                        tv_depart.setText("工作单位：" + UserDepart.maindepart(context).DepartName);
                    }
                    // The arrow and tap listener appear only with two or more departments, since a
                    // single entry leaves nothing to pick. bindShowDepartTap checks the same
                    // threshold again.
                    if (userdepart == null || userdepart.size() <= 1) {
                        tv_depart.setCompoundDrawables(null, null, null, null);
                        tv_depart.setClickable(false);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.mipmap.triangle_bottom);
                        // setCompoundDrawables draws nothing without bounds, so the bounds are set
                        // to the drawable's intrinsic size first.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        tv_depart.setCompoundDrawables(null, null, drawable, null);
                        tv_depart.setClickable(true);
                        tv_depart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bindShowDepartTap();
                            }
                        });
                    }
                    // A null or empty Trade or Field falls back to 无.
                    tv_trade.setText("专业领域：" + (TextUtils.isEmpty(baseUserInfoModel.Trade) ? "无" : baseUserInfoModel.Trade));
                    tv_field.setText("服务方向：" + (TextUtils.isEmpty(baseUserInfoModel.Field) ? "无" : baseUserInfoModel.Field));
                }
            }
        });
    }


    /**
     * 显示用户的部门
     */
    private void bindShowDepartTap() {
        // Repeats the threshold from getUserDetail, so the popup never opens with fewer than two
        // departments even if this is called another way.
        if (userdepart == null || userdepart.size() <= 1) {
            return;
        }
        List<NamePair> popstyles = new ArrayList<NamePair>();
        int len = userdepart.size();
        // Caps the rows at six. For example, eight departments give six department rows plus 取消,
        // seven rows in all, while three departments give four rows.
        if (userdepart.size() > 6) {
            len = 6;
        }
        for (int i = 0; i < len; i++) {
            // Each row label joins DepartName and RoleName with a hyphen and carries DepartId as
            // the pair's value.
            popstyles.add(new NamePair(userdepart.get(i).DepartName + "-" + userdepart.get(i).RoleName, userdepart.get(i).DepartId));
        }
        // The cancel row carries 0 as its value.
        popstyles.add(new NamePair("取消", 0));
        mComplexPopup = ComplexPopup
                .create(context, popstyles, new ComplexPopup.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Every row, including a real department, only dismisses the popup; the
                        // choice is not stored or applied.
                        mComplexPopup.dismiss();
                    }
                })
                .setDimView(pullToRefreshScrollView)
                .apply();
        mComplexPopup.showAtLocation(pullToRefreshScrollView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 个人简介
     */
    private void _getTeacherInfoJson() {
        // The parameters travel in the query string, so the map passed to NetManager stays empty.
        String url = "/api/ke/GetTeacherInfoJson?rootid=" + Company.rootid(context) + "&teacherUserId=" + teacherId;
        HashMap<String, String> map = new HashMap<>();
        new NetManager(context).get("", url, map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.body());
                int Result = jsonObject.getInteger("Result");
                // A Result below 1 shows a toast and leaves the introduction label unchanged.
                if (Result < 1) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject teacherInfoJson = jsonObject.getJSONObject("TeacherInfo");
                KeTeacherInfoModel info = JSON.parseObject(teacherInfoJson.toJSONString(), KeTeacherInfoModel.class);
                if (info != null) {
                    // Introduction goes through Util.deleteAllHTMLTag before display, and an empty
                    // result is shown as 无.
                    info.Introduction = Util.deleteAllHTMLTag(info.Introduction);
                    tv_introduction.setText("个人简介： " + (TextUtils.isEmpty(info.Introduction) ? "无" : info.Introduction));
                }
            }
        });
    }

    /**
     * 培训课程
     */
    private void _getCourseList() {
        HashMap<String, String> map = new HashMap<>();
        // Page 1 with size 2 yields the two-item training preview. The zero and empty filters
        // leave the list unrestricted apart from teacherUserId and isDel.
        map.put("size", "2"); //分页大小
        map.put("page", "1"); //第几页
        map.put("keyword", ""); //检索关键字
        map.put("mainTypeId", "0"); //课程一级目录
        map.put("auxiliaryTypeId", "0"); //指定课程二级目录
        map.put("courseType", "0"); //数据来源
        map.put("teacherUserId", teacherId + ""); //指定创建用户id
        map.put("isRecommend", ""); //是否推荐
        map.put("isLiveing", ""); //是否直播
        map.put("isForenotice", ""); //是否推文
        map.put("isDemand", ""); //是否点播
        map.put("isDel", "false"); //是否删除
        map.put("isBuy", ""); //是否已购买
        map.put("isSelfRunType", "0"); //是否机构自建 0全部 1是自建课程 2非自建
        map.put("hasFinish", "0"); //是否已结课 0全部 1已结课 2未结课
        new NetManager(context).get("", "/api/ke/course/list", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonobject = JSON.parseObject(response.body());
                int code = jsonobject.getInteger("code");
                // Only a negative code counts as failure, so a code of 0 still goes on to parse
                // "data".
                if (code < 0) {
                    Toast.makeText(context, "培训列表加载失败!", Toast.LENGTH_SHORT).show();
                } else {
                    int count = jsonobject.getInteger("count");
                    course = JSON.parseArray(jsonobject.getJSONArray("data").toJSONString(), CouresListModel.class);
                    // addAll appends without clearing, so the preview relies on this request
                    // running only once, from onCreate.
                    myTrainingGVAdapter.addAll(course);
                    myTrainingGVAdapter.notifyDataSetChanged();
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
     * 讲座
     */
    private void _getLectureList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1"); //第几页
        // Same two-item preview as the other grids, here for lectures where this user is the
        // anchor.
        map.put("size", "2"); //分页大小
        map.put("keyword", ""); //检索关键字
        map.put("lectureType", "0"); //直播地点分类 0全部 1本地 2外地
        map.put("anchorUserId", teacherId + ""); //直播人用户Id
        map.put("isLiveing", "false"); //是否直播中
        new NetManager(context).get("", "/api/lecture/list", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonobject = JSON.parseObject(response.body());
                int code = jsonobject.getInteger("code");
                // Unlike the course request, only a positive code fills the grid, and a failure
                // shows no toast.
                if (code > 0) {
                    int count = jsonobject.getInteger("count");
                    mycourse = JSON.parseArray(jsonobject.getJSONArray("data").toJSONString(), LectureListModel.class);
                    lectureAdapter.addAll(mycourse);
                    lectureAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 设置
     */
    private void goSettingActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * 点击姓名进入个人详情
     */
    private void goPersonalInfoActivity() {
        Intent intent = new Intent();
        intent.setClass(context, TeacherInfoActivity.class);
        // Reads LOGIN_USER_ID again instead of using teacherId. Both come from the same preference
        // with the same default of 0.
        intent.putExtra("userid", SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
        startActivity(intent);
    }

    /**
     * 返回
     */
    private void goBackHome() {
        // Setting RESULT_OK before finish lets an activity that started this one for a result tell
        // that the user chose to return home.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 我的粉丝
     */
    private void go2FollowMeUserActivity() {
        Intent intent = new Intent();
        intent.setClass(context, FollowMeUserListActivity.class);
        startActivity(intent);
    }

    /**
     * 我的关注
     */
    private void go2FollowUserActivity() {
        Intent intent = new Intent();
        intent.setClass(context, FollowUserListActivity.class);
        startActivity(intent);
    }

    /**
     * 拜师
     */
    private void go2MyTeacherListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MyTeacherListActivity.class);
        startActivity(intent);
    }

    /**
     * 我的弟子
     */
    private void go2MyDiscipleListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MyDiscipleListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for the views registered with setOnClickListener(this) in initView.
        // tv_depart, the FunctionTipView headers and the grids use their own listeners.
        switch (v.getId()) {
            case R.id.iv_card:
                // Hands this page path to ToWx instead of starting an activity in this app.
                ToWx.getInstance(context).go("/pages/club/card/home");
                break;
            case R.id.iv_setting:
                goSettingActivity();
                break;
            case R.id.tv_FollowCount:
                go2FollowUserActivity();
                break;
            case R.id.tv_FollowMeCount:
                go2FollowMeUserActivity();
                break;
            case R.id.tv_StudentCount:
                go2MyDiscipleListActivity();
                break;
            case R.id.tv_TeacherCount:
                go2MyTeacherListActivity();
                break;
            case R.id.tv_realname:
                goPersonalInfoActivity();
                break;
            case R.id.tv_return_home:
                goBackHome();
                break;
        }
    }

}
