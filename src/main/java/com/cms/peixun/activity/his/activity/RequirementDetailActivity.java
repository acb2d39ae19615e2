/*
 * Shows one course demand passed in as a JSON extra, the library courses linked to it, and two
 * action buttons. onCreate must parse the demand before anything else, since initView and both
 * requests read its fields. The course grid is filled from a single request, and tapping a course
 * opens the training detail in library mode. The communication button first fetches an id for this
 * demand and the current user, then opens the communication screen with it; the create button only
 * shows a notice.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.CourseDemandInfoEndity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.teacher.adapter.MyTrainingGVAdapter;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class RequirementDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    CourseDemandInfoEndity detail;
    TextView tv_Title;
    TextView tv_CompanyName;
    TextView tv_content;
    NoScrollGridView gv_courseList;
    MyTrainingGVAdapter adapter;
    Button btn_communication;
    Button btn_create;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_requirement_detail);
        // The demand arrives serialized under the detail key. If parsing yields null, the screen
        // finishes before any view is bound or any request is sent.
        detail = JSON.parseObject(getIntent().getStringExtra("detail"), CourseDemandInfoEndity.class);
        if (detail == null) {
            finish();
            return;
        }
        initView();
        _getCourseList();
    }

    private void initView() {
        tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_CompanyName = (TextView) findViewById(R.id.tv_CompanyName);
        tv_content = (TextView) findViewById(R.id.tv_content);
        gv_courseList = (NoScrollGridView) findViewById(R.id.gv_courseList);
        adapter = new MyTrainingGVAdapter(context);
        gv_courseList.setAdapter(adapter);
        // Grid positions index the adapter directly; the course's library id is sent together with
        // isLibrary true.
        gv_courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, TrainingDetailNewActivity.class);
                intent.putExtra("isLibrary", true);
                intent.putExtra("CourseId", adapter.getItem(position).LibraryCourseId);
                startActivity(intent);
            }
        });
        btn_communication = (Button) findViewById(R.id.btn_communication);
        btn_create = (Button) findViewById(R.id.btn_create);
        btn_communication.setOnClickListener(this);
        btn_create.setOnClickListener(this);

        tv_Title.setText(detail.Title);
        // Company name and creation time share one line, separated by a space.
        tv_CompanyName.setText(detail.CompanyName + " " + detail.CreateTime);
        // Contents is treated as HTML markup and shown as styled text.
        tv_content.setText(Html.fromHtml(detail.Contents));
    }

    /**
     * 获取课程列表
     */
    private void _getCourseList() {
        // Only the first page of up to 30 courses is fetched, and nothing pages further.
        String url = "/api/ke/library/demand/" + detail.DemandId + "/course/list";

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size", "30");

        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    // Only a negative code is rejected, so code 0 still parses data. Parse errors
                    // are swallowed and the grid stays as it was.
                    if (code < 0) {
                        return;
                    }
                    List<CouresListModel> list = JSON.parseArray(jsonObject.getJSONArray("data").toJSONString(), CouresListModel.class);
                    adapter.addAll(list);
                    // The adapter is switched to library mode before the grid is redrawn with the
                    // new courses.
                    adapter.setIsLibrary(true);
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                }
            }
        });
    }

    private void _getCommunicationId() {
        String url = "/api/ke/library/Demand/" + detail.DemandId + "/communication/getId";
        HashMap<String, String> params = new HashMap<>();
        // The stored login user id, or 0 if none is stored, identifies the requester.
        params.put("userId", "" + SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
        new NetManager(context).get("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int code = jsonObject.getInteger("code");
                    // On a positive code the integer in data goes to CommunicationActivity under
                    // the DemandId key. Otherwise, or on a parse error, the tap has no visible
                    // effect.
                    if (code > 0) {
                        int demandId = jsonObject.getInteger("data");
                        Intent intent = new Intent();
                        intent.setClass(context, CommunicationActivity.class);
                        intent.putExtra("DemandId", demandId);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_communication:
                _getCommunicationId();
                break;
            case R.id.btn_create:
                // No request is made here; a single-button notice is shown with no callback
                // attached.
                DialogUtils.showSingleButtonAlterDialog(context, "提示", "请到pc创建课程！", null);
                break;
        }
    }
}
