/*
 * Shows the training plans of one training class: it loads a class header, then pages plan records
 * into a list filtered by a status tab and a search keyword. Startup reads departId, title and
 * plantype from the intent, wires the views, then starts two independent requests: the
 * face-authentication status and the class info. Only a successful class-info response builds the
 * status tabs and requests the first plan page, so the list stays empty if that call fails.
 * Search, pull-down and tab changes all reset paging through resetList before calling
 * _getPlanlist, while pull-up just asks for the next page. Item taps read the authCode left by the
 * latest face-status response to choose between an authentication prompt and the plan detail
 * screen.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.LoginActivity;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.plan.ElectricityUserPlanInfoModel;
import com.cms.peixun.common.utils.DateUtils;
import com.cms.peixun.modules.face.activity.AuthSetActivity;
import com.cms.peixun.modules.plan.adapter.PlanListAdapter;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *培训计划管理
 */

public class PlanListActivity extends BaseFragmentActivity implements  View.OnClickListener{
    Context context=this;
    String TAG="PlanListActivity";
    /**
     * Next 1-based page to request; _getPlanlist increments it only while the server's count has
     * not yet been reached.
     */
    int page=1;
    int pageSize=10;
    /**
     * Set once the adapter holds at least the server's count; while true, _getPlanlist makes no
     * request until resetList clears it.
     */
    boolean noMore=false;
    int departId;
    String title;
    boolean isuniversal=false;
    boolean isStudent=false;
    /**
     * Default used when the intent has no plantype extra; sent unchanged with every plan-list
     * request.
     */
    int plantype=3;
    TitleBarView title_bar;
    TextView tv_DepartName;
    TextView tv_CreateUserName;
    TextView tv_manager_name;
    TextView tv_planner_name;
    DepartEntity classdetail;
    TextView tv_TotalUser,tv_noreuslt;
    TextView tv_student_manage;
    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView listview;
    PlanListAdapter adapter;
    EditText et_search;
    Button btn_Certificate;
    private ProgressBar loading_progressbar;
    /**
     * Id of the selected tab's Module, sent as both the fast and state parameters; stays 0 until a
     * tab is selected.
     */
    int fast;
    List<Module> modules=new ArrayList<>();
    List<ElectricityUserPlanInfoModel> planlist=new ArrayList<>();
    String authStatus;
    /**
     * Raw status from the face service; as an int field it is 0 until that response arrives, so
     * before then any plan that needs authentication triggers the prompt.
     */
    int authCode;
    TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        departId=getIntent().getIntExtra("departId",0);
        title=getIntent().getStringExtra("title");
        plantype=getIntent().getIntExtra("plantype",3);
        initView();
        initData();
    }

    private void initView(){
        title_bar=(TitleBarView)findViewById(R.id.title_bar);
        title_bar.setTitle(title);
        tv_DepartName=(TextView)findViewById(R.id.tv_DepartName);
        tv_CreateUserName=(TextView)findViewById(R.id.tv_CreateUserName);
        tv_manager_name=(TextView)findViewById(R.id.tv_manager_name);
        tv_planner_name=(TextView)findViewById(R.id.tv_planner_name);
        tv_TotalUser=(TextView)findViewById(R.id.tv_TotalUser);
        tv_student_manage=(TextView)findViewById(R.id.tv_student_manage);
        tv_student_manage.setOnClickListener(this);
        et_search=(EditText)findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false lets other editor
                // actions keep their default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Resetting first makes a keyword search start again from page 1 with an empty
                    // list.
                    resetList();
                    _getPlanlist();
                    return true;
                }
                return false;
            }
        });
        loading_progressbar=(ProgressBar)findViewById(R.id.loading_progressbar);
        tv_noreuslt=(TextView)findViewById(R.id.tv_noreuslt);
        listview=(NoScrollListView)findViewById(R.id.listview);
        adapter =new PlanListAdapter(context,planlist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A plan is blocked only when all three hold: PlanStatus is 1, it needs
                // authentication, and authCode is not 1; for example authCode 2 still prompts.
                if(adapter.getItem(i).PlanStatus==1&&adapter.getItem(i).IsNeedAuth
                        &&authCode!=1){
                    DialogUtils.showAuthAlterDialog(context, "提示", "该计划需要人脸识别点名，请先进行实名认证",new DialogUtils.OnDialogListener<Void>(){

                        @Override
                        public void onDialogSubmit(Void item) {

                            // Passes the current code and label so AuthSetActivity receives the
                            // user's present authentication state.
                            Intent intent=new Intent();
                            intent.setClass(context,AuthSetActivity.class);
                            intent.putExtra("authCode",authCode);
                            intent.putExtra("authStatus",authStatus);
                            startActivity(intent);
                        }

                        @Override
                        public void onDialogCancel() {

                        }

                        @Override
                        public void onDialogDismiss(View parent) {

                        }

                        @Override
                        public void onDialogShow(View parent) {

                        }
                    });
                }else
                    go2PlanDetailActivity(adapter.getItem(i).PlanId);
            }
        });

        pullToRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down, which reloads everything, and pull-up, which fetches the next
        // page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down also refreshes the face status, but that request is asynchronous, so
                // the list may load before authCode is updated.
                resetList();
                _faceStatus();
                _getPlanlist();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up keeps page and noMore, so it either appends the next page or just ends
                // the indicator when nothing is left.
                _getPlanlist();
            }
        });


        btn_Certificate=(Button)findViewById(R.id.btn_Certificate);
        btn_Certificate.setOnClickListener(this);
    }

    private void go2PlanDetailActivity(int planid){
        Intent intent=new Intent();
        intent.setClass(context, PlanDetailActivity.class);
        intent.putExtra("planid",planid);
        intent.putExtra("isStudent",isStudent);
        startActivity(intent);
    }

    /**
     * Returns paging to its start state: page 1, more pages allowed, and both the held page list
     * and the adapter emptied and redrawn.
     */
    private void resetList(){
        page=1;
        noMore=false;
        planlist.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The two requests run independently; nothing orders their responses.
     */
    private void initData(){
        _faceStatus();
        loadelectricity();

    }

    /**
     * Full tab set for users with manager, patrol or universal rights; the ids, not the positions,
     * are sent to the server, so the last tab sends 6.
     */
    private List<Module> getModules(){
        List<Module> modules=new ArrayList<>();
        modules.add(new Module(0,"全部培训计划"));
        modules.add(new Module(1,"进行中的"));
        modules.add(new Module(2,"未开始的"));
        modules.add(new Module(3,"已结束的"));
        modules.add(new Module(4,"创建中的"));
        modules.add(new Module(6,"审核中"));
        return modules;
    }

    /**
     * Reduced tab set for other users, matching the first four entries of getModules.
     */
    private List<Module> getModules1(){
        List<Module> modules=new ArrayList<>();
        modules.add(new Module(0,"全部培训计划"));
        modules.add(new Module(1,"进行中的"));
        modules.add(new Module(2,"未开始的"));
        modules.add(new Module(3,"已结束的"));
        return modules;
    }

    /**
     * Loads the class header and, on success, derives the tabs, the permission flags and the first
     * plan page from one response.
     */
    private void loadelectricity(){
        String url="/api/electricity/class/"+departId+"/info";
        NetManager netManager =new NetManager(context);
        Map<String, String> ParamsMap=new HashMap<>();
        netManager.get("",url, ParamsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code=jsonObject.getInteger("code");
                // Any code of 0 or below is treated as failure: its msg is toasted and no tabs or
                // plan request follow.
                if(code>0){
                    classdetail=JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(),DepartEntity.class);
                    // data6 is optional; when it is missing, isuniversal keeps its previous value,
                    // false at start.
                    if (jsonObject.containsKey("data6")) {
                        isuniversal = jsonObject.getBoolean("data6");
                    }
                    // Stored so that _getPlanlist, which reads Power.isuniversal, picks an
                    // endpoint consistent with the tab choice below.
                    Power.setisuniversal(context, isuniversal);
                    // The class name and the update time reduced to year-month-day are joined with
                    // no separator.
                    tv_DepartName.setText("培训班名称："+classdetail.DepartName+ DateUtils.convertYMDHMS2YMD(classdetail.UpdateTime));
                    tv_CreateUserName.setText("创建人："+ (TextUtils.isEmpty(classdetail.CreateUserName) ? "无":classdetail.CreateUserName));
                    String managerName=jsonObject.getString("data5");
                    tv_manager_name.setText("负责人："+ (TextUtils.isEmpty(managerName) ? "无":managerName));
                    String plannerName=jsonObject.getString("data3");
                    tv_planner_name.setText("计划员："+ (TextUtils.isEmpty(plannerName) ? "无":plannerName));
                    tv_TotalUser.setText("学员人数："+classdetail.TotalUser+"人");
                    // Only a user lacking all three rights gets the short tab set and loses the
                    // student-management entry.
                    if (!Power.trainingclassmanager(context)&&
                            !Power.trainingpatrol(context) && !isuniversal) {
                        modules=getModules1();
                        tv_student_manage.setVisibility(View.GONE);
                    }else {
                        modules=getModules();
                        tv_student_manage.setVisibility(View.VISIBLE);
                    }

                    showTabView();
                    // data7 decides both the certificate button and the isStudent flag later
                    // passed to the plan detail screen.
                    isStudent = jsonObject.getBoolean("data7");
                    if (isStudent) {
                        btn_Certificate.setVisibility(View.VISIBLE);
                    } else {
                        btn_Certificate.setVisibility(View.GONE);
                    }
                    // Makes the first request after loading start at page 1 with the current fast
                    // value, 0 unless a tab was already chosen.
                    page=1;
                    _getPlanlist();
                }else {
                    String msg=jsonObject.getString("msg");
                    Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showTabView(){
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        // Clearing first keeps a second successful load from duplicating tabs.
        tabLayout.removeAllTabs();
        for (int i=0;i<modules.size();i++){
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module=(Module)tab.getTag();
                fast=module.id;
                resetList();
                _getPlanlist();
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
     * Shows a dialog offering to go to the login screen only when the class info is absent;
     * otherwise it does nothing.
     */
    private void bindStudentsTap(){
        if (classdetail==null){
            DialogAlertDialog.getInstance("提示", "数据有丢失请重新登录！", "重新登录", "取消", new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    Intent intent=new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getSupportFragmentManager(),"");
        }
    }

    /**
     * 查询人脸识别认证状态
     */
    private void _faceStatus(){
        String url="/face/api/face/person/status";
        NetManager netManager =new NetManager(context);
        Map<String, String> ParamsMap=new HashMap<>();
        netManager.faceGet("",url,ParamsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Any parse failure, including a missing status, is swallowed and leaves
                // authStatus and authCode as they were.
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int status=jsonObject.getInteger("status");
                    String statusStr="";
                    // Status values outside -1 to 2 keep an empty label but are still stored in
                    // authCode.
                    if (status==-1) {
                        statusStr = "未通过";
                    }else if (status==0) {
                        statusStr = "未认证";
                    } else if(status==1){
                        statusStr = "已认证";
                    }else if(status==2){
                        statusStr = "认证中";
                    }
                    authStatus=statusStr;
                    authCode=status;
                } catch (Exception e) {
                }
            }
        });
    }


    private void _getPlanlist(){
        // With no more pages no request is made; the pull indicator is ended after 500 ms through
        // a Handler on the calling thread, while the spinner is hidden at once.
        if(noMore){
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            loading_progressbar.setVisibility(View.GONE);
            return;
        }
        loading_progressbar.setVisibility(View.VISIBLE);
        String url="/api/electricity/plan/list";
        // Users with manager, universal or patrol rights query the general list; all others query
        // the per-user list with the same parameters.
        if(Power.trainingclassmanager(context)||Power.isuniversal(context)||Power.trainingpatrol(context)){
            url="/api/electricity/plan/list";
        }else {
            url="/api/electricity/plan/user/planlist";
        }
        NetManager netManager =new NetManager(context);
        Map<String, String> ParamsMap=new HashMap<>();
        ParamsMap.put("departId", departId+"");
        ParamsMap.put("page", page+"");
        ParamsMap.put("size", pageSize +"");
        // The keyword is read at request time, so paging after a search keeps using whatever text
        // is in the box.
        ParamsMap.put("keyword",et_search.getText().toString());
        ParamsMap.put("fast",fast+"");//0-全部,1-进行中,2-未开始,3-已结束
        ParamsMap.put("state",fast+"");//0-全部,1-进行中,2-未开始,3-已结束
        ParamsMap.put("plantype",plantype+"");
        netManager.get("",url, ParamsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int count=jsonObject.getInteger("count");
                // On page 1 the adapter is emptied again, so a page-1 reply replaces the rows
                // instead of appending to them.
                if(page==1){
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                // planlist is reassigned to only this page's rows, while the adapter accumulates
                // rows across pages.
                planlist =  JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(),ElectricityUserPlanInfoModel.class);
                adapter.addAll(planlist);
                // Example with count 23 and pageSize 10: after page 1 the adapter holds 10, so
                // page becomes 2; after page 2 it holds 20 and page becomes 3; page 3 brings 3
                // rows, 23 >= 23, and noMore is set. A count of 0 sets noMore on the first reply.
                if(adapter.getCount()>=count){
                    noMore=true;
                }else {
                    page++;
                }
                if(adapter.getCount()==0){
                    tv_noreuslt.setVisibility(View.VISIBLE);
                }else {
                    tv_noreuslt.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading_progressbar.setVisibility(View.GONE);
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private void go2StudentListActivity(){
        Intent intent=new Intent();
        intent.setClass(context,StudentListActivity.class);
        intent.putExtra("classDepartId",departId);
        // Falls back to an empty name when the class info has not loaded.
        intent.putExtra("departName",(classdetail!=null ? classdetail.DepartName+"":""));
        startActivity(intent);
    }

    private void bindCertificate(){
        Intent intent=new Intent();
        intent.setClass(context, CertificateActivity.class);
        intent.putExtra("departId",departId);
        startActivity(intent);
    }
    /**
     * Dispatches the two clickable views registered in initView; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_student_manage:
                go2StudentListActivity();
                break;
            case R.id.btn_Certificate:
                bindCertificate();
                break;
            default:break;
        }
    }
}
