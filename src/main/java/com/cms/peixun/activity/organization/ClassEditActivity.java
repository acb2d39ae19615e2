/*
 * Shows an edit form for one training class. onCreate reads the class id and mode flags from the
 * launching intent, inflates the layout, wires the views, and then asks the server for the class
 * record. When the record arrives, the title, sort order and enable switch are filled from it.
 * Clicks on the two selector labels and the save button all go to this activity's onClick.
 */
package com.cms.peixun.activity.organization;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

/**
 * 编辑班级
 */
public class ClassEditActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    /**
     * Set from the intent. ClassListActivity's edit callback passes true, and in that case the
     * enable switch is shown.
     */
    boolean isEditor = false;
    boolean isShowDisabled = false;
    /**
     * Defaults to 0 when the intent has no departId extra, and it is sent as the departId query
     * value.
     */
    int departId;
    int parentId;
    TextView tv_title_tip;
    EditText et_title;
    ImageView iv_title_del;
    TextView tv_usersFZ_tip;
    TextView tv_select_userFZ;
    TextView tv_usersJH_tip;
    TextView tv_select_userJH;
    TextView tv_user_tip;
    EditText et_sort;
    Switch sw_enable;
    Button btn_save;
    TextView tv_enable;
    /**
     * Stays null until the record request succeeds and parses.
     */
    DepartEntity depart;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 or false, so the screen still opens without them.
        departId = this.getIntent().getIntExtra("departId",0);
        parentId = this.getIntent().getIntExtra("parentId",0);
        isShowDisabled = this.getIntent().getBooleanExtra("isShowDisabled",false);
        isEditor = this.getIntent().getBooleanExtra("isEditor",false);
        // The layout must be inflated before initView, because findViewById only finds views in
        // the inflated content.
        setContentView(R.layout.activity_organization_class_edit);
        initView();
        // The request is asynchronous and its callback writes into et_title, et_sort and
        // sw_enable, so initView has to run first or those fields would still be null.
        getDepartmentInfo();
    }

    private void initView(){
        tv_title_tip = findViewById(R.id.tv_title_tip);
        et_title = findViewById(R.id.et_title);
        iv_title_del = findViewById(R.id.iv_title_del);
        tv_usersFZ_tip = findViewById(R.id.tv_usersFZ_tip);
        tv_select_userFZ = findViewById(R.id.tv_select_userFZ);
        tv_usersJH_tip = findViewById(R.id.tv_usersJH_tip);
        tv_select_userJH = findViewById(R.id.tv_select_userJH);
        tv_user_tip = findViewById(R.id.tv_user_tip);
        et_sort = findViewById(R.id.et_sort);
        sw_enable = findViewById(R.id.sw_enable);
        btn_save = findViewById(R.id.btn_save);
        tv_enable = findViewById(R.id.tv_enable);
        tv_select_userFZ.setOnClickListener(this);
        tv_select_userJH.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        // Edit mode shows the switch with a question-style label. Otherwise the switch is hidden
        // and only a plain label remains.
        if(isEditor){
            tv_enable.setText("是否启用");
            sw_enable.setVisibility(View.VISIBLE);
        }else{
            tv_enable.setText("启用");
            sw_enable.setVisibility(View.GONE);
        }
        Util.setTextViewWithStar(tv_title_tip,"培训班标题");
        Util.setTextViewWithStar(tv_usersFZ_tip,"负责人");
        Util.setTextViewWithStar(tv_usersJH_tip,"计划员");
    }

    private void getDepartmentInfo(){
        HashMap<String, String> map = new HashMap<>();
        map.put("departId", departId+"");
        new NetManager(context).get("","/Company/GetEditDepartmentJson",map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    // The body is parsed to a JSONObject, serialized again and bound to
                    // DepartEntity. Any exception while parsing or filling the views ends in the
                    // failure toast below.
                    JSONObject json = JSON.parseObject(response.body());
                    depart = JSON.parseObject(json.toJSONString(),DepartEntity.class);
                    if(depart == null)
                        return;
                    et_title.setText(depart.DepartName);
                    // Sort is concatenated with an empty string, so an int such as 3 becomes the
                    // text "3".
                    et_sort.setText(depart.Sort+"");
                    // The switch shows "enabled", the inverse of Disabled: Disabled false leaves
                    // it checked.
                    sw_enable.setChecked(!depart.Disabled);

                }catch (Exception ex){
                    // Only onSuccess is overridden here, so this toast covers parse and binding
                    // failures, not network errors.
                    Toast.makeText(context, "加载班级信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
}
