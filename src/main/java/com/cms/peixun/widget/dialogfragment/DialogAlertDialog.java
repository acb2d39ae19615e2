/*
 * Confirmation dialog with a title, a message, an OK button and an optional cancel button. The
 * four getInstance factories put the title, message and any button labels into the arguments
 * Bundle, which onCreate reads back. The listeners go straight into fields. onCreateView hides
 * cancel when no cancel listener was given, applies any custom labels, and routes both buttons to
 * onClick, which calls the matching listener and dismisses. Every dismissal also removes two keys
 * through SharedPreferencesUtils.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

public class DialogAlertDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Keys into the arguments Bundle, shared by the factories and onCreate.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String OKBTNSTR = "okBtnStr";
    public static final String CancleBTNSTR = "cancleBTNStr";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";
    private String title;
    private String cancleBtnStr;
    private String defContent;
    private String okBtnStr;
    private SharedPreferencesUtils sharedPrefsUtils = null;


    public interface OnSubmitClickListener {
        void onSubmitClick();
    }

    public interface OnCancleClickListener {
        void onCancleClick();
    }

    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;

    /**
     * Title and message only, with no cancel listener, so onCreateView hides the cancel button.
     */
    public static DialogAlertDialog getInstance(String title, String content, OnSubmitClickListener listener) {
        DialogAlertDialog dialog = new DialogAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        dialog.onSubmitClickListener = listener;
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Same as above, with a custom OK label stored under OKBTNSTR.
     */
    public static DialogAlertDialog getInstance(String title, String content, String okBtnStr, OnSubmitClickListener listener) {
        DialogAlertDialog dialog = new DialogAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        dialog.onSubmitClickListener = listener;
        bundle.putString(OKBTNSTR, okBtnStr);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Passing a cancel listener makes the cancel button visible; both buttons keep their layout
     * labels.
     */
    public static DialogAlertDialog getInstance(String title, String content, OnSubmitClickListener listener, OnCancleClickListener cancleListen) {
        DialogAlertDialog dialog = new DialogAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        dialog.onSubmitClickListener = listener;
        dialog.onCancleClickListener = cancleListen;
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Full form, with both labels and both listeners.
     */
    public static DialogAlertDialog getInstance(String title, String content, String okBtnStr, String cancleBtnStr, OnSubmitClickListener listener, OnCancleClickListener cancleListen) {
        DialogAlertDialog dialog = new DialogAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        dialog.onSubmitClickListener = listener;
        dialog.onCancleClickListener = cancleListen;
        bundle.putString(OKBTNSTR, okBtnStr);
        bundle.putString(CancleBTNSTR, cancleBtnStr);
        dialog.setArguments(bundle);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        // Requires creation through a getInstance factory: each factory sets arguments, and on the
        // null Bundle left by the bare constructor this line would throw.
        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);
        defContent = bundle.getString(CONTENT);
        okBtnStr = bundle.getString(OKBTNSTR);
        cancleBtnStr = bundle.getString(CancleBTNSTR);

        // Fetched here because onDismiss uses it; getActivity() is already attached when onCreate
        // runs.
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_dialog_context, null);
        TextView titleTv = (TextView) v.findViewById(R.id.title_dl);
        TextView et = (TextView) v.findViewById(R.id.add_content_et);

        Button cancleBtn = (Button) v.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) v.findViewById(R.id.okBtn);

        // Visibility follows the listener, not the label: with no cancel listener the button is
        // gone whatever cancleBtnStr holds.
        if (onCancleClickListener == null) {
            cancleBtn.setVisibility(View.GONE);
        }

        // Custom labels apply only when they are non-empty; otherwise the layout's own button text
        // stays.
        if (!Util.isNullOrEmpty(okBtnStr))
            okBtn.setText(okBtnStr);

        if (!Util.isNullOrEmpty(cancleBtnStr))
            cancleBtn.setText(cancleBtnStr);

        float h = getResources().getDimension(R.dimen.abc_common_button_height);
        // LayoutParams margins are in pixels, so the 60 gap before OK does not scale with screen
        // density; the height comes from the button dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int) h);
        params.leftMargin = 60;
        okBtn.setLayoutParams(params);

        cancleBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        okBtn.setTag(et);
        titleTv.setText(title);
        // A null message leaves the layout's default text in place.
        if (null != defContent){
            et.setText(defContent);
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whichever button or path closed the dialog, and clears both
        // preference keys.
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_ISHOW");
        sharedPrefsUtils.removeParam("DOWNLOAD_APK_DIALOG_TIP_HOW");

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelBtn:
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClick();
                }

                // Cancel hides the soft keyboard from the clicked view before dismissing; OK does
                // not.
                Util.hideSoftInputWindow(getActivity(), view);

                dismiss();
                break;

            case R.id.okBtn:
                // Every factory takes a submit listener, but a recreated dialog has none.
                if (onSubmitClickListener != null) {
                    onSubmitClickListener.onSubmitClick();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

}
