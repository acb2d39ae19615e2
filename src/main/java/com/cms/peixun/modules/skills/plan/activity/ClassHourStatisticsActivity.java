/*
 * Shows per-chapter class hour attendance for one user in one course of a training plan. onCreate
 * reads the ids and flags from the intent, binds ClassHourStatisticsAdapter and makes a single
 * request for catalog rows. From those rows it sums the set class hours and the attended class
 * hours. It then derives the attendance percentage and shows a summary line to non-students only.
 * The state passed to the adapter becomes 3 depending on the plan end time returned in "data2".
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.plan.ElectricityPlanLearnCatalogModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.skills.plan.adapter.ClassHourStatisticsAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课时到课率统计
 */
public class ClassHourStatisticsActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    PullToRefreshListView listview;
    ClassHourStatisticsAdapter adapter;
    int planId;//计划id
    int userId;
    int courseId;//课程id
    int coursetype;
    TextView tv_coursename;
    TextView tv_classhour;
    TextView tv_noreuslt;
    String coursename;
    List<ElectricityPlanLearnCatalogModel> catalogModelList = new ArrayList<>();
    /**
     * The three totals are accumulated inside the request callback; authratiototal is later
     * replaced by a ratio computed from the other two.
     */
    double authratiototal = 0;
    double classhourtotal = 0;
    double sethourtotal = 0;
    boolean isStudent;
    /**
     * Stays at its default 0 unless the end-time check in loadcataloglist sets it to 3.
     */
    int state;
    boolean istianjinplan;//是否是天津电力计划
    /**
     * Once true, loadcataloglist returns before building a request.
     */
    boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_hour_statistics);
        userId = getIntent().getIntExtra("userId", 0);
        courseId = getIntent().getIntExtra("courseId", 0);
        planId = getIntent().getIntExtra("planId", 0);
        coursename = getIntent().getStringExtra("coursename");
        coursetype = getIntent().getIntExtra("coursetype", 0);
        isStudent = getIntent().getBooleanExtra("isStudent", false);
        istianjinplan = getIntent().getBooleanExtra("istianjinplan", false);
        initView();
        loadcataloglist();
    }

    private void initView() {
        tv_noreuslt = findViewById(R.id.tv_noreuslt);
        tv_coursename = findViewById(R.id.tv_coursename);
        tv_classhour = findViewById(R.id.tv_classhour);
        tv_coursename.setText(coursename);
        listview = findViewById(R.id.listview);
        adapter = new ClassHourStatisticsAdapter(context, catalogModelList);
        adapter.setIsStudent(isStudent);
        adapter.setIstianjin(istianjinplan);
        listview.setAdapter(adapter);
    }

    /**
     * 本课时统计
     */
    private void loadcataloglist() {
        // No request without a user id, so the list and summary stay empty.
        if (userId == 0)
            return;
        if (noMore)
            return;
        String url = "/api/electricity/plan/" + planId + "/" + userId + "/" + courseId + "/cataloglist";
        Map<String, String> params = new HashMap<String, String>();
        params.put("planType", "3");
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jb = JSON.parseObject(response.body());
                int code = jb.getInteger("code");
                if (code > 0) {
                    catalogModelList = JSON.parseArray(jb.getJSONArray("data").toJSONString(),
                            ElectricityPlanLearnCatalogModel.class);
                    JSONObject plancouseuser = jb.getJSONObject("data2");
                    // With no rows the loop and addAll are skipped, and the empty-result text is
                    // shown below.
                    if (catalogModelList.size() > 0) {
                        for (int i = 0; i < catalogModelList.size(); i++) {
                            ElectricityPlanLearnCatalogModel catalogModel = catalogModelList.get(i);
                            sethourtotal += catalogModel.setclasshour;
                            classhourtotal += catalogModel.classhour;
                            authratiototal += catalogModel.authratio;

                        }
                        adapter.addAll(catalogModelList);
                    }
                    // Set after addAll, so it compares the fetched row count with the adapter's
                    // count after adding.
                    if (catalogModelList.size() >= adapter.getCount()) {
                        noMore = true;
                    }else
                        noMore = false;
                    // The empty-result text is also shown when the response code is not positive.
                    if (catalogModelList.size() == 0)
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    else
                        tv_noreuslt.setVisibility(View.GONE);
                    // The summed per-row authratio values are discarded and the percentage comes
                    // from the hour totals instead. For example, 6 attended hours over 8 set hours
                    // gives 6 / 8 * 100 = 75. If either total is 0 the ratio stays 0.
                    authratiototal = 0;
                    if (classhourtotal > 0 && sethourtotal > 0) {
                        authratiototal = classhourtotal / sethourtotal * 100;
                    }
                    String dateToday = Util.getDateToday();
                    // state becomes 3 only when data2 is present and Util.compareDate of today
                    // against its "endtime" returns false.
                    if (plancouseuser != null && !Util.compareDate(dateToday, plancouseuser.getString("endtime"), false)) {
                        state = 3;
                    }
                    // Students see the rows but not the planned hours, ratio and effective hours
                    // summary.
                    if (!isStudent) {
                        tv_classhour.setVisibility(View.VISIBLE);
                        tv_classhour.setText("计划课时:" + Util.toFixed2(sethourtotal) + " 到课率:" + Util.toFixed2(authratiototal) + "% 有效课时:" + Util.toFixed2(classhourtotal));
                    } else
                        tv_classhour.setVisibility(View.GONE);
                    adapter.setState(state);
                    adapter.notifyDataSetChanged();
                }else
                    tv_noreuslt.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Required by View.OnClickListener; no view in this screen is registered with it.
     */
    @Override
    public void onClick(View view) {
    }
}
