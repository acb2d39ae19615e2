/*
 * Starts a new chat from one screen: one control opens the list of existing groups, the other
 * opens a multi-select user picker. When the picker returns a non-empty JSON array of users,
 * addGroup puts the logged-in user first, joins every member's id and real name with commas and
 * sends them to AddGroup. On code 1 the returned groupId is wrapped in a MessageRecordEntity and
 * handed to ChatActivity as a group chat, and this screen finishes. selectUsers is written by
 * onActivityResult and read by addGroup, which rebuilds users from it on each call.
 */
package com.cms.activity.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatCreateActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * The activity itself, kept so the anonymous network callback can use it as its Context.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chat_create);
		initView();
	}

	private void initView() {
		rl_select_group = (RelativeLayout) findViewById(R.id.rl_select_group);
		rl_select_group.setOnClickListener(this);
		iv_select_users = (ImageView) findViewById(R.id.iv_select_users);
		iv_select_users.setOnClickListener(this);
	}

	RelativeLayout rl_select_group;
	ImageView iv_select_users;

	/**
	 * 监听页面跳转返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Constants.REQUEST_selectuser is the request code used by go2selectUsersActivity. The
			// result carries a JSON array under "selectUsers".
			if (requestCode == Constants.REQUEST_selectuser) {
				String selectUsersJson = data.getStringExtra("selectUsers");
				if (!TextUtils.isEmpty(selectUsersJson)) {
					selectUsers = JSON.parseArray(selectUsersJson, GraduallyUsersEntity.class);
					if ((selectUsers != null & selectUsers.size() > 0)) {
						addGroup();
					}
				}
			}
		}
	}

	/**
	 * Opens the group list with a plain startActivity, so no result comes back here and this
	 * screen stays underneath.
	 */
	private void selectGroup() {
		Intent intent = new Intent();
		intent.setClass(context, ChatSelectGroupActivity.class);
		startActivity(intent);
	}

	private void go2selectUsersActivity() {
		Intent intent = new Intent();
		intent.setClass(context, SelectUserActivity.class);
		// The picker gets isMultipleSelected=true and answers through onActivityResult under
		// Constants.REQUEST_selectuser.
		intent.putExtra("isMultipleSelected", true);
		startActivityForResult(intent, Constants.REQUEST_selectuser);
	}

	/**
	 * selectUsers holds the latest picker result; users is the full member list sent to the
	 * server, rebuilt on every addGroup call.
	 */
	List<GraduallyUsersEntity> selectUsers = new ArrayList<GraduallyUsersEntity>();
	List<GraduallyUsersEntity> users = new ArrayList<GraduallyUsersEntity>();

	private void addGroup() {
		// Cleared first because addGroup runs once per picker result; without it, members from an
		// earlier pick would be sent again.
		users.clear();
		HashMap<String, String> params = new HashMap<String, String>();

		StringBuffer UserIds = new StringBuffer();
		StringBuffer GroupName = new StringBuffer();

		GraduallyUsersEntity user = new GraduallyUsersEntity();
		user.RealName = User.realname(context);
		user.UserId = User.userid(context);
		users.add(user);
		users.addAll(selectUsers);
		// Index 0 gets no leading comma. Example: logged-in user 5 named A, with picked users 7
		// named B and 9 named C, gives groupUserIds "5,7,9" and groupName "A,B,C".
		for (int i = 0; i < users.size(); i++) {
			user = users.get(i);
			if (i == 0) {
				UserIds.append(user.UserId);
				GroupName.append(user.RealName);
			} else {
				UserIds.append(",");
				UserIds.append(user.UserId);
				GroupName.append(",");
				GroupName.append(user.RealName);
			}
		}
		params.put("groupUserIds", UserIds.toString());
		params.put("groupName", GroupName.toString());

		NetManager nm = new NetManager(context);
		nm.get("", "/Api/WeiXin/AddGroup", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jb = JSON.parseObject(response.body());
					int code = jb.getInteger("code");
					// Only code 1 opens the new chat. Any other code does nothing; a missing key,
					// an unparsable body or a failure to open the chat shows an error message.
					if (code == 1) {
						int groupId = jb.getInteger("groupId");
						Intent returnIntent = new Intent();

						Intent intent = new Intent();
						intent.setClass(context, ChatActivity.class);
						intent.putExtra("isGroup", true);
						MessageRecordEntity entity = new MessageRecordEntity();
						// UserId is the stored login id, or 0 if none is stored; RecordType 2 and
						// SendId, the new group's id, describe the chat to open.
						entity.UserId = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
						entity.RecordType = 2;
						entity.SendId = groupId;
						// The chat title is the same comma-joined member names that were sent as
						// groupName.
						entity.Name = GroupName.toString();
						entity.Avatar = "https://static.example/images/avatar/0.png.60.png?v=0000098";
						intent.putExtra("chatRecord", JSON.toJSONString(entity));
						startActivityForResult(intent, 100);
						// Finishing right after starting ChatActivity removes this screen from the
						// back stack.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "创建群聊失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_select_group:
			selectGroup();
			break;
		case R.id.iv_select_users:
			go2selectUsersActivity();
			break;
		}
	}
}
