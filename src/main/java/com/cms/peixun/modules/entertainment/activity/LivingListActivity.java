/*
 * Shows a paged, searchable grid of live-stream courses and lets the user start a stream or buy
 * more stream minutes. _getLists loads pages into the adapter. It reads and advances the page,
 * noMore, keyword and requestSeq fields, which pull-down, pull-up and the search key all drive.
 * Tapping a course fetches its details in loadCourseDetail and then chooses the screen or message
 * to show. The start-living button chains two dialogs. A wallet payment goes straight to
 * _myWalletPay, while any other pay type first opens WXPayEntryActivity and continues in
 * onActivityResult with the amount kept in buyNum and buyMoney.
 */
package com.cms.peixun.modules.entertainment.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.entertainment.adapter.CourseLivingAdapter;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.dialogfragment.DialogBuyLivingMinutes;
import com.cms.peixun.widget.dialogfragment.DialogStartLiving;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivingListActivity extends BaseFragmentActivity implements View.OnClickListener{
    Context context=this;
    PullToRefreshScrollView pullToRefreshScrollView;
    EditText et_search;
    NoScrollGridView gv_living_courseList;
    CourseLivingAdapter adapter;
    TextView tv_noreuslt;
    ImageView iv_start_living;

    /**
     * Logged-in user id read from SharedPreferences, default 0; compared with a course's
     * TeacherUserId to decide whether the user is its presenter.
     */
    int myid=0;
    /**
     * Next page to request, 1-based; reset to 1 on refresh or search and advanced only after a
     * successful load that still leaves rows unloaded.
     */
    int page=1;
    /**
     * Set once the adapter holds at least the server's total count; _getLists then skips the
     * network until a refresh or search clears it.
     */
    boolean noMore=false;
    /**
     * Keyword of the current search, captured on page 1 so that paging continues the same query
     * even if the box text changes.
     */
    String keyword="";
    /**
     * Incremented for each page-1 request; a response whose captured value no longer matches is
     * stale and is dropped.
     */
    int requestSeq=0;

    DialogStartLiving dialogStartLiving=null;
    DialogBuyLivingMinutes dialogBuyLivingMinutes=null;
    /**
     * Purchase quantity and amount held across the round trip to WXPayEntryActivity, because
     * onActivityResult receives no values from the dialog.
     */
    int buyNum=0;
    int buyMoney=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment_living_list);
        myid=SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0);

        initView();
        _getLists();

    }

    private void initView(){
        pullToRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // Mode BOTH allows both gestures: pulling down restarts from page 1 and pulling up appends
        // the next page.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Cleared before loading so that a list that had reached its end can load again.
                page = 1;
                noMore = false;

                _getLists();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                _getLists();
            }
        });

        et_search=(EditText)findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The soft keyboard is hidden only if the window already has a decor view,
                    // since its token is needed to close it.
                    View decorView = getWindow().peekDecorView();
                    if (decorView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }

                    page=1;
                    noMore=false;
                    _getLists();
                    // Returning true consumes the search action; any other editor action falls
                    // through to default handling.
                    return true;
                }
                return false;
            }
        });

        adapter=new CourseLivingAdapter(context);
        gv_living_courseList=(NoScrollGridView)findViewById(R.id.gv_living_courseList);
        gv_living_courseList.setAdapter(adapter);
        gv_living_courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadCourseDetail( adapter.getItem(position));
            }
        });
        tv_noreuslt=(TextView)findViewById(R.id.tv_noreuslt);
        iv_start_living=(ImageView)findViewById(R.id.iv_start_living);
        iv_start_living.setOnClickListener(this);
    }



    private void _getLists(){
        // With nothing left to load, no request is made and so no onFinish will close the pull
        // indicator; the delayed call closes it after 500 ms instead.
        if(noMore){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);

            return;
        }
//        请求网络接口
        Map<String, String> params = new HashMap<String, String>();
        params.put("page",""+page);
        params.put("size","10");
        // An empty search box sends an empty keyword. Later pages keep the keyword of page 1.
        if(page==1)
            keyword=et_search.getText().toString();
        params.put("keyword",keyword);
        params.put("property","4");
        params.put("isLiveing","");
        // Example: searching "a" sends seq 1 and searching "b" right after sends seq 2; when the
        // reply to "a" arrives, requestSeq is 2 and it is ignored. Pull-up pages reuse the current
        // value, so they are dropped too if a new search starts meanwhile.
        final int seq=page==1?++requestSeq:requestSeq;

        NetManager postChat=new NetManager(context);
        // Course list request with property 4 and an empty isLiveing filter; the reply carries
        // code, a total count and a data array.
        postChat.get("", "/api/ke/course/list?auxiliaryTypeId=27",params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(seq!=requestSeq)
                    return;
                try {
                    JSONObject json= JSONObject.parseObject(response.body());
                    int num=json.getInteger("code");
                    if(num>=0){
                        // Page 1 replaces the grid, so the old rows are cleared before the new
                        // ones are appended.
                        if(page==1)
                        {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        int count=json.getInteger("count");
                        JSONArray jsonArray=json.getJSONArray("data");
                        List<CouresListModel> berthList=JSON.parseArray(jsonArray.toJSONString(),CouresListModel.class);
                        adapter.addAll(berthList);
                        adapter.notifyDataSetChanged();

                        // Example: count 25 with size 10 gives 10 rows with page set to 2, then 20
                        // rows with page 3, then 25 rows with noMore set.
                        if (adapter.getCount()>=count)  noMore = true;//加载完毕
                        else    page++;

                        // The empty-result text follows the server's total, not the number of rows
                        // shown.
                        if(count>0)
                            tv_noreuslt.setVisibility(View.GONE);
                        else
                            tv_noreuslt.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the pull indicator closes even when parsing
                // throws and the exception is swallowed.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Fetches full course info because the list model lacks the catalog id and video URL needed to
     * choose where to go.
     */
    private void loadCourseDetail(final CouresListModel item){
        String api="/api/ke/course/"+item.CourseId+"/info/0";
        Map<String, String> params = new HashMap<String, String>();
        NetManager postChat=new NetManager(context);
        postChat.get("",api,params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json= JSONObject.parseObject(response.body());
                    int num=json.getInteger("code");
                    if(num>=0){
                        JSONObject data=json.getJSONObject("data");
                        final CouresInfoModel couresInfoModel=JSON.parseObject(data.toJSONString(),CouresInfoModel.class);
                        // A course that is live opens the stream screen with the catalog id from
                        // the info reply and the course id from the list row.
                        if(item.IsLiveing){//直播中
                            go2LivingActivity(couresInfoModel.CatalogInfo.CatalogId,item.CourseId);
                        }
                        else//录播
                        {
                            if(TextUtils.isEmpty(couresInfoModel.CatalogInfo.VideoUrl)){//没有可播放的视频
                                // With no recorded video, only the course's own teacher is sent to
                                // TrainingDetailNewActivity, flagged isSteadyWork; everyone else
                                // gets the ended toast.
                                if(item.TeacherUserId==myid){//自己是主播身份，可以继续开始直播
                                    Intent intent=new Intent();
                                    intent.setClass(context,TrainingDetailNewActivity.class);
                                    intent.putExtra("isSteadyWork",true);
                                    intent.putExtra("CourseId",item.CourseId);
                                    startActivity(intent);
                                }
                                else{//其他用户，只提示直播已结束！
                                    Toast.makeText(context,"直播已结束！",Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Opens LivingActivity with needbuy and isWork both set to true.
     */
    private void go2LivingActivity(int catalogid, int courseId){
        Intent intent=new Intent();
        intent.setClass(context,LivingActivity.class);
        intent.putExtra("needbuy",true);
        intent.putExtra("isWork",true);
        intent.putExtra("catalogid",catalogid);
        intent.putExtra("courseId",courseId);
        startActivity(intent);
    }

    /**
     * The start dialog reports remaining minutes to bindBuyTap, which opens the purchase dialog
     * seeded with them.
     */
    private void startLiving(){
        dialogStartLiving=DialogStartLiving.getInstance(new DialogStartLiving.OnButtonClickListener() {
            @Override
            public void bindBuyTap(int leftMinutes) {
                dialogBuyLivingMinutes=DialogBuyLivingMinutes.getInstance(leftMinutes, new DialogBuyLivingMinutes.OnButtonClickListener() {
                    @Override
                    public void bindBuyTap(int payType,int num,int money) {
                        // Pay type 0 records the purchase at once; any other type must first
                        // complete a top-up in WXPayEntryActivity.
                        if(payType==0){
                            _myWalletPay(payType, num, money);
                        }
                        else{
                            buyNum=num;
                            buyMoney=money;
                            // The login user id is sent as the wallet id, with iscompany false.
                            int walletId= SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID",0);

                            Intent intent=new Intent();
                            intent.putExtra("walletid",walletId);
                            intent.putExtra("iscompany",false);
                            intent.putExtra("money",money);
                            intent.putExtra("type",WXPayEntryActivity.TYPE_QIANBAO);
                            intent.putExtra("tip","购买实时音视频时长");
                            intent.setClass(context, WXPayEntryActivity.class);
                            // Request code 1 marks this top-up so onActivityResult can tell it
                            // apart.
                            startActivityForResult(intent,1);
                        }
                    }
                });
                dialogBuyLivingMinutes.show(getSupportFragmentManager(),"");
            }
        });
        dialogStartLiving.show(getSupportFragmentManager(),"");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        if(requestCode == 1){
            if(resultCode==RESULT_OK){
                // After a successful top-up the purchase is recorded with pay type 1 and the
                // amounts saved before launch.
                _myWalletPay(1,buyNum,buyMoney);
            }
            else if(resultCode==RESULT_CANCELED&&requestCode==1){
                Toast.makeText(context,"充值失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records a personal purchase of num minutes for money as a type 1 purchase for self with unit
     * price 0. This reply reports status under Result and Message rather than code, and only a
     * positive Result shows the message dialog.
     */
    private void _myWalletPay(final int payType,int num,int money){
        Map<String, String> params = new HashMap<String, String>();
        params.put("type","1");
        params.put("number",""+num);
        params.put("money",""+money);
        params.put("unitPrice","0");
        params.put("isForSelf","1");
        NetManager getChat=new NetManager(context);
        getChat.post("", "/Sms/MakePersonalBuyRecordJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("Result");
                    if(code>0){
                        String message=json.getString("Message");
                        DialogUtils.showSingleButtonAlterDialog(context, "提示", message, new DialogUtils.OnDialogListener<Void>() {
                            @Override
                            public void onDialogSubmit(Void data) {
                                // On confirmation the purchase dialog closes, and if the start
                                // dialog is still on screen its getMinutes is called.
                                dialogBuyLivingMinutes.dismiss();
                                if(dialogStartLiving!=null){
                                    if(dialogStartLiving.getDialog().isShowing()){
                                        dialogStartLiving.getMinutes();
                                    }
                                }
                            }

                            @Override
                            public void onDialogCancel() {

                            }

                            @Override
                            public void onDialogShow(View dialogView) {

                            }

                            @Override
                            public void onDialogDismiss(View dialogView) {

                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the start-living button is wired to this listener.
        switch (v.getId()) {
            case R.id.iv_start_living:
                startLiving();
                break;
        }
    }
}
