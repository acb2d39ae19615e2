package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the AndPermission fork's SettingDialog: tells the user permissions are missing and
 * offers to open this app's details page in the system settings (for a result with requestCode
 * when started from an activity).
 */
public class SettingDialog {
    private final Context context;
    private final int requestCode;

    SettingDialog(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("权限申请失败")
                .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
