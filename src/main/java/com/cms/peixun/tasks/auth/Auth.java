/*
 * Static helpers for the plan auth endpoints: planAuth starts an auth for a course catalog,
 * authInfo queries it, and authDelay posts a signed delay request. Each records the request URL
 * and parameters, then the response body or error, through RecordToDbUtils. planAuth and authInfo
 * hand the parsed JSON or the raw body to OnReceiveMessage, while authDelay takes no listener and
 * only records the outcome.
 */
package com.cms.peixun.tasks.auth;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class Auth {
	private static final String Tag="test=Auth";
	OnReceiveMessage onReceiveMessage;

	/**
	 * planId goes into the path; courseId, catalogId and duration are sent as strings, with
	 * duration under the key "seconds".
	 */
	public static void planAuth(final Context context, int planId, int courseId, int catalogId,int duration,String authPara, final OnReceiveMessage onReceiveMessage){
		LogUtil.e(Tag,"Auth : planAuth func");

		final  String url = "/api/electricity/plan/"+planId+"/auth/init";
		HashMap<String,Object> params = new HashMap<>();
		params.put("courseId",""+courseId);
		params.put("catalogId",""+catalogId);
		params.put("seconds",""+duration);
		params.put("authPara",authPara);

        // Recorded before the request, so an entry exists even if no response ever arrives.
        RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_url,url+" " +params.toString());

		new NetManager(context).get("",url,params,new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data,response.body());

					LogUtil.e(Tag,"Auth : planAuth func result:"+response.body());
					// With no listener the body is recorded but never parsed.
					if(onReceiveMessage !=null){
						JSONObject jsonObject = JSON.parseObject(response.body());
						onReceiveMessage.getMsg(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
                    // A parse failure records the exception message under the error type joined
                    // with the url, then passes the raw body to getErr.
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,e.getMessage());
					if(onReceiveMessage !=null){
						onReceiveMessage.getErr(response.body());
					}

				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				LogUtil.e(Tag,"Auth : planAuth func err:"+response.body());
                // The error record key is the data type, the error type and the url joined
                // together, the same key the parse-failure path uses.
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,response.body());
				if(onReceiveMessage !=null){
					onReceiveMessage.getErr(response.body());
				}
			}
		});
	}

	public static void authInfo(final Context context, int planId, int courseId, int catalogId, String authPara, final OnReceiveMessage onReceiveMessage){
		// courseId and catalogId are already in the query string here; authPara is sent under the
		// key "duration".
		final  String url = "/api/electricity/plan/"+planId+"/auth/info?courseId="+courseId+"&catalogId="+catalogId;
		HashMap<String,Object> params = new HashMap<>();
		params.put("duration",""+authPara);

        RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_url,url+" " +params.toString());

		new NetManager(context).get("",url,params,new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data,response.body());

					// Same flow as planAuth: parsed JSON goes to getMsg, and a parse or network
					// failure sends the raw body to getErr.
					if(onReceiveMessage !=null){
						JSONObject jsonObject = JSON.parseObject(response.body());
						onReceiveMessage.getMsg(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
                    RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,e.getMessage());
					if(onReceiveMessage !=null){
						onReceiveMessage.getErr(response.body());
					}

				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,response.body());
				if(onReceiveMessage !=null){
					onReceiveMessage.getErr(response.body());
				}
			}
		});
	}
    /**
     * The caller gets no result from this POST, only the two record entries for the request and
     * its response or error.
     */
    public static void authDelay(final Context context, String groupid, String sign, String timestamp, String args) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("groupid",groupid);
        params.put("sign",sign);
        params.put("timestamp",timestamp);
        params.put("args",args);
        final  String url = "/api/electricity/plan/auth/delay";
        RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_url,url+" " +params.toString());
        new NetManager(context).post("",url,params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data,response.body());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                RecordToDbUtils.record(context, Constants_LearnCourse.type_server_from_server_data+Constants_LearnCourse.type_err_catch_server+url,response.body());
            }
        });
    }

	/**
	 * getMsg receives the parsed response; getErr receives the raw body after a parse or network
	 * failure.
	 */
	public interface OnReceiveMessage {
		public void getMsg(JSONObject json);
		public void getErr(String response);
	}
}
