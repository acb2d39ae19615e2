/*
 * A form label made of a title text and a separate required-field marker view. Both values come
 * only from XML attributes: the title text, which becomes an empty string when missing, and a flag
 * that shows the marker by default. Views built without attributes keep whatever the layout
 * defines.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class TextViewRequire extends RelativeLayout {
    TextView tv_tip;
    TextView tv_tip_require;
    Context context;

    public TextViewRequire(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * initView must come first, because initAttributes writes into the views it looks up.
     */
    public TextViewRequire(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public TextViewRequire(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public TextViewRequire(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    /**
     * Inflating into this view makes the lookups below search its own children.
     */
    private void initView(){
        View.inflate(context, R.layout.layout_textview_require, this);
        tv_tip = findViewById(R.id.tv_tip);
        tv_tip_require = findViewById(R.id.tv_tip_require);
    }

    //初始化属性
    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Index 1 is the title and index 0 the marker flag. Both are read before recycle, since
        // the array must not be used after it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewRequire);
        CharSequence text = a.getText(1);
        if (text != null) {
            setTitle(text.toString());
        } else {
            setTitle("");
        }
        //设置显示不显示 * tv_tip_require
        boolean showTipRequire = a.getBoolean(0, true);
        if (showTipRequire) {
            tv_tip_require.setVisibility(VISIBLE);
        } else {
            tv_tip_require.setVisibility(GONE);
        }
        a.recycle();
    }

    private void setTitle(String title){
        tv_tip.setText(title);
    }
}
