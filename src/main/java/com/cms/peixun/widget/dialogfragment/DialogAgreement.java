/*
 * Shows an agreement dialog that neither the back key nor an outside touch can close, with its
 * submit button gated by a checkbox. Two text links open ShowXieyiActivity with a page address, a
 * title and a from code. The cancel button only reports a fixed message to onCancleClickListener
 * and leaves the dialog open. Submit acts only while the box is ticked, when it calls
 * onSubmitClickListener and dismisses. Both listeners are plain fields, set through the setters
 * after getInstance.
 */
package com.cms.peixun.widget.dialogfragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.activity.xieyi.ShowXieyiActivity;
import com.cms.peixun.common.Util;

public class DialogAgreement extends DialogFragment implements View.OnClickListener {
    /**
     * Link texts that open the user agreement and privacy pages in ShowXieyiActivity.
     */
    TextView tv_xieyi,tv_yinsi;
    WebView mWebView;

    public interface OnSubmitClickListener {
        void onSubmitClick(String str);
    }

    public interface OnCancleClickListener {
        void onCancleClick(String str);
    }

    private OnSubmitClickListener onSubmitClickListener;

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    private OnCancleClickListener onCancleClickListener;

    public void setOnCancleClickListener(OnCancleClickListener onCancleClickListener) {
        this.onCancleClickListener = onCancleClickListener;
    }

    /**
     * Returns a bare instance with no arguments; listeners are attached afterwards with the
     * setters.
     */
    public static DialogAgreement getInstance() {
        return new DialogAgreement();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        // setStyle has to run before the fragment builds its Dialog, which happens after onCreate;
        // later calls have no effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root of dialog_agreement are
        // not resolved against a container.
        View v = inflater.inflate(R.layout.dialog_agreement, null);
        tv_xieyi = (TextView) v.findViewById(R.id.tv_xieyi);
        tv_yinsi = (TextView) v.findViewById(R.id.tv_yinsi);
        tv_xieyi.setOnClickListener(this);
        tv_yinsi.setOnClickListener(this);
        WebSettings webSettings;
        mWebView = (WebView) v.findViewById(R.id.webView);
        webSettings = mWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            webSettings.setAllowFileAccess(true); // 设置可以访问文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            webSettings.setBuiltInZoomControls(true); // 设置支持缩放

        // 加载需要显示的网页
        mWebView.loadUrl("http://www.baidu.com");
        // 设置Web视图
        mWebView.setWebViewClient(new webViewClient ());

        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        final Button okButton = (Button) v.findViewById(R.id.clause_submit);
        final Button cannelButton = (Button) v.findViewById(R.id.clause_cancel);

        okButton.setOnClickListener(this);
        cannelButton.setOnClickListener(this);

        // The box starts unticked, so submit keeps the listener set above, which goes to the empty
        // clause_submit case, until the box is ticked.
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox.setTextColor(getResources().getColor(R.color.color_blue));
                    okButton.setTextColor(getResources().getColor(R.color.color_blue));
                    // While the box is ticked, submit calls onSubmitClickListener and
                    // dismisses. Unticking restores the default listener.
                    okButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // A recreated dialog has no listener, since it is kept only in a field.
                            if (onSubmitClickListener != null) {
                                onSubmitClickListener.onSubmitClick("");
                            }
                            dismiss();
                        }
                    });
                } else {
                    checkBox.setTextColor(getResources().getColor(R.color.gray));
                    okButton.setTextColor(getResources().getColor(R.color.gray));
                    okButton.setOnClickListener(DialogAgreement.this);
                }
            }

        });
        // Together with the key listener below, this stops the back key and outside touches from
        // closing the dialog; a ticked submit calls dismiss().
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键，不允许关闭对话框
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true marks the back event as handled, so the dialog's default
                    // cancel on back never runs; other keys fall through with false.
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clause_cancel:
                if (onCancleClickListener != null) {
                    // Cancel does not dismiss. The listener gets a fixed prompt saying both
                    // documents must be accepted, and decides what happens next.
                    onCancleClickListener.onCancleClick("您必须同意《用户协议》和《隐私政策》后才能使用本程序！");
                }

                break;
            case R.id.tv_xieyi:
                // Both link intents carry the page address, a title and a from code as extras; the
                // code is 2 here and 1 for the privacy page.
                Intent tid_xieyi =  new Intent();
                tid_xieyi.setClass(getActivity(), ShowXieyiActivity.class);
                tid_xieyi.putExtra("url","http://cms.vendor.example/Account/RegisterProtocol" );
                tid_xieyi.putExtra("from",2);
                tid_xieyi.putExtra("title","用户协议");
                startActivity(tid_xieyi);
                break;
            case R.id.tv_yinsi:
                Intent tid_yinsi =  new Intent();
                tid_yinsi.setClass(getActivity(), ShowXieyiActivity.class);
                tid_yinsi.putExtra("url","http://www.vendor.example/privacy_4.html" );
                tid_yinsi.putExtra("from",1);
                tid_yinsi.putExtra("title","隐私政策");
                startActivity(tid_yinsi);
                break;

            case R.id.clause_submit:
                // This listener is on the button only while the box is unticked, so submit does
                // nothing here. While ticked, the checkbox's own listener handles it.
                break;
            case R.id.okBtn:
                Util.hideSoftInputWindow(getActivity(), view);
                dismiss();
                break;
            default:
                break;
        }
    }

    // Web视图
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading each clicked link in this same view and returning true keeps navigation
            // inside the dialog instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
