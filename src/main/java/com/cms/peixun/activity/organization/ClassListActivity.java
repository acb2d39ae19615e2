/*
 * Lists training classes with search, pull-down refresh and pull-up paging, plus a real-name face
 * authentication panel for non-admin users. onCreate reads the display flags from the intent and
 * wires the views. For non-admins it fetches the authentication status, and it always loads page 1
 * through _getDepartmentList. The page and noMore fields are shared paging state: pull-down and
 * search reset them, while pull-up continues from them. The first page gets a virtual
 * skill-improvement row and, optionally, a micro-course row. Item taps lead to a mini-program
 * page, the skill list or a plan list. The authentication response fills authTitle, authCode and
 * authReason, which the tap handlers read.
 */
package com.cms.peixun.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.ToWx;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.organization.OrganizationClassListAdapter;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.modules.face.activity.AuthSetActivity;
import com.cms.peixun.modules.skills.activity.PlanListActivity;
import com.cms.peixun.modules.skills.activity.SkillListActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 培训班列表界面
 */
public class ClassListActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    NoScrollListView listView;
    OrganizationClassListAdapter adapter;
    EditText et_search;
    TextView tv_authTitle;
    TextView tv_reason_tap;
    ImageView iv_auth_info;
    TextView tv_auth_tap;
    RelativeLayout rl_face_auth;
    /**
     * Shown and passed to AuthSetActivity until a status response replaces it.
     */
    String authTitle = "未认证";
    String authReason;
    /**
     * Holds the server status -1, 0, 1 or 2 once it has loaded. It stays 0 before that.
     */
    int authCode;
    PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Used together with the power checks to decide whether the virtual skill row is added.
     */
    boolean isCloseSkill = false;
    /**
     * planNum and userNum only fill the totals of the virtual skill row.
     */
    int planNum = 0;
    int userNum = 0;
    /**
     * The 1-based page number to request next. It advances only after a successful response that
     * is not the last page.
     */
    int page = 1;
    /**
     * Set once the loaded server rows reach recoedCount. While it is true, loads skip the request
     * until a refresh or search resets it.
     */
    boolean noMore = false;
    /**
     * Adds the micro-course row on page 1 and is also handed to the adapter.
     */
    boolean isshowweike;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_classlist);
        isCloseSkill = getIntent().getBooleanExtra("isCloseSkill",false);
        planNum = getIntent().getIntExtra("planNum",0);
        userNum = getIntent().getIntExtra("userNum",0);
        isshowweike = getIntent().getBooleanExtra("isshowweike",false);
        initView();
        // Admins never see the panel, and no status request is made for them.
        if(!Power.isAdmin(context)){
            rl_face_auth.setVisibility(View.VISIBLE);
            _faceStatus();
        }else {
            rl_face_auth.setVisibility(View.GONE);
        }
        _getDepartmentList();
    }

    private void initView(){
        tv_authTitle = findViewById(R.id.tv_authTitle);
        tv_reason_tap = findViewById(R.id.tv_reason_tap);
        tv_reason_tap.setOnClickListener(this);
        iv_auth_info = findViewById(R.id.iv_auth_info);
        iv_auth_info.setOnClickListener(this);
        tv_auth_tap = findViewById(R.id.tv_auth_tap);
        tv_auth_tap.setOnClickListener(this);
        rl_face_auth = findViewById(R.id.rl_face_auth);
        // The edit callback opens ClassEditActivity in editor mode, passing the row's DepartId and
        // ParentId.
        adapter = new OrganizationClassListAdapter(context, new OrganizationClassListAdapter.OnItemClickListener() {
            @Override
            public void onEditClick(DepartEntity depart) {
                Intent intent = new Intent();
                intent.setClass(context,ClassEditActivity.class);
                intent.putExtra("isEditor",true);
                intent.putExtra("isShowDisabled",true);
                intent.putExtra("parentId",depart.ParentId);
                intent.putExtra("departId",depart.DepartId);
                startActivity(intent);
            }
        });
        adapter.setIsshowweike(isshowweike);
        pullToRefreshScrollView = findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both fields are reset before loading, so a list that had reached its end can be
                // loaded again.
                noMore = false;
                page = 1;
                _getDepartmentList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Requests the current page. If noMore is set, the call only closes the indicator.
                _getDepartmentList();
            }
        });
        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DepartEntity depart = adapter.getItem(i);
                // The micro-course row is checked first and returns before any name comparison.
                if(depart.isweike){ //回到微课程首页
                    ToWx.getInstance(context).go("/pages/cloudcourse/leadindex?isHome=true");
                    return;
                }
                Intent intent = new Intent();
                // The virtual row is recognized only by its name, so any row named the same also
                // opens SkillListActivity.
                if(depart.DepartName.equals("技能提升行动")){
                    intent.setClass(context, SkillListActivity.class);
                    intent.putExtra("title",depart.DepartName);
                }else {
                    intent.setClass(context, PlanListActivity.class);
                    intent.putExtra("plantype",2);
                    intent.putExtra("departId",depart.DepartId);
                    intent.putExtra("title",depart.DepartName);
                }
                startActivity(intent);
            }
        });
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled. Returning false for other actions leaves them
                // to default handling.
                if(i==EditorInfo.IME_ACTION_SEARCH){
                    // The keyboard is hidden only when a decor view exists to supply a window
                    // token.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // A new search always starts again from page 1 with the current keyword.
                    page = 1;
                    noMore = false;
                    _getDepartmentList();
                    return true;
                }
                return false;
            }
        });
    }

    private void _getDepartmentList(){
        // With nothing left to load, no request is sent, and the pull indicator is closed after
        // 500 ms.
        if(noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("page",""+page);
        // The 10 here must match the 10 used in the end-of-list check below.
        map.put("pagesize","10");
        // Sends the search box text as typed, which is empty when nothing has been entered.
        map.put("keyword", et_search.getText().toString());
        new NetManager(context).post("","/electricity/plan/internal/depart/list",map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject object = JSON.parseObject(response.body());
                    int result = object.getInteger("Result");
                    // On a negative Result the server Message is shown and the list and page are
                    // left unchanged. onFinish still closes the indicator.
                    if(result < 0){
                        String msg = object.getString("Message");
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int recoedcount = object.getInteger("recoedCount");
                    List<DepartEntity> listdata = new ArrayList<>();
                    List<DepartEntity> listAll = new ArrayList<>();
                    // Page 1 clears the adapter first, so a refresh or search replaces the list
                    // instead of appending to it.
                    if(page<=1){
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        // && binds tighter than ||, so the row is added when skills are not
                        // closed, or when they are closed and the user is a class manager or
                        // admin.
                        if((Power.trainingclassmanager(context)||Power.isAdmin(context)) && isCloseSkill || !isCloseSkill){
                            //添加虚拟数据：技能提升行动
                            DepartEntity depart = new DepartEntity();
                            depart.DepartName = "技能提升行动";
                            depart.TotalPlan = planNum;
                            depart.TotalUser = userNum;
                            listdata.add(depart);
                        }
                    }
                    JSONArray array = object.getJSONArray("PageData");
                    List<DepartEntity> list = JSON.parseArray(array.toJSONString(), DepartEntity.class);
                    listdata.addAll(list);
                    for(int i=0;i<listdata.size();i++){
                        DepartEntity departEntity = listdata.get(i);
                        // Inserts the micro-course row before index 1. For example [skill, A, B]
                        // becomes [skill, weike, A, B]. With only one row the loop never reaches
                        // i==1, so no micro-course row is added.
                        if(page == 1 && isshowweike && i==1){ //插入虚拟位置的数据
                            DepartEntity weike = new DepartEntity();
                            weike.isweike = true;
                            listAll.add(weike);
                        }
                        listAll.add(departEntity);
                    }
                    adapter.addAll(listAll);
                    adapter.notifyDataSetChanged();
                    // Only server rows are counted, so the virtual rows from page 1 are left out.
                    // Example: recoedCount 15, page 1 gives 10 server rows and page becomes 2.
                    // Page 2 adds 5 rows, the count reaches 15 and paging stops.
                    if((page-1)*10+list.size()>=recoedcount){
                        noMore = true;
                    }else{
                        page++;
                    }
                }catch (Exception ex){
                    // A parse failure leaves page and noMore untouched, so the next pull retries
                    // the same page.
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and error, so the indicator is closed either
                // way.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    private  void _faceStatus(){
        HashMap<String,String> map = new HashMap<>();
        new NetManager(context).faceGet("","/face/api/face/person/status",map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject object = JSON.parseObject(response.body());
                    // A negative code keeps the default title and code.
                    int code = object.getInteger("code");
                    if(code<0){
                        return;
                    }
                    String authStatus = "";
                    int status = object.getInteger("status");
                    // Statuses other than -1 to 2 leave authStatus empty, so the title shows only
                    // its prefix.
                    if(status == -1){
                        authStatus = "未通过";
                    }else if(status == 0){
                        authStatus = "未认证";
                    }else if(status == 1){
                        authStatus = "已认证";
                    }else if(status == 2){
                        authStatus = "认证中";
                    }
                    tv_authTitle.setText("实名认证:"+authStatus);
                    authTitle = authStatus;
                    authCode = status;
                    // A rejected status (-1) swaps the info icon for the rejection-reason link.
                    if(authCode != -1){
                        iv_auth_info.setVisibility(View.VISIBLE);
                        tv_reason_tap.setVisibility(View.GONE);
                    }else {
                        iv_auth_info.setVisibility(View.GONE);
                        tv_reason_tap.setVisibility(View.VISIBLE);
                    }
                    // The action label depends on the code: start for 0, continue for -1, and view
                    // for the other codes.
                    if(authCode == 0){
                        tv_auth_tap.setText("实名认证");
                    }else if(authCode == -1){
                        tv_auth_tap.setText("继续认证");
                    }else {
                        tv_auth_tap.setText("查看");
                    }
                    // Kept for bindReasonTap's dialog.
                    authReason = object.getString("remark");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    private void bindReasonTap(){
        // Shows whatever remark the last status response carried.
        DialogUtils.showSingleButtonAlterDialog(context,"拒绝理由",authReason,null);
    }

    private void bindInfoAuthTap(){
        String msg = "在技能提升培训过程中，作为学员需要进行培训过程考核（即人脸识别签到），因此作为学员，在进行技能提升培训前需要先完成实名认证。";
        DialogUtils.showSingleButtonAlterDialog(context,"什么是实名认证",msg,null);
    }

    /**
     * Passes the current code and status text, which are still 0 and the default title if the
     * status has not loaded yet.
     */
    private  void bindAuthTap(){
        Intent intent = new Intent();
        intent.setClass(context, AuthSetActivity.class);
        intent.putExtra("authCode",authCode);
        intent.putExtra("authStatus",authTitle);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the three authentication views register this activity as their click listener.
        switch (view.getId()){
            case R.id.tv_reason_tap: //拒绝理由
                bindReasonTap();
                break;
            case R.id.iv_auth_info: //info图标
                bindInfoAuthTap();
                break;
            case R.id.tv_auth_tap: //实名认证
                bindAuthTap();
                break;
        }
    }


}
