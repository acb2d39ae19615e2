/*
 * Wraps a transparent-styled Dialog whose only content is a UIProgressView, sizing the dialog
 * window to that view's measured size and centring it. setMsg stores the text, pushes it into the
 * view and resizes the window. show reuses the stored text or a default string resource, then
 * shows the dialog and resizes again. Touches outside do not cancel the dialog unless
 * setCanceledOnTouchOutside(true) is called.
 */
package com.cms.peixun.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cms.peixun.R;

/**
 * 通用的进度条对话框
 */
public class CProgressDialog {
    private String msg;
    private Dialog loadingDialog;
    private Context mContext;
    private UIProgressView progressView;

    public CProgressDialog(Context mContext) {
        this.mContext = mContext;
        // 初始化对话框视图
        progressView = new UIProgressView(mContext);
        // 初始化对话框
        loadingDialog = new Dialog(mContext, R.style.DialogTransparent);
        // 设置点击对话框以外的区域不可以取消对话框
        loadingDialog.setCanceledOnTouchOutside(false);
        LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingDialog.setContentView(progressView, paras);

        initEvent();
    }

    private void initEvent() {
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    // 设置进度条中显示的文字
    public void setMsg(String msg) {
        this.msg = msg;
        progressView.setProgressText(msg);
        updateDialog();

    }

    public Dialog show() {
        try {
            // 显示对话框之前先判定对话框是不是已经处于显示状态
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // 关闭对话框
                loadingDialog.dismiss();
            }

            // 如果文字为空就使用默认的文字
            if (msg == null) {
                msg = mContext.getResources().getString(R.string.str_ask_progressdialog_msg);
            }
            // Setting the message before showing makes the text and window size match, even when
            // msg was set earlier.
            setMsg(msg);
            loadingDialog.show();
            // Resizing once more after show applies the size to the now visible window.
            updateDialog();
        } catch (Exception e) {
            // Any failure is only printed, and the dialog is still returned to the caller.
            e.printStackTrace();
        }
        return loadingDialog;

    }

    private void updateDialog() {
        // 更新loading对话框的整体大小和位置
        progressView.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the view reports its natural size,
        // which becomes the window's width and height.
        int width = progressView.getMeasuredWidth();
        int height = progressView.getMeasuredHeight();
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    // 设置是否能够按返回键取消
    public void setCancelable(boolean cancelable) {
        loadingDialog.setCancelable(cancelable);
    }

    // 设置点击对话框以外的区域是否可以取消对话框
    public void setCanceledOnTouchOutside(boolean cancel) {
        loadingDialog.setCanceledOnTouchOutside(cancel);
    }

    public void dismiss() {
        try {
            // dismiss is called only while the dialog is showing; failures are printed and
            // swallowed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
