package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

/**
 * Header of a section of a page: its title (android:text in the layout) on the left and "更多 >"
 * on the right. A tap anywhere on it goes to OnItemClickListener, to open the whole list.
 */
public class FunctionTipView extends RelativeLayout {

    Context context;

    TextView tv_title;

    TextView tv_more;

    OnItemClickListener onItemClickListener;

    public FunctionTipView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FunctionTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public FunctionTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {
        View.inflate(context, R.layout.layout_function_tip_view, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_more = (TextView) findViewById(R.id.tv_more);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick();
                }
            }
        });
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
