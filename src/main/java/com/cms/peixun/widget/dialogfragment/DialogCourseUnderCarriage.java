/*
 * Dialog asking for the reason a course is taken off sale. It requires a non-empty reason, hides
 * the soft keyboard, then passes the reason to the listener given to getInstance and closes.
 * Cancel closes without a callback.
 */
package com.cms.peixun.widget.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;

public class DialogCourseUnderCarriage extends DialogFragment{

    Button btn_ok,btn_cancel;
    OnItemClickListener onItemClickListener;
    EditText et_reason;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can be dismissed by back press or an outside tap as well as by the cancel
        // button.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching; the fragment attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.dialog_course_under_carriage, container,false);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        et_reason = view.findViewById(R.id.et_reason);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reason = et_reason.getText().toString();
                // An empty reason shows a toast and keeps the dialog open for another try.
                if(TextUtils.isEmpty(reason)){
                    Toast.makeText(getActivity(), "请输入下架理由",Toast.LENGTH_SHORT).show();
                    return ;
                }
                //隐藏输入键盘
                View decorView = getActivity().getWindow().peekDecorView();
                // peekDecorView returns null when the activity's window has no decor view yet, so
                // the keyboard is hidden only when a window token is available.
                if (decorView != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                }
                // A recreated dialog has no listener, since it is kept only in a field.
                if (onItemClickListener != null) {
                    onItemClickListener.onOkClick(reason);
                }
                // Closes only after the reason has been delivered, so the listener sees it before
                // the dialog goes away.
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    //点击回调接口
    public interface OnItemClickListener{
        void onOkClick(String reason);
    }

    //实例对象
    public static DialogCourseUnderCarriage getInstance(OnItemClickListener onItemClickListener){
        // The listener goes into a field rather than the arguments, since the dialog has no other
        // arguments to carry.
        DialogCourseUnderCarriage dialogCourseUnderCarriage = new DialogCourseUnderCarriage();
        dialogCourseUnderCarriage.onItemClickListener = onItemClickListener;
        return dialogCourseUnderCarriage;
    }
}
