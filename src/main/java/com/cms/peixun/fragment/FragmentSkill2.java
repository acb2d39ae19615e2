/*
 * Shows a paged, searchable list of departments from the skill-up endpoint, a panel for the plan
 * the user is currently learning, and a face-authentication status bar. onCreateView reads rootId,
 * wires the views, resets paging and then starts three independent requests: whether
 * authentication is needed, the current learning record, and the first list page. Paging state in
 * page and noMore is shared by search, pull-to-refresh, EventBus messages and the list callback,
 * which either advances page or sets noMore. The face-status response fills authCode and
 * authTitle, which the continue-learning tap and the auth button later read. The continue-learning
 * tap opens either a live activity or a video detail activity.
 */
package com.cms.peixun.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.PermissionUtils;
import com.cms.common.eventbus.MessageEvent;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.ClassDepartShow;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.plan.ElectricityPlanLearningEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.face.activity.AuthSetActivity;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.skills.activity.PlanListActivity;
import com.cms.peixun.modules.skills.adapter.SkillListAdapter;
import com.cms.peixun.modules.training.activity.TrainingAVDetailActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 技能提升列表
 */
public class FragmentSkill2 extends BasePageTitleLazyFragment implements View.OnClickListener {
    /**
     * Log tag for the list and learning-record output.
     */
    String Tag = "FragmentSkill";
    private View view;
    private ProgressBar loading_progressbar;
    NoScrollListView listview_class;
    PullToRefreshScrollView pullToRefreshScrollView;
    SkillListAdapter adapter;
    ImageView iv_top;
    EditText et_search;
    ImageView iv_add;
    ImageView iv_auth_info;
    RelativeLayout rl_face_auth;
    TextView tv_authTitle, tv_noreuslt;
    TextView tv_reason_tap, tv_auth_tap;
    LinearLayout ll_learnling_catalog;
    TextView tv_learning_title;
    TextView tv_learning_time;
    TextView tv_learning_learnrate;
    TextView tv_learning_coursename;
    TextView tv_learning_continue_tap;

    /**
     * Stays at its default until the face-status response arrives. It matches status 0, the same
     * as authCode's default, and is passed to AuthSetActivity as "authStatus".
     */
    String authTitle = "未认证";
    /**
     * Face-auth status from the status endpoint: -1, 0, 1 or 2 are mapped to labels. The
     * continue-learning tap treats any value other than 1 as not authenticated.
     */
    int authCode;
    /**
     * Rejection remark from the status response, shown by bindReasonTap. It is only set once a
     * status response arrives.
     */
    String authReason;
    /**
     * These three fields are filled together by getLearning from data, data2 and data3.
     * showLearningView decides the panel's visibility from them.
     */
    ElectricityPlanLearningEntity planLearningEntity;
    CourseInfo courseInfo;
    Cataloginfo cataloginfo;

    /**
     * Read from shared preferences key "rootid", defaulting to 0, and sent as deptRootId with
     * every list request.
     */
    int rootId;

    /**
     * The title goes to the base page-title fragment; newInstance passes an empty string.
     */
    public FragmentSkill2(String title) {
        super(title);
    }

    /**
     * 1-based page number for the next list request. It only advances when the rows loaded so far
     * are still fewer than the server's count.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * Set once the adapter holds all records; getSkillupList returns immediately while it is true.
     */
    boolean noMore = false;
    /**
     * Handed to the adapter at construction. Each response then reassigns this field to the newly
     * parsed page, and the rows reach the adapter through addAll, so afterwards the field holds
     * only the latest page.
     */
    List<ClassDepartShow> classList = new ArrayList<>();

    /**
     * Set only by newInstance.
     */
    int iUserId;
    /**
     * Only becomes true, when the need-auth endpoint returns code 1. Nothing here sets it back, so
     * once shown the auth bar stays visible on later refreshes.
     */
    boolean isShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before resetSkillList and initData, because the requests read
        // et_search and their callbacks write to the views it looks up. Registration with EventBus
        // happens last.
        view = inflater.inflate(R.layout.fragment_skill2, container, false);
        rootId = SharedPreferencesUtils.getInstance(getActivity()).getParam("rootid", 0);
        initView();
        resetSkillList();
        initData();

        EventBus.getDefault().register(this);//注册EventBus
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView. Without it, the next onCreateView would
        // register the same subscriber twice, which EventBus rejects.
        EventBus.getDefault().unregister(this);//反注册EventBus
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        iv_top = view.findViewById(R.id.iv_top);
        iv_top.setOnClickListener(this);
        et_search = view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. The soft keyboard is hidden
                // through the decor view's window token, and paging is reset so the request
                // fetches page 1, whose callback clears the old rows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    resetSkillList();
                    getSkillupList();
                    return true;
                }
                return false;
            }
        });
        // Rows are added to and cleared from this adapter by the list callback. Item clicks read
        // DepartId and DepartName from it.
        adapter = new SkillListAdapter(getActivity(), classList);
        ll_learnling_catalog = view.findViewById(R.id.ll_learnling_catalog);
        loading_progressbar = view.findViewById(R.id.loading_progressbar);
        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
        listview_class = view.findViewById(R.id.listview_class);
        listview_class.setAdapter(adapter);
        listview_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PlanListActivity.class);
                intent.putExtra("departId", adapter.getItem(position).DepartId);
                intent.putExtra("title", adapter.getItem(position).DepartName);
                startActivity(intent);
            }
        });
        pullToRefreshScrollView = view.findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables two gestures: pull down reloads everything, and pull up loads the next
        // page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down reruns all three requests, not just the list, so the auth bar and
                // learning panel refresh too.
                resetSkillList();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // getSkillupList would return without sending a request, so no callback would stop
                // the indicator. It is completed here instead.
                if (noMore) {
                    pullToRefreshScrollView.onRefreshComplete();
                    return;
                }
                getSkillupList();
            }
        });

        tv_authTitle = view.findViewById(R.id.tv_authTitle);
        tv_reason_tap = view.findViewById(R.id.tv_reason_tap);
        tv_reason_tap.setOnClickListener(this);
        iv_auth_info = view.findViewById(R.id.iv_auth_info);
        iv_auth_info.setOnClickListener(this);
        tv_auth_tap = view.findViewById(R.id.tv_auth_tap);
        tv_auth_tap.setOnClickListener(this);
        rl_face_auth = view.findViewById(R.id.rl_face_auth);

        tv_learning_title = view.findViewById(R.id.tv_learning_title);
        tv_learning_time = view.findViewById(R.id.tv_learning_time);
        tv_learning_learnrate = view.findViewById(R.id.tv_learning_learnrate);
        tv_learning_coursename = view.findViewById(R.id.tv_learning_coursename);
        tv_learning_continue_tap = view.findViewById(R.id.tv_learning_continue_tap);
        iv_add = view.findViewById(R.id.iv_add);
        // The add button is always hidden.
        showAddSkillButton();
    }

    /**
     * The three requests run concurrently, and their callbacks may arrive in any order. Each one
     * touches only its own views and fields.
     */
    private void initData() {
        getIsNeed();
        getLearning();
        getSkillupList();
    }

    /**
     * Only paging state is reset here. Existing rows are cleared later, by the callback for page
     * 1.
     */
    private void resetSkillList() {
        page = 1;
        noMore = false;
    }

    /**
     * Example with recoedCount 25 and pageSize 10: page 1 brings 10 rows and page becomes 2; page
     * 2 brings 20 and page becomes 3; page 3 reaches 25, so noMore is set and page stays at 3.
     */
    private void getSkillupList() {
        if (noMore) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("deptRootId", rootId + "");
        map.put("isEnterprise", "true");
        // The keyword is read at request time, so pull-up paging keeps using whatever text is
        // currently in the search box.
        map.put("keyword", et_search.getText().toString());
        map.put("page", page + "");
        map.put("pagesize", pageSize + "");
        NetManager manager = new NetManager(getActivity());
        loading_progressbar.setVisibility(View.VISIBLE);
        manager.post("", "/electricity/plan/skillup/depart/list", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    // A negative Result skips all list updates. onFinish still stops the spinner
                    // and the refresh indicator.
                    if (jo.getInteger("Result") < 0) {
                        return;
                    }
                    int recordCount = jo.getInteger("recoedCount");
                    // Clearing only on page 1 makes a refresh or search replace the rows, while
                    // later pages append to them.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A count of zero shows the no-result text and leaves page and noMore
                    // unchanged.
                    if (recordCount > 0) {
                        classList = JSON.parseArray(jo.getJSONArray("PageData").toJSONString(), ClassDepartShow.class);
                        LogUtil.i(Tag, classList.toString());
                        adapter.addAll(classList);
                        adapter.notifyDataSetChanged();
                        // The comparison uses the adapter's total across all pages, not the size
                        // of this page.
                        if (adapter.getCount() >= recordCount) {
                            noMore = true;
                        } else {
                            page++;
                        }
                        tv_noreuslt.setVisibility(View.GONE);
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                    // Sent after every successful parse, including later pages, so MyHandler
                    // scrolls back to the top and moves focus 50 ms after each load.
                    handler.sendEmptyMessageDelayed(100, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
                loading_progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A negative code hides the panel. When data is absent, the earlier plan, course and catalog
     * fields are kept, and showLearningView decides visibility from them.
     */
    private void getLearning() {
        HashMap<String, String> map = new HashMap<>();
        NetManager manager = new NetManager(getActivity());
        manager.get("", "/api/electricity/plan/learning/info", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = JSON.parseObject(response.body());
                    if (jo.getInteger("code") < 0) {
                        ll_learnling_catalog.setVisibility(View.GONE);
                        return;
                    }
                    if (jo.getJSONObject("data") != null) {
                        planLearningEntity = JSON.parseObject(jo.getJSONObject("data").toJSONString(), ElectricityPlanLearningEntity.class);
                        // data2 is parsed into CourseInfo and data3 into Cataloginfo; goLive reads
                        // both.
                        courseInfo = JSON.parseObject(jo.getJSONObject("data2").toJSONString(), CourseInfo.class);
                        cataloginfo = JSON.parseObject(jo.getJSONObject("data3").toJSONString(), Cataloginfo.class);

                        if (planLearningEntity != null) {
                            LogUtil.e(Tag, planLearningEntity.toString());
                            tv_learning_title.setText(planLearningEntity.Title);
                            tv_learning_time.setText("[培训周期：" + planLearningEntity.BeginTime + "至" + planLearningEntity.EndTime + "]");
                            tv_learning_learnrate.setText("已学完" + planLearningEntity.LearnRate + "%");
                            tv_learning_coursename.setText("上次学习课程： " + planLearningEntity.CourseName);
                            // The listener reads planLearningEntity and authCode when tapped, so a
                            // face-status response that arrives later is still taken into account.
                            tv_learning_continue_tap.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Example: a plan with IsNeedAuth and authCode 2 (in progress)
                                    // still shows the dialog. Only authCode 1 lets the user
                                    // continue.
                                    if (planLearningEntity.IsNeedAuth && authCode != 1) {
                                        DialogAlertDialog.getInstance("去认证",
                                                "该计划需要人脸识别点名，请先进行实名认证!",
                                                "去认证", "取消",
                                                new DialogAlertDialog.OnSubmitClickListener() {
                                                    @Override
                                                    public void onSubmitClick() {
                                                        Intent intent = new Intent();
                                                        intent.setClass(getActivity(), AuthSetActivity.class);
                                                        intent.putExtra("authCode", authCode);
                                                        intent.putExtra("authStatus", authTitle);
                                                        startActivity(intent);
                                                    }
                                                }, new DialogAlertDialog.OnCancleClickListener() {
                                                    @Override
                                                    public void onCancleClick() {

                                                    }
                                                }).show(getFragmentManager(), "");
                                    } else {
                                        if (planLearningEntity.IsTianJinPlan) {
                                            Toast.makeText(getActivity(), "IsTianJinPlan未实现", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // 类型1、3为直播学习
                                            if (cataloginfo.type == 1 || cataloginfo.type == 3) {
                                                goLive(cataloginfo,courseInfo, planLearningEntity);
                                            } else {
                                                goAV(planLearningEntity);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Runs after every parsed response that is not rejected, including one with no
                    // data.
                    showLearningView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Catalog details parsed by fastjson from data3. type selects live or video playback, and
     * isneedleard becomes the isNeedAuth extra.
     */
    static class Cataloginfo {
        public int catalogid;
        public int questioncount;
        public double questionweight;
        public int type;
        public String imgurl;
        public boolean isneedvideostartface;
        public boolean isneedleard;
    }

    /**
     * Course details parsed from data2. They feed the CouresInfoModel passed to the live screen.
     */
    static class CourseInfo {
        public boolean isanswer;
        public int questionsettype;
        public int coursetype;
        public int courseid;
        public boolean islianmailive;
    }

    /**
     * CouresInfoModel is sent as a JSON string under "CourseInfo", with IsAllCatalogLearnFinished
     * set to true. LivingActivity is started inside the video-permission check's onFinish
     * callback.
     */
    private void goLive(Cataloginfo cataloginfo, CourseInfo courseInfo, ElectricityPlanLearningEntity planLearningEntity) {
        CouresInfoModel couresInfoModel = new CouresInfoModel();
        couresInfoModel.questionCount = cataloginfo.questioncount;
        couresInfoModel.IsAnswer = courseInfo.isanswer;
        couresInfoModel.QuestionSetType = courseInfo.questionsettype;
        couresInfoModel.IsAllCatalogLearnFinished = true;
        couresInfoModel.questionWeight = cataloginfo.questionweight;
        boolean isNeedAuth = cataloginfo.isneedleard;
        PermissionUtils.checkVideo(getActivity(), new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean granted) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LivingActivity.class);
                intent.putExtra("catalogid", cataloginfo.catalogid);
                intent.putExtra("planId", planLearningEntity.PlanId);
                intent.putExtra("courseId", planLearningEntity.CourseId);
                intent.putExtra("CourseInfo", JSON.toJSONString(couresInfoModel));
                intent.putExtra("coursetype", cataloginfo.type);
                intent.putExtra("isNeedAuth", isNeedAuth);
                intent.putExtra("islianmailive", courseInfo.islianmailive);
                startActivity(intent);
            }
        });
    }

    /**
     * Util.getState returns a JSON string built from the plan's begin and end times. Its "state"
     * integer is passed to the detail screen as "status".
     */
    private void goAV(ElectricityPlanLearningEntity planLearningEntity) {
        String state = Util.getState(planLearningEntity.BeginTime, planLearningEntity.EndTime);
        JSONObject json = JSON.parseObject(state);
        int status = json.getInteger("state");
        Intent intent = new Intent();
        intent.setClass(getActivity(), TrainingAVDetailActivity.class);
        intent.putExtra("CourseId", planLearningEntity.CourseId);
        intent.putExtra("catalogId", planLearningEntity.CatalogId);
        intent.putExtra("planId", planLearningEntity.PlanId);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    private void showLearningView() {
        // The panel is shown only for a known plan and catalog.
        if (planLearningEntity == null || cataloginfo == null) {
            ll_learnling_catalog.setVisibility(View.GONE);
        } else {
            ll_learnling_catalog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The add button is always hidden.
     */
    private void showAddSkillButton() {
        iv_add.setVisibility(View.GONE);
    }

    /**
     * A code of 1 marks the auth bar as needed and starts the face-status request. Any other code
     * hides the bar, unless an earlier response had already set isShow.
     */
    private void getIsNeed() {
        NetManager manager = new NetManager(getActivity());
        HashMap<String, String> map = new HashMap<>();
        manager.get("", "/api/electricity/plan/auth/isneed", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                if (jsonObject.getInteger("code") == 1) {
                    isShow = true;
                    _faceStatus();
                }
                if (isShow) {
                    rl_face_auth.setVisibility(View.VISIBLE);
                } else {
                    rl_face_auth.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses faceGet for the face endpoint. Example: status -1 gives the label "未通过", shows the
     * reason link instead of the info icon, and sets the button to "继续认证". A status outside -1..2
     * leaves the label empty but is still stored in authCode.
     */
    private void _faceStatus() {
        NetManager manager = new NetManager(getActivity());
        HashMap<String, String> map = new HashMap<>();
        manager.faceGet("", "/face/api/face/person/status", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    if (jsonObject.getInteger("code") < 0) {
                        return;
                    }
                    int status = jsonObject.getInteger("status");
                    String authStr = "";
                    if (status == -1) {
                        authStr = "未通过";
                    } else if (status == 0) {
                        authStr = "未认证";
                    } else if (status == 1) {
                        authStr = "已认证";
                    } else if (status == 2) {
                        authStr = "认证中";
                    }

                    tv_authTitle.setText("实名认证:" + authStr);
                    authTitle = authStr;
                    authCode = status;
                    // The reason link and the info icon are mutually exclusive; only the rejected
                    // state shows the reason link.
                    if (authCode == -1) {
                        iv_auth_info.setVisibility(View.GONE);
                        tv_reason_tap.setVisibility(View.VISIBLE);
                    } else {
                        iv_auth_info.setVisibility(View.VISIBLE);
                        tv_reason_tap.setVisibility(View.GONE);
                    }
                    // Status 0 starts authentication, -1 resumes it, and every other status only
                    // views it.
                    if (authCode == 0) {
                        tv_auth_tap.setText("实名认证");
                    } else if (authCode == -1) {
                        tv_auth_tap.setText("继续认证");
                    } else {
                        tv_auth_tap.setText("查看");
                    }
                    authReason = jsonObject.getString("remark");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    //EventBus接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
        // Delivered on the main thread because of ThreadMode.MAIN. The list message restarts from
        // page 1; the learning message reloads only the panel.
        String message = event.getMessage();
        if (!TextUtils.isEmpty(message) && message.equals("Message_refresh_SkillList")) {
            resetSkillList();
            getSkillupList();
        } else if (!TextUtils.isEmpty(message) && message.equals("Message_refresh_getLearning")) {
            getLearning();
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment.
     */
    MyHandler handler = new MyHandler();

    /**
     * 列表加载后滚动到顶部并让搜索栏获取焦点
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 100, sent by the list callback, is handled; other codes are ignored.
            switch (msg.what) {
                case 100:
                    pullToRefreshScrollView.smoothScrollTo(0, 0L);
                    // rl_search is looked up each time and made focusable in touch mode, so that
                    // requestFocus can succeed.
                    RelativeLayout rl_search = view.findViewById(R.id.rl_search);
                    rl_search.setFocusable(true);
                    rl_search.setFocusableInTouchMode(true);
                    rl_search.requestFocus();
                    break;
            }
        }
    }

    /**
     * userId is stored in iUserId; the title is empty.
     */
    public static FragmentSkill2 newInstance(int userId) {
        FragmentSkill2 skill2 = new FragmentSkill2("");
        skill2.iUserId = userId;
        return skill2;
    }

    private void bindInfoAuthTap() {
        DialogUtils.showSingleButtonAlterDialog(getActivity(), "什么是实名认证", "在技能提升培训过程中，作为学员需要进行培训过程考核（即人脸识别签到），因此作为学员，在进行技能提升培训前需要先完成实名认证。", null);
    }

    private void bindReasonTap() {
        // The reason link is only visible when authCode is -1, which is also when authReason has
        // been read from a status response.
        DialogUtils.showSingleButtonAlterDialog(getActivity(), "拒绝理由", authReason, null);
    }

    /**
     * Sends the same extras as the dialog in the continue-learning path, so AuthSetActivity gets
     * the same status either way.
     */
    private void bindAuthTap() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AuthSetActivity.class);
        intent.putExtra("authCode", authCode);
        intent.putExtra("authStatus", authTitle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // These four ids are the views registered with this listener in initView. iv_top scrolls
        // the inner ScrollView back to the top.
        switch (v.getId()) {
            case R.id.iv_top:
                pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
                break;
            case R.id.iv_auth_info:
                bindInfoAuthTap();
                break;
            case R.id.tv_auth_tap:
                bindAuthTap();
                break;
            case R.id.tv_reason_tap:
                bindReasonTap();
                break;
        }
    }

    /**
     * Left empty, because all loading starts in onCreateView and onPullDownToRefresh.
     */
    @Override
    public void onLazyLoad() {

    }
}
