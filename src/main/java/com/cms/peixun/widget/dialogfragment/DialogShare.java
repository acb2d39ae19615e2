/*
 * Shows a frameless, cancelable dialog with two share choices and a close icon. Tapping a choice
 * runs its callback, hides the soft keyboard and dismisses. The close icon only dismisses. The
 * callbacks come only from the fields set by getInstance, and the null checks let a choice still
 * dismiss when no callback is set.
 */
package com.cms.peixun.widget.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

/**
 * Dialog - share options
 */
public class DialogShare extends DialogFragment implements View.OnClickListener{
    public static final String CONTENT = "content";
    public static final String LISTENER_CANCEL = "listener_cancel";
    public static final String LISTENER_OK = "listener_ok";
    public static final String MONEY = "MONEY";
    int type = 0;
    ImageView iv_close;
    private OnFenxiaoClickListener onFenxiaoClickListener;
    private OnZhixiaoClickListener onZhixiaoClickListener;
    private EditText add_money;
    private EditText editview_content;

    /**
     * The first argument becomes the listener for rl_share_zhixiao and the second the listener for
     * rl_share_fenxiao. The Bundle is empty but is always set, because onCreate reads the
     * arguments without a null check.
     */
    public static DialogShare getInstance(OnZhixiaoClickListener onPositiveClickListener, OnFenxiaoClickListener onNegativeClickListener) {
        DialogShare dialogShare = new DialogShare();
        Bundle args = new Bundle();
        dialogShare.onZhixiaoClickListener = onPositiveClickListener;
        dialogShare.onFenxiaoClickListener = onNegativeClickListener;
        dialogShare.setArguments(args);
        return dialogShare;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bundle = getArguments();
        // getInstance stores no "type" key, so getInt returns its default of 0 here. A dialog
        // built without setArguments would fail at this line on a null bundle.
        type = bundle.getInt("type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_share, null);
        RelativeLayout rl_share_zhixiao=(RelativeLayout)view.findViewById(R.id.rl_share_zhixiao);
        RelativeLayout rl_share_fenxiao=(RelativeLayout)view.findViewById(R.id.rl_share_fenxiao);
        rl_share_zhixiao.setOnClickListener(this);
        rl_share_fenxiao.setOnClickListener(this);
        ((ImageView)view.findViewById(R.id.iv_close)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. iv_close dismisses without calling back, and
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rl_share_zhixiao:
                if(onZhixiaoClickListener!=null){
                    onZhixiaoClickListener.onClick();
                }
                // Runs after the callback and before dismiss, so the keyboard is hidden even when
                // the callback leaves the dialog's window.
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            case R.id.rl_share_fenxiao:
                if(onFenxiaoClickListener!=null){
                    onFenxiaoClickListener.onClick();
                }
                Util.hideSoftInputWindow(getActivity(), v);
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * 直销分享监听
     */
    public interface OnZhixiaoClickListener {
        void onClick();
    }

    /**
     * 分销分享监听
     */
    public interface OnFenxiaoClickListener {
        void onClick();
    }
}
