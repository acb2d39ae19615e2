/*
 * Title row with an optional icon. The title and icon visibility come from XML attributes or from
 * setters, and tapping the icon calls the no-argument OnTabClickListener if one is set. The click
 * handler reads the listener field at tap time, so a listener set after construction is still
 * used.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class ConsultTitleItemView extends RelativeLayout {
    Context context;

    TextView tv_title;

    ImageView iv_icon;

    public ConsultTitleItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ConsultTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public ConsultTitleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {
        View view = View.inflate(context, R.layout.layout_consult_title_item_view, ConsultTitleItemView.this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        // Only the icon is wired here; taps elsewhere on the row are not reported through
        // OnTabClickListener.
        iv_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClickListener();
                }
            }
        });

    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        Context mContext = getContext();
        TypedArray types = mContext.obtainStyledAttributes(attrs, R.styleable.ConsultTitleItemView);
        CharSequence title = types.getText(R.styleable.ConsultTitleItemView_title);
        // showIcon defaults to true, so the icon is visible unless the attribute sets it to false.
        boolean showIcon = types.getBoolean(R.styleable.ConsultTitleItemView_showIcon, true);
        // Recycling before the values are used works because title and showIcon have already been
        // read into locals.
        types.recycle();
        // A null or empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (showIcon) {
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            iv_icon.setVisibility(View.GONE);
        }

    }

    public void setIconDrawable(Drawable icon) {
        iv_icon.setImageDrawable(icon);
    }

    public void setIconVisable(boolean visable) {
        if (visable) {
            iv_icon.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the icon from layout, so the row loses the icon's space and the icon
            // can no longer be tapped.
            iv_icon.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    OnTabClickListener onTabClickListener;

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public interface OnTabClickListener {
        public void onTabClickListener();
    }
}
