/*
 * Shows a paged, searchable list of the users the logged-in user follows, with a follow or
 * unfollow button on each row. Loading, searching and pulling all call loadExpertsData, which
 * shares page and noMore with its callback and sets each loaded row's FollowText from FollowId.
 * The button text decides what bindFollowTap does, and followUser posts the request and sets the
 * row's new text in place. Tapping a row opens UserDetailActivity with the user's id, name and
 * avatar.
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
import com.cms.peixun.activity.his.adapter.FollowUserAdapter;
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

public class FollowUserListActivity extends BaseFragmentActivity {

    Context context=this;

    EditText et_search;
    TitleBarView titleBarView;
    PullToRefreshListView pullToRefreshListView;
    TextView tv_noreuslt;

    FollowUserAdapter adapter;
    /**
     * Becomes true once the adapter holds at least the reported total; cleared whenever page
     * returns to 1.
     */
    boolean noMore;
    /**
     * Next page index to request; 1 makes the response replace the list.
     */
    int page=1;
    int myid=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the followers list, so the same view ids are looked up below.
        setContentView(R.layout.activity_his_followme_userlist);
        myid= SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0);
        initView();
        loadExpertsData();
    }
    private void initView(){
        titleBarView=findViewById(R.id.title_bar);
        titleBarView.setTitle("我的关注");

        tv_noreuslt=findViewById(R.id.tv_noreuslt);
        pullToRefreshListView=findViewById(R.id.pullToRefreshListView);
        // Button clicks are routed back to bindFollowTap, which reads the row's FollowText.
        adapter=new FollowUserAdapter(context, new FollowUserAdapter.OnFollowClickListener() {
            @Override
            public void onClickListener(FollowUserModel followUser) {
                bindFollowTap(followUser);
            }
        });
        pullToRefreshListView.setAdapter(adapter);
        // Pull-down reloads from page 1; pull-up fetches the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page also clears noMore and makes the response replace the list.
                page=1;
                loadExpertsData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the page the previous successful response advanced.
                loadExpertsData();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent();
                intent.setClass(context, UserDetailActivity.class);
                // Position is offset by one from the adapter index, so position 1 reads item 0.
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
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden only when the window already has a decor view.
                    View decorView = getWindow().peekDecorView();
                    if (decorView != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                    // A search restarts from page 1 with the current keyword.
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
        // Only the texts 已关注 and 互相关注 open the unfollow dialog. Any other FollowText sends a
        // follow request.
        if (followUser.FollowText.equals("已关注") || followUser.FollowText.equals("互相关注")) {
            String tip = "是否要取消关注";
            DialogAlertDialog.getInstance("提示", tip, new DialogAlertDialog.OnSubmitClickListener() {
                 @Override
                 public void onSubmitClick() {
                        // Runs only when the dialog is confirmed; cancel leaves the row as it is.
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
        // The endpoint name is compared again in the callback to choose the new FollowText.
        String url="/personal/"+uri;
        Map<String,String> params=new HashMap<>();
        params.put("uids", "" + followUser.UserId);
        new NetManager(context).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // A missing Result throws on unboxing and is logged by the catch.
                    int result = (jsonObject.getInteger("Result"));
                    String tip="";
                    if (result > 0) {
                        if (uri.equals("AddFollowUserJson")) {
                              tip = "已关注成功！";
                              // FollowId keeps its value from the list load, so for example
                              // FollowId 3 restores 互相关注, while 0 gives 已关注.
                              followUser.FollowText = (followUser.FollowId>0)?"互相关注":"已关注";
                        }
                        else if(uri.equals("DeleteFollowUserJson")){
                            tip = "取消关注成功！";
                            // The text 关注 sends the next tap down the follow branch, with no
                            // dialog.
                            followUser.FollowText = "关注";
                        }
                    } else {
                        tip = "操作失败！";
                    }
                    Toast.makeText(context,tip,Toast.LENGTH_LONG).show();
                    // Redraws the row from the changed model without reloading the list.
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
        //已全部加载时不再重复请求同一页
        if(noMore){
            // No request is sent, so onFinish will not run; the indicator is closed after 500 ms
            // on the main thread.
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
        params.put("keyword",""+ et_search.getText().toString());
        new NetManager(context).post("","/Personal/GetFollowUserListJson",params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int result = (jsonObject.getInteger("Result"));
                    // Page 1 clears old rows even when Result is zero, leaving only the no-result
                    // text.
                    if(page==1){
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if(result>0){
                        List<FollowUserModel> list = JSON.parseArray(jsonObject.getJSONArray("UserList").toJSONString(), FollowUserModel.class);
                        for(int i=0;i<list.size();i++){
                            // Each loaded row starts as followed, so its text depends only on
                            // FollowId: positive gives 互相关注, otherwise 已关注.
                            list.get(i).FollowText= (list.get(i).FollowId>0)?"互相关注":"已关注";
                        }
                        tv_noreuslt.setVisibility(View.GONE);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else{
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                    // Result acts as the total: with 10 rows on page 1 and Result 10, noMore is
                    // set and page stays 1; with Result 15, page moves to 2.
                    if(adapter.getCount()>=result)noMore=true;
                    else page++;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after each request ends, stopping the pull indicator.
                pullToRefreshListView.onRefreshComplete();

            }
        });
    }
}
