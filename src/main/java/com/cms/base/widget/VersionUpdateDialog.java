package com.cms.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cms.peixun.tasks.VersionUpdateInfoCache;

/**
 * Asks whether to update to a new version. The listener gets the button pressed, as
 * DialogInterface.BUTTON_POSITIVE (confirm) or BUTTON_NEGATIVE (cancel; the back key counts as
 * cancel). showForce shows it with confirm only, and it can't be closed without confirming.
 */
public class VersionUpdateDialog {
    private final Context context;
    private final String title;
    private final String message;
    private final String confirmText;
    private OnDialogButtonClickListener onDialogButtonClickListener;

    public interface OnDialogButtonClickListener {
        void onClick(int which);
    }

    /**
     * The dialog offering a newer version to download, with its update log as the version check
     * cached it.
     */
    public VersionUpdateDialog(Context context) {
        this(context, "发现新版本", offerText(context), "立即更新");
    }

    private static String offerText(Context context) {
        String log = new VersionUpdateInfoCache(context).get();
        return "有新版本可以更新，是否立即下载？" + (TextUtils.isEmpty(log) ? "" : "\n\n" + log);
    }

    public VersionUpdateDialog(Context context, String title, String message, String confirmText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        this.onDialogButtonClickListener = listener;
    }

    public void show() {
        create(false).show();
    }

    /**
     * For an update that must be taken: no cancel button, and neither back nor a touch outside
     * closes it.
     */
    public void showForce() {
        create(true).show();
    }

    private AlertDialog create(boolean force) {
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                report(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, buttons);
        if (force) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("取消", buttons);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    report(DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void report(int which) {
        if (onDialogButtonClickListener != null) {
            onDialogButtonClickListener.onClick(which);
        }
    }
}
