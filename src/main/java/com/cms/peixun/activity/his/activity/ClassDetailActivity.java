/*
 * Lists the paged sales records of one course, under a summary of total sales and service fees.
 * onCreate takes libraryCourseId from the intent, sets up the views and requests the first page.
 * _getDetailsList sends the date range from tv_start_time and tv_end_time with the page number and
 * course id. It clears the adapter on page 1, appends the returned rows, rebuilds the summary
 * header from data2, and either advances page or sets noMore. The date pickers only write
 * yyyy-MM-dd text into those views, which takes effect on the next request. ClassDetailAdapter
 * turns each record into a row of amounts converted from hundredths.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.fragmentdialog.DialogSelectDate;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.TeacherCourseSaleEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ClassDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context=this;
    /**
     * Course whose sales are listed, sent as courseId. It is 0 if the intent carries no
     * libraryCourseId.
     */
    int libraryCourseId=0;
    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView listview;
    TextView tv_start_time,tv_end_time,tv_search,tv_state;
    TextView tv_noresult;
    /**
     * page is the next page to request and starts at 1. noMore becomes true once the adapter holds
     * every item the server counted, and after that _getDetailsList stops requesting.
     */
    int page=1;
    boolean noMore=false;
    ClassDetailAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_class_detail);
        libraryCourseId=getIntent().getIntExtra("libraryCourseId",0);
        initView();

        _getDetailsList();


    }

    private void initView(){
        tv_noresult=findViewById(R.id.tv_noresult);

        tv_state=findViewById(R.id.tv_state);
        tv_start_time=findViewById(R.id.tv_start_time);
        tv_end_time=findViewById(R.id.tv_end_time);
        tv_search=findViewById(R.id.tv_search);
        tv_start_time.setOnClickListener(ClassDetailActivity.this);
        tv_end_time.setOnClickListener(ClassDetailActivity.this);
        tv_search.setOnClickListener(ClassDetailActivity.this);
        pullToRefreshScrollView=findViewById(R.id.pullToRefreshScrollView);
        // Mode.BOTH lets the scroll view be pulled from both the top and the bottom.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        listview=findViewById(R.id.listview);
        adapter=new ClassDetailAdapter(context);
        listview.setAdapter(adapter);

        // Placeholder summary with zero amounts, shown until the first response rebuilds it.
        // Html.fromHtml renders the orange and black font spans.
        String title="<font color='#ffa500'>" +
                "自上线日期至今，线上销售金额0.00"+
                "</font>"+
                "<font color='#000000'>"+
                "（技术服务费：0.00 | 平台服务费：0.00）"+
                "</font>"
                ;
        tv_state.setText(Html.fromHtml(title));

    }

    private void _getDetailsList(){
        // With no more pages, no request is made, and the refresh indicator is closed after 500 ms
        // instead.
        if(noMore){
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> map = new HashMap<>();

        // The date texts are sent as shown, so they are empty when no date was picked.
        map.put("stime",tv_start_time.getText().toString());
        map.put("etime",tv_end_time.getText().toString());
        map.put("pageIndex",""+page);
        map.put("pageSize","10");
        map.put("courseId",""+libraryCourseId);
        map.put("departId","0");

        new NetManager(context).get("","/KeLibrary/GetTeacherCourseSaleListJson", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject json = JSON.parseObject(response.body());
                    int result=  json.getInteger("Result");
                    // Page 1 clears the old rows before the Result check, so a failed first page
                    // leaves the list empty.
                    if(page==1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if(result>0){
                        int itemCount=  json.getInteger("itemCount");
                        List<TeacherCourseSaleEntity> list= JSON.parseArray(json.getJSONArray("PageData").toJSONString(), TeacherCourseSaleEntity.class);


                        // data2 carries the totals for the summary header. Amounts arrive in
                        // hundredths: for example, SaleMoney 12345 becomes 12345/100d = 123.45
                        // before Util.toFixed2 formats it.
                        TeacherCourseSaleEntity resultData=JSON.parseObject(json.getJSONObject("data2").toJSONString(),TeacherCourseSaleEntity.class);
                        if(resultData!=null){
                            String endtime=tv_end_time.getText().toString();
                            String starttime=tv_start_time.getText().toString();
                            String orangeInfo="";
                            String blackInfo="";
                            // With no end date, the text runs from the start date up to now, or
                            // from 上线日期 (launch date) if the start is empty too. With an end date,
                            // it shows the start-to-end range, where the start may be blank.
                            if(TextUtils.isEmpty(endtime)){
                                if(TextUtils.isEmpty(starttime)){
                                    starttime="上线日期";
                                }
                                orangeInfo="自"+starttime+"至今，线上销售金额"+ Util.toFixed2(resultData.SaleMoney/100d);
                            }else{
                                orangeInfo=starttime+"至"+endtime+"之间，线上销售金额"+ Util.toFixed2(resultData.SaleMoney/100d);
                            }
                            blackInfo="（技术服务费："+ Util.toFixed2(resultData.TechnicalMoney/100d)+" | 平台服务费："+ Util.toFixed2(resultData.CompanyMoney/100d)+"）";
                            String title="<font color='#ffa500'>" +
                                    orangeInfo+
                                    "</font>"+
                                    "<font color='#000000'>"+
                                    blackInfo+
                                    "</font>"
                                    ;
                            tv_state.setText(Html.fromHtml(title));
                        }

                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Paging compares the row count to the server's total. With itemCount 25
                        // and page size 10, the counts go 10, 20, 25, so page moves 1→2→3 and the
                        // third response sets noMore.
                        if(adapter.getCount()>=itemCount) {
                            noMore=true;
                        }else{
                            page++;
                        }
                        // tv_noresult is shown when the server reports zero items, and also when
                        // Result is not positive.
                        if(itemCount>0){
                            tv_noresult.setVisibility(View.GONE);
                        }else{
                            tv_noresult.setVisibility(View.VISIBLE);
                        }
                    }else {
                        tv_noresult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            // Runs when the request ends, so the pull indicator is closed after both success and
            // error.
            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.tv_start_time:
                // The picked date is written as yyyy-MM-dd text. Nothing is reloaded here; the
                // next _getDetailsList call reads the value.
                DialogSelectDate.getInstance("开始时间", null, null,null, new DialogSelectDate.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar selectDate) {
                        SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd");
                        tv_start_time.setText(myFmt2.format(selectDate.getTime()));
                    }
                }).show(getSupportFragmentManager(),"");
                break;
            case R.id.tv_end_time:
                DialogSelectDate.getInstance("结束时间", null, null,null, new DialogSelectDate.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick(Calendar selectDate) {
                        SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd");
                        tv_end_time.setText(myFmt2.format(selectDate.getTime()));
                    }
                }).show(getSupportFragmentManager(),"");
                break;
        }
    }

    /**
     * Adapter over TeacherCourseSaleEntity rows. getView builds a row and its Holder, and fillView
     * writes one record's buyer, seller and money fields into that Holder.
     */
    static class ClassDetailAdapter extends BaseAdapter<TeacherCourseSaleEntity,ClassDetailAdapter.Holder> {

        public ClassDetailAdapter(Context context) {
            super(context);
        }
        @Override
        protected View getView(int position) {
            // Each call inflates a fresh row and stores its Holder as the view tag for fillView to
            // use.
            View v= mInflater.inflate(R.layout.activity_his_class_detail_list_item,null,false);
            Holder h=new Holder();
            h.tv_username=v.findViewById(R.id.tv_username);
            h.tv_SaleRealName=v.findViewById(R.id.tv_SaleRealName);
            h.tv_TechnicalMoney=v.findViewById(R.id.tv_TechnicalMoney);
            h.tv_CompanyMoney=v.findViewById(R.id.tv_CompanyMoney);
            h.tv_TeacherMoney=v.findViewById(R.id.tv_TeacherMoney);
            h.tv_CommissionMoney=v.findViewById(R.id.tv_CommissionMoney);
            v.setTag(h);
            return v;
        }

        @Override
        protected void fillView(Holder holder, TeacherCourseSaleEntity itemData, int position) {
/*
 @RealName = 购买人（时间），
  @SaleRealName = 销售人，
 @TechnicalMoney / 100 = 技术服务费，
 @CompanyMoney / 100 = 平台管理费，
 @TeacherMoney / 100 = 我的净收入，
 @CommissionMoney / 100 = 佣金支出详情，
*/
            holder.tv_username.setText("购买人："+itemData.RealName+"("+itemData.CreateTime+")");
            holder.tv_SaleRealName.setText("销售人："+itemData.SaleRealName);
            // Every amount is divided by 100d before Util.toFixed2, so stored hundredths print as
            // units: for example, 250 becomes 2.5 before formatting and gets the 元 suffix.
            holder.tv_TechnicalMoney.setText("技术服务费："+ Util.toFixed2(itemData.TechnicalMoney/100d)+"元");
            holder.tv_CompanyMoney.setText("平台管理费："+ Util.toFixed2(itemData.CompanyMoney/100d)+"元");
            holder.tv_TeacherMoney.setText("我的净收入："+ Util.toFixed2(itemData.TeacherMoney/100d)+"元");
            holder.tv_CommissionMoney.setText("佣金支出详情："+ Util.toFixed2(itemData.CommissionMoney/100d)+"元");

        }

        /**
         * Holds the six text views of one row, so fillView does not need to look them up again.
         */
        class Holder{
            TextView tv_username, tv_SaleRealName, tv_TechnicalMoney, tv_CompanyMoney, tv_TeacherMoney, tv_CommissionMoney;
        }

    }
}
