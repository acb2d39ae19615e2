/*
 * Shows a dialog that asks for the reason a refund audit is not passed. The three getInstance
 * overloads put the title, the content and, optionally, the confirm button text into the
 * arguments, and set the listeners on the instance. Only the second overload sets a cancel
 * listener. onCreate reads the arguments back, onCreateView fills in the title, content and
 * button, and onClick passes the typed reason to the submit listener. Each dismissal, however it
 * happens, also removes two stored preference keys.
 */
package com.cms.peixun.activity.meeting.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class DialogRefundUserAuditDialog extends DialogFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String OKBTNSTR = "okBtnStr";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";
    /**
     * Read from the arguments in onCreate; okBtnStr is null unless the third factory was used.
     */
    private String title;
    private String defContent;
    private String okBtnStr;

    private OnSubmitClickListener onSubmitClickListener = null;
    private OnCancleClickListener onCancleClickListener = null;
    /**
     * Obtained in onCreate and used only in onDismiss, so onCreate has to run before any
     * dismissal.
     */
    private SharedPreferencesUtils sharedPrefsUtils = null;
    /**
     * Set in onCreateView; onClick reads the reason from it.
     */
    EditText et_notpass_reason;
    public interface OnSubmitClickListener {
        public void onSubmitClick(String remark);
    }
    public interface OnCancleClickListener {
        public void onCancleClick();
    }

    public static DialogRefundUserAuditDialog getInstance(String title,
                                                          String content, OnSubmitClickListener onSubmitListener) {
        DialogRefundUserAuditDialog dialog = new DialogRefundUserAuditDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        dialog.onSubmitClickListener = onSubmitListener;
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * The only overload that stores a cancel listener; with the others, cancel just hides the
     * keyboard and closes the dialog.
     */
    public static DialogRefundUserAuditDialog getInstance(String title,
                                                          String content, OnSubmitClickListener onSubmitListener,OnCancleClickListener onCancleClickListener ) {
        DialogRefundUserAuditDialog dialog = new DialogRefundUserAuditDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        dialog.onSubmitClickListener = onSubmitListener;
        dialog.onCancleClickListener =onCancleClickListener;
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Sets custom confirm text; the cancel listener stays null.
     */
    public static DialogRefundUserAuditDialog getInstance(String title,
                                                          String content, String okBtnStr,
                                                          OnSubmitClickListener onSubmitListener) {
        DialogRefundUserAuditDialog dialog = new DialogRefundUserAuditDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        args.putString(OKBTNSTR, okBtnStr);
        dialog.onSubmitClickListener = onSubmitListener;
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate; a dialog not made by a factory has none
        // and fails on the first getString.
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle args = getArguments();
        title = args.getString(TITLE);
        defContent = args.getString(CONTENT);
        okBtnStr = args.getString(OKBTNSTR);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_refund_user_audit, null);
        TextView title_dl = (TextView) view.findViewById(R.id.title_dl);
        TextView add_content_et =(TextView) view.findViewById(R.id.add_content_et);
        et_notpass_reason = (EditText) view.findViewById(R.id.et_notpass_reason);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        // An empty or missing okBtnStr keeps the layout's own button text.
        if(!Util.isNullOrEmpty(okBtnStr)){
            okBtn.setText(okBtnStr);
        }
        float button_height = getResources().getDimension(R.dimen.abc_common_button_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) button_height);
        // The margin of 60 is applied as pixels, not dp.
        lp.leftMargin = 60;
        okBtn.setLayoutParams(lp);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag(add_content_et);
        // The title is set even when it is null, while a null content leaves the layout's text in
        // place.
        title_dl.setText(title);
        if(defContent!=null) add_content_et.setText(defContent);
        return view;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from either button or from a tap outside, since the
        // dialog is cancelable; the keys are removed before the framework's own handling.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        super.onDismiss(dialog);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBtn:
                String remark = et_notpass_reason.getText().toString();
                // Whitespace-only text is not empty to TextUtils.isEmpty, so it is accepted and
                // passed on as typed.
                if (TextUtils.isEmpty(remark) ) {
                    Toast.makeText(getActivity(),  "请输入审核不通过的理由", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Null-checked like the cancel listener, as it is not kept when the dialog is
                // recreated. Every factory must be given a submit listener. The callback runs
                // before dismiss, while the dialog is still shown.
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick(remark);
                }
                dismiss();
                break;
            case R.id.cancelBtn:
                if(onCancleClickListener!=null) {
                    onCancleClickListener.onCancleClick();
                }
                // The keyboard is hidden using the clicked view before the dialog goes away.
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            default:
                break;
        }
    }
}
