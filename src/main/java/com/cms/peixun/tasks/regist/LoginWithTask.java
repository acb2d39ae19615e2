/*
 * Logs the current session off with a post through NetManager, then posts a fresh login to the
 * host and port saved in shared preferences. An AsyncTask only shows the progress dialog and
 * starts the log-off; everything after that runs in the network callbacks. On a successful login
 * the user id, name, root id and password are saved, and the returned cookie is stored in OkGo's
 * cookie store and through NetManager. Every outcome reaches the listener through notifyComplete,
 * which first dismisses the dialog. loginhttp reads credentials from the task field, so
 * executeWithPwd must have set it.
 */
package com.cms.peixun.tasks.regist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.ThreadUtils;
import com.cms.peixun.common.MainType;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.CProgressDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class LoginWithTask {

	private Context context;

	/**
	 * Holds the most recent Task; loginhttp reads its user name and password, and cancleTask
	 * cancels it.
	 */
	private Task task;

	private OnLoginCompleteListener onLoginCompleteListener;

	/**
	 * Set from the login reply's "userid" only when the login succeeds.
	 */
	private int userid;
	public LoginWithTask(Context context,
						 OnLoginCompleteListener onLoginCompleteListener) {
		super();
		this.context = context;
		this.onLoginCompleteListener = onLoginCompleteListener;
	}

	/**
	 * Each call replaces the task field, so an earlier login still in flight will read the newer
	 * task's credentials when it reaches loginhttp.
	 */
	public void executeWithPwd(String userName, String pwd, boolean isAuthenticate) {
		task = new Task(userName, pwd, isAuthenticate);

		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void cancleTask() {
		if (task != null) {
			// Cancelling runs the task's onCancelled, which dismisses the dialog; the listener is
			// not called from there.
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, Boolean> {

		private String userName;

		private String pwd;

		private CProgressDialog dialog;


		// Only the user name is kept here
		public Task(String userName, String pwd) {
			super();
			this.userName = userName;
		}

		public Task(String userName, String pwd, boolean isAuthenticate) {
			super();
			this.userName = userName;
			this.pwd = pwd;
		}



		@Override
		protected void onPreExecute() {

			dialog = new CProgressDialog(context);
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {


			SharedPreferencesUtils.getInstance(context);
			NetManager manager = new NetManager(context);

				String url = "/account/LogOffJson";
				Map<String,Object> params = new HashMap<>();

				// Log off first, then log in again with the supplied credentials
				manager.post("", url, params, new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						// A reply code of zero or more counts as logged off and moves on to the
						// login; a negative code or a transport error ends with false. A body
						// without an integer "code" makes getInteger return null, and unboxing it
						// into an int throws.
						JSONObject jsonObject = JSON.parseObject(response.body());
						int code = jsonObject.getInteger("code");
						if (code >= 0){
							loginhttp( dialog);
						}else{
							notifyComplete(dialog, false);
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						notifyComplete(dialog, false);
					}
				});
			// The return value is never used, because completion is reported from the callbacks
			// instead.
			return null;
		}

		@Override
		protected void onCancelled() {

			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}
	}

	private void loginhttp(final CProgressDialog dialog){
		// Credentials passed to executeWithPwd take priority. An empty or null one falls back to
		// the value saved by an earlier successful login, so a null task.pwd with PASSWORD stored
		// sends the stored password. If either value is still empty, the result is false and no
		// request is made.
		String username = !TextUtils.isEmpty(task.userName) ? task.userName : SharedPreferencesUtils.getInstance(context).getParam("USERNAME", "");
		final String pwd = !TextUtils.isEmpty(task.pwd) ? task.pwd : SharedPreferencesUtils.getInstance(context).getParam("PASSWORD", "");
		if (TextUtils.isEmpty(username) ){
			notifyComplete(dialog, false);
			return;
		}
		if (TextUtils.isEmpty(pwd) ){
			notifyComplete(dialog, false);
			return;
		}
		
		Map<String,String> map = new HashMap<>();
		// A stored rootid of 0 is replaced by MainType.getDefaultRootId(), and 0 is also what is
		// read when nothing is stored. Any other stored value is sent unchanged.
		map.put("rootid",""+ (SharedPreferencesUtils.getInstance(context).getParam("rootid", 0)==0? MainType.getDefaultRootId() : SharedPreferencesUtils.getInstance(context).getParam("rootid", 0)));
		map.put("usefor","32");
		map.put("username",username);
		map.put("password",pwd);
		map.put("rnd", Util.getRandom());
		final String host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "portal.example");
		final String port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
		// The full URL is kept because the cookie below is tied to its host.
		final String url = "http://" + host+":"+port+"/api/LoginApi/DoLogin";
		OkGo.<String>post(url)//
				.tag("")//
				.params(map)
				.execute(new StringCallback() {


					@Override
					public void onSuccess(Response<String> response) {
						NetManager.JSONResult jr = new NetManager.JSONResult(response.body());
						int istrue = jr.getCode();
						JSONObject jo = JSONObject.parseObject(response.body());
						// Success here needs a code strictly above zero, unlike the log-off step,
						// which also accepted zero.
						if (istrue>0){
							// If reading a field or saving the cookie throws, the result is
							// reported as false. Any preferences written before the failure stay
							// written.
							try {
								String userName = jo.getString("username");
								userid = jo.getInteger("userid");
								int rootid = jo.getInteger("rootid");
								SharedPreferencesUtils.getInstance(context).saveParam("LOGIN_USER_ID", userid);
								SharedPreferencesUtils.getInstance(context).saveParam("USERNAME", userName);
								SharedPreferencesUtils.getInstance(context).saveParam("rootid",rootid);
								// Saving the password that was actually sent lets a later call
								// with empty arguments log in again with it.
								SharedPreferencesUtils.getInstance(context).saveParam("PASSWORD", pwd);
								Util util = new Util();
								String cookievalue = jo.getString("cookie");

								HttpUrl httpUrl = HttpUrl.parse(url);
								// The cookie's domain comes from util.getDomain for the login
								// host, not from the raw host string.
								Cookie cookie = new Cookie.Builder().name("mosoa").value(cookievalue).domain( util.getDomain(context, httpUrl.host()) ).build();
								OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl,cookie);
								//保存cookie
								NetManager netManager = new NetManager(context);
								netManager.saveCookie(cookievalue);
								notifyComplete(dialog, true);

							}catch(Exception e ){
								e.printStackTrace();
								notifyComplete(dialog, false);
							}
						}else{
							notifyComplete(dialog, false);
						}

					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						notifyComplete(dialog, false);

					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * Every path in the login flow ends here, so the dialog is dismissed and the listener is told
	 * the result.
	 */
	private void notifyComplete(CProgressDialog dialog, boolean result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (onLoginCompleteListener != null) {
			onLoginCompleteListener.onLoginComplete(result);
		}
	}

	public interface OnLoginCompleteListener {

		public void onLoginComplete(Boolean result);
	}
}
