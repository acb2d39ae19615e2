/*
 * Label view that inflates a tip text and a required marker, and sets both from XML attributes:
 * tip supplies the text and require decides whether the marker is shown.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class CommonTipView extends RelativeLayout {

    Context context;

    TextView tv_tip;

    TextView tv_require;

    public CommonTipView(Context context) {
        super(context);
        this.context = context;
        // A view built from code has no attributes, so the layout's own text and marker visibility
        // are kept.
        initView();
    }

    public CommonTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public CommonTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {

        View view = View.inflate(context, R.layout.layout_common_tip_view, CommonTipView.this);

        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_require = (TextView) view.findViewById(R.id.tv_require);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        Context mContext = getContext();
        TypedArray types = mContext.obtainStyledAttributes(attrs, R.styleable.CommonTipView);
        CharSequence tip = types.getText(R.styleable.CommonTipView_tip);
        // A missing tip attribute leaves the layout's text unchanged.
        if (tip != null) {
            tv_tip.setText(tip.toString());
        }
        // require defaults to false, so the marker is hidden unless the attribute is true.
        boolean require = types.getBoolean(R.styleable.CommonTipView_require, false);
        if (require) {
            tv_require.setVisibility(View.VISIBLE);
        } else {
            tv_require.setVisibility(View.GONE);
        }
        // The TypedArray is released only after every value has been read from it.
        types.recycle();
    }

}
