/*
 * Lets the user reject an invitation. The invitation arrives as a JSON string extra named "expert"
 * and is parsed into a model in onCreate. The form takes a required reason and five percentage
 * fields. Submit posts all six values to a path built from the invite id and the teacher user id.
 * A non-negative code brings up a confirmation dialog whose button closes the screen; any other
 * code shows a retry toast.
 */
package com.cms.peixun.modules.experts.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.sales.SalesAssistantModel;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class UnAgreeActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;

    Button btn_submit;

    EditText et_reason, et_live_per, et_course_per, et_meeting_per, et_consult_per, et_publicclass_per;

    /**
     * Set only when the "expert" extra is non-empty; submit reads InviteId and TeacherUserId from
     * it to build the request path.
     */
    SalesAssistantModel expert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experts_unagree);
        String expertString = getIntent().getStringExtra("expert");
        if (!TextUtils.isEmpty(expertString)) {
            expert = JSON.parseObject(expertString, SalesAssistantModel.class);
        }
        initView();
    }

    private void initView() {
        et_reason = (EditText) findViewById(R.id.et_reason);
        et_live_per = (EditText) findViewById(R.id.et_live_per);
        et_course_per = (EditText) findViewById(R.id.et_course_per);
        et_meeting_per = (EditText) findViewById(R.id.et_meeting_per);
        et_consult_per = (EditText) findViewById(R.id.et_consult_per);
        et_publicclass_per = (EditText) findViewById(R.id.et_publicclass_per);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void submit() {
        // Only the reason is required; the five percentage fields are not checked and are sent as
        // typed.
        if (TextUtils.isEmpty(et_reason.getText().toString())) {
            Toast.makeText(context, "请填写拒绝意见", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, InviteId 12 and TeacherUserId 34 give
        // "/api/sales/assistant/12/rejectinvite/34".
        String url = "/api/sales/assistant/" + expert.InviteId + "/rejectinvite/" + expert.TeacherUserId;
        Map<String, String> params = new HashMap<>();
        // Each value is the raw text of its field, so a blank percentage field is sent as an empty
        // string, not omitted.
        params.put("reason", "" + et_reason.getText().toString());
        params.put("consultpercent", "" + et_consult_per.getText().toString());
        params.put("meetingpercent", "" + et_meeting_per.getText().toString());
        params.put("livepercent", "" + et_live_per.getText().toString());
        params.put("coursepercent", "" + et_course_per.getText().toString());
        params.put("publicclasspercent", "" + et_publicclass_per.getText().toString());
        new NetManager(context).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject json = JSON.parseObject(response.body());
                int code = json.getInteger("code");
                // Any code of zero or more counts as success; for example, 0 opens the dialog and
                // -1 shows the retry toast.
                if (code >= 0) {
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", "已拒绝！", new DialogUtils.OnDialogListener<Void>() {
                        @Override
                        public void onDialogSubmit(Void aVoid) {
                            // The screen closes only from the dialog's submit callback, so it
                            // stays open until the user confirms.
                            finish();
                        }

                        // The cancel, dismiss and show callbacks need no action here; only submit
                        // matters.
                        @Override
                        public void onDialogCancel() {

                        }

                        @Override
                        public void onDialogDismiss(View view) {

                        }

                        @Override
                        public void onDialogShow(View view) {

                        }
                    });
                } else {
                    Toast.makeText(context, "拒绝失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so the single case covers every
        // click this activity receives.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }
}
