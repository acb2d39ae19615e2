/*
 * Shows a small confirmation dialog whose content is either a view supplied by the caller or a
 * layout resource. It fills an optional title and message and wires optional ok and cancel
 * buttons. Callers set text and listeners through the chained setters and then show the dialog.
 * onCreate runs on first show and reads those fields once, so initView and initEvent only see what
 * was set before that point. Each button runs its listener, if one is set, and then dismisses.
 */
package com.cms.common.widget.fragmentdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;

public class DefaultCircleCornerDialog extends Dialog {
    private Context context = null;
    private TextView okBtn,cancleBtn,message,title;
    /**
     * Default title used when setTitle is never called; setTitle(null) or setTitle("") blanks the
     * title view instead.
     */
    private String titleStr = "提示信息";
    private String messageStr = null;

    OnPositiveButtonClickListener onPositiveButtonClickListener;
    OnNegativeButtonClickListener onNegativeButtonClickListener;
    public interface OnPositiveButtonClickListener
    {
        void onClick();
    }
    public interface OnNegativeButtonClickListener
    {
        void onClick();
    }
    /**
     * Layout resource that onCreate sets as content when no rootView was supplied.
     */
    private int layoutRes;
    private View rootView;
    public DefaultCircleCornerDialog(Context context) {
        super(context);
        this.context = context;
    }
    public DefaultCircleCornerDialog(Context context, int theme, int viewResId) {
        super(context, theme);
        this.context = context;
        this.layoutRes = viewResId;
    }

    public DefaultCircleCornerDialog(Context context, int layoutResID) {
        super(context);
        this.context = context;
        this.layoutRes = layoutResID;
    }

    public DefaultCircleCornerDialog(Context context, int theme, View rootView) {
        super(context, theme);
        this.context = context;
        this.rootView = rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A supplied root view takes priority over layoutRes, so the theme-plus-view constructor
        // never inflates a layout id.
        if(rootView != null) setContentView(rootView);
        else setContentView(layoutRes);
        this.initView();
        this.initEvent();
    }

    /**
     * Each lookup returns null when the content lacks that id, and every later use checks for
     * null, so a layout may leave out any of the four views.
     */
    private void initView(){
        okBtn = findViewById(R.id.ok);
        cancleBtn = findViewById(R.id.cancle);
        title = findViewById(R.id.change);
        message = findViewById(R.id.restart);
        // Null and empty text are treated alike: either one sets the view to an empty string
        // instead of keeping the layout's own text.
        if(titleStr!=null && !titleStr.equals("")){
            if(title!=null){
                title.setText(titleStr);
            }
        }else{
            if(title!=null) {
                title.setText("");
            }
        }
        if(messageStr!=null && !messageStr.equals("")){
            if(message!=null){
                message.setText(messageStr);
            }
        }else{
            if(message!=null){
                message.setText("");
            }
        }
    }
    private void initEvent(){

        if(okBtn!=null){
            // The listener runs before dismiss, so it still sees the dialog showing; with no
            // listener the button only closes the dialog.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onPositiveButtonClickListener!=null) onPositiveButtonClickListener.onClick();
                    dismiss();
                }
            });

        }
        if(cancleBtn!=null){
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * With a String argument, Java chooses this overload over Dialog.setTitle(CharSequence), so it
     * only stores the text, and the text reaches the view only if set before the dialog is first
     * created.
     */
    public DefaultCircleCornerDialog setTitle(String title){
        this.titleStr=title;
        return this;
    }

    public DefaultCircleCornerDialog setMessage(String msg){
        this.messageStr = msg;
        return this;
    }

    public DefaultCircleCornerDialog setPositiveButton(OnPositiveButtonClickListener listener) {
        this.onPositiveButtonClickListener = listener;
        return this;
    }

    public DefaultCircleCornerDialog setNegativeButton(OnNegativeButtonClickListener listener)
    {
        this.onNegativeButtonClickListener = listener;
        return this;
    }
}
