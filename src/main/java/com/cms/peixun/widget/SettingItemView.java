package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

/**
 * Row of the settings page: its title (android:text in the layout, or setTitle) and an arrow. A
 * tap anywhere on the row goes to OnItemClickListener.
 */
public class SettingItemView extends RelativeLayout {

    Context context;

    TextView tv_title;

    OnItemClickListener onItemClickListener;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {
        View.inflate(context, getLayoutId(), this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick();
                }
            }
        });
    }

    /**
     * The layout the view shows; it has the title as R.id.tv_title.
     */
    protected int getLayoutId() {
        return R.layout.layout_setting_item_view;
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        if (title != null) {
            tv_title.setText(title);
        }
        a.recycle();
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick();
    }
}
