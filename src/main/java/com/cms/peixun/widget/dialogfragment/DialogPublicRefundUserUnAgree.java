/*
 * Shows dialog_public_refund_user_unagree as a dialog with a reason field and two buttons. The
 * typed text leaves only through the listener passed to getInstance. OK calls that listener, if
 * one is set, and then dismisses. Cancel, and back since the dialog is cancelable, dismiss without
 * calling it.
 */
package com.cms.peixun.widget.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;

/**
 * Asks the host of a public class why a refund request is turned down. OK hands the typed reason
 * to the listener and closes; cancel just closes.
 */
public class DialogPublicRefundUserUnAgree extends DialogFragment {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onOkListener(String reason);
    }

    public static DialogPublicRefundUserUnAgree getInstance(OnItemClickListener onItemClickListener) {
        DialogPublicRefundUserUnAgree dialog = new DialogPublicRefundUserUnAgree();
        // The listener is kept only in this field. A fragment the system recreates from saved
        // state has it null, and OK then just closes.
        dialog.onItemClickListener = onItemClickListener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        // The style only takes effect if set before the dialog is built, which happens after
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_public_refund_user_unagree, container, false);
        final EditText et_reason = (EditText) view.findViewById(R.id.et_reason);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The text goes out as typed, possibly empty, before the dialog closes.
                    onItemClickListener.onOkListener(et_reason.getText().toString());
                }
                dismiss();
            }
        });
        return view;
    }
}
