/*
 * Lets the signed-in user apply to act as sales agent for one training course, meeting or public
 * class, which arrives as JSON. onCreate reads the module label and the item JSON from the intent.
 * initView parses the item into the entity type that matches the label and copies its title, owner
 * id and share value into fields. _allPercent then fetches the owner's commission percents for
 * display. Tapping submit posts the share value, and a positive result shows a congratulation
 * dialog that closes the screen.
 */
package com.cms.peixun.modules.sales.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.KeCourseEntity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.meeting.ClubMeetingSalesEntity;
import com.cms.peixun.bean.publicclass.PublicClassEntity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class ApplyAgentActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context context = this;
    String module = "";
    KeCourseEntity keCourseEntity = null;
    ClubMeetingSalesEntity clubMeetingSalesEntity = null;
    PublicClassEntity publicClassEntity = null;
    Handler handler = new Handler();

    TextView tv_moduletitle, tv_realname, tv_TeacherRealName, tv_percent1, tv_percent2, tv_percent3;
    Button btn_submit;
    String dataItem = null;

    /**
     * title, teacherUserId and share are set only by initView, and only for the three known module
     * labels; any other label leaves them null, 0 and null.
     */
    String title;
    int teacherUserId;
    String share;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_apply_agent);
        module = getIntent().getStringExtra("module");
        dataItem = getIntent().getStringExtra("itemData");
        // A missing or empty module ends the screen: the toast shows, finish runs 2000 ms later,
        // and neither initView nor any network call runs.
        if (TextUtils.isEmpty(module)) {
            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        } else {
            // initView must run before _allPercent, because the request reads the teacherUserId
            // that initView fills.
            initView();
            _allPercent();
        }
    }

    private void initView() {
        tv_moduletitle = (TextView) findViewById(R.id.tv_moduletitle);
        tv_realname = (TextView) findViewById(R.id.tv_realname);
        tv_realname.setText("尊敬的推介员" + User.realname(context));
        tv_TeacherRealName = (TextView) findViewById(R.id.tv_TeacherRealName);
        tv_percent1 = (TextView) findViewById(R.id.tv_percent1);
        tv_percent2 = (TextView) findViewById(R.id.tv_percent2);
        tv_percent3 = (TextView) findViewById(R.id.tv_percent3);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        if (module.equals("培训")) {
            keCourseEntity = JSON.parseObject(dataItem, KeCourseEntity.class);
            title = keCourseEntity.CourseName;
            tv_moduletitle.setText("申请代理销售《" + title + "》");
            tv_TeacherRealName.setText("项目所有者 ：" + keCourseEntity.TeacherRealName);

            teacherUserId = keCourseEntity.TeacherUserId;
            share = keCourseEntity.Share;

        } else if (module.equals("会议")) {
            clubMeetingSalesEntity = JSON.parseObject(dataItem, ClubMeetingSalesEntity.class);
            title = clubMeetingSalesEntity.Title;
            tv_moduletitle.setText("申请代理销售《" + clubMeetingSalesEntity.Title + "》");
            tv_TeacherRealName.setText("项目所有者 ：" + clubMeetingSalesEntity.CreateUserName);

            // For meetings, the owner id sent for the percents is AuditUserId, while the owner
            // name shown is CreateUserName.
            teacherUserId = clubMeetingSalesEntity.AuditUserId;
            share = clubMeetingSalesEntity.Share;

        } else if (module.equals("公开课")) {
            publicClassEntity = JSON.parseObject(dataItem, PublicClassEntity.class);
            title = publicClassEntity.CourseName;
            tv_moduletitle.setText("申请代理销售《" + publicClassEntity.CourseName + "》");
            tv_TeacherRealName.setText("项目所有者 ：" + publicClassEntity.UserName);

            teacherUserId = publicClassEntity.TeacherUserId;
            share = publicClassEntity.Share;
        }
    }

    /**
     * Requests the commission percents for teacherUserId and fills the three percent lines from
     * one element of the returned data array.
     */
    private void _allPercent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("teacherUserId", teacherUserId + "");
        new NetManager(context).get("",
                "/api/ke/sales/all/percent", params, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject object = JSON.parseObject(body);
                            int code = object.getInteger("code");
                            // Any non-negative code counts as success. A missing code throws when
                            // it is unboxed and ends up in the catch below.
                            if (code >= 0) {
                                JSONArray data = object.getJSONArray("data");
                                JSONObject entity = null;
                                // Training items read element 1 and all other modules read element
                                // 0. An array with too few elements throws, and the percent lines
                                // stay unset.
                                if (module.equals("培训"))
                                    entity = data.getJSONObject(1);
                                else
                                    entity = data.getJSONObject(0);
                                if (entity != null) {
                                    tv_percent1.setText("直销销售收入提成比例：" + entity.getInteger("percent1") + "%");
                                    tv_percent2.setText("下级分销收入提成比例：" + entity.getInteger("percent2") + "%");
                                    tv_percent3.setText("下下级分销收入提成比例：" + entity.getInteger("percent3") + "%");
                                }
                            }
                        } catch (Exception error) {
                            // Parsing failures are only printed; the user sees no error.
                            error.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends only the share value taken from the parsed item, and reuses the title captured in
     * initView in the success dialog.
     */
    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("share", share);

        new NetManager(context).post("",
                "/Sales/ApplySalesInviteJson", params, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject object = JSON.parseObject(body);
                            int Result = object.getInteger("Result");
                            // A positive Result means the agency was granted, and the dialog's
                            // confirm button finishes the activity. Otherwise the server's Message
                            // is shown as a toast.
                            if (Result > 0) {
                                DialogAlertDialog.getInstance("祝贺您！", "成功代理《" + title + "》", new DialogAlertDialog.OnSubmitClickListener() {
                                    @Override
                                    public void onSubmitClick() {
                                        finish();
                                    }
                                }).show(getSupportFragmentManager(), "");
                            } else {
                                String msg = object.getString("Message");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // initView wires only btn_submit to this listener.
        switch (view.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }
}
