/*
 * A title bar with a title text, a back icon and an optional action view on the right. Tapping
 * back goes to the registered back listener; with none set, it finishes the hosting Activity with
 * a slide animation, and does nothing if the context is not an Activity. The action view only
 * reports taps to its own listener, and the showOkView methods switch it between a text button and
 * a background-image button. XML attributes can set the title and hide the back icon.
 */
package com.cms.peixun.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class TitleBarView extends RelativeLayout {
    TextView tv_title;
    ImageView iv_back;
    TextView tv_ok;
    CharSequence titleText;
    Context context;
    OnBackClickListener onBackClickListener;
    OnOkClickListener onOkClickListener;

    public TitleBarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public interface OnBackClickListener {
        public void onBack(View view);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public interface OnOkClickListener {
        public void onOk(View view);
    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    /**
     * Sets visibility and text but leaves any earlier background in place, so after a drawable
     * call the old image stays behind the new text.
     */
    public void showOkViewText(boolean isShow, String text) {
        tv_ok.setVisibility(isShow ? VISIBLE : GONE);
        tv_ok.setText(text);
    }

    public void showOkViewText(boolean isShow, int r_text) {
        tv_ok.setVisibility(isShow ? VISIBLE : GONE);
        tv_ok.setText(r_text);
    }

    /**
     * Clears the text so that only the background image shows.
     */
    public void showOkViewDrawable(boolean isShow, Drawable bgDrawable) {
        tv_ok.setVisibility(isShow ? VISIBLE : GONE);
        tv_ok.setBackground(bgDrawable);
        tv_ok.setText(null);
    }

    public void showOkViewDrawable(boolean isShow, int r_bg) {
        tv_ok.setVisibility(isShow ? VISIBLE : GONE);
        tv_ok.setBackgroundResource(r_bg);
        tv_ok.setText(null);
    }

    private void initView() {
        View.inflate(context, R.layout.layout_title, this);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        // A registered listener fully replaces the default behaviour, so it must close the screen
        // itself if that is wanted.
        iv_back.setOnClickListener(view1 -> {
            if (onBackClickListener != null) {
                onBackClickListener.onBack(view1);
            } else {
                // The exit animation is applied right after finish so that it replaces the default
                // close transition.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                }
            }
        });

        tv_ok = findViewById(R.id.tv_ok);
        // If no listener is set, a tap on the action view does nothing.
        tv_ok.setOnClickListener(view1 -> {
            if (onOkClickListener != null)
                onOkClickListener.onOk(view1);
        });
    }

    //初始化属性
    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Index 1 is the title and index 0 the back-icon flag. A missing title leaves the layout's
        // title text unchanged and only records an empty titleText.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        CharSequence text = a.getText(1);
        if (text != null) {
            titleText = text;
            setTitle(titleText);
        } else {
            titleText = "";
        }
        //设置显示不显示自定义返回键
        boolean showBack = a.getBoolean(0, true);
        if (showBack) {
            iv_back.setVisibility(VISIBLE);
        } else {
            iv_back.setVisibility(GONE);
        }
        a.recycle();
    }

    //设置标题文字 tv_title
    public void setTitle(CharSequence charSequence) {
        tv_title.setText(charSequence);
    }
}
