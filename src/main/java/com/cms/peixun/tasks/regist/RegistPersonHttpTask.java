/*
 * Sends one account-related POST on a background thread, chosen by taskType, and returns a map
 * holding the task type and, when the status is 200, the response body. The execute methods each
 * build a new Task with the fields for that request. The account is sent as both "account" and
 * "userName", and "useFor" is always "32". Registration (type 2) goes to an api/loginapi path with
 * an extra IsMakeExperienceCompanyl field, while types 0, 1 and 3 use /Account/ actions. An
 * unknown type returns null, and the listener is then skipped.
 */
package com.cms.peixun.tasks.regist;

import android.content.Context;
import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.peixun.common.utils.HttpUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.CProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 注册HttpTask
 * 
 */
public class RegistPersonHttpTask {

	private Context context;

	private Task task;

	private OnRegistPersonCompleteListener onRegistPersonCompleteListener;

	/**
	 * Checked in onPreExecute, so it must be set before an execute call to change whether that
	 * task shows a dialog.
	 */
	private boolean isShowDialog = true;

	public RegistPersonHttpTask(Context context, OnRegistPersonCompleteListener onRegistPersonCompleteListener) {
		super();
		this.context = context;
		this.onRegistPersonCompleteListener = onRegistPersonCompleteListener;
	}

	public void executeRegist(String acc, String code, String realName, String pwd, int taskType) {
		task = new Task(acc, code, realName, pwd, taskType);

		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same as the shorter overload, but the task also keeps hangye.
	 */
	public void executeRegist(String acc, String code, String realName, String pwd, String hangye, int taskType) {
		task = new Task(acc, code, realName, pwd, hangye, taskType);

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
	 * Cancelling dismisses the dialog through onCancelled, and the listener is not notified.
	 */
	public void cancleTask() {
		if (task != null) {
			task.cancel(true);
		}
	}

	class Task extends AsyncTask<Void, Void, HashMap<String, Object>> {

		private String account;

		private String realName;

		private String password;

		private String code;
		private String hangye;

		private int taskType;

		private CProgressDialog dialog;

		public Task(String acc, String code, String realName, String pwd, int taskType) {
			super();
			this.account = acc;
			this.code = code;
			this.realName = realName;
			this.password = pwd;
			this.taskType = taskType;
		}

		public Task(String acc, String code, String realName, String pwd,String hangye, int taskType) {
			super();
			this.account = acc;
			this.code = code;
			this.realName = realName;
			this.password = pwd;
			this.taskType = taskType;
			this.hangye = hangye;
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
		protected HashMap<String, Object> doInBackground(Void... arg0) {

			SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils.getInstance(context);
			String host = preferencesUtils.getParam("HOST", "");
			String port = preferencesUtils.getParam("HTTP_PORT", "");
			String action = "";

			// Type mapping: 0 creates a mobile active code, 1 verifies the account, 2 registers,
			// and 3 verifies the active code; any other value returns null.
			if (taskType == 0) {
				action = "CreateMobileActiveCode";
			} else if (taskType == 3) {
				action = "VerifyActiveCode";
			} else if(taskType == 2) {
				action = "DoRegister";
			} else if(taskType == 1){
				action = "VerifyAccount";
			}else {
				return null;
			}

			String url = String.format("http://%s:%s/Account/%s", host, port, action);

			if(taskType == 2) {
				url = String.format("http://%s:%s/api/loginapi/%s", host, port, action);
			}

			// Keys are compared without case, so "account" and "userName" stay separate entries
			// while the same name in another case would overwrite.
			Map<String, String> parameter = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			if (account != null) {
				parameter.put("account", account);
				// The account doubles as the user name, so the server receives it under both keys.
				parameter.put("userName", account);
			}
			if (code != null) {
				parameter.put("code", code);
			}
			if (realName != null) {
				parameter.put("realname", realName);
			}
			if (password != null) {
				parameter.put("password", password);
			}
			// Only registration carries this extra flag, while every request carries "useFor".
			if(taskType == 2) {
				parameter.put("IsMakeExperienceCompanyl", "2");
			}
			parameter.put("useFor", "32");

			HttpResponse response;

			String responseContents = "";

			try {

				response = HttpUtils.performPostRequest(url, parameter);

				int statusCode = response.getStatusLine().getStatusCode();

				// The body is read before the status check, and is discarded when the status is
				// not 200.
				responseContents = EntityUtils.toString(response.getEntity());

				if (statusCode == 200 && response.getEntity() != null) {
					// On success the map holds "responseContents" as a String and "taskType" as a
					// boxed Integer.
					HashMap<String, Object> result = new HashMap<String, Object>();

					result.put("responseContents", responseContents);
					result.put("taskType", taskType);

					return result;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A non-200 reply or an exception yields a map with only "taskType", so the listener
			// must treat a missing "responseContents" as failure.
			HashMap<String, Object> result = new HashMap<String, Object>();

			result.put("taskType", taskType);

			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			// Null only comes from an unknown task type; in that case the dialog is still
			// dismissed but the listener is not called.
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

		/**
		 * Receives the map built in doInBackground, which always holds "taskType" and holds
		 * "responseContents" only on a 200 reply.
		 */
		void onRegistPersonComplete(HashMap<String, Object> result);

	}
}
