/*
 * Builds a roster-user query from the stored userIds and the per-call filters, then sends it as a
 * GET to the roster endpoint through NetManager. The parsed "Data" array goes back to the
 * OnLoadFinishListener given at construction. setUserIds must be called before loadUsers for the
 * ids to be included; otherwise an empty string is sent.
 */
package com.cms.activity.selectuser.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class LoadChildOrgUsersTask
{
	private int iUserId;
	NetManager netManager;
	private String url = "/home/GetRosterUserListJson";
	/**
	 * Page size sent as "count" on every request, fixed at 30.
	 */
	private int count = 30;
	private Context context;
	private String TAG = "getMyCanGrabRedPacket";
	private OnLoadFinishListener onLoadFinishListener;
	private String userIds="";
	public LoadChildOrgUsersTask(Context context,OnLoadFinishListener onLoadFinishListener){
		this.context = context;
		this.onLoadFinishListener = onLoadFinishListener;
	}

	/**
	 * Stored and sent as the "userIds" parameter by each later loadUsers call.
	 */
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public void loadUsers(int orgId,int deptId,int start,int keyType,boolean bxia,List<Integer> list,String key){
		SharedPreferencesUtils shared = SharedPreferencesUtils.getInstance(context);
		iUserId = shared.getParam("LOGIN_USER_ID", 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userIds",userIds);
		params.put("type","0");
		params.put("rowId","0");
		params.put("level",keyType+"");
		params.put("departId",deptId+"");
		params.put("count",count+"");
		params.put("isOrderByPinYin","true");
		// Joins the excluded ids with commas, e.g. [3, 7, 9] gives "3,7,9". A null or empty list
		// leaves it empty, so "notuserids" is still sent every time.
		String notuserids="";
		if(list!=null&&list.size()>0){
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<list.size();i++){
				if(i==0){
					sb.append(list.get(i));
				}
				else{
					sb.append(","+list.get(i));
				}
			}
			notuserids = sb.toString();
		}

		params.put("notuserids",notuserids);
		params.put("keyword",key);
		netManager = new NetManager(context);
		netManager.get(TAG, url, params, new StringCallback()
		{

			// Runs only when the request succeeds; the users parsed from the response's "Data"
			// array are passed straight to the listener.
			@Override
			public void onSuccess(Response<String> response)
			{
				NetManager.JSONResult netData = new NetManager.JSONResult(response.body());
				JSONArray Data = netData.getJSONArrayData("Data");
				List<GraduallyUsersEntity> departDatas = JSON.parseArray(Data.toJSONString(),GraduallyUsersEntity.class);
				onLoadFinishListener.onLoadFinish(departDatas);
			}
		});
	}

	public interface OnLoadFinishListener
	{
		void onLoadFinish(List<GraduallyUsersEntity> users);
	}
}
