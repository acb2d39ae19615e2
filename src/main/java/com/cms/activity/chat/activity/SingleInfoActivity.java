/*
 * Shows the other party of a one-to-one chat and lets the user turn that chat into a group.
 * onCreate reads the chat record from the intent and asks the server for the partner's profile,
 * which fills the header and seeds the users list. The add icon opens a multi-select user picker.
 * When the picker returns, onActivityResult merges the picks into users and addGroup posts the
 * combined ids and names to the server. On a success reply the screen opens ChatActivity on the
 * new group and closes itself.
 */
package com.cms.activity.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.bean.chat.ChatUser;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleInfoActivity extends BaseFragmentActivity {
    Context context = this;
    TextView tv_username;
    ImageView iv_avatar;
    ImageView iv_add;
    ChatUser chatUser;
    MessageRecordEntity chatRecord;

    /**
     * Members for the group to be created: the partner fetched in _chatUser, then users merged in
     * from the picker. addGroup sends exactly this list, in this order.
     */
    List<GraduallyUsersEntity> users = new ArrayList<>();
    /**
     * Holds only the latest picker result and is replaced on each return; users is the list that
     * accumulates.
     */
    List<GraduallyUsersEntity> selectUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_single_info);
        // The extra is a JSON string of MessageRecordEntity. If parsing yields null, no profile
        // fetch is made and users stays empty until the picker adds to it.
        chatRecord = JSON.parseObject(getIntent().getStringExtra("chatRecord"), MessageRecordEntity.class);
        initView();
        if (chatRecord != null) {
            // SendId of the record is passed as the user id whose profile is fetched.
            _chatUser(chatRecord.SendId);
        }
    }

    private void initView() {
        tv_username = (TextView) findViewById(R.id.tv_username);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(SingleInfoActivity.this, SelectUserActivity.class);
                intent.putExtra("isMultipleSelected", true);
                // The request code Constants.REQUEST_selectuser must match the case in
                // onActivityResult, or the picked users are ignored.
                startActivityForResult(intent, Constants.REQUEST_selectuser);
            }
        });

    }


    /**
     * The fetch is asynchronous, so users only gains the partner once the reply succeeds. addGroup
     * sends whatever users holds when a picker result is handled.
     */
    private void _chatUser(int UserId) {
        String uri = "/Message/GetChatUserJson/" + UserId;
        NetManager netManager = new NetManager(context);
        Map<String, Object> params = new HashMap<String, Object>();
        netManager.post("", uri, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json_result = JSON.parseObject(response.body());
                    // The profile is read from the ChatUser key of the reply. A parse failure here
                    // lands in the empty catch and leaves the header and users unchanged.
                    chatUser = JSON.parseObject(json_result.getJSONObject("ChatUser").toJSONString(), ChatUser.class);
                    if (chatUser != null) {
                        // The avatar path from the server is appended to the HTTP base, and the
                        // placeholder options depend on the user's sex.
                        ImageLoader.getInstance().displayImage(Constants.getHttpBase(context) + chatUser.Avatar, iv_avatar, Util.getAvatarOption(chatUser.Sex));
                        tv_username.setText(chatUser.RealName);
                    }
                    // Only name and id are copied, since addGroup reads just these two fields.
                    GraduallyUsersEntity user = new GraduallyUsersEntity();
                    user.RealName = chatUser.RealName;
                    user.UserId = chatUser.UserId;
                    users.add(user);
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) //resultCode为回传的标记
        {
            switch (requestCode) {
                case Constants.REQUEST_selectuser: {
                    // The picker hands back its selection as a JSON array string under
                    // selectUsers.
                    String strUsers = data.getStringExtra("selectUsers");
                    if (!TextUtils.isEmpty(strUsers)) {
                        // Picked users are appended, skipping any user already in users, so a
                        // user picked again on a later return, or the partner picked explicitly,
                        // appears once in the group.
                        selectUsers = JSON.parseArray(strUsers, GraduallyUsersEntity.class);
                        if (selectUsers != null && selectUsers.size() > 0) {
                            for (int l = 0; l < selectUsers.size(); l++) {
                                GraduallyUsersEntity info = selectUsers.get(l);
                                if (!containsUser(info)) {
                                    users.add(info);
                                }
                            }
                        } else {
                            // An empty array ends here without creating a group.
                            return;
                        }
                        // Runs on each picker return with the whole merged list, so each return
                        // sends a new create request.
                        addGroup();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Compares by UserId only, so two entries with the same id but different names count as one.
     */
    private boolean containsUser(GraduallyUsersEntity info) {
        for (GraduallyUsersEntity u : users) {
            if (u.UserId == info.UserId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins users into two parallel comma lists in the same order. For example, users {5, A} and
     * {7, B} give groupUserIds "5,7" and groupName "A,B". The name list also becomes the new
     * chat's title.
     */
    private void addGroup() {
        Map<String, Object> params = new HashMap<>();
        //添加用户-建群
        StringBuffer sb = new StringBuffer();//选择用户名称
        StringBuffer sb_u = new StringBuffer();//选择用户编号
        for (int k = 0; k < users.size(); k++) {
            if (k == 0) {
                sb_u.append(users.get(k).UserId);
                sb.append(users.get(k).RealName);
            } else {
                sb_u.append(",").append(users.get(k).UserId);
                sb.append(",").append(users.get(k).RealName);
            }
        }
        params.put("groupUserIds", sb_u.toString() + "");
        params.put("groupName", sb.toString());
        NetManager netManager = new NetManager(context);
        // Only a reply whose code is 1 moves on. Any other code, or a body that fails to parse,
        // leaves the screen as it is.
        netManager.get("", "/Api/WeiXin/AddGroup", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int backcode = json.getInteger("code");
                    if (backcode == 1) {
                        int groupId = json.getInteger("groupId");
                        //启动ChatActivity
                        Intent intent = new Intent();
                        intent.setClass(context, ChatActivity.class);
                        intent.putExtra("isGroup", true);
                        // Builds the group's chat record here so ChatActivity can open it
                        // directly. It carries the new group id in SendId, the joined names as
                        // Name, and the stored login id as UserId, or 0 if none is stored.
                        MessageRecordEntity chatRecord = new MessageRecordEntity();
                        chatRecord.UserId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
                        chatRecord.RecordType = 2;
                        chatRecord.SendId = groupId;
                        chatRecord.Name = sb.toString();
                        // The new group has no avatar of its own, so a fixed default image address
                        // with a version query is used.
                        String defaultAvatar = "https://static.example/images/avatar/0.png.60.png";
                        defaultAvatar += "?v=0000098";
                        chatRecord.Avatar = defaultAvatar;
                        intent.putExtra("chatRecord", JSON.toJSONString(chatRecord));
                        startActivity(intent);
                        // Finishing removes this info screen, so going back from the group chat
                        // does not return here.
                        finish();
                    }
                } catch (Exception e) {

                }

            }
        });
    }

}
