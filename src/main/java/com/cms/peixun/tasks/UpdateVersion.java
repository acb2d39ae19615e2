/*
 * Checks the server for a newer app build, reuses a package already on disk when its MD5 and
 * version code qualify, otherwise offers a download, and finally opens the system package
 * installer. init must run first, because checkVersion, downloadApk and installUseAS all use the
 * stored context, the static handler and the listener. checkVersion runs a CheckVersionTask whose
 * callback either posts a message, installs the saved file or shows VersionUpdateDialog; a
 * positive click asks for storage permission and then calls downloadApk. Download progress and the
 * verified result reach the caller as Handler messages, while isChecking blocks a second check
 * during the flow.
 */
package com.cms.peixun.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cms.base.widget.VersionUpdateDialog;
import com.cms.common.FileMD5Utils;
import com.cms.common.PermissionUtils;
import com.cms.common.ThreadUtils;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public  class UpdateVersion {
	CheckVersionListener checkVersionListener;
	Context context;
	/**
	 * Static, so the handler passed to the most recent init call is the one every instance posts
	 * to.
	 */
	static Handler handler;

	private String serverUrl ="";
	/**
	 * Kept after the check so the download callback can read the expected MD5 from this same task
	 * through getMd5.
	 */
	CheckVersionTask checkVersionTask = null;
	private DownloadNewVersionTask downloadTask;
	/**
	 * Re-entry guard: set when a check or download starts and cleared in the callbacks; while it
	 * is true, checkVersion returns at once.
	 */
	boolean isChecking =false;
	static UpdateVersion updateVersion;

	/**
	 * Must be called before checkVersion; the handler argument replaces the shared static handler
	 * for all instances.
	 */
	public void init(Context context, Handler handler,CheckVersionListener checkVersionListener){
		this.context =context;
		this.handler = handler;
		this.checkVersionListener = checkVersionListener;
	}

	public void checkVersion(){
		if(isChecking){
			return;
		}
		// Set before the async task starts, so a second call made while the check is in flight is
		// ignored.
		isChecking =true;
		LogUtil.e("---------","isChecking");
		checkVersionTask = new CheckVersionTask(context).setOnCheckVersionListener(new CheckVersionTask.OnCheckVersionListener() {
			@Override
			public void onCheckPre() {
			}

			@Override
			public void onCheckFinish(boolean isNewversion, int updateWays,final int versionCode, String versioName,final String apkUrl) {
				// No newer version: post what 1003 with a "msg" string and release the guard.
				if (!isNewversion) {
					Message message = Message.obtain();
					Bundle bun = new Bundle();
					bun.putString("msg", "已是最新版本！");
					message.setData(bun);
					message.what = 1003;
					handler.sendMessage(message);
					isChecking =false;
					return;
				}

				// A package already at the download save path is reused if it passes the MD5 and
				// version checks below.
				final String savepath = DownloadNewVersionTask.getSavePath(context);
				final File apkFile = new File(savepath);
				if (apkFile.exists()) {
					FileMD5Utils fileUtil = new FileMD5Utils();
					try {
						// The expected digest comes from the check response; when it is empty the
						// file is kept without comparison.
						String validMD5 = checkVersionTask.getMd5();
						String calculatedDigest = fileUtil.getMD5(savepath);
						if (!TextUtils.isEmpty(validMD5) && !calculatedDigest.equals(validMD5)) {
							// 传递进来的 md5 不为空 且和 计算出来的 md5 不匹配 时 说明文件不合法
							apkFile.delete();
						}
					} catch (NoSuchAlgorithmException e) {
						// Digest failures are only printed; the file stays and still goes through
						// the version check below.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 已下载的安装包版本不低于服务器版本时 直接安装
					if (apkFile.exists() && Util.getApkVersionCode(context, savepath) >= versionCode) {
						// Example: saved package version 12 against server versionCode 12 passes
						// the >= test; updateWays 1 installs without asking, any other value asks
						// through a dialog first.
						if (updateWays == 1) {
							isChecking = false;
							installUseAS(apkFile);
						} else {
							VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(context, "更新", "新版本已下载，点击确定开始安装！", "确定");
							versionUpdateDialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {
								@Override
								public void onClick(int resultCode) {
									switch (resultCode) {
										case DialogInterface.BUTTON_POSITIVE:// 确定
											installUseAS(apkFile);
											break;
										case DialogInterface.BUTTON_NEGATIVE:// 取消
											break;
									}
									// The guard is released on either button, after the install
									// intent, if any, has been started.
									isChecking = false;
								}
							});
							versionUpdateDialog.show();
						}
						// Returning here skips the download dialog below.
						return;
					}
				}
				// No usable saved package, so the default dialog offers a download.
				VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(context);
				versionUpdateDialog.setOnDialogButtonClickListener(new VersionUpdateDialog.OnDialogButtonClickListener() {
					@Override
					public void onClick(int resultCode) {
						switch (resultCode) {
							case DialogInterface.BUTTON_POSITIVE:// 确定
								// The download starts only when the permission check reports ok.
								PermissionUtils.checkStorage(context, new PermissionUtils.CheckPermissionFinishListener() {
									@Override
									public void onFinish(boolean ok) {
										if (ok){
											downloadApk(versionCode,apkUrl);
										}
									}
								});
								break;
							case DialogInterface.BUTTON_NEGATIVE:// 取消
								break;
						}
					}
				});

				// Cleared before the dialog shows, so a new check can start while it is open;
				// downloadApk sets the guard again.
				isChecking =false;
				if (updateWays == 1) // 强制更新
					versionUpdateDialog.showForce();
				else  // 不强制更新
					versionUpdateDialog.show();
			}
		});
		checkVersionTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
	}

   /**
    * Downloads the package for versionCode from url, shows the caller's dialog through
    * checkVersionListener, forwards progress as what 1001 and, after checking the file, posts 1000
    * or 1002 with its "filePath".
    */
   private void downloadApk(int versionCode,String url) {
	   isChecking =true;
	   if (checkVersionListener != null)
		   checkVersionListener.showDialog();
	   downloadTask = new DownloadNewVersionTask(context, versionCode, url);
	   downloadTask.setOnDownloadNewVersionListener(new DownloadNewVersionTask.OnDownloadNewVersionListener() {
		   @Override
		   public void onDownloadFinish(final boolean result, final File file) {
			   isChecking =false;
			   // Hashing reads the whole file, so it runs on a separate thread; results go back
			   // only through the handler.
			   new Thread(new Runnable() {
				   @Override
				   public void run() {
					   FileMD5Utils fileUtil = new FileMD5Utils();
					   try {
						   String validMD5 = checkVersionTask.getMd5();
						   String calculatedDigest = fileUtil.getMD5(file.getAbsolutePath());
						   // With an expected MD5, 1000 is posted only when the digests match and
						   // the download succeeded, and a mismatch posts nothing; without one, a
						   // successful download posts 1002 unverified.
						   if (!TextUtils.isEmpty(validMD5)) {
							   if (validMD5.equals(calculatedDigest) && result) {
								   Message message = Message.obtain();
								   Bundle bun = new Bundle();
								   bun.putString("filePath", file.getAbsolutePath());
								   message.setData(bun);
								   message.what = 1000;
								   handler.sendMessage(message);
							   }
						   } else if (result) {
							   Message message = Message.obtain();
							   Bundle bun = new Bundle();
							   bun.putString("filePath", file.getAbsolutePath());
							   message.setData(bun);
							   message.what = 1002;
							   handler.sendMessage(message);
						   }
					   } catch (NoSuchAlgorithmException e) {
						   e.printStackTrace();
					   } catch (IOException e) {
						   e.printStackTrace();
					   }finally {
						   // The finally block closes the caller's dialog on every outcome of the
						   // hash step, digest errors included.
						   if (checkVersionListener != null)
							   checkVersionListener.cancleDialog();
					   }
				   }
			   }
			   ).start();
		   }
		   @Override
		   public void onDownloading(String percentMsg, int downloadedBytes, int totalBytes) {
			   // Progress relay: percentMsg plus the downloaded and total byte counts under
			   // "current" and "total", sent as what 1001.
			   Message message = Message.obtain();
			   message.what = 1001;
			   Bundle bun = new Bundle();
			   bun.putString("percentMsg", percentMsg);
			   bun.putInt("current", downloadedBytes);
			   bun.putInt("total", totalBytes);
			   message.setData(bun);
			   handler.sendMessage(message);
		   }
	   });
	   downloadTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
   }

	/**
	 * Hands the package file to the system installer; a null or missing file only shows a toast.
	 */
	public void installUseAS(File file) {
		if (file == null || !file.exists()) {
			Toast.makeText(context, "升级文件错误或下载失败,请稍后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		// NEW_TASK is needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);//调用系统安装程序
		if (Build.VERSION.SDK_INT >= 24) {
			Uri apkUri = FileProvider.getUriForFile(context, "com.cms.peixun.fileprovider", file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}else{
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * Lets the owner show and dismiss its own progress UI around a download.
	 */
	public interface CheckVersionListener {
		public void showDialog();
		public void cancleDialog();
	}
}
