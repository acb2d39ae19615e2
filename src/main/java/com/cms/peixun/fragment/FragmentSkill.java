/*
 * Shows a paged, searchable list of skill-up departments, a card for resuming the current learning
 * plan, and a real-name (face) authentication panel. A lazy first load, a pull-down or a search
 * resets paging and reloads page 1. A pull-up requests the next page. EventBus messages trigger
 * the same reloads. Each resume asks whether authentication is needed and, if so, fetches the face
 * status. That status is stored in authCode and authTitle, which the auth button and the resume
 * card's continue tap both read. Network callbacks write straight to views, so initView must run
 * before any request is sent.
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
 * Paging state (page, noMore) is shared by the search box, the pull listeners, the EventBus
 * handler and getSkillupList. Authentication state (authCode, authTitle, authReason) is written by
 * _faceStatus and read by the click handlers.
 */
public class FragmentSkill extends BasePageTitleLazyFragment implements View.OnClickListener {
    View view;
    EditText et_search;
    TextView tv_noreuslt;
    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView listview_class;
    LinearLayout ll_learnling_catalog;
    RelativeLayout rl_face_auth;
    TextView tv_has_load_all;
    ImageView iv_add;
    ImageView iv_top;
    TextView tv_learning_title, tv_learning_time, tv_learning_learnrate, tv_learning_coursename, tv_learning_continue_tap;

    TextView tv_auth_tap, tv_reason_tap;

    ImageView iv_auth_info;

    String authReason;

    TextView tv_authTitle;
    int authCode;
    String authTitle = "未认证";

    /**
     * iUserId is set only through newInstance. rootId is read from shared preferences in
     * onCreateView, defaults to 0, and is sent as deptRootId.
     */
    int iUserId, rootId;
    /**
     * page is the next page to request. It grows only after a page arrives that still leaves the
     * list short of recoedCount. pageSize is fixed at 10.
     */
    int page = 1, pageSize = 10;
    /**
     * Once set, getSkillupList returns without a request until resetSkillList clears it.
     */
    boolean noMore = false;
    SkillListAdapter adapter;



    /**
     * Handed to the adapter when the adapter is built, then reassigned to each parsed page before
     * that page is added to the adapter.
     */
    List<ClassDepartShow> classList = new ArrayList<>();

    private ProgressBar loading_progressbar;
    String Tag = "FragmentSkill";
    ElectricityPlanLearningEntity planLearningEntity;

    /**
     * Parsed from data2 and data3 of the learning-info response. The continue tap reads them to
     * pick the live or audio/video route.
     */
    CourseInfo courseInfo;
    Cataloginfo cataloginfo;

    /**
     * Receives message 100 after each list load to scroll to the top and move focus.
     */
    MyHandler handler = new MyHandler();
    /**
     * Set to true when auth/isneed answers code 1. It decides whether rl_face_auth is visible.
     */
    boolean isShow;


    public FragmentSkill(String titleString) {
        super(titleString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill, container, false);
        rootId = SharedPreferencesUtils.getInstance(getActivity()).getParam("rootid", 0);
        initView();
        // Registering here and unregistering in onDestroyView ties event delivery to the view's
        // lifetime, because the handlers write to views.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread because both branches end in view updates. The list message resets
     * paging so page 1 replaces the list; the learning message reloads only the resume card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
        String msg = event.getMessage();
        if (!TextUtils.isEmpty(msg) && msg.equals("Message_refresh_SkillList")) {
            resetSkillList();
            getSkillupList();
        } else if (!TextUtils.isEmpty(msg) && msg.equals("Message_refresh_getLearning")) {
            getLearning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getIsNeed();
    }

    @Override
    public void onLazyLoad() {
        resetSkillList();
        initData();
    }

    private void initView() {
        tv_has_load_all = (TextView) view.findViewById(R.id.tv_has_load_all);
        iv_top = (ImageView) view.findViewById(R.id.iv_top);
        iv_top.setOnClickListener(this);
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled. Returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    InputMethodManager imm = null;
                    // peekDecorView can return null before the window has a decor view. Hiding the
                    // keyboard is then skipped, but the search still runs.
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    }
                    // Resetting to page 1 makes the success callback clear the adapter, so keyword
                    // results replace the old list instead of being appended.
                    resetSkillList();
                    getSkillupList();
                    return true;
                }
                return false;
            }
        });

        adapter = new SkillListAdapter(getActivity(), classList);
        ll_learnling_catalog = (LinearLayout) view.findViewById(R.id.ll_learnling_catalog);
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        listview_class = (NoScrollListView) view.findViewById(R.id.listview_class);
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

        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // BOTH turns on pull-down for a full refresh and pull-up for the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                resetSkillList();
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // With nothing left to load, the footer indicator is closed at once and no request
                // is made.
                if (noMore) {
                    pullToRefreshScrollView.onRefreshComplete();
                    return;
                }
                getSkillupList();
            }
        });

        tv_authTitle = (TextView) view.findViewById(R.id.tv_authTitle);

        tv_reason_tap = (TextView) view.findViewById(R.id.tv_reason_tap);
        tv_reason_tap.setOnClickListener(this);
        iv_auth_info = (ImageView) view.findViewById(R.id.iv_auth_info);
        iv_auth_info.setOnClickListener(this);

        tv_auth_tap = (TextView) view.findViewById(R.id.tv_auth_tap);
        tv_auth_tap.setOnClickListener(this);

        rl_face_auth = (RelativeLayout) view.findViewById(R.id.rl_face_auth);

        tv_learning_title = (TextView) view.findViewById(R.id.tv_learning_title);
        tv_learning_time = (TextView) view.findViewById(R.id.tv_learning_time);
        tv_learning_learnrate = (TextView) view.findViewById(R.id.tv_learning_learnrate);
        tv_learning_coursename = (TextView) view.findViewById(R.id.tv_learning_coursename);
        tv_learning_continue_tap = (TextView) view.findViewById(R.id.tv_learning_continue_tap);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        showAddSkillButton();
    }

    /**
     * Sends two independent requests. Their responses can arrive in either order, and each updates
     * only its own views.
     */
    private void initData() {
        getLearning();
        getSkillupList();
    }

    private void resetSkillList() {
        page = 1;
        noMore = false;
    }

    private void getSkillupList() {
        // When noMore is set, completion of the refresh indicator is posted 500 ms later on a new
        // Handler for the calling thread, and no request is sent.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("deptRootId", "" + rootId);
        paramsMap.put("isEnterprise", "" + true);//是否企业账号
        // The keyword is read at request time. Pull-up pages therefore use whatever is in the box
        // now, even if it changed after page 1.
        paramsMap.put("keyword", et_search.getText().toString());
        paramsMap.put("page", "" + page);
        paramsMap.put("pagesize", "" + pageSize);
        NetManager netManager = new NetManager(getActivity());
        // Shown before the request. onFinish hides it whether the request succeeds or fails.
        loading_progressbar.setVisibility(View.VISIBLE);
        netManager.post("", "/electricity/plan/skillup/depart/list", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    // getInteger returns an Integer. If Result or recoedCount is absent, unboxing
                    // null throws a NullPointerException, which the catch below swallows, leaving
                    // the list unchanged.
                    int errorCode = json.getInteger("Result");
                    if (errorCode >= 0) {
                        int recoedCount = json.getInteger("recoedCount");
                        // On page 1 the adapter is cleared first, so a refresh or search shows
                        // only fresh rows.
                        if (page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (recoedCount > 0) {
                            classList = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), ClassDepartShow.class);
                            LogUtil.i(Tag, classList.toString());
                            adapter.addAll(classList);
                            adapter.notifyDataSetChanged();
                            // Example with recoedCount 25: page 1 gives 10 rows, so page becomes
                            // 2; page 2 gives 20, so page becomes 3; page 3 gives 25, 25 >= 25, so
                            // noMore is set and the "all loaded" label shows.
                            if (adapter.getCount() >= recoedCount) {
                                noMore = true;
                                tv_has_load_all.setVisibility(View.VISIBLE);
                            } else {
                                page++;
                                tv_has_load_all.setVisibility(View.GONE);
                            }
                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                            tv_has_load_all.setVisibility(View.GONE);
                        }
                        // Sent only for a non-negative Result. MyHandler acts on it 50 ms later.
                        handler.sendEmptyMessageDelayed(100, 50);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Called after success or failure, so the pull indicator and progress bar always
                // close.
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
                loading_progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the current learning plan. This endpoint reports status in "code", not "Result". It
     * fills planLearningEntity, courseInfo and cataloginfo and wires the continue tap.
     */
    private void getLearning() {
        HashMap<String, String> paramsMap = new HashMap<>();
        NetManager netManager = new NetManager(getActivity());
        netManager.get("", "/api/electricity/plan/learning/info", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int errorCode = json.getInteger("code");
                    if (errorCode >= 0) {
                        // data2 and data3 are parsed whenever data is present. If either is
                        // missing, toJSONString on null throws, the catch swallows it, and
                        // showLearningView is not reached.
                        if (json.getJSONObject("data") != null) {
                            planLearningEntity = JSON.parseObject(json.getJSONObject("data").toJSONString(), ElectricityPlanLearningEntity.class);
                            courseInfo = JSON.parseObject(json.getJSONObject("data2").toJSONString(), CourseInfo.class);
                            cataloginfo = JSON.parseObject(json.getJSONObject("data3").toJSONString(), Cataloginfo.class);
                            if (null != planLearningEntity) {
                                LogUtil.e(Tag, planLearningEntity.toString());
                                // The title reads "【PX" + the plan id passed through
                                // Util.getFormatId + "】" + the plan title.
                                tv_learning_title.setText("【PX" + Util.getFormatId("" + planLearningEntity.PlanId) + "】" + planLearningEntity.Title);
                                tv_learning_time.setText("[培训周期：" + planLearningEntity.BeginTime + "至" + planLearningEntity.EndTime + "]");
                                tv_learning_learnrate.setText("已学完" + planLearningEntity.LearnRate + "%");
                                tv_learning_coursename.setText("上次学习课程： " + planLearningEntity.CourseName);
                                // A new listener replaces the old one on each successful response.
                                // It reads the fields when tapped, so it always uses the latest
                                // parsed values.
                                tv_learning_continue_tap.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // authCode stays 0 until _faceStatus succeeds. So a plan
                                        // needing authentication shows the auth dialog until the
                                        // status reports 1.
                                        if (planLearningEntity.IsNeedAuth && authCode != 1) {
                                            DialogAlertDialog.getInstance("去认证", "该计划需要人脸识别点名，请先进行实名认证!", "去认证", "取消", new DialogAlertDialog.OnSubmitClickListener() {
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
                                            return;
                                        }
                                        if (planLearningEntity.IsTianJinPlan) {
                                            Toast.makeText(getActivity(), "IsTianJinPlan未实现", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Catalog type 1 or 3 goes to LivingActivity. Every other
                                        // type goes to the audio/video detail screen.
                                        if (cataloginfo.type == 1 || cataloginfo.type == 3) {//直播 连麦直播
                                            goLive(cataloginfo, courseInfo, planLearningEntity);
                                        } else {
                                            //音频微课
                                            goAV(planLearningEntity);
                                        }
                                    }
                                });
                            }
                        }
                        // Runs for any non-negative code, including when data is null.
                        showLearningView();
                    } else {
                        // A negative code hides the resume card.
                        ll_learnling_catalog.setVisibility(View.GONE);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the course model that LivingActivity receives as a JSON string extra.
     * IsAllCatalogLearnFinished is always true here. isneedleard from the catalog is forwarded as
     * isNeedAuth.
     */
    private void goLive(Cataloginfo cataloginfo, CourseInfo courseInfo, ElectricityPlanLearningEntity planLearningEntity) {
        final CouresInfoModel couresInfoModel = new CouresInfoModel();
        couresInfoModel.questionCount = cataloginfo.questioncount;
        couresInfoModel.IsAnswer = courseInfo.isanswer;
        couresInfoModel.QuestionSetType = courseInfo.questionsettype;
        couresInfoModel.IsAllCatalogLearnFinished = true;
        couresInfoModel.questionWeight = cataloginfo.questionweight;
        final boolean isNeedAuth = cataloginfo.isneedleard;
        PermissionUtils.checkVideo(getActivity(), new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean isPermissionPass) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LivingActivity.class);
                intent.putExtra("catalogid", cataloginfo.catalogid);
                intent.putExtra("planId", planLearningEntity.PlanId);
                intent.putExtra("courseId", planLearningEntity.CourseId);
                intent.putExtra("CourseInfo", JSON.toJSONString(couresInfoModel));
                intent.putExtra("coursetype", cataloginfo.type);
                intent.putExtra("isNeedAuth", isNeedAuth);//是否开启摄像头auth
                intent.putExtra("islianmailive", courseInfo.islianmailive);
                startActivity(intent);
            }
        });
    }

    private void goAV(ElectricityPlanLearningEntity planLearningEntity) {
        // Util.getState returns a JSON string for the plan's begin and end times. Its integer
        // "state" is passed on as the status extra.
        String state = Util.getState(planLearningEntity.BeginTime, planLearningEntity.EndTime);
        JSONObject stateObject = JSON.parseObject(state);
        int courseStatus = stateObject.getInteger("state");
        Intent intent = new Intent();
        intent.setClass(getActivity(), TrainingAVDetailActivity.class);
        intent.putExtra("CourseId", planLearningEntity.CourseId);
        intent.putExtra("catalogId", planLearningEntity.CatalogId);
        intent.putExtra("planId", planLearningEntity.PlanId);
        intent.putExtra("status", courseStatus);
        startActivity(intent);
    }

    /**
     * The learning card is shown only when both planLearningEntity and cataloginfo are present.
     * The fields are not cleared between calls, so values from an earlier response still count.
     */
    private void showLearningView() {
        if (null == planLearningEntity || null == cataloginfo) {
            ll_learnling_catalog.setVisibility(View.GONE);
        } else {
            ll_learnling_catalog.setVisibility(View.VISIBLE);
        }
    }

    private void showAddSkillButton() {
        iv_add.setVisibility(View.GONE);
    }


    /**
     * Builds the fragment with an empty title and stores the given user id.
     */
    public static FragmentSkill newInstance(int iUserId) {
        FragmentSkill f = new FragmentSkill("");
        f.iUserId = iUserId;
        return f;
    }

    /**
     * A code of 1 sets isShow and then fetches the face status. The panel's visibility follows
     * isShow after every response.
     */
    private void getIsNeed() {
        NetManager maApi = new NetManager(getActivity());
        maApi.get("", "/api/electricity/plan/auth/isneed", new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                int code = JSON.parseObject(response.body()).getInteger("code");
                if (code == 1) {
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
     * Maps the face status code to a label and updates the auth panel. authTitle, authCode and
     * authReason keep the last successful values for the click handlers. A negative code leaves
     * everything unchanged.
     */
    private void _faceStatus() {
        NetManager maApi = new NetManager(getActivity());
        maApi.faceGet("", "/face/api/face/person/status", new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    int code = object.getInteger("code");
                    if (code < 0) {
                        return;
                    }
                    int statusCode = object.getInteger("status");
                    String status = "";
                    // A code other than -1, 0, 1 or 2 leaves the label empty, so the panel shows
                    // "实名认证:" with no status.
                    if (statusCode == -1) {
                        status = "未通过";
                    } else if (statusCode == 0) {
                        status = "未认证";
                    } else if (statusCode == 1) {
                        status = "已认证";
                    } else if (statusCode == 2) {
                        status = "认证中";
                    }
                    tv_authTitle.setText("实名认证:" + status);
                    authTitle = status;
                    authCode = statusCode;                   /* -1:认证失败，0:未认证，1：认证成功，2：认证中*/
                    // Only a failed status (-1) swaps the info icon for the rejection-reason link.
                    if (authCode != -1) {
                        iv_auth_info.setVisibility(View.VISIBLE);
                        tv_reason_tap.setVisibility(View.GONE);
                    } else {
                        iv_auth_info.setVisibility(View.GONE);
                        tv_reason_tap.setVisibility(View.VISIBLE);
                    }
                    // 0 gives the start-authentication text and -1 gives the continue text. 1, 2
                    // or any other code gives the view text.
                    if (authCode == 0) {
                        tv_auth_tap.setText("实名认证");
                    } else if (authCode == -1) {
                        tv_auth_tap.setText("继续认证");
                    } else {
                        tv_auth_tap.setText("查看");
                    }
                    // Stored for bindReasonTap. It stays null until a status response arrives.
                    authReason = object.getString("remark");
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

    private void bindInfoAuthTap() {
        // Static explanation dialog opened from the info icon.
        DialogUtils.showSingleButtonAlterDialog(getActivity(), "什么是实名认证", "在技能提升培训过程中，作为学员需要进行培训过程考核（即人脸识别签到），因此作为学员，在进行技能提升培训前需要先完成实名认证。", null);
    }

    private void bindReasonTap() {
        // Shows the last fetched remark, which is null if no status has arrived yet.
        DialogUtils.showSingleButtonAlterDialog(getActivity(), "拒绝理由", authReason, null);
    }

    private void bindAuthTap() {
        // Passes the same authCode and authTitle extras as the continue tap's auth dialog, so
        // AuthSetActivity gets the current status from either entry point.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AuthSetActivity.class);
        intent.putExtra("authCode", authCode);
        intent.putExtra("authStatus", authTitle);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. iv_top scrolls the inner ScrollView to the top; unknown ids do
        // nothing.
        switch (v.getId()) {
            case R.id.iv_auth_info:
                bindInfoAuthTap();
                break;
            case R.id.iv_top:
                pullToRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
                break;
            case R.id.tv_auth_tap:
                bindAuthTap();
                break;
            case R.id.tv_reason_tap:
                bindReasonTap();
                break;
            default:
                break;
        }
    }

    /**
     * An inner Handler, so it can reach the fragment's views. Message 100 scrolls to the top and
     * makes rl_search focusable in touch mode and focused, moving focus onto the search bar.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                pullToRefreshScrollView.smoothScrollTo(0, 0);
                RelativeLayout rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
                rl_search.setFocusable(true);
                rl_search.setFocusableInTouchMode(true);
                rl_search.requestFocus();
            }
        }
    }

    /**
     * Built from data2 by fastjson, which matches the lowercase public fields to JSON keys by
     * name. goLive forwards isanswer, questionsettype and islianmailive.
     */
    static class CourseInfo {
        public int courseid;
        public int coursetype;
        public boolean isanswer;
        public boolean islianmailive;
        public int questionsettype;
    }

    /**
     * Built from data3 the same way. type picks the live or audio/video route; catalogid,
     * questioncount, questionweight and isneedleard are forwarded by goLive.
     */
    static class Cataloginfo {
        public int catalogid;
        public String imgurl;
        public boolean isneedleard;
        public boolean isneedvideostartface;
        public int questioncount;
        public int type;
        public double questionweight;
    }
}
