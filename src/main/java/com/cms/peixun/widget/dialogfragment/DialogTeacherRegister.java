/*
 * Shows a teacher dialog with three actions and a close icon. Taps outside and the back key do not
 * close it, so the close icon is the only control that dismisses it. The invite action opens a web
 * view of a poster page built on the configured HTTP base. The entry action reads the stored login
 * user id and shows an alert for one id.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.DialogUtils;

/**
 * Dialog - teacher registration
 */
public class DialogTeacherRegister extends DialogFragment implements View.OnClickListener {

    private SharedPreferencesUtils sharedPrefsUtils;

    public static DialogTeacherRegister getInstance() {
        return new DialogTeacherRegister();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_teacher_register, null);

        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        TextView tv_entry_shimen = (TextView) view.findViewById(R.id.tv_entry_shimen);
        TextView tv_invite_teacher = (TextView) view.findViewById(R.id.tv_invite_teacher);
        TextView tv_kaike = (TextView) view.findViewById(R.id.tv_kaike);
        tv_entry_shimen.setOnClickListener(this);
        tv_invite_teacher.setOnClickListener(this);
        tv_kaike.setOnClickListener(this);

        // Turns off cancel on the dialog itself; the two settings below then block outside taps
        // and the back key.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for every back-key event consumes it before the dialog can handle it, so
        // back never closes this dialog whatever the cancelable flags say. All other keys pass
        // through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                //拦截物理返回键
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }else{
                    return false;
                }
            }
        });
        return view;
    }

    private void kaike(){

    }

    private void inviteTeacher(){
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShowWebViewActivity.class);

        String http_base = Constants.getHttpBase(getActivity());
        // The URL is the configured HTTP base followed by the poster path with posterType 5 and
        // dataId 0. It is passed to ShowWebViewActivity together with a title.
        String url = http_base + "/Sales/ViewPoster?posterType=5&dataId=0";

        intent.putExtra("title", "邀请老师");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void entryShimen(){
        // The lookup defaults to 0 when no user id is stored. An id of 21 shows a one-button alert
        // and returns.
        int user_no = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
        if(user_no == 21) {
            DialogUtils.showSingleButtonAlterDialog(getActivity(), "提示", "您是体验用户，请先登录！", null);
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // Only iv_close dismisses; the other three actions leave the dialog open.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_invite_teacher:
                inviteTeacher();
                break;
            case R.id.tv_entry_shimen:
                entryShimen();
                break;
            case R.id.tv_kaike:
                kaike();
                break;
        }
    }
}
