/*
 * Shows one student's record, passed in as JSON in the "detail" intent extra, and lets the user
 * ask the server to resend that student's password SMS. onCreate parses the extras into fields,
 * and initView binds the parsed StudentInfo to the views. Tapping the resend label goes through
 * onClick to send_im. send_im issues a GET with the student's user id and shows a toast with the
 * outcome. The click flag blocks a second request while one is still pending.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.skill.StudentInfo;
import com.cms.peixun.common.Constants;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class StudentDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    TitleBarView title_bar;
    Context context = this;
    StudentInfo studentInfo;

    JSONArray customSetList;

    TextView tv_name, tv_idcard, tv_phone, tv_sex, tv_age, tv_create_time, tv_face_auth, tv_resend_im;
    ImageView iv_avator;

    /**
     * True while a resend request is in flight: send_im sets it and the callback's onFinish clears
     * it, so repeated taps send only one request.
     */
    boolean click = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_student_datail);

        // The custom set list is optional; with a missing or empty extra the field stays null.
        String customSetList = getIntent().getStringExtra("customSetList");
        if (!TextUtils.isEmpty(customSetList)) {
            this.customSetList = JSON.parseArray(customSetList);
        }

        String studentInfo = getIntent().getStringExtra("detail");
        // If "detail" is absent, studentInfo stays null: initView then leaves every view at its
        // layout default and send_im returns at once.
        if (!TextUtils.isEmpty(studentInfo)) {
            this.studentInfo = JSON.parseObject(studentInfo, StudentInfo.class);
        }

        initView();
    }

    private void initView() {

        title_bar = (TitleBarView) findViewById(R.id.title_bar);

        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_avator = (ImageView) findViewById(R.id.iv_avator);
        tv_idcard = (TextView) findViewById(R.id.tv_idcard);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_face_auth = (TextView) findViewById(R.id.tv_face_auth);
        tv_resend_im = (TextView) findViewById(R.id.tv_resend_im);
        // The listener is attached even when no student was parsed, which is why send_im checks
        // for null itself.
        tv_resend_im.setOnClickListener(this);

        if (studentInfo != null) {
            title_bar.setTitle(studentInfo.RealName);

            tv_name.setText(studentInfo.RealName);

            // Avatar is treated as a path relative to the HTTP base from Constants and is joined
            // to it by plain concatenation.
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + studentInfo.Avatar, iv_avator);
            tv_idcard.setText(studentInfo.IdCardNo);

            tv_phone.setText(studentInfo.UserName);
            // Only Sex == 1 selects the male label; any other value, including 0 or an unset
            // field, shows the female label.
            tv_sex.setText(studentInfo.Sex == 1 ? "男" : "女");
            tv_age.setText(studentInfo.Age);
            tv_create_time.setText(studentInfo.CreateDate);
            // IsIdentity picks the prefix, giving either "certified" or "not certified".
            tv_face_auth.setText((studentInfo.IsIdentity ? "已" : "未") + "认证");
        }
    }

    private void send_im() {

        if (studentInfo == null) {
            return;
        }

        if (click) {
            return;
        }

        click = true;

        HashMap<String, String> form = new HashMap<>();
        // The server takes a parameter named "ids", filled here with the single UserId turned into
        // a string.
        form.put("ids", studentInfo.UserId + "");
        new NetManager(context).get("", "/Account/ReSendSmsNoticeToMobile", form, new StringCallback() {
            @Override
            public void onFinish() {
                super.onFinish();

                // OkGo calls onFinish after both success and error, so the flag is released even
                // when the request fails.
                click = false;
            }

            @Override
            public void onSuccess(Response<String> response) {

                try {
                    JSONObject json = JSON.parseObject(response.body());

                    // getBoolean returns a boxed value; if "result" is missing, unboxing throws,
                    // the catch prints the trace, and no toast appears.
                    boolean result = json.getBoolean("result");
                    if (result) {

                        Toast.makeText(context, "密码短信发送成功，请注意查收", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, "密码短信发送失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_resend_im) {
            send_im();
        }
    }
}
