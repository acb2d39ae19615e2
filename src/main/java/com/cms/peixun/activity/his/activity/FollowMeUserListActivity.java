/*
 * Shows a paged, searchable list of the users who follow the logged-in user, and lets each row
 * follow or unfollow that user. onCreate reads the login id, wires the views in initView and loads
 * the first page. Pull-down, search and pull-up all go through loadExpertsData, which shares page,
 * noMore and requestSeq with its network callback. A row's follow button goes through
 * bindFollowTap, which asks for confirmation only before unfollowing; followUser then posts the
 * request and flips the row's FollowId in place. Tapping a row opens UserDetailActivity with that
 * user's id, name and avatar.
 */
package com.cms.peixun.activity.his.activity;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.his.adapter.FollowMeUserAdapter;
import com.cms.peixun.bean.user.FollowUserModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的粉丝列表
 */
public class FollowMeUserListActivity extends BaseFragmentActivity {


    /**
     * The activity itself, used as the context for views, toasts, the adapter and network calls.
     */
    Context context=this;

    EditText et_search;
    TitleBarView titleBarView;
    PullToRefreshListView pullToRefreshListView;
    TextView tv_noreuslt;

    FollowMeUserAdapter adapter;
    /**
     * Set once the adapter holds at least the total the server reported, and then blocks pull-up
     * requests until page is reset to 1.
     */
    boolean noMore;
    /**
     * Next page index to request; when it is 1 the response replaces the list instead of appending
     * to it.
     */
    int page=1;
    /**
     * Login user id from preferences, 0 when none is stored; sent as userId in every list request.
     */
    int myid=0;
    /**
     * Incremented for each list request; a response is applied only while its captured number
     * still equals this, so a late answer to an older search or refresh cannot overwrite a newer
     * one.
     */
    int requestSeq=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_followme_userlist);
        myid= SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0);
        initView();
        // initView must run first, because loadExpertsData reads et_search and the list view that
        // it assigns.
        loadExpertsData();
    }
    private void initView(){
        titleBarView=findViewById(R.id.title_bar);
        titleBarView.setTitle("我的粉丝");

        tv_noreuslt=findViewById(R.id.tv_noreuslt);
        pullToRefreshListView=findViewById(R.id.pullToRefreshListView);
        // Row button clicks come back to the activity, which sends the request and updates the
        // model.
        adapter=new FollowMeUserAdapter(context, new FollowMeUserAdapter.OnFollowClickListener() {
            @Override
            public void onClickListener(FollowUserModel followUser) {
                bindFollowTap(followUser);
            }
        });
        pullToRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page first also clears noMore inside loadExpertsData and makes the
                // response replace the list.
                page=1;
                loadExpertsData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the current page, which the previous successful response already advanced.
                loadExpertsData();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=1;
                loadExpertsData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadExpertsData();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent();
                intent.setClass(context, UserDetailActivity.class);
                // The click position is one higher than the adapter index, so position 1 reads
                // item 0.
                intent.putExtra("userId",adapter.getItem(position-1).UserId);
                intent.putExtra("realName",adapter.getItem(position-1).RealName);
                intent.putExtra("avatar",adapter.getItem(position-1).Avatar);
                startActivity(intent);
            }
        });
        et_search=findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action runs a query; other actions return false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // peekDecorView returns null when the window has no decor yet, and the
                    // keyboard is then left alone.
                    View decorView = getWindow().peekDecorView();
                    if (decorView != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                    page=1;
                    loadExpertsData();
                    return true;
                }
                return false;
            }
        });
    }
    //关注或取消关注
    private void bindFollowTap(FollowUserModel followUser) {
        // A positive FollowId means the user is already followed, so a tap asks before
        // unfollowing; otherwise the follow request goes out at once.
        if (followUser.FollowId > 0) {
            String tip = "是否要取消关注";
            DialogAlertDialog.getInstance("提示", tip, new DialogAlertDialog.OnSubmitClickListener() {
                @Override
                public void onSubmitClick() {
                    // Runs only on confirmation; cancel does nothing.
                    followUser("DeleteFollowUserJson",followUser);
                }
            }, new DialogAlertDialog.OnCancleClickListener() {
                @Override
                public void onCancleClick() {

                }
            }).show(getSupportFragmentManager(), "");
        } else {
            followUser("AddFollowUserJson",followUser);

        }
    }
    //关注或取消关注
    private void followUser(String uri,FollowUserModel followUser) {
        // uri is AddFollowUserJson or DeleteFollowUserJson and is compared again in the callback
        // to decide which state to set.
        String url="/personal/"+uri;
        Map<String,String> params=new HashMap<>();
        params.put("uids", "" + followUser.UserId);
        new NetManager(context).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // getInteger returns an Integer, so a missing Result throws on unboxing and
                    // the catch below logs it.
                    int result = (jsonObject.getInteger("Result"));
                    String tip="";
                    if (result > 0) {
                        if (uri.equals("AddFollowUserJson")) {
                              tip = "已关注成功！";
                              // Changes the model object the adapter holds, so
                              // notifyDataSetChanged redraws the row's button without a reload.
                              followUser.FollowId =1;
                        }
                        else if(uri.equals("DeleteFollowUserJson")){
                            tip = "取消关注成功！";
                            followUser.FollowId =0;
                        }
                    }
                    // When Result is not positive, tip stays empty.
                    Toast.makeText(context,tip,Toast.LENGTH_LONG).show();
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadExpertsData(){
        //刷新或搜索时重新允许加载
        if(page==1){
            noMore=false;
        }
        if(noMore){
            // No request is sent once everything is loaded, so no onFinish will run; the refresh
            // indicator is closed from a main-thread handler after 500 ms instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return ;
        }
        Map<String,String> params=new HashMap<>();
        params.put("pageSize","10");
        params.put("pageIndex",""+ page);
        params.put("userId",""+ myid);
        params.put("keyword",""+ et_search.getText().toString());
        // Captured for this request and checked in onSuccess against requestSeq.
        final int seq=++requestSeq;
        new NetManager(context).post("","/Personal/GetFollowMeUserListJson",params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A newer request started after this one, so this data and its page change are
                // dropped.
                if(seq!=requestSeq)return;
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int result = (jsonObject.getInteger("Result"));
                    // A page 1 response clears the old rows even when Result is zero, so an empty
                    // search shows only the no-result text.
                    if(page==1){
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Result serves both as the success check and as the total row count.
                    if(result>0){
                        List<FollowUserModel> list = JSON.parseArray(jsonObject.getJSONArray("UserList").toJSONString(), FollowUserModel.class);
                        tv_noreuslt.setVisibility(View.GONE);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else{
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                    // Example with pageSize 10 and Result 23: page 1 adds 10, and since 10 < 23
                    // page becomes 2; page 2 brings 20 < 23, so page becomes 3; page 3 adds 3, and
                    // 23 >= 23 sets noMore.
                    if(adapter.getCount()>=result)noMore=true;
                    else page++;
                }catch (Exception e){

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the pull indicator stops once the request ends.
                pullToRefreshListView.onRefreshComplete();

            }
        });
    }
}
