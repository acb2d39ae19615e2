/*
 * Shows a confirm dialog with a title, a message, an OK button and a cancel button. Title, message
 * and an optional OK label travel in the arguments Bundle, while the callbacks live in fields set
 * by getInstance. Each button runs its callback if one is set and then dismisses, allowing state
 * loss. Every dismissal clears two stored preference keys before notifying the optional dismiss
 * listener.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

/**
 * Dialog - title with content
 * <br/><br/>
 * 标题+内容
 */
public class DialogTitleWithContent extends DialogFragment implements View.OnClickListener{
    private String title;
    private String defContent;
    private String okName;
    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;
    private SharedPreferencesUtils sharedPrefsUtils;
    private OnDialogDismissListener onDialogDismissListener;

    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String OK_NAME = "ok_name";

    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";

    /**
     * Sets only the submit callback, so cancel just dismisses.
     */
    public static DialogTitleWithContent getInstance(String title,String message, OnSubmitClickListener onSubmitClickListener) {
        DialogTitleWithContent dialogTitleWithContent = new DialogTitleWithContent();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, message);
        dialogTitleWithContent.onSubmitClickListener = onSubmitClickListener;
        dialogTitleWithContent.setArguments(args);
        return dialogTitleWithContent;
    }
    public static DialogTitleWithContent getInstance(String title,String message,OnSubmitClickListener onSubmitClickListener,OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent dialogTitleWithContent = new DialogTitleWithContent();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, message);
        dialogTitleWithContent.onSubmitClickListener = onSubmitClickListener;
        dialogTitleWithContent.onCancleClickListener = onCancleClickListener;
        dialogTitleWithContent.setArguments(args);
        return dialogTitleWithContent;
    }

    /**
     * Adds OK_NAME to the same Bundle the four-argument factory already set. This works because
     * onCreate reads the arguments later. A null okName stores a null value, and the button keeps
     * its layout label.
     */
    public static DialogTitleWithContent getInstance(String title,String message,String okName,OnSubmitClickListener onSubmitClickListener,OnCancleClickListener onCancleClickListener) {
        DialogTitleWithContent dialogTitleWithContent = getInstance(title, message, onSubmitClickListener, onCancleClickListener);
        dialogTitleWithContent.getArguments().putString(OK_NAME,okName);
        return dialogTitleWithContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bundle = getArguments();
        // Missing keys give null here. The text fields are read once, so changing the arguments
        // after creation has no effect.
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        okName = bundle.getString(OK_NAME);
        // onDismiss relies on this instance, so it must be set before the dialog can be dismissed.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_context, null);
        TextView title_dl=(TextView)view.findViewById(R.id.title_dl);
        TextView add_content_et=(TextView)view.findViewById(R.id.add_content_et);
        Button cancelBtn=(Button)view.findViewById(R.id.cancelBtn);
        Button okBtn=(Button)view.findViewById(R.id.okBtn);
        // With no custom label, the OK button keeps the text from the layout.
        if(okName != null) {
            okBtn.setText(okName);
        }
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        okBtn.setTag(add_content_et);

        title_dl.setText(this.title);
        // A null message leaves the layout's default text in the content view.
        if (defContent != null) {
            add_content_et.setText(defContent);

        }

        return view;
    }

    public OnDialogDismissListener getOnDialogDismissListener() {
        return onDialogDismissListener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both keys are removed on every dismissal, whether from either button, the back key or an
        // outside tap.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");
        // The dismiss listener runs only after the fragment has processed the dismissal.
        super.onDismiss(dialog);
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
       switch(v.getId()){
           case R.id.cancelBtn:
               if(onCancleClickListener!=null){
                   onCancleClickListener.onCancleClick();
               }
               // Only the cancel path hides the soft keyboard; the OK path goes straight to
               // dismissal.
               Util.hideSoftInputWindow(getActivity(), v);
               // Allowing state loss lets the dialog close even when a callback runs after the
               // host's state has been saved, where a plain dismiss would throw.
               dismissAllowingStateLoss();

               break;
           case R.id.okBtn:
               if(onSubmitClickListener!=null){
                   onSubmitClickListener.onSubmitClick();
               }
               dismissAllowingStateLoss();

               break;
       }


    }


    /**
     * 添加确定按钮监听
     */
    public interface OnSubmitClickListener {
        void onSubmitClick();
    }

    /**
     * 添加取消按钮监听
     */
    public interface OnCancleClickListener {
        void onCancleClick();
    }

    /**
     * Set through setOnDialogDismissListener. It is called from onDismiss after the preference
     * keys are cleared, however the dialog closed.
     */
    public interface OnDialogDismissListener {
        void onDismiss();
    }
}
