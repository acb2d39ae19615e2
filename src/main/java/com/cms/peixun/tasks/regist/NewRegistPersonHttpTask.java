/*
 * Runs one account-related POST on a background thread, chosen by taskType, and hands the raw
 * response body to OnRegistPersonCompleteListener. Each execute method builds a new Task that
 * carries only the fields that request needs, and fields left null are not sent. The URL is built
 * from HOST and HTTP_PORT in shared preferences. Types 0 to 3 use /Account/ actions, and type 4
 * uses an api/loginapi path. A failed request yields an empty string, while an unknown type yields
 * null and the listener is skipped.
 */
package com.cms.peixun.tasks.regist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cms.common.ThreadUtils;
import com.cms.peixun.common.utils.HttpUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.CProgressDialog;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 注册HttpTask
 * 
 */
public class NewRegistPersonHttpTask {

	private Context context;

	private Task task;

	private OnRegistPersonCompleteListener onRegistPersonCompleteListener;

	/**
	 * Read in onPreExecute, so setShowDialog only affects tasks started after it is called.
	 */
	private boolean isShowDialog = true;

	public NewRegistPersonHttpTask(Context context, OnRegistPersonCompleteListener onRegistPersonCompleteListener) {
		super();
		this.context = context;
		this.onRegistPersonCompleteListener = onRegistPersonCompleteListener;
	}

	public void executeRegist(String acc, String code, String realName, String pwd, int taskType) {
		task = new Task(acc, code, realName, pwd, taskType);

		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Only this path sets userName, which is sent as its own "userName" field next to the password
	 * and code; no account is sent.
	 */
	public void executeFindPwd(String userName, String pwd, String code, int taskType) {
		task = new Task(taskType);
		task.setPassword(pwd);
		task.setUserName(userName);
		task.setCode(code);
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void executeVerify(String acc, int taskType) {
		task = new Task(acc, taskType);

		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void executeVerify(String acc, String code, int taskType) {
		task = new Task(acc, code, taskType);

		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public void setShowDialog(boolean showDialog) {
		this.isShowDialog = showDialog;
	}

	/**
	 * Cancelling runs onCancelled, which dismisses the dialog; onPostExecute and the listener are
	 * not called.
	 */
	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, String> {

		private String account;

		private String realName;

		private String password;

		private String code;

		private int taskType;

		private CProgressDialog dialog;
		private String userName;

		public void setUserName(String userName){
			this.userName = userName;
		}
		public void setPassword(String pwd){
			this.password= pwd;
		}
		public void setCode(String code){
			this.code =code;
		}

		public Task(String acc, String code, String realName, String pwd, int taskType) {
			super();
			this.account = acc;
			this.code = code;
			this.realName = realName;
			this.password = pwd;
			this.taskType = taskType;
		}
		public Task(int taskType){
			this.taskType = taskType;
		}

		public Task(String acc, int taskType) {
			super();
			this.account = acc;
			this.taskType = taskType;
		}

		public Task(String acc, String code, int taskType) {
			super();
			this.account = acc;
			this.code = code;
			this.taskType = taskType;
		}

		@Override
		protected void onPreExecute() {

			if (isShowDialog) {
				dialog = new CProgressDialog(context);
				dialog.show();
			}

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils.getInstance(context);
			String host = preferencesUtils.getParam("HOST", "");
			String port = preferencesUtils.getParam("HTTP_PORT", "");
			String action = "";

			// Type mapping: 0 creates a mobile active code, 1 verifies the account, 2 registers, 3
			// verifies the active code, and 4 asks for a password reset.
			if (taskType == 0) {
				action = "CreateMobileActiveCode";
			} else if (taskType == 3) {
				action = "VerifyActiveCode";
			} else if(taskType == 2) {
				action = "DoRegister";
			} else if(taskType == 1){
				action = "VerifyAccount";
			}else if(taskType==4){
				action = "api/loginapi/FindPassword";
			}else {
				// For an unknown type, returning null makes onPostExecute dismiss the dialog and
				// skip the listener.
				return null;
			}

			String url = String.format("http://%s:%s/Account/%s", host, port, action);
			if(taskType == 4){
				url = String.format("http://%s:%s/%s", host, port, action);
			}
			// The case-insensitive map would merge keys that differ only in case. "account" and
			// "userName" are different keys, so both are kept.
			Map<String, String> parameter = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			if (account != null) {
				parameter.put("account", account);
			}
			if (code != null) {
				parameter.put("code", code);
			}
			if (realName != null) {
				parameter.put("realname", realName);
			}
			if (userName != null) {
				parameter.put("userName", userName);
			}
			if (password != null) {
				parameter.put("password", password);
			}

			HttpResponse response;

			String responseContents = "";

			try {

				response = HttpUtils.performPostRequest(url, parameter);

				int statusCode = response.getStatusLine().getStatusCode();

				// The body is read before the status is checked, so a non-200 reply is consumed
				// but still ends with an empty string.
				responseContents = EntityUtils.toString(response.getEntity());

				if (statusCode == 200 && response.getEntity() != null) {

					Log.i(NewRegistPersonHttpTask.class.getSimpleName(), "response:" + responseContents);

					return responseContents;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty string, unlike null, still reaches the listener, so the listener must
			// handle an empty body as a failure.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			if (result == null) {
				return;
			}

			if (onRegistPersonCompleteListener != null) {
				onRegistPersonCompleteListener.onRegistPersonComplete(result);
			}

		}

		@Override
		protected void onCancelled() {

			if (dialog != null) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

	}

	public interface OnRegistPersonCompleteListener {

		void onRegistPersonComplete(String result);

	}
}
