/*
 * Shows a user's authentication log for a training plan, or for one course of it, with an optional
 * image that opens full-screen when tapped. onCreate reads the ids and feature flags from the
 * intent, and loadauthlist runs on every onResume. It picks one of four endpoints from the flags,
 * parses "data" into plan-level or course-level records depending on courseId, and creates a fresh
 * adapter for them. It also loads the "data2" image path into iv_img. The image URL is stored as
 * the view's tag, which the tap handler reads.
 */
package com.cms.peixun.modules.skills.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.ImageDetailActivity;
import com.cms.peixun.bean.plan.PlanCouseAuthModel;
import com.cms.peixun.bean.plan.PlanCouseCatalogAuthModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.modules.skills.plan.adapter.AuthLogAdapter;
import com.cms.peixun.modules.skills.plan.adapter.CourseAuthLogAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    TitleBarView titleBarView;
    Context context = this;
    NoScrollListView listView;

    List<PlanCouseAuthModel> planCouseAuthList = new ArrayList<>();
    List<PlanCouseCatalogAuthModel> planCouseCatalogAuthList = new ArrayList<>();
    int planId;//计划id
    int userId;
    int courseId;
    AuthLogAdapter adapter;
    CourseAuthLogAdapter courseAdapter;
    boolean isStudent;
    String title;
    int isopensign = 0;//是否开启签到功能：0：否，1：是
    int needtrainingaudits = 0;//是否开启审核功能：0：否，1：是
    ImageView iv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_plan_face_detail);
        userId = getIntent().getIntExtra("userId", 0);
        planId = getIntent().getIntExtra("planId", 0);
        isStudent = getIntent().getBooleanExtra("isStudent", false);
        courseId = getIntent().getIntExtra("courseId", 0);
        isopensign = getIntent().getIntExtra("isopensign", 0);
        needtrainingaudits = getIntent().getIntExtra("needtrainingaudits", 0);
        title = getIntent().getStringExtra("title");
        initView();
    }

    /**
     * Loading here rather than in onCreate refreshes the log each time the screen returns to the
     * foreground, replacing the adapter every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadauthlist();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title))
            titleBarView.setTitle(title);
        listView = findViewById(R.id.listview);
        iv_img = findViewById(R.id.iv_img);
        iv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only after an image path is loaded, so taps before that or with
                // no image do nothing.
                Object obj = v.getTag();
                if (obj == null)
                    return;
                try {
                    String url = (String) obj;
                    // ImageDetailActivity gets a one-element list and starts at position 0.
                    Intent it = new Intent(context, ImageDetailActivity.class);
                    it.putExtra("pic_position", 0);
                    List<String> list = new ArrayList<>();
                    list.add(url);
                    // The cast to ArrayList lets the list go through the Serializable putExtra
                    // overload.
                    it.putExtra("pic_list", (ArrayList<String>) list);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadauthlist() {
        if (userId == 0)
            return;
        // Endpoint precedence is sign-in log, then regulatory log, then plan-level log when
        // courseId is 0, otherwise the course log. With isopensign 1 and needtrainingaudits 1 the
        // sign-in URL wins. The regulatory URL leaves out courseId.
        String url = isopensign > 0 ? "/api/electricity/sign/plan/" + planId + "/user/" + userId + "/course/" + courseId + "/auth/log" :
                needtrainingaudits > 0 ? "/api/electricity/regulatory/plan/" + planId + "/user/" + userId + "/auth/log" :
                        courseId == 0 ? "/api/electricity/plan/" + planId + "/user/" + userId + "/auth/log" :
                                "/api/electricity/plan/" + planId + "/user/" + userId + "/course/" + courseId + "/auth/log";
        Map<String, String> params = new HashMap();
        new NetManager(context).get("", url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jb = JSON.parseObject(response.body());
                    int code = jb.getInteger("code");
                    // A negative code shows the server's msg in a dialog and stops; code 0 or
                    // above is parsed as data.
                    if (code < 0) {
                        String msg = jb.getString("msg");
                        DialogUtils.showSingleButtonAlterDialog(context, "提示", msg, null);
                        return;
                    }
                    // The model and adapter are chosen by courseId alone, not by which endpoint
                    // was called, so a sign-in log with courseId 0 is parsed as plan-level
                    // records.
                    if (courseId == 0) {
                        planCouseAuthList = JSON.parseArray(jb.getJSONArray("data").toJSONString(),
                                PlanCouseAuthModel.class);
                        String imgurl = jb.getString("data2");
                        adapter = new AuthLogAdapter(context, planCouseAuthList);
                        adapter.setneedtrainingaudits(needtrainingaudits);
                        listView.setAdapter(adapter);
                        adapter.setIsStudent(isStudent);
                        adapter.notifyDataSetChanged();
                        // The relative path from data2 is prefixed with Constants.getHttpBase;
                        // when it is empty the whole image container ll_img is hidden.
                        if (!TextUtils.isEmpty(imgurl)) {
                            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + imgurl, iv_img);
                            iv_img.setTag(Constants.getHttpBase(context) + imgurl);
                        } else
                            findViewById(R.id.ll_img).setVisibility(View.GONE);
                    } else {
                        planCouseCatalogAuthList = JSON.parseArray(jb.getJSONArray("data").toJSONString(),
                                PlanCouseCatalogAuthModel.class);
                        String imgurl = jb.getString("data2");
                        // The course adapter also receives isopensign, which the plan-level
                        // adapter is not given.
                        courseAdapter = new CourseAuthLogAdapter(context, planCouseCatalogAuthList);
                        courseAdapter.setisopensign(isopensign);
                        courseAdapter.setneedtrainingaudits(needtrainingaudits);
                        listView.setAdapter(courseAdapter);
                        courseAdapter.setIsStudent(isStudent);
                        courseAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(imgurl)) {
                            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + imgurl, iv_img);
                            iv_img.setTag(Constants.getHttpBase(context) + imgurl);
                        } else
                            findViewById(R.id.ll_img).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any parse or cast failure is only printed, leaving the previous list and
                    // image unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Required by View.OnClickListener; the image uses its own listener set in initView.
     */
    @Override
    public void onClick(View view) {
    }
}
