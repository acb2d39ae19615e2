/*
 * Form screen that creates or edits a training class record on the server, holding a title, a sort
 * number, a set of leaders and a set of planners. The launching intent sets the mode. With
 * isEditor set, it first fetches the existing record by departid and then turns its stored leader
 * and planner id strings into user lists; otherwise it starts blank. Leaders live in usersFZ and
 * planners in usersJH; the server or the user selector (through onActivityResult) fills them,
 * getShowUserName labels them, and _getUserIds flattens them to comma-separated ids on save. save
 * validates the form, then posts to the edit or add endpoint, again chosen by the mode flag.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.eventbus.MessageEvent;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.bean.user.UserInfo;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SkillEditActivity extends BaseFragmentActivity implements View.OnClickListener {

    TitleBarView title_bar;
    TextView tv_title_tip;
    EditText et_title;
    EditText et_sort;
    ImageView iv_del_title;
    TextView tv_manager;
    TextView tv_planner;
    Button btn_save;

    Context context = this;
    /**
     * Sent as parentId in both the add and the edit request; 0 when the intent lacks it.
     */
    int parentId;//父级id
    /**
     * Names the record to load and to update; only the edit-mode requests send it.
     */
    int departid;//部门id
    /**
     * Read once from the intent; it decides both whether the record is fetched at start and which
     * endpoint save() posts to.
     */
    boolean isEditor;
    /**
     * Forwarded to the add request only when above 0; the edit request never sends it.
     */
    int departtype;
    Util util = new Util();
    /**
     * Taken from the loaded record in edit mode and sent back as it came; stays false for a new
     * class, since nothing on this screen changes it.
     */
    boolean Disabled = false;

    /**
     * Selected leaders (type 1, labelled in tv_manager, sent as leaderUserIds); server loads and
     * selector results replace the whole list, never merge into it.
     */
    List<UserInfo> usersFZ = new ArrayList<>();
    /**
     * Selected planners (type 2, labelled in tv_planner, sent as headmasterUserIds); replaced as a
     * whole in the same way as usersFZ.
     */
    List<UserInfo> usersJH = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_edit);

        // Missing extras fall back to 0 or false, which gives add mode with parent 0.
        parentId = getIntent().getIntExtra("parentId", 0);
        departid = getIntent().getIntExtra("departid", 0);
        isEditor = getIntent().getBooleanExtra("isEditor", false);
        departtype = getIntent().getIntExtra("departtype", 0);
        // Views must be bound before initData, because the edit-mode callbacks write into
        // et_title, et_sort and the two user labels.
        initView();
        initData();
    }

    private void initView() {

        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        tv_title_tip = (TextView) findViewById(R.id.tv_title_tip);
        util.setTextViewWithStar(tv_title_tip, "培训班标题");

        tv_manager = (TextView) findViewById(R.id.tv_manager);
        tv_manager.setOnClickListener(this);

        tv_planner = (TextView) findViewById(R.id.tv_planner);
        tv_planner.setOnClickListener(this);

        et_title = (EditText) findViewById(R.id.et_title);
        et_sort = (EditText) findViewById(R.id.et_sort);
        iv_del_title = (ImageView) findViewById(R.id.iv_del_title);
        iv_del_title.setOnClickListener(this);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    private void initData() {
        // In add mode nothing is fetched and the user labels keep whatever text the layout gives
        // them.
        if (isEditor) {
            getEditDepartment();
        }
    }


    //获取部门信息
    private void getEditDepartment() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("departId", departid + "");
        NetManager netManager = new NetManager(context);
        // The response carries the two roles only as id strings, so each needs a second request
        // before names can be shown.
        netManager.post("", "/Company/GetEditDepartmentJson", mParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = JSON.parseObject(response.body());
                String DepartName = result.getString("DepartName");
                int Sort = result.getInteger("Sort");
                Disabled = result.getBoolean("Disabled");
                et_title.setText(DepartName);
                et_sort.setText(Sort + "");
                String separtLeaderList = result.getString("separtLeaderList");
                String departSchedulerList = result.getString("departSchedulerList");

                // Each non-empty id string starts its own lookup. The two may finish in either
                // order, which is harmless because each writes only its own list and label.
                if (!TextUtils.isEmpty(separtLeaderList)) {
                    getGraduallySelectUsersList(separtLeaderList, 1);
                }
                if (!TextUtils.isEmpty(departSchedulerList)) {
                    getGraduallySelectUsersList(departSchedulerList, 2);
                }
            }


        });
    }

    /**
     * Turns a comma-separated id string into UserInfo objects and, for type 1 or 2, replaces the
     * matching role list and refreshes its label. Nothing changes when Result is not positive or
     * the returned list is empty, so earlier selections survive a lookup that finds no users.
     */
    private void getGraduallySelectUsersList(String userIds, final int type) {
        final HashMap<String, String> mParams = new HashMap<>();
        mParams.put("userIds", userIds);
        NetManager netManager = new NetManager(context);
        netManager.post("", "/home/GetGraduallySelectUsersList", mParams, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                JSONObject resultObj = JSON.parseObject(result);
                int Result = resultObj.getInteger("Result");
                if (Result > 0) {
                    JSONArray usesList = resultObj.getJSONArray("UserList");
                    List<UserInfo> users = JSON.parseArray(usesList.toJSONString(), UserInfo.class);
                    if (users != null && users.size() > 0) {
                        if (type == 1) {
                            usersFZ = users;
                        } else if (type == 2) {
                            usersJH = users;
                        }
                        getShowUserName(users, type);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }


    /**
     * Posts remark, tel, fax and address as empty strings alongside the form values, and returns
     * the loaded Disabled flag unchanged.
     */
    private void editDepartment() {

        // An empty list would give an empty string here, but save() has already refused that case.
        String separtLeaderList = _getUserIds(usersFZ);
        String departSchedulerList = _getUserIds(usersJH);

        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("parentId", parentId + "");
        mParams.put("departId", departid + "");
        mParams.put("departName", et_title.getText().toString());
        mParams.put("remark", "");
        mParams.put("tel", "");
        mParams.put("fax", "");
        mParams.put("address", "");
        mParams.put("sort", et_sort.getText().toString());
        mParams.put("leaderUserIds", separtLeaderList);
        mParams.put("headmasterUserIds", departSchedulerList);
        mParams.put("disabled", Disabled + "");

        NetManager netManager = new NetManager(context);
        netManager.post("", "/Company/EditDepartmentJson", mParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject resultObj = JSON.parseObject(response.body());
                // A non-positive Result shows the server's Message and keeps the screen open, as
                // in the add path.
                if (resultObj.getIntValue("Result") <= 0) {
                    Toast.makeText(context, resultObj.getString("Message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogUtils.showSingleButtonAlterDialog(context, "提示", "课程班修改成功", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogSubmit(Object val) {
                        // The refresh event is posted before finish() so any subscriber listening
                        // for that text can reload before this screen closes.
                        EventBus.getDefault().post(new MessageEvent("Message_refresh_SkillList"));
                        finish();
                    }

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
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                String body = response.body();
                // The raw response body, if any, is appended to the failure text.
                Toast.makeText(context, "修改失败" + body, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Creates a class under parentId. Unlike the edit request it sends no departId, adds
     * isSetEnterprise=true, and includes departtype only when it is positive.
     */
    private void addClassDepartment() {
        String separtLeaderList = _getUserIds(usersFZ);
        String departSchedulerList = _getUserIds(usersJH);

        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("departName", et_title.getText().toString());
        mParams.put("remark", "");
        mParams.put("parentId", parentId + "");
        mParams.put("tel", "");
        mParams.put("isSetEnterprise", "true");
        mParams.put("fax", "");
        mParams.put("address", "");
        mParams.put("sort", et_sort.getText().toString());
        mParams.put("leaderUserIds", separtLeaderList);
        mParams.put("headmasterUserIds", departSchedulerList);
        mParams.put("Disabled", Disabled + "");
        if (departtype > 0) {
            mParams.put("departtype", departtype + "");
        }

        NetManager netManager = new NetManager(context);
        netManager.post("", "/Company/AddClassDepartmentJson", mParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int Result = jsonObject.getInteger("Result");
                // Only a positive Result counts as success; otherwise the server's Message is
                // toasted and the form stays open for another try.
                if (Result > 0) {
                    DialogUtils.showSingleButtonAlterDialog(context, "提示", "课程班添加成功", new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogSubmit(Object val) {
                            go2planlistActivity();
                        }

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
                    String Message = jsonObject.getString("Message");
                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void go2planlistActivity() {

    }

    /**
     * Joins UserId values with commas and no spaces; for example, ids 5, 8 and 12 give "5,8,12",
     * and a null or empty list gives the empty string. userIds is rewritten on every pass, so
     * after the loop it holds the whole joined text.
     */
    private String _getUserIds(List<UserInfo> users) {
        String userIds = "";
        if (users != null && users.size() > 0) {
            StringBuffer userIdBuffer = new StringBuffer();
            for (int i = 0; i < users.size(); i++) {
                if (i == 0) {
                    userIdBuffer.append(users.get(i).UserId);

                } else {
                    userIdBuffer.append(",");
                    userIdBuffer.append(users.get(i).UserId);
                }
                userIds = userIdBuffer.toString();
            }
        }
        return userIds;
    }

    /**
     * Writes the label for one role: type 1 targets tv_manager, type 2 tv_planner, and any other
     * type changes nothing. An empty list restores the prompt text, one user shows their RealName,
     * and more show the first name plus the count; three users whose first is named A give "A等3人".
     * A null list leaves the label untouched.
     */
    private void getShowUserName(List<UserInfo> users, int type) {
        if (users == null)
            return;
        //未选择人员情况
        if (users.size() == 0) {
            if (type == 1) {
                tv_manager.setText("请从组织架构中选择培训负责人");
            } else if (type == 2) {
                tv_planner.setText("请从组织架构中选择培训计划员");
            }
            return;
        }

        if (users.size() == 1) {
            if (type == 1) {
                tv_manager.setText(users.get(0).RealName);
            } else if (type == 2) {
                tv_planner.setText(users.get(0).RealName);
            }
        } else {
            int count = users.size();
            if (type == 1) {
                tv_manager.setText(users.get(0).RealName + "等" + count + "人");
            } else if (type == 2) {
                tv_planner.setText(users.get(0).RealName + "等" + count + "人");
            }
        }
    }

    /**
     * Checks leaders, then planners, then the title, stopping at the first failure so only one
     * toast shows. The sort field is not checked and is sent as typed, possibly empty.
     */
    private void save() {
        if (usersFZ == null || usersFZ.size() == 0) {
            Toast.makeText(context, "负责人不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (usersJH == null || usersJH.size() == 0) {
            Toast.makeText(context, "计划员不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            Toast.makeText(context, "培训班标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isEditor) {
            editDepartment();
        } else {
            addClassDepartment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_selectuser) {
                int requestType = data.getIntExtra("requestType", 0);
                String selectUsersJson = data.getStringExtra("selectUsers");
                if (requestType == 100) {//负责人选择结果
                    if (!TextUtils.isEmpty(selectUsersJson)) {
                        List<GraduallyUsersEntity> selectUsers = JSON.parseArray(selectUsersJson, GraduallyUsersEntity.class);
                        if (selectUsers != null && selectUsers.size() > 0) {
                            usersFZ = Util.getUserInfoList(selectUsers);
                            getShowUserName(usersFZ, 1);
                        }
                    }
                } else if (requestType == 101) {//计划员返回结果
                    if (!TextUtils.isEmpty(selectUsersJson)) {
                        List<GraduallyUsersEntity> selectUsers = JSON.parseArray(selectUsersJson, GraduallyUsersEntity.class);
                        if (selectUsers != null && selectUsers.size() > 0) {
                            usersJH = Util.getUserInfoList(selectUsers);
                            getShowUserName(usersJH, 2);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // One Intent is built up front, but only the two selector branches use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_del_title:
                et_title.setText("");
                break;
            case R.id.tv_manager://负责人
                intent.setClass(context, SelectUserActivity.class);

                intent.putExtra("userLevel", Company.rootid(context));
                intent.putExtra("userLevel", 0);
                intent.putExtra("isMultipleSelected", true);
                // Sends the current leaders as JSON under selectedUsers; onActivityResult expects
                // requestType 100 back so it can route the answer to usersFZ.
                intent.putExtra("selectedUsers", JSON.toJSONString(usersFZ));
                intent.putExtra("requestType", 100);

                startActivityForResult(intent, Constants.REQUEST_selectuser);
                break;
            case R.id.tv_planner://计划员
                intent.setClass(context, SelectUserActivity.class);

                intent.putExtra("userLevel", Company.rootid(context));
                intent.putExtra("userLevel", 0);

                intent.putExtra("isMultipleSelected", true);
                // Same as the leader branch, but with usersJH and requestType 101, so the answer
                // lands in the planner list.
                intent.putExtra("selectedUsers", JSON.toJSONString(usersJH));
                intent.putExtra("requestType", 101);

                startActivityForResult(intent, Constants.REQUEST_selectuser);
                break;
            case R.id.btn_save://保存
                save();
                break;
        }
    }
}
