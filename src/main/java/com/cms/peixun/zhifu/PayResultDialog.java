/*
 * Shows a payment result as a borderless dialog fragment: a success or failure icon, a headline
 * with a default text when none is given, and an optional detail line. `getInstance` puts the
 * values on the instance, and `onCreateView` reads them to fill the layout. The dialog is sized in
 * `onStart` and closed by its button. Any dismissal, including a cancel by back press or an
 * outside touch, reaches the optional listener.
 */
package com.cms.peixun.zhifu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

public class PayResultDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in `onAttach` and not read elsewhere in this class.
     */
    private Context mContext;

    ImageView result_iv;
    TextView result_tv;
    Button left_btn;

    /**
     * Chooses the icon and the default headline in `onCreateView`.
     */
    boolean isSuccess;
    /**
     * Headline text; when null or empty, a default success or failure text is shown instead.
     */
    String tip;
    /**
     * Detail text; the detail view stays hidden unless this is non-empty.
     */
    String msg;
    private TextView result_msg_tip_tv;

    private OnDialogDismissListener onDialogDismissListener;

    /**
     * 获取实例
     */
    public static PayResultDialog getInstance(boolean isSuccess,String tip,String msg, OnDialogDismissListener onDialogDismissListener) {
        // The values are stored straight on the new instance, so they must be set before the
        // fragment's view is created.
        PayResultDialog payResultDialog = new PayResultDialog();
        payResultDialog.isSuccess=isSuccess;
        payResultDialog.tip=tip;
        payResultDialog.msg=msg;
        payResultDialog.onDialogDismissListener = onDialogDismissListener;
        return payResultDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The `tag` argument is ignored; the fragment is always added under the class's simple
        // name.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, this.getClass().getSimpleName());
        // Allowing state loss lets the dialog be shown even after the activity has saved its
        // state, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    /**
     * 关联Activity和Fragment时调用，只会调用一次
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 宽度设为屏幕的75%
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //设置可以触摸弹框外消失
        setCancelable(true);
        //设置对话框风格
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        // `setStyle` runs before `super.onCreate` so the style is in place before the dialog is
        // built.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so any size on the layout root is not applied; the width comes
        // from `onStart`.
        View view = inflater.inflate(R.layout.view_pay_result_dialog, null);

        result_iv = view.findViewById(R.id.result_iv);
        result_tv = view.findViewById(R.id.result_tv);

        if (isSuccess)
        {
            result_iv.setImageResource(R.mipmap.dashangchengong);
            result_tv.setText(Util.isNullOrEmpty(tip)?"付款成功":tip);
        }else {
            result_iv.setImageResource(R.mipmap.dashangshibai);
            result_tv.setText(Util.isNullOrEmpty(tip)?"付款失败":tip);
        }

        result_msg_tip_tv = view.findViewById(R.id.result_msg_tip_tv);
        // Hidden first, so an empty message leaves no blank gap.
        result_msg_tip_tv.setVisibility(View.GONE);
        if (!Util.isNullOrEmpty(msg)){
            result_msg_tip_tv.setVisibility(View.VISIBLE);
            result_msg_tip_tv.setText(msg);
        }

        left_btn = view.findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for the button's `dismiss()` and for cancels alike, so the listener fires once per
        // close.
        super.onDismiss(dialog);
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.left_btn:

                dismiss();
                break;

            default:

                break;
        }

    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }

}
