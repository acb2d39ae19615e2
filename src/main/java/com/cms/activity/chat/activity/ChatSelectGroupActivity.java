/*
 * Shows the chat groups returned for the logged-in user and opens a group chat when one is tapped.
 * onCreate first builds the list view with an empty GroupAdapter, then calls GetGroupList, whose
 * callback fills that adapter, so the two calls must stay in this order. Each row shows the
 * group's avatar, name and member count. A tap wraps the group's name and id in a
 * MessageRecordEntity and starts ChatActivity as a group chat, while this screen stays open.
 */
package com.cms.activity.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.bean.chat.MessagesGroupEntity;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatSelectGroupActivity extends BaseFragmentActivity {
	Context context = this;
	GroupAdapter adapter;
	ListView listview;
	List<MessagesGroupEntity> groupList = new ArrayList<MessagesGroupEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chat_select_group);
		initView();
		getGroupList();
	}

	private void getGroupList() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The stored login id, or 0 if none is stored, is sent as a string.
		params.put("userId", "" + SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0));
		NetManager nm = new NetManager(context);
		nm.get("", "/Api/WeiXin/GetGroupList", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					JSONObject jb = JSON.parseObject(response.body());
					int code = jb.getInteger("code");
					// Only code 1 fills the list. A missing "MessageGroupList" or a bad body is
					// caught and reported to the user with a toast.
					if (code == 1) {
						// groupList is replaced by the parsed server list and then handed to the
						// adapter; setting the adapter again makes the ListView redraw its rows.
						groupList = JSON.parseArray(jb.getJSONArray("MessageGroupList").toJSONString(),
								MessagesGroupEntity.class);
						adapter.addAll(groupList);
						listview.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "获取群组列表失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new GroupAdapter(context);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
				// i is the tapped row's position, used to fetch that group from the adapter.
				MessagesGroupEntity currGroup = adapter.getItem(i);
				// Only Name and SendId are filled; the record's other fields keep their defaults.
				MessageRecordEntity entity = new MessageRecordEntity();
				entity.Name = currGroup.GroupName;
				entity.SendId = currGroup.GroupId;
				Intent intent = new Intent();
				intent.setClass(context, ChatActivity.class);
				intent.putExtra("isGroup", true);
				intent.putExtra("chatRecord", JSON.toJSONString(entity));
				startActivityForResult(intent, 100);
			}
		});
	}

	public class GroupAdapter extends BaseAdapter<MessagesGroupEntity, GroupAdapter.Holder> {

		/**
		 * Prefix from Constants.getHttpBase; each group's Avatar path is appended to it to form
		 * the image URL.
		 */
		String http_base = "";

		public GroupAdapter(Context context) {
			super(context);
			http_base = Constants.getHttpBase(context);
		}

		@Override
		protected View getView(int position) {
			// Each call inflates a fresh row and keeps its Holder as the view tag.
			View convertView = mInflater.inflate(R.layout.activity_chat_select_group_item, null, false);
			Holder holder = new Holder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.tv_group_num = (TextView) convertView.findViewById(R.id.tv_group_num);
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		protected void fillView(Holder holder, MessagesGroupEntity info, int position) {
			ImageLoader.getInstance().displayImage(http_base + info.Avatar, holder.iv_avatar);
			holder.tv_group_name.setText(info.GroupName);
			// The member count is shown in parentheses, e.g. UserCount 12 gives "(12)".
			holder.tv_group_num.setText("(" + info.UserCount + ")");
		}

		class Holder {
			ImageView iv_avatar;
			TextView tv_group_name;
			TextView tv_group_num;
		}
	}
}
