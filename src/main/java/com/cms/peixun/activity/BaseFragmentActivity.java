/*
 * Base activity that checks permissions on creation and registers itself with ActivityStack on
 * resume. It drops out as the current activity on pause, and activity starts and back presses get
 * slide animations. checkVersion hands UpdateVersion the handler and a listener that opens or
 * closes the download progress dialog. MyHandler receives progress, finished-download and status
 * messages on the main thread. A finished download prompts the user to install the file, and
 * helpers hide the soft keyboard.
 */
package com.cms.peixun.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.cms.base.widget.VersionUpdateDialog;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.DownloadProgressDialog;
import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.KeyboardUtil;
import com.cms.peixun.tasks.CheckVersionTask;
import com.cms.peixun.tasks.DownloadNewVersionTask;
import com.cms.peixun.tasks.UpdateVersion;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseFragmentActivity extends FragmentActivity implements
		IBaseActivity {
	/**
	 * Created anew by showDownloadDialog; updateDownloadDialogPercent uses it without a null
	 * check, so the dialog must be shown before progress messages arrive.
	 */
	private DownloadProgressDialog progressDialog;

	private boolean isChecking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PermissionUtils permissionUtils = new PermissionUtils(this);
		permissionUtils.checkPermission();
	}
	
	@Override
	public void systemExit() {
		// Tracked activities are finished first, then the process is ended with status 0.
		ActivityStack.getInstance().finishAllActivity();
		System.exit(0);
	}

	/**
	 * @param showToast
	 *            是否显示“当前版本已是最新版本”之类的信息的提示给用户。
	 */
	public void checkVersion(boolean showToast) {
		// One UpdateVersion is reused across calls, but init runs on every call so it always gets
		// this activity's handler and listener.
		if (updateVersion == null)
			updateVersion = new UpdateVersion();
		updateVersion.init(this, handler,
				new UpdateVersion.CheckVersionListener() {
					@Override
					public void showDialog() {
						showDownloadDialog();
					}

					@Override
					public void cancleDialog() {
						cancelDownloadDialog();
					}
				});
		updateVersion.checkVersion();
		// Read by MyHandler only for status messages, to decide whether to toast them.
		this.showToast = showToast;
	}

	public void showDownloadDialog() {
		progressDialog = new DownloadProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("下载提示");
		progressDialog.setMessage("当前下载进度:");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// Max 100 lets the parsed percent be used directly; the dialog reopens at the last percent
		// received.
		progressDialog.setMax(100);
		progressDialog.setProgress(percent);
		progressDialog.show();
	}

	public void updateDownloadDialogPercent(int percent, int current, int total) {
		progressDialog.setProgress(percent);// 改变当前进度
		// The number line shows bytes done over total, each passed through
		// Util.storageSizeConversion.
		progressDialog.setProgressNumberFormat(Util
				.storageSizeConversion(current)
				+ "/"
				+ Util.storageSizeConversion(total));// 改变当前进度
	}

	public void cancelDownloadDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	//
	// 版本升级 -----------------------------------------
	//
	UpdateVersion updateVersion;
	/**
	 * lastPercent holds the last value drawn, so repeated messages with the same percent skip the
	 * dialog update.
	 */
	int percent = 0;
	int lastPercent = 0;

	// 消息处理器
	MyHandler handler = new MyHandler(this);

	class MyHandler extends Handler {

		MyHandler(Context activity) {
			if (weakReference == null) {
				weakReference = new WeakReference<Context>(activity); // 弱引用
			}
		}

		WeakReference<Context> weakReference;

		@Override
		public void handleMessage(Message msg) { // 监听
			BaseFragmentActivity activity = (BaseFragmentActivity) weakReference
					.get();
			Bundle b = msg.getData();
			// 1001: 下载进度, 1002: 下载完成, 1003: 检查版本的提示信息
			if (msg.what == 1001) {
				if (activity != null) {
					String percentMsg = b.getString("percentMsg");
					if (!TextUtils.isEmpty(percentMsg)) {
						// The percent arrives as text such as "37%"; the sign is stripped before
						// parsing, giving 37.
						percentMsg = percentMsg.replace("%", "");
						percent = Integer.parseInt(percentMsg);
						if (percent != lastPercent) {
							lastPercent = percent;
							int current = b.getInt("current");
							int total = b.getInt("total");
							updateDownloadDialogPercent(percent, current, total);
						}
					}
				}
			} else if (msg.what == 1002) {
				final String filePath = b.getString("filePath");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The path comes from the message bundle; installing runs only on the positive
				// button, while isChecking is cleared on any button.
				final File file = new File(filePath);
				VersionUpdateDialog dialog = new VersionUpdateDialog(
						BaseFragmentActivity.this, "更新", "新版本已下载，点击确定开始安装！", "确定");
				dialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {
					@Override
					public void onClick(int which) {
						if (which == Dialog.BUTTON_POSITIVE)
							updateVersion.installUseAS(file);
						isChecking = false;
					}
				});
				dialog.show();
			} else if (msg.what == 1003) {
				// Toasts appear only when checkVersion was called with showToast true.
				if (showToast) {
					String response = b.getString("msg");
					Toast.makeText(BaseFragmentActivity.this, response,
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	boolean showToast = false;
	CheckVersionTask checkVersionTask = null;
	DownloadNewVersionTask downloadTask = null;

	@Override
	public void onBackPressed() {
		// Normal back with a slide-out runs only when more than one activity is tracked and this
		// is not MainActivity; otherwise the task is sent to the background instead of finishing
		// the root screen.
		if (ActivityStack.getInstance().getActivityCount() > 1
				&& getClass() != MainActivity.class) {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		} else
			moveTaskToBack(true);
	}

	//新activity开始动画效果
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
	}

	@Override
	protected void onResume() {
		// Registered as current and added to the stack on every resume; onPause removes it as
		// current.
		ActivityStack.getInstance().setCurrentActivity(this);
		ActivityStack.getInstance().addActivity(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		ActivityStack.getInstance().remoreCurrentActivity();
		// The keyboard of the focused view is hidden so it does not stay open after the screen
		// leaves.
		View view = getCurrentFocus();
		if (view != null)
			Util.hideSoftInputWindow(this, view);
		super.onPause();
	}
	/**
	 * 设置沉浸式状态栏需要的代码
	 * */
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only the translucent-status bit is set or cleared; other window flags are kept.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * 是否显示输入法
	 *
	 * @return
	 */
	protected boolean isShownKeyboard() {
		return KeyboardUtil.isShownKeyboard(this);
	}

	/**
	 * 隐藏输入法
	 */
	protected void hideSoftKeyboardInput() {
		KeyboardUtil.hideKeyboard(getCurrentFocus());
	}
	/**
	 * 隐藏软键盘
	 *
	 * @param ev
	 */

	protected void hideSoftKeyboardInput(MotionEvent ev) {
		try {
			View view = getCurrentFocus();
			// Only a focused EditText is handled: the touch's raw screen point is compared with
			// the view's screen bounds. For a view at (100,200) sized 300x50, a touch at x 50 lies
			// outside and hides the keyboard, while (150,220) keeps it. Exceptions are ignored.
			if (view instanceof EditText) {
				int[] location = { 0, 0 };
				view.getLocationOnScreen(location);
				int left = location[0], top = location[1], right = left + view.getWidth(), bootom = top + view.getHeight();
				if (ev.getRawX() < left || ev.getRawX() > right || ev.getRawY() < top || ev.getRawY() > bootom) {
					KeyboardUtil.hideKeyboard(view);
				}
			}
		} catch (Exception e) {
		}
	}



}
