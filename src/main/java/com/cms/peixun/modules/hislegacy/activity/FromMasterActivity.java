/*
 * Shows an apprenticeship application form for a teacher and posts it to "/api/ke/apprentice/add".
 * onCreate resolves the target teacher id and builds the form, prefilled from the stored user
 * profile. The radio group keeps the sex field in step with the user's choice. submit validates
 * the text fields, sends them as string parameters and shows the server's "msg" in a dialog. Only
 * a positive "code" gives a dialog whose button closes the activity.
 */
package com.cms.peixun.modules.hislegacy.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class FromMasterActivity extends BaseFragmentActivity {

    EditText et_name;
    EditText et_reason;
    Button btn_submit;
    Context context = this;
    RadioGroup rg_sex;
    /**
     * Uses 0 for no choice, 1 for rb_man and 2 for rb_woman, the same codes initView reads from
     * User.sex.
     */
    int sex = 0;
    RadioButton rb_man;
    RadioButton rb_woman;
    TextView tv_username_tip;
    TextView tv_sex_tip;
    EditText et_mobile;
    TextView tv_mobile_tip;
    /**
     * Stays 0 until onCreate runs, and is sent as a string in every submit.
     */
    int teacherUserId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent extra takes priority, and the stored LOGIN_USER_ID is only the fallback. With
        // neither present the id sent is 0. This must run before initView so submit never sees the
        // field uninitialised.
        teacherUserId = getIntent().getIntExtra("teacherUserId", SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
        setContentView(R.layout.activity_hislegacy_from_master);
        initView();
    }

    private void initView() {
        tv_username_tip = (TextView) findViewById(R.id.tv_username_tip);
        tv_sex_tip = (TextView) findViewById(R.id.tv_sex_tip);
        tv_mobile_tip = (TextView) findViewById(R.id.tv_mobile_tip);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        et_reason = (EditText) findViewById(R.id.et_reason);

        Util.setTextViewWithStar(tv_username_tip, "姓名");
        Util.setTextViewWithStar(tv_sex_tip, "性别");
        Util.setTextViewWithStar(tv_mobile_tip, "手机号码");

        // The stored profile only prefills the fields, so the user can edit them before
        // submitting.
        et_name.setText(User.realname(context));
        et_mobile.setText(User.mobilephone(context));

        rb_man = (RadioButton) findViewById(R.id.rb_man);
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);
        sex = User.sex(context);

        // Any stored value other than 1 or 2 leaves both buttons unchecked, and sex keeps that
        // value until the user taps one.
        switch (sex) {
            case 1:
                rb_man.setChecked(true);
                break;
            case 2:
                rb_woman.setChecked(true);
                break;
        }

        // The listener is attached after the initial setChecked, so prefilling does not fire it.
        // The value it would set already matches sex anyway.
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known button ids overwrite sex, and any other id leaves it
                // unchanged.
                if (checkedId == R.id.rb_man) {
                    sex = 1;
                } else if (checkedId == R.id.rb_woman) {
                    sex = 2;
                }
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = et_name.getText().toString();
        String reason = et_reason.getText().toString();
        String mobile = et_mobile.getText().toString();

        // The checks run in this order and return at the first failure, so only one prompt shows.
        // For example, an empty name with an empty reason reports just the name. Whitespace-only
        // text counts as non-empty.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(context, "请输入理由", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // length() counts UTF-16 chars, so 500 passes and 501 is rejected.
        if (reason.length() > 500) {
            Toast.makeText(context, "申请理由不能超过500字", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", name);
        // Every parameter is a String, so the int is turned into text by concatenation, for
        // example 0 becomes "0".
        params.put("teacherUserId", teacherUserId + "");
        params.put("departname", "");
        params.put("departmanager", "");
        params.put("reason", reason);
        params.put("mobilePhone", mobile);

        NetManager nm = new NetManager(context);
        nm.post("", "/api/ke/apprentice/add", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A body that is not JSON, or one without "code", throws while unboxing and
                    // lands in the catch, so no dialog appears.
                    JSONObject root = JSON.parseObject(response.body());
                    int code = root.getInteger("code");
                    String msg = root.getString("msg");
                    // On a positive code the dialog's button finishes the activity. A code of 0 or
                    // below shows the message but keeps the form open for correction.
                    if (code > 0) {
                        DialogAlertDialog.getInstance("提示", msg, "好的", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                finish();
                            }
                        }).show(getSupportFragmentManager(), "");
                    } else {
                        DialogAlertDialog.getInstance("提示", msg, new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                            }
                        }).show(getSupportFragmentManager(), "");
                    }
                } catch (Exception e) {
                }
            }
        });

    }
}
