/*
 * Shows a group chat's name and members, and lets the user add members, remove members and delete
 * the group. onCreate parses the chatRecord extra, whose SendId is the group id, reads the login
 * id into myid, then requests the member list and the group info. The member grid always ends with
 * an empty placeholder entity that GroupAdapter draws as the add tile; after an add or a removal
 * succeeds, the grid is emptied and fetched again. myid and chatRecord are static so the static
 * GroupAdapter can read them, and each new instance of this screen overwrites both.
 */
package com.cms.activity.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.base.widget.NoScrollGridView;
import com.cms.bean.chat.MessageGroupUser;
import com.cms.bean.chat.MessagesGroupUsersEntity;
import com.cms.common.eventbus.MessageEvent;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊组信息
 */
public class GroupInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	Context context = this;
	static int myid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// chatRecord must be parsed first, since groupId comes from its SendId and both requests
		// below use it.
		chatRecord = JSON.parseObject(getIntent().getStringExtra("chatRecord"), MessageRecordEntity.class);
		this.groupId = chatRecord.SendId;
		myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
		this.setContentView(R.layout.activity_chat_group_info);
		initView();
		// The two requests run independently and may answer in either order; each callback updates
		// only its own views.
		getGroupUsers();
		getGroupInfo();
	}

	/**
	 * 监听页面跳转返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == Constants.REQUEST_selectuser) {
				String selectUsersJson = data.getStringExtra("selectUsers");
				if (!TextUtils.isEmpty(selectUsersJson)) {
					List<GraduallyUsersEntity> selectUsers = new ArrayList<GraduallyUsersEntity>();
					selectUsers = JSON.parseArray(selectUsersJson, GraduallyUsersEntity.class);
					if ((selectUsers != null & selectUsers.size() > 0)) {
						// The picked users' ids are joined with commas, e.g. ids 7 and 9 give
						// "7,9"; unlike group creation, the logged-in user is not added.
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < selectUsers.size(); i++) {
							if (i == 0) {
								sb.append(selectUsers.get(i).UserId);
							} else {
								sb.append(",");
								sb.append(selectUsers.get(i).UserId);
							}
						}
						addGroupUsers(sb.toString());
					}
				}
			}
		}
	}

	private void getGroupInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", "" + chatRecord.SendId);
		params.put("updateTime", "");
		NetManager nm = new NetManager(context);
		nm.get("", "/Api/WeiXin/GetGroupInfo", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jb = JSON.parseObject(response.body());
					int code = jb.getInteger("code");
					// Any positive code is accepted here, and only the first group in
					// MessageGroupList supplies the displayed name; any exception leaves the name
					// unchanged.
					if (code > 0) {
						List<MessagesGroupUsersEntity> groupinfolist = JSON.parseArray(
								jb.getJSONArray("MessageGroupList").toJSONString(), MessagesGroupUsersEntity.class);
						if (groupinfolist != null && groupinfolist.size() > 0) {
							groupInfo = groupinfolist.get(0);
							tv_group_name.setText(groupInfo.GroupName);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void initView() {
		gv_users = (NoScrollGridView) findViewById(R.id.gv_users);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		// The adapter reports two actions. Removing a member first asks for confirmation in a
		// dialog. Adding members opens the multi-select picker, whose result returns through
		// onActivityResult.
		adapter = new GroupAdapter(context, new GroupAdapter.OnItemClickListener() {
			@Override
			public void onDeleteUser(final MessageGroupUser user) {
				DialogAlertDialog dg = DialogAlertDialog.getInstance("提示", "您确定要删除" + user.RealName + "吗？",
						new DialogAlertDialog.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								// 调用接口删除用户
								delGroupUsers(user);
							}
						}, new DialogAlertDialog.OnCancleClickListener() {
							@Override
							public void onCancleClick() {
							}
						});
				dg.show(getSupportFragmentManager(), "");
			}

			@Override
			public void onAddUser() {
				Intent intent = new Intent();
				intent.setClass(context, SelectUserActivity.class);
				intent.putExtra("isMultipleSelected", true);
				startActivityForResult(intent, Constants.REQUEST_selectuser);
			}
		});
		gv_users.setAdapter(adapter);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
	}

	Button btn_del;

	/**
	 * 添加群成员
	 * 
	 * @param GroupUserIds
	 */
	private void addGroupUsers(String GroupUserIds) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", "" + groupId);
		params.put("groupUserIds", GroupUserIds);
		NetManager nm = new NetManager(context);
		nm.get("", "/Api/WeiXin/AddGroupUsers", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jb = JSON.parseObject(response.body());
					int code = jb.getInteger("code");
					String msg = jb.getString("msg");
					// The server's msg is shown whatever the code; a missing msg shows the text
					// "null".
					Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
					if (code == 1) {
						// On success the grid is emptied and refilled by getGroupUsers, so the new
						// members appear along with a fresh add tile.
						adapter.clear();
						adapter.notifyDataSetChanged();
						getGroupUsers();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void delGroup() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", "" + groupId);
		NetManager nm = new NetManager(context);
		nm.get("", "/Api/WeiXin/DelGroup", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jb = JSON.parseObject(response.body());
					int code = jb.getInteger("code");
					String msg = jb.getString("msg");
					// Only code 1 shows the msg and closes the screen; any other code, or an
					// exception, does nothing.
					if (code == 1) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

						// The close runs 3000 ms after the long toast is shown, on the Handler's
						// thread.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {// 3秒后执行Runnable中的run方法
								Intent returnIntent = new Intent();
								returnIntent.putExtra("finish", true);
								// The caller gets RESULT_OK with finish=true before the closing
								// event is posted and this screen finishes.
								setResult(RESULT_OK, returnIntent);
								// 发送关闭页面通知
								EventBus.getDefault().post(new MessageEvent("Message_ChatActivity_finish"));

								finish();
							}
						}, 3000);
					}
				} catch (Exception e) {
				}
			}

		});
	}

	private void delGroupUsers(MessageGroupUser user) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", "" + groupId);
		// Each request removes one member, identified by its UserId.
		params.put("groupUserId", "" + user.UserId);
		NetManager nm = new NetManager(context);
		nm.get("", "/Api/WeiXin/DelGroupUsers", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jb = JSON.parseObject(response.body());
					int code = jb.getInteger("code");
					String msg = jb.getString("msg");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					// Any positive code refreshes the grid; the server's msg is shown in every
					// case.
					if (code > 0) {
						// 刷成员
						adapter.clear();
						adapter.notifyDataSetChanged();
						getGroupUsers();
					}
				} catch (Exception e) {
				}
			}

		});
	}

	/**
	 * 获取聊组用户
	 */
	private void getGroupUsers() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupId", "" + groupId);
		// One request with maxId 0 and nums 20 fills the grid; no further members are requested
		// afterwards.
		params.put("maxId", "0");
		params.put("nums", "20");
		NetManager nm = new NetManager(context);
		nm.get("", "/Api/WeiXin/GetGroupUsers", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jb = JSON.parseObject(response.body());
					int code = jb.getInteger("code");
					if (code == 1) {
						List<MessageGroupUser> list = JSON.parseArray(jb.getJSONArray("groupusers").toJSONString(),
								MessageGroupUser.class);
						// An empty MessageGroupUser is appended last; fillView treats the last
						// position as the add tile, so it must stay at the end of the list.
						MessageGroupUser addUsers = new MessageGroupUser();
						list.add(addUsers);
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	int groupId;
	NoScrollGridView gv_users;
	TextView tv_group_name;
	MessagesGroupUsersEntity groupInfo = null;
	GroupAdapter adapter;
	/**
	 * Static so the static GroupAdapter can compare its UserId with myid.
	 */
	static MessageRecordEntity chatRecord;

	/**
	 * Grid用户列表
	 */
	static class GroupAdapter extends BaseAdapter<MessageGroupUser, GroupAdapter.Holder> {
		/**
		 * Server prefix that member avatar paths are appended to.
		 */
		String http_base = "";
		/**
		 * Receives delete and add actions from the grid; if it is null, those taps do nothing.
		 */
		OnItemClickListener onItemClickListener;

		public interface OnItemClickListener {
			void onDeleteUser(final MessageGroupUser user);

			void onAddUser();
		}

		public GroupAdapter(Context context, OnItemClickListener onItemClickListener) {
			super(context);
			this.http_base = Constants.getHttpBase(context);
			this.onItemClickListener = onItemClickListener;
		}

		@Override
		protected View getView(int position) {
			View convertView = mInflater.inflate(R.layout.activity_chat_group_info_item, null, false);
			Holder holder = new Holder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		protected void fillView(Holder holder, final MessageGroupUser info, final int position) {
			// The last position shows a fixed drawable instead of a server avatar; other rows load
			// http_base + Avatar + ".60.png".
			if (position == mList.size() - 1) {// 最后一个为添加用户列表
				ImageLoader.getInstance().displayImage("drawable://2131689673", holder.iv_avatar);
			} else {
				ImageLoader.getInstance().displayImage(http_base + info.Avatar + ".60.png", holder.iv_avatar,
						getAvatarOption(info.Sex));
			}
			if (position == mList.size() - 1) {// 最后一个为添加用户列表
				// Only the add tile's avatar gets a click listener, which opens the picker through
				// onAddUser.
				holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onAddUser();
						}
					}
				});
			}

			holder.tv_username.setText(info.RealName);
			// The delete icon shows only when myid equals chatRecord.UserId, and never on position
			// 0 or on the add tile. Example: three members plus the add tile make size 4, so
			// positions 1 and 2 show it.
			if (myid == chatRecord.UserId) {
				if (position == 0 || position == mList.size() - 1) {
					holder.iv_del.setVisibility(View.GONE);
				} else {
					holder.iv_del.setVisibility(View.VISIBLE);
				}
			} else {
				holder.iv_del.setVisibility(View.GONE);
			}

			// The icon passes this row's entity to onDeleteUser, which asks for confirmation
			// before delGroupUsers runs.
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onDeleteUser(info);
					}
				}
			});
		}

		class Holder {
			ImageView iv_avatar;
			TextView tv_username;
			ImageView iv_del;
		}
	}

	/**
	 * btn_del calls delGroup directly, with no confirmation dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			delGroup();
			break;

		default:
			break;
		}
	}
}
