/*
 * Fetches the current company user's profile from the server, stores the user, company, powers and
 * department list as JSON strings in shared preferences, then calls reInitJson on the User, Power,
 * Company and UserDepart beans. The outcome is reported through LoadDataFinishListener, with the
 * parsed response or the raw body.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.json.UserDepart;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class UserInfoTask{
	LoadDataFinishListener listener;
	public void loadData(final Context context,LoadDataFinishListener listener){
		HashMap<String,Object> params = new HashMap<>();
		new NetManager(context).get("","/api/weixin/getcompanyuserinfo",params,new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {

				try {
					JSONObject jsonObject = JSON.parseObject(response.body());
					// A code above zero means success. A missing code unboxes null and throws,
					// which lands in the catch and calls ErrorListener instead of FinishListener.
					int code = jsonObject.getInteger("code");
					if(code > 0){
						// If the user, company or powers object is missing, getJSONObject gives
						// null and toJSONString throws, so ErrorListener runs and nothing later in
						// this block does.
						SharedPreferencesUtils.getInstance(context).saveParam("User",jsonObject.getJSONObject("user").toJSONString());
						SharedPreferencesUtils.getInstance(context).saveParam("Company",jsonObject.getJSONObject("company").toJSONString());
						SharedPreferencesUtils.getInstance(context).saveParam("Powers",jsonObject.getJSONObject("powers").toJSONString());
						SharedPreferencesUtils.getInstance(context).saveParam("UserdepartList",jsonObject.getJSONArray("userdepart").toJSONString());

						User.reInitJson(context);
						Power.reInitJson(context);
						Company.reInitJson(context);
						UserDepart.reInitJson(context);
					}else{
						Toast.makeText(context, "服务器异常，请稍后再试",Toast.LENGTH_LONG).show();
					}
					// FinishListener also runs when code is zero or below, after the toast, so the
					// receiver has to check code itself.
					if(listener !=null){
						listener.FinishListener(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(listener !=null){
						listener.ErrorListener(response.body());
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				// Network or HTTP failures pass the raw response body to ErrorListener.
				if(listener !=null){
					listener.ErrorListener(response.body());
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	public interface LoadDataFinishListener {
		void FinishListener(JSONObject obj);
		void ErrorListener(String msg);
	}
}
