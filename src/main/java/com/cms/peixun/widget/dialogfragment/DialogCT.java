/*
 * Bottom-sheet dialog that asks for a text reason and passes it to a listener set through
 * setOnSureTapClickListener. It builds its content in onCreateDialog instead of onCreateView,
 * attaching the dialog_ct layout to the default dialog and stretching the window to full width at
 * the bottom.
 */
package com.cms.peixun.widget.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;

public class DialogCT extends DialogFragment {
    OnSureTapClickListener onSureTapClickListener;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The base dialog is reused and the custom layout is added as extra content at full width
        // and wrapped height.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ct, null, false);
        dialog.addContentView(view,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width must be set on the window attributes; gravity then anchors the sheet to the bottom
        // edge.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp= window.getAttributes();
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        TextView tv_bindSureTap = view.findViewById(R.id.tv_bindSureTap);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        EditText et_reason = view.findViewById(R.id.et_reason);
        tv_bindSureTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = et_reason.getText().toString();
                // An empty reason shows a toast and returns without dismissing, so the user can
                // type and confirm again.
                if(TextUtils.isEmpty(reason)){
                    Toast.makeText(getActivity(),"内容不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The listener is optional; the dialog closes after the callback whether or not
                // one was set.
                if(onSureTapClickListener!=null){
                    onSureTapClickListener.onClickListener(reason);
                }

                dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    /**
     * Must be called before the confirm button is tapped, otherwise the reason is dropped when the
     * dialog closes.
     */
    public void setOnSureTapClickListener(OnSureTapClickListener onSureTapClickListener) {
        this.onSureTapClickListener = onSureTapClickListener;
    }

    public interface OnSureTapClickListener {
        void onClickListener(String reason);
    }
}
