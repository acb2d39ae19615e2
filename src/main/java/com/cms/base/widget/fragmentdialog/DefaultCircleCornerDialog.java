/*
 * Builds a dialog whose content comes from either a layout resource or a ready view, then fills
 * optional title and message views and wires optional ok and cancel views found by fixed ids.
 * Title, message and button callbacks are stored by chainable setters and only read in onCreate,
 * so they must be set before the dialog is first shown. Each button runs its callback, if any, and
 * then dismisses the dialog.
 */
package com.cms.base.widget.fragmentdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;

public class DefaultCircleCornerDialog extends Dialog {
    private Context context;
    private int layoutRes;
    private TextView okBtn;
    private TextView cancleBtn;
    private TextView title;
    private View rootView;
    /**
     * Default title used when setTitle is never called; setting it to null or empty clears the
     * title view instead.
     */
    private String titleStr="提示信息";
    private String messageStr=null;
    private TextView message;
    OnPositiveButtonClickListener onPositiveButtonClickListener;
    OnNegativeButtonClickListener onNegativeButtonClickListener;


    public DefaultCircleCornerDialog(Context context) {
        super(context);
        this.context = context;
    }
    public DefaultCircleCornerDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
    }
    public DefaultCircleCornerDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.context = context;
        this.layoutRes = resLayout;
    }
    public DefaultCircleCornerDialog(Context context, int theme, View rootView) {
        super(context, theme);
        this.context = context;
        this.rootView = rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A supplied root view takes precedence over layoutRes; each constructor sets at most one
        // of the two.
        if(rootView!=null){
            setContentView(rootView);
        }else{
            setContentView(layoutRes);
        }
        initView();
        initEvent();
    }
    /**
     * Any of the four ids may be missing from the chosen layout, so each view is null-checked
     * before use; a null or empty title or message writes an empty string rather than leaving the
     * layout's own text.
     */
    private void initView(){
        okBtn = findViewById(R.id.ok);
        cancleBtn = findViewById(R.id.cancle);
        title = findViewById(R.id.change);
        message = findViewById(R.id.restart);
        if(titleStr!=null&&!titleStr.equals("")){
            if(title!=null) {
                title.setText(titleStr);
            }
        }
        else{
            if(title!=null) {
                title.setText("");
            }
        }
        if(messageStr!=null&&!messageStr.equals("")){
            if(message!=null) {
                message.setText(messageStr);
            }
        }
        else{
            if(message!=null) {
                message.setText("");
            }
        }
    }
    /**
     * Buttons missing from the layout get no listener, so their callbacks are never invoked.
     */
    private void initEvent(){
        if(okBtn!=null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes after the callback, if any, returns.
                    if(onPositiveButtonClickListener!=null) onPositiveButtonClickListener.onClick();
                    dismiss();
                }
            });
        }
        if(cancleBtn!=null) {
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order as the ok button: callback first, then dismiss.
                    if(onNegativeButtonClickListener!=null) onNegativeButtonClickListener.onClick();
                    dismiss();
                }
            });
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
    /**
     * Overloads Dialog's CharSequence setTitle for String arguments and only stores the value, so
     * a call after the first show does not change the visible title.
     */
    public DefaultCircleCornerDialog setTitle(String titleStr){
        this.titleStr=titleStr;
        return this;
    }
    public DefaultCircleCornerDialog setMessage(String message){
        this.messageStr=message;
        return this;
    }
    public DefaultCircleCornerDialog setPositiveButton(OnPositiveButtonClickListener onPositiveButtonClickListener){
        this.onPositiveButtonClickListener=onPositiveButtonClickListener;
        return this;
    }
    public DefaultCircleCornerDialog setNegativeButton(OnNegativeButtonClickListener onNegativeButtonClickListener){
        this.onNegativeButtonClickListener=onNegativeButtonClickListener;
        return this;
    }
    public interface  OnPositiveButtonClickListener {
        void onClick();
    }
    public interface  OnNegativeButtonClickListener {
        void onClick();
    }
}
